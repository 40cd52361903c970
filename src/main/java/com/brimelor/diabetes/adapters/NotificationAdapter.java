/*
 * Shows notifications in a list that loads in both directions through the supplied item manager.
 * The constructor sets the progress text and jumps to the given eid unless a load is already in
 * progress.
 */
package com.brimelor.diabetes.adapters;

import android.content.Context;
import android.widget.ListView;

import com.android.widgets.TwoWayInfiniteAdapter;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.support.NotificationItemManager;

public class NotificationAdapter extends TwoWayInfiniteAdapter {

	private final int mJumpingStringID = R.string.timeline_progress_dialog_loading;
	private final int mLoadingStringID = R.string.timeline_progress_dialog_loading;
	
	private final String mJumpingString;
	private final String mLoadingString;

	
	public NotificationAdapter(Context context, ListView listView,
			Integer layout, NotificationItemManager itemManager, Long eid) {
		super(context, listView, layout, itemManager);
		
		mLoadingString = context.getResources().getString(R.string.timeline_progress_dialog_loading);
		mJumpingString = context.getResources().getString(R.string.timeline_progress_dialog_loading);

		setProgressDialogText(mLoadingString);
		// The jump is skipped while more items are loading, so the starting position is only
		// requested once no load is in progress.
		if (!mLoadingMore)
			jumpTo(eid);
	}



	@Override
	public int getViewTypeCount() {
		// Two view types let ListView recycle the two row layouts separately.
		return 2;
	}

}
