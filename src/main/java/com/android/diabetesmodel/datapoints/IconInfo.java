/*
 * Splits an image key at "__" and turns its four parts into an image type, a source, a category
 * folder and a file name, then derives the translation keys and display texts from them. The type
 * and source are the first enum constants whose names start with the key's first and second parts.
 * With a translator, the display name and category name are translations that fall back to the
 * key-derived texts; without one, the fallbacks are used directly.
 */
package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.diabetesmodel.util.StringUtils;

/**
 * The parts of an image key such as "i__s__food__apple":
 * type (i: icon), source (s: seeded), category folder and file name.
 */

public class IconInfo {

	public static final String KEY_SEPARATOR = "__";
	public static final String NAME_KEY_PREFIX = "i_";
	public static final String CATEGORY_KEY_PREFIX = "i_cat_";

	public String sourceFile;
	public String name;
	public String category;
	public String categoryFolder;
	public String categoryName;
	public String fileName;
	/** translation key of the name */
	public String nameKey;
	/** translation key of the category */
	public String fileKey;
	public ImageEntity.Types type;
	public ImageEntity.Sources source;

	public static IconInfo create(SeedModel.SeedIcons icon) {
		return create(icon.toString());
	}

	public static IconInfo create(String key) {
		return create(key, null);
	}

	/**
	 * A key with fewer than four parts throws ArrayIndexOutOfBoundsException; parts after the
	 * fourth are ignored.
	 */
	public static IconInfo create(String key, Translator translator) {
		String[] parts = key.split(KEY_SEPARATOR);
		IconInfo info = new IconInfo();
		info.sourceFile = key;
		info.type = byInitial(ImageEntity.Types.values(), parts[0]);
		info.source = byInitial(ImageEntity.Sources.values(), parts[1]);
		info.categoryFolder = parts[2];
		info.fileName = parts[3];
		// For file name "Apple" the name key is "i_apple".
		info.nameKey = (NAME_KEY_PREFIX + info.fileName).toLowerCase();
		info.fileKey = createCategoryStringKey(info.categoryFolder);
		// For folder "fast_food" this gives "Fast food".
		info.category = StringUtils.capitalize(info.categoryFolder.replace('_', ' '));
		info.categoryName = translate(translator, info.fileKey, info.category);
		info.name = translate(translator, info.nameKey, info.fileName.replace('_', ' '));
		return info;
	}

	public static String createCategoryStringKey(String categoryFolder) {
		return (CATEGORY_KEY_PREFIX + categoryFolder).toLowerCase();
	}

	/**
	 * @return the translation of the key, or the fallback when the translator has none
	 */
	private static String translate(Translator translator, String key, String fallback) {
		if (translator == null) {
			return fallback;
		}
		// A lookup counts as missing when the translator's list of unfound keys grows during
		// tFirst, so the fallback is chosen.
		int missing = translator.getAllNoTranslationFound().size();
		String text = translator.tFirst(key);
		return translator.getAllNoTranslationFound().size() > missing ? fallback : text;
	}

	/**
	 * Matching ignores case and returns the first constant in declaration order; an empty code
	 * matches the first constant, and no match gives null.
	 */
	private static <E extends Enum<E>> E byInitial(E[] values, String code) {
		for (E value : values) {
			if (value.toString().toLowerCase().startsWith(code.toLowerCase())) {
				return value;
			}
		}
		return null;
	}
}
