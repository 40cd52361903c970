/*
 * Shares a Double comparator in natural order, where NaN sorts last and -0.0 before 0.0.
 */
package com.android.utils;

import java.util.Comparator;

/**
 * Comparators for binary searches.
 */
public class Comparators
{
	public static final Comparator<Double> DOUBLE_COMPARATOR = new Comparator<Double>() {
		@Override
		public int compare(Double lhs, Double rhs) {
			return lhs.compareTo(rhs);
		}
	};
}
