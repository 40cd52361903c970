/*
 * Holds two points plus the length and angle of the segment between them, used to track a
 * two-finger pinch.
 */
package com.android.graph;

import android.graphics.PointF;
import android.view.MotionEvent;

public class PointerPair {
    public final PointF start = new PointF();
    public final PointF end = new PointF();
    public float angle;
    public float length;


    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers.
     */
    public void set(MotionEvent event) {
        start.x = event.getX(0);
        start.y = event.getY(0);
        end.x = event.getX(1);
        end.y = event.getY(1);
    }

    public void setStart(PointF startIn) {
        start.x = startIn.x;
        start.y = startIn.y;
    }

    public void setEnd(PointF endIn) {
        end.x = endIn.x;
        end.y = endIn.y;
    }

    public void calculateLength() {
        this.length = Geometry.distance(start, end);
    }

    public void calculateAngle() {
        this.angle = Geometry.angle(start, end);
    }

    /**
     * Rebuilds the end from start, angle (radians, as Math.cos expects) and length: start (5,5),
     * angle 0, length 10 gives end (15,5).
     */
    public void calculateEndPoint() {
        end.x = start.x + (float) Math.cos(this.angle) * this.length;
        end.y = start.y + (float) Math.sin(this.angle) * this.length;
    }
}
