package com.android.diabetesmodel.relation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A source of records (maps from a column name to its value) that can be iterated
 * and stacked on another relation (filter, convert, project, group).
 */

public abstract class Relation implements Iterable<Map<String, Object>> {

	@Override
	public abstract Iterator<Map<String, Object>> iterator();

	/**
	 * Collects every record of the relation.
	 */
	public List<Map<String, Object>> getAll() {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> aRecord : this) {
			ret.add(aRecord);
		}
		return ret;
	}
}
