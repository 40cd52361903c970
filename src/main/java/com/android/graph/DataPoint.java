/*
 * One plotted value: optional x and y, label lines split on LINE_SEPARATOR, a shape type that
 * fixes a size class, and an opaque tag. GraphSeries sets its main paint, base paint and parent
 * afterwards. getVertexPaint uses the override built by increasePointSize when there is one, and
 * size-change callbacks pass scaleX into increasePointSize.
 */
package com.android.graph;

import android.graphics.Paint;

public class DataPoint implements SizeChangeListener {
	
	public static String LINE_SEPARATOR = "\n";
	
	public final Double 	x; 
	public final Double 	y;
	public final String[]  labels; 
	public final int 		shapeType;
	
	public static final  int 		SIZE_SMALL = 1;
	public static final  int 		SIZE_LARGE = 2;
	
	public Paint vertexPaintOverride = null;
	
	public Paint 		basePaint; 
	Paint 		mainPaint;
	GraphSeries parent; 
	Object 		someData = null;
	int 		sizeClass;
	public Boolean hasX;
	
	public DataPoint(Double xValue, Double yValue, String mainLabel,Object someData, int shapeType) {
		this.someData = someData;
		
		// hasX becomes true only for a non-null x; otherwise it stays null, not false.
		if (xValue != null) hasX = true;
		x 			= xValue; 
		y 			= yValue;
		
		// String.split drops trailing empty strings, so "a\nb" gives two labels and an empty label
		// gives a zero-length array.
		if (mainLabel != null) 	this.labels  = (mainLabel + LINE_SEPARATOR).split(LINE_SEPARATOR);  // append separator and split
	   	else    				this.labels  = null;
		this.shapeType 	= shapeType;
		
		// shape types 70 and 30 are drawn large
		if (this.shapeType == 70 || this.shapeType == 30) {
			sizeClass = SIZE_LARGE;
		} else {
			sizeClass = SIZE_SMALL;
		}
		
	}
	
	public Paint getMainPaint() {
		return mainPaint;
	}

	public GraphSeries getParent() {
		return parent;
	}

	public Object getTag() {
		return someData;
	}

	public Paint getVertexPaint() {
		if (vertexPaintOverride != null) {
				return vertexPaintOverride;
		} else {
			return basePaint;
		}
	}
	
    /**
     * Each call rebuilds the override from basePaint, so factors don't compound: a width of 8 with
     * factor 1.5 gives 12 however often it runs. basePaint must already be assigned.
     */
    public void increasePointSize(float factor) {
    	vertexPaintOverride = new Paint();
    	vertexPaintOverride.set(basePaint); //clone
    	vertexPaintOverride.setStrokeWidth(basePaint.getStrokeWidth() * factor);
	}
    
	@Override
	public void onChange(float scaleX, float scaleY) {
		increasePointSize(scaleX );
	}

	public void setParent(GraphSeries parent) {
		this.parent = parent;
	}
	
}
