/*
 * Wraps the platform InputMethodManager to show and hide the soft keyboard. It also sets a
 * window's soft-input mode, which always resizes the window so its content stays above the
 * keyboard.
 */
package com.android.input;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard and sets how a window makes room for it.
 */

public class InputMethodManagerCustom {

	private final InputMethodManager mInputMethodManager;

	public InputMethodManagerCustom(Context context) {
		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public boolean showSoftInput(View view) {
		// SHOW_IMPLICIT marks the request as not made explicitly by the user; the result tells
		// whether the request was accepted.
		return mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean hideSoftInputFromWindow(View view, int flags) {
		// The view's window token is used, so the view must be attached to a window.
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return manager.hideSoftInputFromWindow(view.getWindowToken(), flags);
	}

	public static void softimputSetResizeAndVisible(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public static void softimputSetResizeAndVisibleAlways(Window window) {
		// Unlike STATE_VISIBLE, this also shows the keyboard when the window regains focus, for
		// example when going back to it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public static void softimputSetResizeAndHidden(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
}
