/*
 * Orders strings ignoring case and breaks case-only ties exactly, so distinct strings never
 * compare equal.
 */
package com.android.diabetesmodel.util;

import java.util.Comparator;

/**
 * Orders icon categories alphabetically, ignoring case.
 */

public class CategoryComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		int result = lhs.compareToIgnoreCase(rhs);
		return result != 0 ? result : lhs.compareTo(rhs);
	}
}
