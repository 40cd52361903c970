package com.android.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers: a comparator of longs and sorting a map by its long values.
 */
public class CollectionUtils
{
	public static final Comparator<Long> LONG_COMPARATOR = new Comparator<Long>() {
		@Override
		public int compare(Long lhs, Long rhs) {
			return lhs.compareTo(rhs);
		}
	};

	/**
	 * Returns a LinkedHashMap with the entries of map in ascending order of their values.
	 */
	public static <K> Map<K, Long> sortByLongValue(Map<K, Long> map) {
		List<Map.Entry<K, Long>> entries = new ArrayList<Map.Entry<K, Long>>(map.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, Long>>() {
			@Override
			public int compare(Map.Entry<K, Long> lhs, Map.Entry<K, Long> rhs) {
				return lhs.getValue().compareTo(rhs.getValue());
			}
		});
		LinkedHashMap<K, Long> sorted = new LinkedHashMap<K, Long>();
		for (Map.Entry<K, Long> entry : entries) {
			sorted.put(entry.getKey(), entry.getValue());
		}
		return sorted;
	}
}
