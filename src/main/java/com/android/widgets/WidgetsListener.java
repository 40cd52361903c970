/*
 * Callback interfaces used by the widgets for key, click, focus, new-value and rename events, for
 * a combobox adapter's dataset change and for an adapter finishing loading. FocusableOnEnd is for
 * widgets that expose an end view and can request focus there.
 */
package com.android.widgets;

import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.widgets.combobox.ComboboxAdapter;

public interface WidgetsListener {

	public static interface OnKeyedListener {
		boolean onKeyed(View v, int keyCode, KeyEvent event);
	}
	
	public static interface OnDatasetChangedListener {
		public void OnDatasetChanged(ComboboxAdapter adapter);
	}
	
	public static interface OnClickedListener {
		public void OnClicked(View clicked); 
	}
	
	public static interface OnNewValueEnteredListener {
		public void onNewValueEntered(View widget);
	}
	
	public static interface OnRenamedListener {
		public void onRenamed(View renamedWidget);
	}
	
	public static interface OnFocusChangedListener {
		public void onFocusChanged(View v, boolean hasFocus);
	}

	public static interface FocusableOnEnd {
		public View getFocusEndView();
		public void requestFocusEnd();
	}

	/**
	 * on the fly configure views when async adapters update datasets 
	 *
	 */
	public interface OnAdapterLoadingFinishedListener {
		/**
		 * Passes the adapter and a position, so a listener can set up views for that position once
		 * loading is done.
		 */
		public void onAdapterLoadingFinished (final BaseAdapter adapter, final int position);
	}
}
