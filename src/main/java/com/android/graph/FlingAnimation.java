package com.android.graph;

import android.util.Log;

/**
 * Turns a fling velocity into per-frame moves: each update reports the distance travelled since
 * the last draw to the listener, shrinks both velocities, and goes inactive once both are at or
 * below minSpeed.
 */
public class FlingAnimation implements Animation2 {
    private float velocityX;
    private float velocityY;
    private long lastUpdateTime;
    private boolean active;
    private final String name = AnimationThread.FLING_ANIMATION;
    /**
     * Applied once per decay step; with 0.9, two steps leave 81% of the speed.
     */
    private float  factor = 0.9f; // This is the amount to multiply by for each interval
    /**
     * Units per second, compared with the absolute value of each axis velocity.
     */
    private float minSpeed = 10;
    private FlingListener listener;

    public FlingAnimation() {
    };


    /**
     * play therefore cancels an earlier fling only while it is still active.
     */
    public boolean onlyOneInstanceOfMe() {
        return false;
    }
    public String getName() {
        return name;
    }
    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }
    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }
    public void setListener(FlingListener listener) {
        this.listener = listener;
    }
    public void setFactor(float factor) {
        this.factor = factor;
    }
    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void update(GraphCallbacks callbacks, long ms_since_last_draw) {
        // Distance uses the velocity from before this update's decay.
        float seconds = ms_since_last_draw / 1000.0f;
        float deltaX = velocityX * seconds;
        float deltaY = velocityY * seconds;
        //This is going to be a sub optimal way to update this.
        float currentFactor = (float) Math.pow(factor, (ms_since_last_draw / AnimationThread.FRAME_INTERVAL + 1) / 2);
        velocityX *= currentFactor;
        velocityY *= currentFactor;
        if (listener != null) {
            listener.onMove(deltaX, deltaY);
        }
        // Once inactive it stays so until activate; an update never reactivates it.
        if (active) {
            active = Math.abs(velocityX) > minSpeed || Math.abs(velocityY) > minSpeed;
        }
        if (!active) {
            Log.d("FlingAnimation", "deactivated");
        }
    }

    @Override
    public void activate() {
        Log.d("FlingAnimation", "activated");
         // Starts the clock so the first update measures from activation.
         lastUpdateTime = System.currentTimeMillis();
        active = true;
    }

    @Override
    public void cancel() {
        Log.d("FlingAnimation", "cancelled");
        active = false;
    }

    @Override
    public long getLastTimeDrawingFinished() {
        return lastUpdateTime;
    }

    @Override
    public void setLastTimeDrawingFinished() {
        this.lastUpdateTime = System.currentTimeMillis();
   }
}
