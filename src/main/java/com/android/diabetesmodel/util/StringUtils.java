package com.android.diabetesmodel.util;

import com.android.diabetesmodel.datapoints.IconInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the icon lists.
 */

public class StringUtils {

	public static String capitalize(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * @return the icons whose name has a word starting with the prefix; all of them when there is no prefix
	 */
	public static List<IconInfo> filterWordBeginning(List<IconInfo> icons, String prefixOrNull) {
		if (prefixOrNull == null || prefixOrNull.isEmpty()) {
			return icons;
		}
		String prefix = prefixOrNull.toLowerCase();
		List<IconInfo> result = new ArrayList<IconInfo>();
		for (IconInfo icon : icons) {
			for (String word : icon.name.toLowerCase().split("[\\s()/]+")) {
				if (word.startsWith(prefix)) {
					result.add(icon);
					break;
				}
			}
		}
		return result;
	}
}
