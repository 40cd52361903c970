package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.Comparator;

/**
 * Orders string attributes alphabetically, ignoring case; no value counts as empty.
 */

public class AttributeComparator implements Comparator<StringAttribute> {

	@Override
	public int compare(StringAttribute lhs, StringAttribute rhs) {
		return text(lhs).compareToIgnoreCase(text(rhs));
	}

	private static String text(StringAttribute attribute) {
		String value = attribute.get();
		return value == null ? "" : value;
	}
}
