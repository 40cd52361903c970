package com.android.widgets;

/**
 * Hears when the scrolling of a {@link HorizontalListView} reaches or leaves either end.
 */
public interface HorizontalListViewListener {
	public void onLeftSideLeft();

	public void onLeftSideReached();

	public void onRightSideLeft();

	public void onRightSideReached();
}
