/*
 * Turns raw touch events on the graph view into graph actions through the callbacks. Each event is
 * offered to four gesture detectors (single tap, long tap, double tap, fling), then handled by
 * action: down stops any fling and anchors the drag point, a one-finger move scrolls by the delta
 * from the last point, and a two-finger move scales relative to the span seen when the pinch
 * began. A detected fling hands its velocity to a fling animation whose steps come back as move
 * deltas.
 */
package com.android.graph;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GraphTouchHandler implements View.OnTouchListener {
    /**
     * Set by the first two-finger move and cleared only on ACTION_UP, so once a pinch starts,
     * single-finger moves do not scroll until the finger lifts.
     */
    Boolean pinching = false;
    Boolean moveReady = true;
    GraphCallbacks callbacks;
    private final PointF currentPoint = new PointF();
    private final PointF lastPoint = new PointF();
    private final PointF scaleEnd = new PointF();
    private final PointF midpoint = new PointF();
    private final PointerPair pinchSegment = new PointerPair();
    private final PointerPair currentPinch = new PointerPair();
    private GestureDetector singleTapDetector, longTapDetector, doubleTapDetector, flingDetector;
    private LongPressListener longTapListener;
    private SingleTapListener singleTapListener;
    private DoubleTapListener doubleTapListener;
    private FlingGestureListener flingListener;
    /**
     * Graph scale at the start of the current pinch; every pinch step multiplies it by the span
     * ratio instead of compounding onto the previous step.
     */
    float baseScale;
    /**
     * Zero means no pinch baseline yet; the next two-finger move records the pointer distance
     * here.
     */
    private float initialSpan;
    private FlingAnimation flingAnimation;

    public GraphTouchHandler (GraphCallbacks callbacksIn) {
        this.callbacks = callbacksIn;
        this.initialSpan = 0;
        singleTapListener = new SingleTapListener(this.callbacks);
        longTapListener = new LongPressListener(this.callbacks);
        doubleTapListener = new DoubleTapListener(this.callbacks);
        flingListener = new FlingGestureListener();
        flingAnimation = new FlingAnimation();
        // Fling steps come back through the same move callback as a drag, so a fling pans the
        // graph exactly like a finger would.
        flingAnimation.setListener(new FlingListener() {
                    @Override
                    public void onMove(float dX, float dY) {
                        callbacks.onDeltaMoveGesture(dX, dY);
                    }
                });
        singleTapDetector = new GestureDetector(singleTapListener);
        longTapDetector = new GestureDetector(longTapListener);
        doubleTapDetector = new GestureDetector(doubleTapListener);
        flingDetector = new GestureDetector(flingListener);
        baseScale = callbacks.getGraphScaleX();
    }

    /**
     * Copies the velocity captured by the fling detector into the animation before asking the
     * callbacks to run it.
     */
    private void startFling() {
        flingAnimation.setVelocityX(flingListener.getVelocityX());
        flingAnimation.setVelocityY(flingListener.getVelocityY());
        callbacks.animationStart(flingAnimation);

    }

    /**
     * Computes the move since the last point and then advances the last point, so deltas chain:
     * last (10,20), new (15,18) sends (5,-2).
     */
    private void scrollBy(float x, float y) {
            currentPoint.x = x;
            currentPoint.y = y;

        float dX = currentPoint.x-lastPoint.x;
        float dY = currentPoint.y-lastPoint.y;

        callbacks.onDeltaMoveGesture(dX, dY);
            lastPoint.x = currentPoint.x;
            lastPoint.y = currentPoint.y;
        }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Flings are only considered with a single pointer, so a two-finger release does not start
        // one.
        if (event.getPointerCount() == 1) {
            if (flingDetector.onTouchEvent(event)) {
                startFling();
            }
        }
        // After any detected tap the pinch baseline is cleared and the base scale re-read, so a
        // later pinch starts from the graph's current scale.
        if (doubleTapDetector.onTouchEvent(event)) {
            this.initialSpan = 0;
            this.baseScale = callbacks.getGraphScaleX();
        }
        if (!flingAnimation.isActive()) { //long taps are not detected while a fling is running
            if (longTapDetector.onTouchEvent(event)) {
                this.initialSpan = 0;
                this.baseScale = callbacks.getGraphScaleX();
            }
        }
        if (singleTapDetector.onTouchEvent(event)) {
            this.initialSpan = 0;
            this.baseScale = callbacks.getGraphScaleX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.initialSpan = 0;
            this.baseScale = callbacks.getGraphScaleX();

            this.pinching = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.initialSpan = 0;
            this.baseScale = callbacks.getGraphScaleX();
            callbacks.stopFling();

            lastPoint.x = event.getX();
            lastPoint.y = event.getY();

            moveReady = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() > 1) {
                this.pinching = true;
                if (this.initialSpan > 0) {
                    currentPinch.set(event);
                    currentPinch.calculateLength();
                    if (this.initialSpan != currentPinch.length) {
                        // Scale follows the span ratio: base scale 2, initial span 100 and current
                        // span 150 give 2 × 1.5 = 3.
                        Float newScale = baseScale * (currentPinch.length / this.initialSpan);
                        pinchSegment.calculateEndPoint();
                        callbacks.onScale(newScale, 1f);
                  }
                } else {
                    // First two-finger move only sets the baseline span and the pinch segment; no
                    // scaling happens on this event.
                    this.initialSpan = Geometry.distance(event);
                    Geometry.midpoint(event, midpoint);
                    this.pinchSegment.setStart(midpoint);
                    this.pinchSegment.setEnd(this.scaleEnd);
                    pinchSegment.calculateLength();
                    pinchSegment.calculateAngle();
                }

            } else { // if pinching else


                // A move is scrolled only when no pinch is active in this gesture.
                if (!moveReady) {
                    moveReady = true;
                } else if (! pinching) {
                        scrollBy(event.getX(), event.getY());
                }

            } // if pinching else
        }

        return true;
    }
}
