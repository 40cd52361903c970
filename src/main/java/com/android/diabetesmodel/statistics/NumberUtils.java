/*
 * Static numeric helpers for the statistics code. They cover truncation to long, near-equality,
 * whole-number tests, and a mean, minimum and maximum that skip null, NaN and infinite entries.
 * They also round a value to decimal text and draw a random number whose last digit is not zero.
 */
package com.android.diabetesmodel.statistics;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

public class NumberUtils {
	public static long getDoubleAsLong(double value) {
		// Converts by truncation toward zero, so 2.9 gives 2, -2.9 gives -2 and NaN gives 0.
		return Double.valueOf(value).longValue();
	}

	public static boolean dEqual(Double a, Double b) {
		// The tolerance is an absolute 1e-15, so only values that differ by rounding noise near
		// magnitude 1 count as equal; null arguments throw on unboxing.
		return Math.abs(a - b) < 0.000000000000001;
	}

	public static boolean isWhole(double value) {
		// NaN and the infinities leave a NaN remainder and so return false.
		return value % 1 == 0;
	}

	public static Double average(Double dataPoints[]) {
		if (dataPoints == null || dataPoints.length == 0) {
			return null;
		}
		Double sum = 0.0;

		int ok = 0;
		for (int i = 0; i < dataPoints.length; i++) {

			Double val = dataPoints[i];
			// not a number is thrown away
			if (val != null && !val.isInfinite() && !val.isNaN()) {
				sum += val;
				ok++;
			}
		}
		// When no entry is usable, ok stays 0 and the result is NaN.
		return sum / ok;
	}

	public static Double min(Collection<Double> dataPoints) {
		if (dataPoints == null || dataPoints.isEmpty()) {
			return null;
		}

		double min = Double.MAX_VALUE;
		Iterator<Double> iter = dataPoints.iterator();
		while (iter.hasNext()) {
			Double val = iter.next();
			if (val != null && !val.isInfinite() && !val.isNaN()) {
				min = (min > val) ? val : min;
			}
		}
		// The sentinel still being in place means no finite value was seen, so NaN is returned.
		if (min == Double.MAX_VALUE) {
			return Double.NaN;
		} else {
			return min;
		}
	}

	public static Double max(Collection<Double> dataPoints) {
		if (dataPoints == null || dataPoints.isEmpty()) {
			return null;
		}

		double max = -Double.MAX_VALUE;
		Iterator<Double> iter = dataPoints.iterator();
		while (iter.hasNext()) {
			Double val = iter.next();
			if (val != null && !val.isInfinite() && !val.isNaN()) {
				max = (max < val) ? val : max;
			}
		}
		if (max == -Double.MAX_VALUE) {
			return Double.NaN;
		} else {
			return max;
		}
	}

	public static String roundToDigits(Double val, int digits) {

		if (val == null || val.isNaN())
			return "";

		if (val.isInfinite())
			return "inf";

		// Scaling up, rounding half up to a whole number and dividing back by the power of ten
		// rounds to the requested decimals: 3.14159 with 2 digits becomes 314.159, then 314, then
		// 3.14. The quotient keeps only the scale it needs, so 3.0 comes back as "3".
		int scaleFactor = ((int) Math.pow(10, digits));
		BigDecimal withDigits = new BigDecimal(val * scaleFactor);
		BigDecimal rounded = withDigits.setScale(0, BigDecimal.ROUND_HALF_UP);

		return rounded.divide(new BigDecimal(scaleFactor)).toString();
	}

	public static int nonZeroEndingRandom(int bound) {
		Random rand = new Random();
		int res = rand.nextInt(bound);
		// A draw of 0 or any multiple of 10 is drawn again, so bound must exceed 1 or the loop
		// cannot end.
		while (res % 10 == 0) {
			res = rand.nextInt(bound);
		}
		return res;
	}
}
