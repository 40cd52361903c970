/*
 * Forwards every long press that a GestureDetector detects to GraphCallbacks.onLongTap, without
 * passing on the MotionEvent.
 */
package com.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LongPressListener extends GestureDetector.SimpleOnGestureListener {
	private GraphCallbacks listener;

	public LongPressListener(GraphCallbacks listener) {
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		listener.onLongTap();
	}

}
