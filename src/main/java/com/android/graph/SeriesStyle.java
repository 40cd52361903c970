/*
 * Visual settings for one series: colour, line thickness, point size, shadow radius and an
 * optional translucent fill. The constructor derives the sizes from baseSize. setupFill builds the
 * fill paint from ColorUtils.adjustLightness of the colour.
 */
package com.android.graph;

import android.graphics.Color;
import android.graphics.Paint;

import com.android.utils.ColorUtils;

public class SeriesStyle {
		
		public static final int FILL_TO_TOP = 1;
		public static final int FILL_TO_BOTTOM = 2;
		public static final int FILL_TO_ZERO = 3;
		public static final int DEFAULT_FILL_DIRECTION = FILL_TO_BOTTOM;

		/**
		 * Default colour, kept when the constructor gets a null colour.
		 */
		int color = Color.argb(255, 0, 119, 204);
		
		float baseSize;
		float lineThickness = 3f;  //thickness of line 
		float pointSize = 8f;    //diameter of data point
		Boolean hasBackgroundPaint = false;
		Paint backgroundFillPaint;
		int fillDirection = DEFAULT_FILL_DIRECTION;

		public int vertexShadowRadius = 6;
		
		public Paint getBackgroundFillPaint() {
			return backgroundFillPaint;
		}

		public int getColor() {
			return color;
		}

		public int getFillDirection() {
			return fillDirection;
		}

		public float getLineThickness() {
			return lineThickness;
		}

		public float getPointSize() {
			return pointSize;
		}

		public int getmVertexShadowRadius() {
			return vertexShadowRadius;
		}

		public boolean isBackgroundPaint() {
			return hasBackgroundPaint;
		}

		/**
		 * Only sets the flag; backgroundFillPaint is created by setupFill alone.
		 */
		public void setupBackgroundPaint() {
			hasBackgroundPaint = true;
		}	

		/**
		 * -1 turns the fill off but keeps the old paint and direction. Any other value becomes the
		 * direction, with a fill alpha of 100 out of 255.
		 */
		public void setupFill(int direction) {
			if (direction == -1) {
				hasBackgroundPaint = false;
			} else {
				hasBackgroundPaint = true;
				fillDirection = direction;
				backgroundFillPaint = new Paint();
				int backGroundColor = ColorUtils.adjustLightness(color, 0.8f);
				int red = Color.red(backGroundColor);
				int green = Color.green(backGroundColor);
				int blue = Color.blue(backGroundColor);
				backgroundFillPaint.setARGB(100, red ,green ,blue );  
				backgroundFillPaint.setStyle(Paint.Style.FILL);
				backgroundFillPaint.setStrokeWidth(4f);
			}
		}

	/**
	 * Sizes scale with baseSize: a baseSize of 2 with factors 1.5 and 4 gives thickness 3, point
	 * size 8 and a shadow radius of (int) 4.
	 */
	public SeriesStyle(Float baseSize, Integer color, float thicknessXBaseSize, float pointSizeXBaseSize) {
		this.baseSize = baseSize;
		if (color != null) this.color = color;

		this.lineThickness = this.baseSize * thicknessXBaseSize;
		this.vertexShadowRadius = (int) (2f * this.baseSize);

		this.pointSize = this.baseSize * pointSizeXBaseSize;
	}

	
		
	}
