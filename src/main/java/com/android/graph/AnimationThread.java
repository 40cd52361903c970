/*
 * Runs named animations on a background thread and redraws through GraphCallbacks until none is
 * active. play stores an animation under its name, replacing any entry of that name, and wakes the
 * loop. run updates each active animation with the milliseconds since it was last drawn, redraws,
 * stamps draw times, and waits for the draw; when idle it blocks on this object's monitor until
 * play, cancelName or finish calls notifyAll.
 */
package com.android.graph;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnimationThread extends Thread {
    /**
     * Holds one entry per name; storing an animation under a name already present overwrites the
     * old one.
     */
    private HashMap<String, Animation2> animations = new HashMap<>();
    private GraphCallbacks callbacks;
    private boolean running = false;
    public static final String FLING_ANIMATION = "fling_animation";
    public static final String POINT_SIZE_GROWING_ANIMATION = "point_size_growing_animation";
    /**
     * Timeout in milliseconds given to callbacks.waitForDraw on each wait between frames.
     */
    public static int FRAME_INTERVAL = 30;

    private synchronized boolean hasActiveAnimation() {
        Iterator<Map.Entry<String, Animation2>> iterator = animations.entrySet().iterator();
        boolean value = false;
        while (iterator.hasNext()) {
            Map.Entry<String, Animation2> entry = iterator.next();
            value = isNameActive(entry.getKey());
            if (value) {
                break;
            }

        }
        return value;
    }

    private boolean isSingleInstanceName(String name) {
        if (animations.get(name) != null) {
            return animations.get(name).onlyOneInstanceOfMe();
        } else {
            return false;
        }
    }

    private boolean isNameActive(String name) {
        if (animations.get(name) != null) {
            return animations.get(name).isActive();
        } else {
            return false;
        }
    }

    public AnimationThread(GraphCallbacks callbacks, String name) {
        super(name);
        this.callbacks = callbacks;
    }

    public void activateName(String name) {
        if (animations.get(name) != null) {
            animations.get(name).activate();

            // sleep is static, so this pauses the calling thread, and when reached from play the
            // monitor stays held for that millisecond.
            try {
                //TODO no idea if 1 is a good delay.
                this.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void cancelName(String name) {
        if (animations.get(name) != null) {
           animations.get(name).cancel();
        }
        // Wakes run if it is blocked in wait so it rechecks for active animations.
        notifyAll();
    }

    public synchronized void finish() {
        // Cleared before the notifyAll below so a waiting run loop wakes, sees running false and
        // returns.
        running = false;
        Log.d("Animator", "Finish called");
        Iterator<Map.Entry<String, Animation2>> iterator = animations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,Animation2> entry=iterator.next();
            if (entry.getValue() != null) {
                entry.getValue().cancel();
            }
            iterator.remove();
        }
        notifyAll();
    }

    public synchronized void play(Animation2 animation) {
        String name = animation.getName();
        // The old entry is cancelled if still active or if it asks to be the only instance; either
        // way put replaces it.
        if (isNameActive(name) || isSingleInstanceName(name)) {
           cancelName(name);
        }
        animations.put(name, animation);
        activateName(name);
        notifyAll();
    }
    @Override
    public void run() {
        running = true;
        while (running) {

            while (hasActiveAnimation()) {
                // One timestamp serves every animation this frame, e.g. currentTime 1000 with a
                // last draw at 970 gives an update of 30.
                long currentTime = System.currentTimeMillis();
                synchronized (this) {
                    Iterator<Map.Entry<String, Animation2>> iter = animations.entrySet().iterator();

                    while (iter.hasNext()) {
                        Map.Entry<String, Animation2> entry = iter.next();
                        if (isNameActive(entry.getKey())) {
                            Long timeSinceLastDrawingFinished;
                            timeSinceLastDrawingFinished = currentTime - entry.getValue().getLastTimeDrawingFinished();
                            entry.getValue().update(callbacks, timeSinceLastDrawingFinished);
                        }
                    }
                    callbacks.redraw(true);

                    // Stamps are set only after redraw returns, so the next elapsed time includes
                    // drawing time.
                    iter = animations.entrySet().iterator();
                    //Only after redraw is done, should all of these be set
                    while (iter.hasNext()) {
                        Map.Entry<String, Animation2> entry = iter.next();
                        if (isNameActive(entry.getKey())) {
                            entry.getValue().setLastTimeDrawingFinished();
                        }
                    }
                }
                while (hasActiveAnimation()) {
                    try {
                        // true means a draw finished, so the next frame is computed; false after
                        // the timeout keeps waiting while anything is active.
                        if (callbacks.waitForDraw(AnimationThread.FRAME_INTERVAL)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // Cancelling every active animation makes both hasActiveAnimation checks
                        // fail, leading to the idle wait.
                        synchronized (this) {
                            Iterator<Map.Entry<String, Animation2>> iter = animations.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, Animation2> entry = iter.next();
                                if (isNameActive(entry.getKey())) {
                                   entry.getValue().cancel();
                                }
                            }
                        }
                        //this should break out of both loops - as hasActiveAnimation will return false on next iteration
                    }
                }
            }

            synchronized (this) {
                // Checking under the lock that notifiers also take means a play arriving after the
                // frame loop ends is seen here instead of being slept through.
                if (running && !hasActiveAnimation()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        //Its OK - we must have just been stopped.
                    }
                }
            }
        }
    }

}
