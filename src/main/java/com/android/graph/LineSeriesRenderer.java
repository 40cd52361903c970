/*
 * Draws one data series as a line chart on a Canvas. drawSeries stores the axis scale and style in
 * fields, which fillArea and the two converters then read, so these helpers only give correct
 * results after drawSeries has set them for the current call. For each visible point it converts
 * the value to pixels and joins it to the previous visible point with a line and an optional
 * filled area. It then draws an optional vertex marker and, when asked, returns the pixel bounds
 * of each vertex.
 */
package com.android.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Renders a line chart.
 */
public class LineSeriesRenderer extends BaseSeriesRenderer {
    boolean ready = false;
    float padding, originY, contentWidth, contentHeight;
    Canvas canvas;
    Path path;
    Paint fillPaint;
    float lineThicknessFactor;
    Float fillOffset;
    double minValueX, minValueY, rangeX, rangeY;
    int fillDirection;
    GraphView graphView;
    Integer pointBounds[][];

    public LineSeriesRenderer(GraphView graphView) {
        this.graphView = graphView;
    }

    /**
     * Maps a value to a height above the bottom and lifts the range by
     * rangeY*(lineThicknessFactor-1) so a thick line at minValueY stays visible. With minValueY 0,
     * rangeY 10, factor 1.1 and originY 100, y=0 gives about 9.1 and y=10 gives 100.
     */
    private float toPixelY(Double y) {
        return (float) (((float) (y - minValueY) + rangeY * (lineThicknessFactor - 1)) / (rangeY * lineThicknessFactor)) * originY;
    }

    /**
     * Maps minValueX to pixel 1 and minValueX+rangeX to contentWidth.
     */
    private float toPixelX(Double x) {
        return (float) ((float) (x - minValueX) / rangeX) * (contentWidth - 1) + 1;
    }

    /**
     * Adds a quadrilateral that runs from the segment down to a baseline and paints it. Direction
     * 2 uses the bottom edge and direction 3 uses the height of y=0, which is computed once per
     * drawSeries call because the offset is reset to null there. Any other direction throws.
     */
    private void fillArea(Canvas canvas, float pixelX, float pixelY, float prevPixelX, float prevPixelY) {
        path.moveTo(prevPixelX, prevPixelY);
        path.lineTo(pixelX, pixelY);

        // fill the area between the line and x-axis
        switch (fillDirection) {
            case 2:
                path.lineTo(pixelX, originY+contentHeight);
                path.lineTo(prevPixelX, originY+contentHeight);
                path.close();
                break;
            case 3:
                if (fillOffset == null) {
                    fillOffset = toPixelY(0d);
                }
                path.lineTo(pixelX, (contentHeight-fillOffset)+originY);
                path.lineTo(prevPixelX, (contentHeight-fillOffset)+originY);
                path.close();
                break;
            default:
                throw new UnsupportedOperationException("Fill direction not yet implemented: " + fillDirection);
        }

        canvas.drawPath(path, fillPaint);
        if (path != null) {
            path.rewind();
        }
    }

    /**
     * Requires a non-empty list, because the first point's parent supplies style and visibility
     * settings for every point. Returns null unless fetchBounds is set; otherwise it returns one
     * row per point holding left, top, right and bottom, and the row stays null for points with no
     * recorded vertex.
     */
    @Override
    public Integer[][] drawSeries(Canvas canvas, List<DataPoint> dataPoints, float graphwidth, float originY, float graphheight, double minX, double minY, double rangeX, double rangeY, float padding, boolean fetchBounds) {
    	if (fetchBounds == true) {
    		pointBounds = new Integer[dataPoints.size()][4];
    	}
    	else {
    		pointBounds = null;
    	}
    	this.minValueY = minY;
    	this.minValueX = minX;
    	this.rangeX = rangeX;
    	this.rangeY = rangeY;
        fillOffset = null;
        boolean isFillBackground = dataPoints.get(0).getParent().getStyle().isBackgroundPaint();
        fillPaint = dataPoints.get(0).getParent().getStyle().getBackgroundFillPaint();
        fillDirection = dataPoints.get(0).getParent().getStyle().getFillDirection();

        this.canvas = canvas;
        this.padding = padding;
        this.originY = originY;
        this.contentWidth = graphwidth;
        this.contentHeight = graphheight;

        // With a line thickness of 9 and originY of 100 the factor is 1.1, which toPixelY uses to
        // reserve room below the minimum.
        lineThicknessFactor = (dataPoints.get(0).getParent().getStyle().getLineThickness() + 1) / originY + 1.0f;
        Double maxDistance = dataPoints.get(0).getParent().getLineMaxXDistanceX();
        // Converts the maximum gap from x units to pixels; for example, 2 units at width 200 and
        // rangeX 10 becomes 40 pixels. Points further apart horizontally than this are left
        // unconnected.
        if (maxDistance != null) {
            maxDistance *= graphwidth/this.rangeX;
        }

        path = new Path();


        float prevPixelX = 0f;
        float prevPixelY = 0f;
        float pixelX =  0f;
        float pixelY = 0f;

        // A series setting takes priority over the global configuration when it is set.
        Boolean showLines = false;
        if (dataPoints.get(0).getParent().isShowLines() != null) {
            showLines = dataPoints.get(0).getParent().isShowLines();
        }
        else {
            showLines = graphView.getConf().isShowLinesGlobal();
        }

        Boolean showPoints = false;
        if (dataPoints.get(0).getParent().isShowPoints() != null) {
            showPoints = dataPoints.get(0).getParent().isShowPoints();
        }
        else {
            showPoints = graphView.getConf().isShowPointsGlobal();
        }

        for (int i=0; i<dataPoints.size(); i++) {
            DataPoint value = dataPoints.get(i);
            // dont draw dummies but continue to have correct starting points
            if (value.y != null && (!value.parent.isDummy())) {

                pixelY = toPixelY(value.y);
                pixelX = toPixelX(value.x);

                // screen coordinates of the previous and the current point
                float startX = prevPixelX +(1+padding);
                // Screen y grows downward, so the height is subtracted from contentHeight and
                // offset by originY.
                float startY = contentHeight-prevPixelY+originY;
                float endX = pixelX +(1+padding);
                float endY = contentHeight-pixelY+originY;

                // The fill is only drawn together with the line, so hiding lines or exceeding the
                // gap also removes the fill. The i>0 check skips index 0, which has no previous
                // point.
                Boolean lineEnableMaxDistance = ((maxDistance == null) || (endX - startX < maxDistance)) && showLines;
                if (i>0 && isFillBackground && lineEnableMaxDistance) {
                    fillArea(canvas, endX, endY, startX, startY);
                }
                // draw line to the previous point when enabled
                if (i>0 && lineEnableMaxDistance) {
                    canvas.drawLine(startX, startY, endX, endY, dataPoints.get(i).getMainPaint());
                }

                if (showPoints && value.hasX == true) {
                    float strokeWidth = dataPoints.get(i).getVertexPaint().getStrokeWidth()/2f;

                    // Size class 1 draws a single dot and class 2 draws a downward triangle whose
                    // top edge sits strokeWidth above the point. Other classes draw nothing but
                    // still record bounds.
                    switch (value.sizeClass) {
                        case 1:
                            canvas.drawPoint(endX, endY, dataPoints.get(i).getVertexPaint());
                            break;
                        case 2:
                            drawTriangle(endX-strokeWidth, endY-strokeWidth, endX+strokeWidth, endY-strokeWidth, endX, endY+strokeWidth*1.4f, dataPoints.get(i).getVertexPaint(),canvas);
                            break;
                        default:
                            break;
                    }
                    if (fetchBounds) {
	                    pointBounds[i][0] = (int)(endX-strokeWidth);
	                    pointBounds[i][1] = (int)(endY-strokeWidth);
	                    pointBounds[i][2] = (int)(endX+strokeWidth);
	                    pointBounds[i][3] = (int)(endY+strokeWidth);
                    }
                }
                prevPixelY = pixelY;
                prevPixelX = pixelX;
            }
        }
        return pointBounds;

    }

}
