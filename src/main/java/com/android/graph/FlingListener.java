/*
 * Receives the per-step displacement produced while a fling animation runs.
 */
package com.android.graph;

public interface FlingListener {
    void onMove(float dX, float dY);
}
