package com.android.diabetesmodel.datapoints;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */

public class FileUtils {

	/**
	 * @return the last part of a path
	 */
	public static String extractFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * Creates the file, and the folders above it, where they are missing.
	 */
	public static void createFileIfNotExist(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Could not create " + parent);
		}
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("Could not create " + file);
		}
	}
}
