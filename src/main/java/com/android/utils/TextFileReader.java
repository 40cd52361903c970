package com.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a text file, such as the list file of an asset folder, line by line.
 */
public class TextFileReader
{
	private final InputStream mStream;

	public TextFileReader(InputStream stream) {
		mStream = stream;
	}

	/**
	 * Returns the lines of the stream and closes it.
	 */
	public String[] readAsArray() throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(mStream, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines.toArray(new String[lines.size()]);
	}
}
