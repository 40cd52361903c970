package com.android.utils;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Measures text drawn with a paint.
 */
public class TextMeasureUtils
{
	/**
	 * Returns the bounds of text when drawn with paint.
	 */
	public static Rect getStringDimensions(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds;
	}
}
