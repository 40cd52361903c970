package com.android.graph;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

public class Geometry {

    /**
     * Gets the angle of the line from one point to another.
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @return the angle in radians
     */
    public static float angle(float fromX, float fromY, float toX, float toY) {
        return (float) Math.atan2(toY - fromY, toX - fromX);
    }

    /**
     * Gets the angle between two points.
     * @param from
     * @param to
     * @return The angle between the two points.
     */
    public static float angle(PointF from, PointF to) {
        return angle(from.x, from.y, to.x, to.y);
    }

    /**
     * Calculates the distance between two points
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return the distance between the two points
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Calculates the distance between two points.
     * @param point1
     * @param point2
     * @return The distance between the two points.
     */
    public static float distance(PointF point1, PointF point2) {
        float x = point1.x - point2.x;
        float y = point1.y - point2.y;
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Calculates the distance between the two pointers.
     * @param event One event with two pointers
     * @return The distance between the two pointers.
     */
    public static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Gets the midpoint between two points
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param result Sets the resulting x and y values of the midpoint to this object.
     */
    public static void midpoint(float x1, float y1, float x2, float y2, PointF result) {
        result.x = (x1 + x2) / 2;
        result.y = (y1 + y2) / 2;
    }

    /**
     * Gets the midpoint between the two pointers.
     * @param event
     * @param result Sets the resulting x and y values of the midpoint to this object.
     */
    public static void midpoint(MotionEvent event, PointF result) {
        midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), result);
    }

    /**
     * Rotates the given point the specified amount about the center.
     * @param point
     * @param center
     * @param angle (in radians)
     */
    public void rotate(PointF point, PointF center, float angle) {
        // x = cos(angle) * (x-cx) - sin(angle) * (y-cy) + cx
        // y = sin(angle) * (x-cx) + cos(angle) * (y-cy) + cy
        float x = point.x;
        float y = point.y;
        float cx = center.x;
        float cy = center.y;

        point.x = (float) (Math.cos(angle) * (x-cx) - Math.sin(angle) * (y-cy) + cx);
        point.y = (float) (Math.sin(angle) * (x-cx) + Math.cos(angle) * (y-cy) + cy);
    }
}
