package com.android.utils;

/**
 * Parses resolutions written as "WIDTHxHEIGHT".
 */
public class ResolutionUtils
{
	/**
	 * Returns {width, height} of a resolution string such as "800x600".
	 */
	public static int[] parseResolutionString(String resolution) {
		String[] parts = resolution.split("[xX]");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
	}
}
