/*
 * Operations the touch handling needs from the graph: moving, scaling, tap reactions, redraws, and
 * starting or stopping named animations such as a fling.
 */
package com.android.graph;

interface GraphCallbacks {
    void onDeltaMoveGesture(float dX, float dY);
    void redraw(Boolean runInLoop);
    void onDoubleTap();
    void onSingleTapConfirmed(float x,float y);
    float getGraphScaleX();
    boolean waitForDraw(long ms) throws InterruptedException;
    void onScale(float newScale, float center);
    void onLongTap();
    void stopFling();
    void animationStart(Animation2 animation);
    void animationStop(String name);
}
