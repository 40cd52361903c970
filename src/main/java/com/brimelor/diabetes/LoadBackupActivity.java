/*
 * Loads a database backup picked from the model manager's backup folder. The load button opens
 * FileDialogActivity filtered to the manager's backup extension. On a successful pick, the current
 * model is backed up through createBackUp, then a LoaderAsync task runs in LOAD_BACKUP_MODE. A
 * replace button, made visible here only in debug mode, opens the same picker under its own
 * request code, and its result goes straight to replaceModelFileWith. onActivityResult separates
 * the two by request code and uses views that initialize sets up after setContentView in onCreate.
 */
package com.brimelor.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.FileDialogActivity;
import com.android.widgets.ScrollViewCustom;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.background.LoaderAsync;
import com.brimelor.diabetes.support.ModelFileManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a database backup and loads it,
 * after making a backup of the current database.
 */
public class LoadBackupActivity extends MyActivity implements View.OnClickListener {

	
	// Filemanager
	private final int FILE_DIALOG_LOAD_ID = 1;
	/**
	 * The two request codes are how onActivityResult tells which button opened the picker.
	 */
	private final int FILE_DIALOG_REPLACE_ID = 2;

	// Scrollview
	private final int mFocusGrabberStartID = R.id.form_focus_grabber_start;
	private LinearLayout mFocusGrabberStart = null;
	private final int mScrollviewID = R.id.form_scrollview;
	private ScrollViewCustom mScrollview = null;

	// Top warning
	private final int mTopWarningTvID = R.id.top_warning_tv;
	private final int mTopWarningNoDBStringID = R.string.backup_database_no_database_top_warning;
	private final int mTopWarningNoSDCARDStringID = R.string.backup_database_no_sdcard_top_warning;
	/**
	 * Holds the layout text plus any appended warnings, and is passed to the loader.
	 */
	private TextView mTopWarningTv = null;
	private String mTopWarningNoDBString = null;
	private String mTopWarningNoSDCARDString = null;

	// Massage strings
	private final int mFileNameLoadDatabaseBackupStringID = R.string.filename_load_database_backup;
	/**
	 * Base name for the automatic backup taken before a load; it is also shown in
	 * mBackupDatabaseLoadTv3.
	 */
	private String mFileNameLoadDatabaseBackupString =  null;

	private final int mBackupDatabaseSuccessID = R.string.backup_database_success;
	private final int mBackupDatabaseFailureID = R.string.backup_database_failure;
	private final int mBackupDatabaseLoadFailureWrongFileformatID = R.string.backup_database_load_failure_wrong_fileformat;

	private final int mBackupDatabaseLoadSuccessID = R.string.backup_database_load_success;
	private final int mBackupDatabaseLoadFailureID = R.string.backup_database_load_failure;
	private final int mBackupOldBackupsID = R.string.backup_old_backups;

	private final int mLoadingProgressDialogID = R.string.timeline_progress_dialog_loading;

	private String mBackupDatabaseSuccess = null;
	private String mBackupDatabaseFailure = null;

	private String mBackupDatabaseLoadSuccess = null;
	private String mBackupDatabaseLoadFailure = null;

	private String mBackupDatabaseLoadFailureWrongFileformat = null;

	private String mBackupOldBackups = null;

	private String mLoadingProgressDialogString = null;

	

	// Backup database
		
	private final int mBackupDatabaseLoadTv2ID 	= R.id.backup_database_load_tv2;
	private final int mBackupDatabaseLoadTv3ID 	= R.id.backup_database_load_tv3;
	
	private Button mBackupDatabaseLoadBtn = null;
	private TextView mBackupDatabaseLoadTv = null;
	private TextView mBackupDatabaseLoadTv2 = null;
	private TextView mBackupDatabaseLoadTv3 = null;
	
	
	// initialize
	private void initialize() {
		
		mFileNameLoadDatabaseBackupString = getResources().getString(mFileNameLoadDatabaseBackupStringID);
		
		mTopWarningNoDBString = getResources().getString(mTopWarningNoDBStringID);
		mTopWarningNoSDCARDString = getResources().getString(mTopWarningNoSDCARDStringID);
		
		mTopWarningTv = (TextView)findViewById(mTopWarningTvID);
		
		mBackupDatabaseSuccess = getResources().getString(mBackupDatabaseSuccessID);
		mBackupDatabaseFailure = getResources().getString(mBackupDatabaseFailureID);

		mBackupDatabaseLoadSuccess = getResources().getString(mBackupDatabaseLoadSuccessID);
		mBackupDatabaseLoadFailure = getResources().getString(mBackupDatabaseLoadFailureID);

		mBackupDatabaseLoadFailureWrongFileformat = getResources().getString(mBackupDatabaseLoadFailureWrongFileformatID);
		
		mBackupOldBackups = getResources().getString(mBackupOldBackupsID);

		mLoadingProgressDialogString = getResources().getString(mLoadingProgressDialogID);

		mBackupDatabaseLoadBtn = (Button) findViewById(R.id.backup_database_load_btn);
		mBackupDatabaseLoadTv = (TextView) findViewById(R.id.backup_database_load_tv);
		mBackupDatabaseLoadTv2 = (TextView) findViewById(mBackupDatabaseLoadTv2ID);
		mBackupDatabaseLoadTv3 = (TextView) findViewById(mBackupDatabaseLoadTv3ID);

		// Shows the user the name under which the current data will be saved before loading.
		mBackupDatabaseLoadTv3.setText(mFileNameLoadDatabaseBackupString);


		
		float mTextSize = 0;
		// Sizes are read in pixels and written back in pixels scaled by mTextScaleFact, so each
		// view is scaled exactly once.
		mTextSize = mTopWarningTv.getTextSize();
		mTopWarningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);
		
		mTextSize = mBackupDatabaseLoadBtn.getTextSize();
		mBackupDatabaseLoadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);

		mTextSize = mBackupDatabaseLoadTv.getTextSize();
		mBackupDatabaseLoadTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);
		// Fills in the app-folder placeholder in the layout text with the actual folder name.
		mBackupDatabaseLoadTv.setText(getMyApp().replaceAppFolderPlaceHolder(mBackupDatabaseLoadTv.getText().toString()));

		mTextSize = mBackupDatabaseLoadTv2.getTextSize();
		mBackupDatabaseLoadTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);

		mTextSize = mBackupDatabaseLoadTv3.getTextSize();
		mBackupDatabaseLoadTv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);


		mBackupDatabaseLoadBtn.setOnClickListener(this);
		
		
		// Each failed check appends its own warning after a space, so both can appear together on
		// one line.
		if ( ! mModelManager.localModelFileExists() ) {
			mTopWarningTv.setVisibility(TextView.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoDBString);
		}

		if ( ! mModelManager.canUseExternalStorage() ) {
			mTopWarningTv.setVisibility(TextView.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoSDCARDString);
		}	

		
		// sets focus on this LinearLayout instead of hared key
		mFocusGrabberStart = (LinearLayout) findViewById(mFocusGrabberStartID);
		mFocusGrabberStart.setFocusable(true);
		mFocusGrabberStart.setFocusableInTouchMode(true);
		mFocusGrabberStart.requestFocusFromTouch();
		// The posted requestFocus repeats the request after the messages already queued on the UI
		// thread.
		mFocusGrabberStart.post(new Runnable() {
			@Override
			public void run() {
				mFocusGrabberStart.requestFocus();
			}
		});
				
		
		
		mScrollview = (ScrollViewCustom) findViewById(mScrollviewID);

		// Only ever made visible here; outside debug mode its visibility is whatever the layout
		// gives it, and its click is still routed to onClick.
		Button replace = (Button) findViewById(R.id.backup_database_replace_btn);
		replace.setOnClickListener(this);

		// the replace button is only shown in debug mode
		if (getMyApp().mIsDebugMode) {
			replace.setVisibility(Button.VISIBLE);
		}

	
	} // end of initialize
	
	
	
	@Override
	public int getAdapterPosition(ComboboxAdapter adapter) {
		return 0;
	}
	

	
	
	/**
	 * on click for the load and replace buttons, opens the file dialog
	 */
	@Override
	public void onClick(final View v) {

		Intent myIntent;
				
		switch (v.getId()) {
		
		
		// Both buttons share one picker setup, and only the request code chosen below differs.
		case  R.id.backup_database_load_btn:
		case  R.id.backup_database_replace_btn:

			myIntent = new Intent(getBaseContext(), FileDialogActivity.class);

			myIntent.putExtra("START_PATH", mModelManager.getBackupFolder().toString());
			
			// extra filter options to display only backup files
			myIntent.putExtra("FORMAT_FILTER", new String[] {mModelManager.getExtension()});
			
			myIntent.putExtra("CAN_SELECT_DIR", false);
			myIntent.putExtra("SELECTION_MODE", 1);
			// Files only; the keys are read by FileDialogActivity.
			myIntent.putExtra("TITLE_STRING", getResources().getString(R.string.load_backup_title));
			
			
			if (v.getId() == R.id.backup_database_load_btn) {
				startActivityForResult(myIntent, FILE_DIALOG_LOAD_ID);
			} else {
				startActivityForResult(myIntent, FILE_DIALOG_REPLACE_ID);
			}

			break;

		default:
			break;
		
		}
	}




	// called on create 

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("DeleteDatabaseActivity", "OnCreate");

		setContentView(R.layout.load_backup_database);

		initToolbar();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setToolbarTitle(getResources().getString(R.string.load_backup_title));

		initialize();
	}

	
	// On activity result

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		String filePath;
		File file = null;

			// The path is read before the request code is checked. If the dialog returned no data
			// or no path, both filePath and file stay null.
			filePath = data != null ? data.getStringExtra("RESULT_PATH") : null;
			if (filePath != null) {
				file = new File(filePath);
			}
		

		// Focus is reclaimed whatever the result; loading only happens on RESULT_OK.
		if (requestCode == FILE_DIALOG_LOAD_ID) {
			// request focus as soon as possible to start
			mFocusGrabberStart.requestFocusFromTouch();
			mFocusGrabberStart.post(new Runnable() {
				@Override
				public void run() {
					mFocusGrabberStart.requestFocus();
				}
			});			


			if (resultCode == RESULT_OK) {

				Date datetimeOfSave = Calendar.getInstance().getTime();

				// if standard used (sd card)
				boolean isBackupToSdDone = false;
				try {
					// The returned backup file is not kept here. An exception is caught, and
					// loading still proceeds without the backup.
					getMyApp().getModelManager().createBackUp(mFileNameLoadDatabaseBackupString, datetimeOfSave, ModelFileManager.BackupType.autosd, true);
					isBackupToSdDone = true;
				} 
				catch (Exception e) {
					isBackupToSdDone = false;				
				}


				// load the backup
				int maximumBackups = -1;
				if (mSharedPreferences != null) {
					// Stored as a string with default "5"; -1 is sent when there is no preferences
					// object.
					maximumBackups = Integer.parseInt(mSharedPreferences.getString(mMyApp.mKeyPrefsMaximumBackup, "5"));
				}

				
				// A new loader is made for each load and kept only in this local variable.
				LoaderAsync loaderAsync = new LoaderAsync(this, mModelManager,
						mLoadingProgressDialogString,
						mToastManager,
						mTopWarningTv);

				// The entries are positional for LOAD_BACKUP_MODE. The third entry is just the
				// last part of the chosen path, for example name.ext for folder/name.ext.
				String[] resultOfWorkingProcessStrings = {
						LoaderAsync.LOAD_BACKUP_MODE, 
						filePath, 
						file.getName(), 
						mBackupDatabaseLoadSuccess, 
						mFileNameLoadDatabaseBackupString,
						mBackupDatabaseLoadFailureWrongFileformat,
						mBackupOldBackups,
						mBackupDatabaseLoadFailure,
						Integer.toString(maximumBackups)};


				// Returns immediately, and the load continues in the background task.
				loaderAsync.execute(resultOfWorkingProcessStrings);

			}
		} else if (requestCode == FILE_DIALOG_REPLACE_ID) {
			// The replace path calls neither createBackUp nor LoaderAsync, so no automatic backup
			// is made before the model file is swapped.
			getModelManager().replaceModelFileWith(file);
			mToastManager.showToast("replaced", 2);
		}
	}

}
