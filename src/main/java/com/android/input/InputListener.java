package com.android.input;

/**
 * Listeners of input related changes.
 */

public interface InputListener {

	/**
	 * The size of the window's base view changed, e.g. because the soft keyboard opened or closed.
	 */
	interface OnBaseWindowSizeChangedListener {
		void onBaseWindowSizeChanged(int w, int h, int oldw, int oldh);
	}
}
