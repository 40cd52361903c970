/*
 * Lists the tool screens as icon-and-text rows. A tap opens the screen whose localized title
 * matches the tapped row's text, or sends the last few crash databases. Rows come from a string
 * array of resource names, each resolved to a string and a drawable of the same name. Because
 * dispatch compares text, each title string must be distinct and must equal the label shown for
 * its row.
 */
package com.brimelor.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelor.diabetes.adapters.ArrayAdapterExtended;

/**
 * Shows the list of tools and opens the one that was picked.
 */

public class ToolsListActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	protected ListView mList;
	protected ListAdapter mAdapter;

	/**
	 * Resource ids whose strings are loaded in onCreate and then compared with the tapped row's
	 * text.
	 */
	private int mDeleteDatabaseStringID = R.string.tools_delete_database;
	private int mCreateBackupDatabaseStringID = R.string.tools_create_backup;
	private int mLoadBackupDatabaseStringID = R.string.tools_load_backup;
	private int mImportDataStringID = R.string.tools_import;
	private int mExportDataStringID = R.string.tools_export;
	private String mShowChangeLogString;
	private String mSendBackupToDevString;

	private String mDeleteDatabaseString = null;
	private String mLoadBackupDatabaseString = null;
	private String mCreateBackupDatabaseString = null;
	private String mImportDataString = null;
	private String mExportDataString = null;

	@Override
	public void onClick(View v) {
		// Looks up the same row text view as onItemClick, so a click on a row view dispatches the
		// same way.
		onListItemClick(mListItemTvID != -1 ? v
				.findViewById(mListItemTvID) : null);
	}

	/**
	 * Id of the text view inside a row. It is set at the start of onCreate and is -1 until then.
	 */
	protected int mListItemTvID = -1;;
	
	private Handler mHandler = new Handler();

	private boolean mFinishedStart = false;

	/**
	 * Called when an item in the list is clicked; passes the item's text view
	 * on to {@link #onListItemClick(View)}.
	 */
    @Override
	public void onItemClick(AdapterView parent, View view, int position, long id){
		onListItemClick(mListItemTvID != -1 ? view.findViewById(mListItemTvID)
				: null);
		
	}
    /**
     * Reads the row's label and starts the matching activity; a label that matches none of the
     * loaded strings does nothing.
     */
    protected void onListItemClick(View view) {
		String buttonClicked = ((TextView) view).getText().toString();

		if (buttonClicked.equals(mDeleteDatabaseString)) {
			startActivity(new Intent(getApplicationContext(),
					DeleteDatabaseActivity.class));
		} else if (buttonClicked.equals(mCreateBackupDatabaseString)) {
			startActivity(new Intent(getApplicationContext(),
					CreateBackupActivity.class));
		} else if (buttonClicked.equals(mLoadBackupDatabaseString)) {
			startActivity(new Intent(getApplicationContext(),
					LoadBackupActivity.class));
		} else if (buttonClicked.equals(mImportDataString)) {
			startActivity(new Intent(getApplicationContext(),
					ImportDataActivity.class));
		} else if (buttonClicked.equals(mExportDataString)) {
			startActivity(new Intent(getApplicationContext(),
					ExportDataActivity.class));
		} else if (buttonClicked.equals(mShowChangeLogString)) {
			startActivity(new Intent(getApplicationContext(),
					ChangeLogActivity.class));
		} else if (buttonClicked.equals(mSendBackupToDevString)) {
			getModelManager().sendUsTheLastFewCrashDatabases();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the id is in place before any row is built or clicked.
		mListItemTvID = R.id.tools_tv;
		super.onCreate(savedInstanceState);
		Log.d("Kira ToolsListActivity", "OnCreate");
		setContentView(R.layout.tools_list);

		final View emptyView = findViewById(R.id.empty_view_tools);
		mList = (ListView) findViewById(R.id.list_view_tools);
		if (mList == null) {
			throw new RuntimeException(
					"Your content must have a ListView whose id attribute is "
							+ "'android.R.id.list'");
		}
		if (emptyView != null) {
			mList.setEmptyView(emptyView);
		}
		mList.setOnItemClickListener(this);

		// Init entries: each name refers to a string and a drawable resource
		final String[] entries = getResources().getStringArray(
				R.array.tools_list);
		// Each entry is a resource name that getIdentifier looks up twice, once as a string and
		// once as a drawable. A name with no string resource yields 0, and getString then throws
		// Resources.NotFoundException; a missing drawable is simply stored as 0.
		final Pair<String, Integer>[] mToolsListItemDataPairs = new Pair[entries.length];
		for (int i = 0; i < entries.length; i++) {
			final String thisEntry = entries[i];
			final int id = getResources().getIdentifier(thisEntry, "string",
					getPackageName());
			final String name = getString(id);
			final int drawableID = getResources().getIdentifier(thisEntry,
					"drawable", getPackageName());
			mToolsListItemDataPairs[i] = new Pair<String, Integer>(
					name, drawableID);
		}
		// Rows use the tools_list_item layout, with the icon in R.id.icon and the label in
		// mListItemTvID.
		setListAdapter(new ArrayAdapterExtended<Pair<String, Integer>>(this,
				R.layout.tools_list_item, R.id.icon, mListItemTvID,
				mToolsListItemDataPairs));
		mList.setEmptyView(findViewById(R.id.empty_view_tools));

		initToolbar();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setToolbarTitle(getResources().getString(R.string.tools_title));
		// The titles load after the adapter is set but still inside onCreate, before any tap can
		// reach onListItemClick.
		mDeleteDatabaseString = getResources().getString(mDeleteDatabaseStringID);
		mLoadBackupDatabaseString = getResources().getString(mLoadBackupDatabaseStringID);
		mCreateBackupDatabaseString = getResources().getString(mCreateBackupDatabaseStringID);
		mImportDataString = getResources().getString(mImportDataStringID);
		mExportDataString = getResources().getString(mExportDataStringID);
		mShowChangeLogString = getResources().getString(R.string.tools_change_log);
		mSendBackupToDevString = getResources().getString(R.string.tools_send_backup_to_dev);

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets the adapter and re-registers the item click listener together while holding the
	 * activity's lock.
	 */
	public void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
			mAdapter = adapter;
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(this);
		}
	}
}
