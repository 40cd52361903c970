/*
 * Lists pending notifications in a scrolling adapter and lets the user delete them or add new ones
 * through a form. Clicking an item stores its notification key and list position, then opens
 * confirmation dialog 1003. Confirming removes the notification from both the local manager and
 * the adapter, then shows a toast. The add button opens FormActivity, first asking through dialog
 * 1002 when the model holds a draft. Returning from any started activity rebuilds the list through
 * initialize.
 */
package com.brimelor.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayInfiniteAdapterListener;
import com.android.widgets.TwoWayMultiListItem;
import com.brimelor.diabetes.adapters.NotificationAdapter;
import com.brimelor.diabetes.support.QIP;
import com.brimelor.diabetes.support.NotificationItemManager;
import com.brimelor.diabetes.support.NotificationListItem;
import com.brimelor.diabetes.support.NotificationLocalManager;

/** Activity to display pending notifications and allow the user to cancel them
 */
public class PendingNotificationsActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TwoWayInfiniteAdapterListener.OnAdapterScrolledListener {
	/**
	 * Buffer size passed to the adapter, read from preferences with a default of 10.
	 */
	int mPufferSize;
	
	/**
	 * Notification key of the last clicked item. It is set in onItemClick and consumed when the
	 * delete dialog is confirmed, so it must survive between the click and the confirmation.
	 */
	private Long mLastNotificationDataContainerPosition;
	/**
	 * Adapter position of the same click, used to drop the row from the list after deletion.
	 */
	private int mLastPosition;
	NotificationAdapter mNotificationAdapter;
	
	/** handles the buttons of the dialogs shown by this activity */
	private class NagScreenHandler implements View.OnClickListener  {
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View aView) {
			@SuppressWarnings("synthetic-access")
			QIP.DialogOptions.TagBase lTag = (com.brimelor.diabetes.support.QIP.DialogOptions.TagBase) aView.getTag();
			int lPositonArgument = lTag.requestCode;
        	// Two separate switches on the dialog id run in sequence. A 1003 tag passes through
        	// the second switch without matching.
        	switch (lTag.dialogId) {
        	case 1003: { // delete pending notification dialog
        		switch(lTag.action) {
        		case 1: {
        			// The name and description are read before removal, because the container at
        			// this index is no longer reachable once the notification is removed.
        			int lIndex = getMyApp().getNotificationLocalManager().getNotificationPosition(mLastNotificationDataContainerPosition);
        			String lNotificationName = ((NotificationLocalManager.NotificationData) getMyApp().getNotificationLocalManager().getNotificationContainers().get(lIndex)).getName();
        			String lNotificationDesc = ((NotificationLocalManager.NotificationData) getMyApp().getNotificationLocalManager().getNotificationContainers().get(lIndex)).getDesc();
        			// The notification is removed from the manager and from the adapter so that
        			// the displayed list matches stored state without a full reload.
        			getMyApp().getNotificationLocalManager().remove(mLastNotificationDataContainerPosition, true);
        			mNotificationAdapter.remove(mLastPosition);
        			
        			lNotificationName = getMyApp().getNotificationLocalManager().getNotificationNameAlias().getAllias(lNotificationName);
        			String lToastMessageString =  lNotificationName+ ": "+ lNotificationDesc+" "+getResources().getString(R.string.pending_notification_removed);
        			mToastManager.showToast(lToastMessageString, Toast.LENGTH_LONG);
        			break;
        			}
        		}
        		break;
        		}
        	}
        	switch (lTag.dialogId) {
        	// Action 1 opens the form and leaves the draft as it is. Action 2 clears the draft
        	// first. Any other action closes without opening a form.
        	case 1002: { // replace draft dialog
        		switch(lTag.action) {
        		case 1: {
        			addNewForm();
        			return;
        			}
        		case 2: {
        			getMyApp().getModelManager().getModel().clearDraft();
        			addNewForm();
        			return;
        			}
        		default:
        			return;
        		}
        		}
        	}
		}
	}
	NagScreenHandler mNagScreenHandler;
	/**
	 * Sent as the request code in the delete dialog's arguments and returned in the tag's
	 * requestCode.
	 */
	private final int NOTIFICATION_DELETE_REQUEST_CODE = 1;

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
		// Ignores the request and result codes and rebuilds the whole list, focused at the current
		// time, so a notification added through the form shows up.
		initialize(System.currentTimeMillis());
	}
	private ListView mListView;
	
	/**
	 * Declared final with a resource constant so it can serve as a switch case label in onClick.
	 */
	private final int mAddBtnID = R.id.pending_notifications_add_btn;
	private ImageButton mAddBtn = null;
	
	 /* (non-Javadoc)
	  * @see android.view.View.OnClickListener#onClick(android.view.View)
	  */
	 @Override
	 public void onClick(View aView) {
	   	switch (aView.getId()) {
	   	case mAddBtnID:
			// With a draft present, the user must choose in dialog 1002 before the form opens.
			// Otherwise the form opens at once.
			if (mModelManager.getModel().hasDraft() ) {
				QIP.getOrCreate(PendingNotificationsActivity.this, 1002, new QIP.FormBackPressedDialog.FormArgs(mNagScreenHandler, 0, true, null, true));
			} else {
				addNewForm();
			}
	   		break;
	   	}
	 }

	private void addNewForm() {
		Intent lIntent = new Intent();
    	lIntent.setClass(this, FormActivity.class);
		lIntent.putExtra(DatabaseFields.Key_Request_Code, FormActivity.NEW_FORM_FOR_NOTIFICATION_REQUEST_CODE);
		// The result returns to onActivityResult, which does not check this request code.
		startActivityForResult(lIntent, 2); 
	}  
   	/* (non-Javadoc)
   	 * @see com.brimelor.diabetes.MyActivity#onCreate(android.os.Bundle)
     */    
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
    	super.onCreate(aSavedInstanceState);
    	Log.d("DeleteDatabaseActivity", "OnCreate");
        setContentView(R.layout.pending_notifications);
        initToolbar();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // resize layout for the soft keyboard
        this.setToolbarTitle(getResources().getString(R.string.pending_notifications_title));
        mListView = (ListView) this.findViewById(R.id.pending_notifications_list_view);
        mPufferSize = mSharedPreferences.getInt(mMyApp.mKeyPreferencesInfiniteTimeLinePuffer,10);
        mNagScreenHandler = new NagScreenHandler();
        initialize(System.currentTimeMillis());
    }
	/**
	 * The argument is a time in milliseconds (callers pass the current time) on which the adapter
	 * centres. Each call refreshes the stored notifications, builds a fresh item manager and
	 * adapter, and rewires the listeners.
	 */
	private void initialize(long aFocusedPosition) {
		// reload pending notifications into memory
		NotificationLocalManager lNotificationLocalManager = getMyApp().getNotificationLocalManager();
		// Refreshing first means the new adapter is built from current pending notifications, not
		// stale in-memory ones.
		lNotificationLocalManager.refreshInMemoryPendignNotifications();
		NotificationItemManager lNotificationItemManager = new com.brimelor.diabetes.support.NotificationItemManager(this, getMyApp().getNotificationLocalManager());
		mNotificationAdapter = new NotificationAdapter(this, mListView, mPufferSize, lNotificationItemManager, aFocusedPosition);
		mNotificationAdapter.setOnAdapterScrolledListener(this);
		mNotificationAdapter.setOnItemClickListener(this);
		mListView.setAdapter(mNotificationAdapter);
		mAddBtn = (ImageButton) findViewById(mAddBtnID);
		mAddBtn.setOnClickListener(this);
	}
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition, long aId) {
		NotificationListItem lNotificationListItem = (NotificationListItem) mNotificationAdapter.getItem(aPosition);
		// The item's model position is cast to a NotificationKey. Its key identifies the
		// notification to the local manager for later removal.
		mLastNotificationDataContainerPosition = ((NotificationLocalManager.NotificationKey) lNotificationListItem.getModelPosition()).getNotificationKey();
		mLastPosition = aPosition;
			int type = lNotificationListItem.getMyType();
	    	// Only type 1 items open the delete dialog. Clicks on other item types still update
	    	// the stored key and position but do nothing else.
	    	switch (type) {
	    	case 1: // pending notification item
	    		QIP.getOrCreate(PendingNotificationsActivity.this, 1003, new QIP.FormBackPressedDialog.FormArgs(mNagScreenHandler, NOTIFICATION_DELETE_REQUEST_CODE, true, null, true));
	    		break;
	    	}
	}
    /* (non-Javadoc)
     * @see com.android.widgets.TwoWayInfiniteAdapterListener.OnAdapterScrolledListener#onAdapterScrolled(com.android.widgets.TwoWayInfiniteAdapter, com.android.widgets.TwoWayMultiListItem, com.android.widgets.TwoWayMultiListItem, int)
     */
    @Override
    public void onAdapterScrolled(TwoWayInfiniteAdapter aAdapter, TwoWayMultiListItem aRolledOffItem, TwoWayMultiListItem aRolledInItem, int aPosition) {
        // nothing to do

    }

}
