/*
 * Sets up a timeline list adapter on top of TwoWayInfiniteAdapter: the constructor hands the
 * context, list, items per month and item manager to the superclass. It then turns off fast
 * scrolling, loads the loading text from resources and sets it as the progress dialog text.
 */
package com.brimelor.diabetes.adapters;

import android.content.Context;
import android.widget.ListView;

import com.android.widgets.TwoWayInfiniteAdapter;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.support.TimelineItemManager;

public class TimeLineAdapter extends TwoWayInfiniteAdapter {
	private final int mLoadingStringID;
	private final int mJumpingStringID;

	private final String mLoadingString;
	private final String mJumpingString;
	
	public TimeLineAdapter(Context context, ListView mainView, Integer itemsPerMonth, TimelineItemManager manager) {
		super(context, mainView, itemsPerMonth, manager);
		mLoadingStringID = R.string.timeline_progress_dialog_loading;
		// Both the loading and the jumping values are read from the same string resource.
		mJumpingStringID = R.string.timeline_progress_dialog_loading;
		
		mainView.setFastScrollEnabled(false);
		
		mLoadingString = context.getResources().getString(R.string.timeline_progress_dialog_loading);
		mJumpingString = context.getResources().getString(R.string.timeline_progress_dialog_loading);
		
		setProgressDialogText(mLoadingString);
	}	
	
	@Override	
	public int getViewTypeCount() {
		// Android expects every row's item view type to be between 0 and 29, because this reports
		// 30 types.
		return 30;
	}


}
