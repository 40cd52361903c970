/*
 * Forwards every double tap to the graph callbacks and reports it as handled, so the gesture
 * detector treats the event as consumed.
 */
package com.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    private GraphCallbacks callbacks;

    public DoubleTapListener(GraphCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        callbacks.onDoubleTap();
        return true;
    }
}
