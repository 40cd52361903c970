package com.android.utils;

import android.graphics.Color;

/**
 * Colour helpers of the graph.
 */
public class ColorUtils
{
	/**
	 * Multiplies the HSL lightness of the colour by factor (clamped to 1), keeping its alpha.
	 */
	public static int adjustLightness(int color, float factor) {
		float[] hsl = new float[3];
		android.support.v4.graphics.ColorUtils.colorToHSL(color, hsl);
		hsl[2] = Math.min(1f, hsl[2] * factor);
		return android.support.v4.graphics.ColorUtils.setAlphaComponent(
				android.support.v4.graphics.ColorUtils.HSLToColor(hsl), Color.alpha(color));
	}
}
