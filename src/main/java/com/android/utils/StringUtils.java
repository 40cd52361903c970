package com.android.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * String helpers of the widgets: a literal split and ellipsizing, and the alias table
 * that maps stored values to the text shown for them.
 */
public class StringUtils
{
	/**
	 * Splits s at every occurrence of the delimiter, taken literally (not as a regex).
	 * Empty parts are kept.
	 */
	public static ArrayList<String> separate(String s, String delimiter) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int end;
		while ((end = s.indexOf(delimiter, start)) >= 0) {
			parts.add(s.substring(start, end));
			start = end + delimiter.length();
		}
		parts.add(s.substring(start));
		return parts;
	}

	/**
	 * Shortens s to at most maxLen characters, ending it with an ellipsis when cut.
	 */
	public static String ellipsize(String s, int maxLen) {
		if (s.length() <= maxLen) {
			return s;
		}
		return s.substring(0, maxLen - 1) + "\u2026";
	}

	/**
	 * Maps values to their aliases (the text shown for a value) and back.
	 */
	public static class AliasTable
	{
		private final HashMap<String, String> mAliases = new HashMap<String, String>();
		private final HashMap<String, String> mValues = new HashMap<String, String>();

		public void put(String value, String alias) {
			mAliases.put(value, alias);
			mValues.put(alias, value);
		}

		/**
		 * Returns the alias of the value, or the value itself when it has none.
		 */
		public String getAllias(String value) {
			return mAliases.containsKey(value) ? mAliases.get(value) : value;
		}

		/**
		 * Returns the value whose alias this is, or the alias itself when it is none.
		 */
		public String dealias(String alias) {
			return mValues.containsKey(alias) ? mValues.get(alias) : alias;
		}
	}
}
