/*
 * Records the velocity of the most recent fling so the touch handler can read it after the
 * detector reports a fling. The stored values stay until the next fling replaces them.
 */
package com.android.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    private float velocityX;
    private float velocityY;

    public float getVelocityX() {
        return velocityX;
    }
    public float getVelocityY() {
        return velocityY;
    }

    /**
     * Returning true marks the fling as detected, which is what makes the caller start its fling
     * animation.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityXIn, float velocityYIn) {
        velocityX = velocityXIn;
        velocityY = velocityYIn;
        return true;
    }
}
