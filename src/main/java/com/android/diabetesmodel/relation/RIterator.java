package com.android.diabetesmodel.relation;

import java.util.Iterator;
import java.util.Map;

/**
 * The base of the relations' record iterators: they are read only.
 */

public abstract class RIterator implements Iterator<Map<String, Object>> {

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
