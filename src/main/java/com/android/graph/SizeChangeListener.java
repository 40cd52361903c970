/*
 * Receives a new point size as separate horizontal and vertical values.
 */
package com.android.graph;

interface SizeChangeListener {
    void onChange(float size, float sizeY);
}
