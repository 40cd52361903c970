/*
 * Groups graph-specific exceptions; NoSeriesException returns a fixed text through getError, not
 * through getMessage.
 */
package com.android.graph;

public class GraphExceptions {
	
	public static class NoSeriesException extends Exception {
		private static final long serialVersionUID = -4350189654687275748L;
		String message = "no series present before ondraw, space cannot be rendered without data";
		
		public String getError() {
			return message;
		}
	}
}
