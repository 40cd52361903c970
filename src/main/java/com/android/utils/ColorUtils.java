package com.android.utils;

import android.graphics.Color;

/**
 * Colour helpers of the graph.
 */
public class ColorUtils
{
	/**
	 * Multiplies the odds l / (1 - l) of the colour's HSL lightness l by factor, keeping its hue, saturation and
	 * alpha: a factor above 1 lightens it (as l * factor for dark colours, and never to white), one below 1 darkens it.
	 */
	public static int adjustLightness(int color, float factor) {
		float[] hsl = new float[3];
		android.support.v4.graphics.ColorUtils.colorToHSL(color, hsl);
		hsl[2] = factor * hsl[2] / (1f + (factor - 1f) * hsl[2]);
		return android.support.v4.graphics.ColorUtils.setAlphaComponent(
				android.support.v4.graphics.ColorUtils.HSLToColor(hsl), Color.alpha(color));
	}
}
