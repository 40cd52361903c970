/*
 * Forwards a confirmed single tap to GraphCallbacks.onSingleTapConfirmed as the x and y of its
 * first pointer, and returns true to mark the gesture as handled.
 */
package com.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
	private GraphCallbacks listener;

	public SingleTapListener(GraphCallbacks listener) {
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		float index1 = e.getX(0);
		float index2 = e.getY(0);

		listener.onSingleTapConfirmed(index1, index2);
		return true;
	}

}
