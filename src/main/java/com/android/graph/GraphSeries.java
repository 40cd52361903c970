/*
 * One series of DataPoints bound to a y axis. When the constructor gets a non-null axis, it sorts
 * the points by x in place if they arrive out of order and records the x extent. It then builds a
 * line paint and a vertex paint from the SeriesStyle, each with a wider border variant. Finally it
 * hands each point its paints and itself as parent, letting each point raise the series label row
 * count. With a null axis none of this happens and the paints stay null. Shape types 70, 60, 30
 * and 40 use the border paints.
 */
package com.android.graph;

import android.graphics.Color;
import android.graphics.Paint;

import com.android.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GraphSeries {
	String seriesName;
	BaseSeriesRenderer renderer;

	Paint mainPaint;
	Paint vertexPaint;
	Paint lineBorderPaint;
	Paint vertexBorderPaint;
	GraphView graphView;
	Long uid;
	Boolean updateMe = false;

	final SeriesStyle style;
	String quantityText = null;
	int yAxis = 0;

	Double lineMaxXDistanceX = null;
	Double minX = null;
	Double maxX = null;

	Boolean showPoints = true;
	Boolean showLines = true;
	Boolean dummy = false;
	
	/**
	 * Starts at 1; assignPointPaints only raises it, to the most label lines on any point.
	 */
	Integer horizontalLabelRowCount = 1;

	protected ArrayList<DataPoint> dataPoints;

	public GraphSeries(GraphView graphView, Integer yAxis, SeriesStyle seriesStyle,ArrayList<DataPoint> data,
			Long uid, Boolean updateMe) {  
		this.graphView   = graphView;
		this.uid         = uid;
		this.updateMe    = updateMe;
		renderer         = new LineSeriesRenderer(graphView);
		this.style       = seriesStyle;
		// The list is kept by reference, so the sort below reorders the caller's list too.
		this.dataPoints  = data;
		if (yAxis != null)	{
			Double lastX = null;
			Boolean ordered = true;

			// running maximum and minimum of x
			Double newMinX = Double.MIN_VALUE;
			Double newMaxX = Double.MAX_VALUE;
			for (DataPoint item : data) {
				// ordered turns false on the first decrease; equal x values still count as
				// ordered.
				if (lastX != null && lastX > item.x) {
					ordered = false;
				}
				if (item.x > newMinX) {
					newMinX = item.x;
				}
				if (item.x < newMaxX) {
					newMaxX = item.x;
				}
				lastX = item.x;
			}

			// Collections.sort is stable, so points with equal x keep their input order.
			if (!ordered) {
				Collections.sort(data, new PointXComparator());
			} 

			// maxX is set only when the largest x exceeds 1e-11. With no points the start value
			// Double.MIN_VALUE remains, so maxX stays null.
			if (newMinX > 0.00000000001) {
				this.maxX = newMinX;
			}
			// Any point brings the smallest x below Double.MAX_VALUE, so only an empty list leaves
			// minX null.
			if (newMaxX < Double.MAX_VALUE) {
				this.minX = newMaxX;
			}


			mainPaint = new Paint();
			mainPaint.setStrokeCap(Paint.Cap.ROUND);			
			mainPaint.setStrokeWidth(seriesStyle.getLineThickness());
			mainPaint.setColor(seriesStyle.color);
			mainPaint.setStyle(Paint.Style.FILL);

			lineBorderPaint = new Paint();
			lineBorderPaint.setStrokeCap(Paint.Cap.ROUND);			
			// Border paints are 1.12 times the base widths, e.g. a 3 px line gets a 3.36 px
			// border.
			lineBorderPaint.setStrokeWidth(seriesStyle.getLineThickness() * 1.12f);
			lineBorderPaint.setColor(
					ColorUtils.adjustLightness(seriesStyle.color, 3f)
					);
			lineBorderPaint.setStyle(Paint.Style.FILL);

			vertexPaint = new Paint();
			vertexPaint.setAntiAlias(true);
			vertexPaint.setStrokeWidth(seriesStyle.getPointSize());
			vertexPaint.setColor(
					ColorUtils.adjustLightness(seriesStyle.color, 2f)
					);
			vertexPaint.setStrokeCap(Paint.Cap.ROUND);
			vertexPaint.setStyle(Paint.Style.FILL);

			vertexBorderPaint = new Paint();
			vertexBorderPaint.setAntiAlias(true);
			vertexBorderPaint.setStrokeWidth(seriesStyle.getPointSize() * 1.12f);
			vertexBorderPaint.setColor(
					ColorUtils.adjustLightness(seriesStyle.color, 4f)
					);
			vertexBorderPaint.setStrokeCap(Paint.Cap.ROUND);
			vertexBorderPaint.setStyle(Paint.Style.FILL);

			this.yAxis = yAxis;
			// Runs after the paints exist because points store references to them, so later shadow
			// changes on these paints reach every point.
			assignPointPaints();
		}
	}


	private Paint pickMainPaint(int shapeType) {
		if (   shapeType == 70 || shapeType == 60
				|| shapeType == 30 ||  shapeType == 40) {
				return lineBorderPaint;
			} else {
				return this.mainPaint;
			}
		}

	private void assignPointPaints() {
		for (DataPoint p : getDataPoints()) {
			p.mainPaint = pickMainPaint(p.shapeType); 
			p.basePaint = pickVertexPaint(p.shapeType);
			p.setParent(this);	
			// A point with more label lines than the current count raises it: a label of "a\nb\nc"
			// gives 3.
			if (p.labels != null 
					&&
					(
							(getHorizontalLabelRowCount() == null )
							|| (p.labels.length > getHorizontalLabelRowCount()) 
					)				
					) {
				setHorizontalLabelRowCount(p.labels.length);
			}
		}		
	}

	private Paint pickVertexPaint(int shapeType) {
		if (   shapeType == 70 || shapeType == 60
				|| shapeType == 30 ||shapeType == 40) {
				return this.vertexBorderPaint;
			} else {
				return vertexPaint;
			}
	}


	public ArrayList<DataPoint> getDataPoints() {
		return dataPoints;
	}

	public Integer getHorizontalLabelRowCount() {
		return horizontalLabelRowCount;
	}

	/**
	 * Concatenation turns a null name into "null", and a null quantity gives empty parentheses,
	 * e.g. "name()".
	 */
	public String getLegendLabel() {

		String legendText = "";

		if (quantityText!=null)	{
			legendText = quantityText;
		}


		return this.seriesName + "(" + legendText + ")";
	}

	public Double getLineMaxXDistanceX() {
		return lineMaxXDistanceX;
	}

	public Paint getMainPaint() {
		return mainPaint;
	}

	public Double getMaxX() {
		return maxX;
	}

	public Double getMinX() {
		return minX;
	}

	public String getName() {
		return seriesName;
	}

	public String getQuantityText() {
		return quantityText;
	}

	public BaseSeriesRenderer getRenderer() {
		return renderer;
	}

	public SeriesStyle getStyle() {
		return style;
	}

	public Long getUID() {
		return uid;
	}

	public int getYAxis() {
		return yAxis;
	}

	public Boolean isDummy() {
		return dummy;
	}

	public Boolean isShowLines() {
		return showLines;
	}

	public Boolean isShowPoints() {
		return showPoints;
	}

	public Boolean isUpdateMe() {
		return updateMe;
	}

	public void setHorizontalLabelRowCount(int horizontalLabelRowCount) {
		this.horizontalLabelRowCount = horizontalLabelRowCount;
	}

	public void setIsDummy(Boolean dummy) {
		this.dummy = dummy;
	}

	public void setIsShowLines(Boolean showLines) {
		this.showLines = showLines;
	}

	public void setIsShowPoints(Boolean showPoints) {
		this.showPoints = showPoints;
	}

	public void setLineMaxXDistanceX(Double lineMaxXDistanceX) {
		this.lineMaxXDistanceX = lineMaxXDistanceX;
	}

	public void setName(String name) {
		this.seriesName = name;
	}

	public void setQuantity(String quantityText) {
		this.quantityText = quantityText;
	}

	/**
	 * A null flag leaves that group unchanged. true sets a grey shadow that uses the style radius
	 * for the blur and both offsets; false clears it with a zero radius.
	 */
	public void setShadows(Boolean vertexShadow, Boolean lineShadow) {
		int radius = getStyle().getmVertexShadowRadius();
		if(lineShadow != null) {
			if(lineShadow) {
				lineBorderPaint.setShadowLayer(radius, radius, radius,Color.GRAY);
				mainPaint.setShadowLayer(radius, radius, radius,Color.GRAY);
			} else {
				mainPaint.setShadowLayer(0f,0f, 0f, Color.BLACK); 
				lineBorderPaint.setShadowLayer(0f,0f, 0f, Color.BLACK); 
			}
		}
		if(vertexShadow != null) {
			if(vertexShadow) {
				vertexBorderPaint.setShadowLayer(radius, radius, radius,Color.GRAY);
				vertexPaint.setShadowLayer(radius, radius, radius,Color.GRAY);
			} else {
				vertexBorderPaint.setShadowLayer(0f,0f, 0f, Color.BLACK); 
				vertexPaint.setShadowLayer(0f,0f, 0f, Color.BLACK); 
			}
		}

	}

	public void setYAxis(int yAxis) {
		this.yAxis = yAxis;
	}


	public static class PointXComparator implements Comparator<DataPoint> {

		public PointXComparator() {
		}

		/**
		 * Ascending x; equal x values compare as 0.
		 */
		@Override
		public int compare(DataPoint gvd1, DataPoint gvd2) {
			if (gvd1.x < gvd2.x) return -1;
			if (gvd1.x > gvd2.x) return 1;
			return 0;
		}

	}

}
