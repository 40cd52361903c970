package com.android.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Base of the series renderers: draws the points of a series into the content area of the graph.
 */
public abstract class BaseSeriesRenderer {

    /**
     * Draws the points and returns, when fetchBounds is set, the click bounds of each point
     * ({left, top, right, bottom}, null for a point not drawn), else null.
     */
    public abstract Integer[][] drawSeries(Canvas canvas, List<DataPoint> dataPoints, float graphwidth, float originY, float graphheight, double minX, double minY, double rangeX, double rangeY, float padding, boolean fetchBounds);

    protected void drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3, Paint paint, Canvas canvas) {
        Path triangle = new Path();
        triangle.moveTo(x1, y1);
        triangle.lineTo(x2, y2);
        triangle.lineTo(x3, y3);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }
}
