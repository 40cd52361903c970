/*
 * Imports an xml or csv file chosen by the user into the app's model. The import button opens
 * FileDialogActivity; when it returns a path, onActivityResult first asks the model manager for an
 * automatic backup through createBackUp, then starts a LoaderAsync task with a string array
 * describing the import. initialize must run after setContentView, because it looks up the views,
 * loads the message strings and scales text. onActivityResult later relies on mFocusGrabberStart
 * and mTopWarningTv being set there. The started loader is kept in mLoaderAsync so that onDestroy
 * can cancel it if it is still running.
 */
package com.brimelor.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
 * Lets the user pick an xml or csv file and imports its data,
 * after making a backup of the current database.
 */
public class ImportDataActivity extends MyActivity implements View.OnClickListener {



	/**
	 * Null until a file has been picked; afterwards it holds the most recently started loader,
	 * which onDestroy checks and cancels.
	 */
	LoaderAsync mLoaderAsync = null;	

	private final int mActivityTitleStringID = R.string.import_data_title;

	// Settings used to get to Ontrack folders
	private final int mOntrackFolderNameID = R.string.filename_ontrack_folder;
	/**
	 * Read from resources in onCreate before initialize; getImportFolder builds a File from it on
	 * every click, so it must be set before the button can be used.
	 */
	private String mOntrackFolderName = null;





	// Filemanager
	private final int FILE_DIALOG_SAVE_ID = 1;

	// Scrollview
	private final int mFocusGrabberStartID = R.id.form_focus_grabber_start;
	/**
	 * Takes focus when the screen starts and again when the file dialog returns.
	 */
	private LinearLayout mFocusGrabberStart = null;
	private final int mScrollviewID = R.id.form_scrollview;
	private ScrollViewCustom mScrollview = null;

	// Top warning
	private final int mTopWarningTvID = R.id.top_warning_tv;
	private final int mTopWarningNoDBStringID = R.string.backup_database_no_database_top_warning;
	private final int mTopWarningNoSDCARDStringID = R.string.backup_database_no_sdcard_top_warning;
	/**
	 * Starts with its layout text; warnings are appended to it in initialize, and it is also
	 * handed to each LoaderAsync.
	 */
	private TextView mTopWarningTv = null;
	private String mTopWarningNoDBString = null;
	private String mTopWarningNoSDCARDString = null;

	// Massage strings
	private final int mFileNameImportDataBackupStringID = R.string.filename_import_data_backup;
	/**
	 * Base name passed to createBackUp for the backup made before each import; it is also shown in
	 * mImportDataBackupFilenameTv.
	 */
	private String mFileNameImportDataBackupString =  null;

	private final int mBackupDatabaseSuccessID = R.string.backup_database_success;
	private final int mBackupDatabaseFailureID = R.string.backup_database_failure;

	private final int mImportDataFailureWrongFileformatID = R.string.import_data_failure_wrong_fileformat;


	private final int mImportDataSuccessID = R.string.import_data_success;
	private final int mImportDataFailureID = R.string.import_data_failure;

	private final int mImportDataDraftAlreadyExistsID = R.string.import_data_failure_draft_exists;

	private final int mBackupOldBackupsID = R.string.backup_old_backups;

	private final int mLoadingProgressDialogID = R.string.timeline_progress_dialog_loading;

	private String mBackupDatabaseSuccess = null;
	private String mBackupDatabaseFailure = null;

	private String mImportDataSuccess = null;
	private String mImportDataFailure = null;
	/**
	 * Has no ID field of its own and is loaded straight from R.string.import_data_cancelled; it is
	 * the last entry of the loader's argument array.
	 */
	private String mImportDataCancelled = null;

	private String mImportDataFailureWrongFileformat = null;

	private String mImportDataDraftAlreadyExists = null;

	private String mBackupOldBackups = null;

	private String mLoadingProgressDialogString = null;




	// Import data

	private final int mImportDataBtnID = R.id.import_data_btn;
	private final int mImportDataTv2ID = R.id.import_data2_tv;
	private final int mImportDataBackupFilenameTvID = R.id.import_data_backup_filename_tv;

	private final int mImportDataFileTypesTvID 	= R.id.import_data_filetypes_tv;

	private Button mImportDataBtn = null;
	private TextView mImportDataTv = null;
	private TextView mImportDataTv2 = null;
	private TextView mImportDataBackupFilenameTv = null;
	private TextView mImportDataFileTypesTv = null;




	// uses the Ontrack folder if it exists, else the app folder
	private String getImportFolder() {

		// The existence check runs on every call, so the start folder follows the folder's current
		// state. For example, if storage root R holds folder mOntrackFolderName, the result is
		// R/mOntrackFolderName; otherwise it is R/ followed by the app's mExternAppFolder.
		File importFolder = new File(Environment.getExternalStorageDirectory().toString(), mOntrackFolderName); 
		if (importFolder.exists()) {
			return importFolder.toString();
		} else {
			return new File(Environment.getExternalStorageDirectory().toString(), getMyApp().mExternAppFolder).toString();
		}

	}


	// initialize
	private void initialize() {

		mFileNameImportDataBackupString = getResources().getString(mFileNameImportDataBackupStringID);

		mTopWarningNoDBString = getResources().getString(mTopWarningNoDBStringID);
		mTopWarningNoSDCARDString = getResources().getString(mTopWarningNoSDCARDStringID);

		mTopWarningTv = (TextView)findViewById(mTopWarningTvID);

		mBackupDatabaseSuccess = getResources().getString(mBackupDatabaseSuccessID);
		mBackupDatabaseFailure = getResources().getString(mBackupDatabaseFailureID);

		mImportDataSuccess = getResources().getString(mImportDataSuccessID);
		mImportDataFailure = getResources().getString(mImportDataFailureID);
		mImportDataCancelled =   getResources().getString(R.string.import_data_cancelled);

		mImportDataFailureWrongFileformat = getResources().getString(mImportDataFailureWrongFileformatID);

		mImportDataDraftAlreadyExists = getResources().getString(mImportDataDraftAlreadyExistsID);

		mBackupOldBackups = getResources().getString(mBackupOldBackupsID);

		mLoadingProgressDialogString = getResources().getString(mLoadingProgressDialogID);

		mImportDataBtn = (Button) findViewById(mImportDataBtnID);
		mImportDataTv = (TextView) findViewById(R.id.import_data1_tv);
		mImportDataTv2 = (TextView) findViewById(mImportDataTv2ID);
		mImportDataBackupFilenameTv = (TextView) findViewById(mImportDataBackupFilenameTvID);
		mImportDataFileTypesTv =  (TextView) findViewById(mImportDataFileTypesTvID);

		// Lets the user see the name the automatic backup will carry before picking a file.
		mImportDataBackupFilenameTv.setText(mFileNameImportDataBackupString);



		// getTextSize returns pixels, so each size is set back in COMPLEX_UNIT_PX to avoid a
		// second density conversion; for example, 30 px with mTextScaleFact 1.5 becomes 45 px.
		float mTextSize = 0;
		mTextSize = mTopWarningTv.getTextSize();
		mTopWarningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);

		mTextSize = mImportDataBtn.getTextSize();
		mImportDataBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);

		mTextSize = mImportDataTv.getTextSize();
		mImportDataTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);
		// Swaps the app-folder placeholder in the layout text for the real folder name through the
		// app object.
		mImportDataTv.setText(getMyApp().replaceAppFolderPlaceHolder(mImportDataTv.getText().toString()));

		mTextSize = mImportDataTv2.getTextSize();
		mImportDataTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);

		mTextSize = mImportDataBackupFilenameTv.getTextSize();
		mImportDataBackupFilenameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);

		mTextSize = mImportDataFileTypesTv.getTextSize();
		mImportDataFileTypesTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * mTextScaleFact);


		mImportDataBtn.setOnClickListener(this);


		// The two checks are independent and each appends after a space, so with no model file and
		// no usable storage the line reads: original text, no-database warning, no-SD-card
		// warning.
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
		// The posted request runs after the messages already queued on the UI thread, repeating
		// the immediate requestFocusFromTouch once the views are in place.
		mFocusGrabberStart.post(new Runnable() {
			@Override
			public void run() {
				mFocusGrabberStart.requestFocus();
			}
		});



		mScrollview = (ScrollViewCustom) findViewById(mScrollviewID);

	} // end of initialize



	/**
	 * Returns 0 for any adapter passed in.
	 */
	@Override
	public int getAdapterPosition(ComboboxAdapter adapter) {
		return 0;
	}




	/**
	 * on click for the import button, opens the file dialog
	 */
	@Override
	public void onClick(final View v) {

		Intent myIntent;

		switch (v.getId()) {


		// A case label needs a constant, so this field must stay final and be initialised from an
		// R.id constant.
		case mImportDataBtnID:

			myIntent = new Intent(getBaseContext(), FileDialogActivity.class);

			// The picker opens in the folder chosen by getImportFolder at the time of the click.
			myIntent.putExtra("START_PATH", getImportFolder());


			// These string keys are read by FileDialogActivity; this one stops directories from
			// being selected.
			myIntent.putExtra("CAN_SELECT_DIR", false);
			myIntent.putExtra("SELECTION_MODE", 1);
			myIntent.putExtra("TITLE_STRING", getResources().getString(R.string.import_data_title));
			// extra filter options to display only csv and xml files
			myIntent.putExtra("FORMAT_FILTER", new String[] {"xml", "csv"});


			// The chosen path comes back to onActivityResult under FILE_DIALOG_SAVE_ID.
			startActivityForResult(myIntent, FILE_DIALOG_SAVE_ID);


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

		setContentView(R.layout.import_data);

		initToolbar();

		// The window resizes instead of being covered when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setToolbarTitle(getResources().getString(R.string.import_data_title));

		// Set before initialize so that getImportFolder has a folder name by the time the button
		// is clickable.
		mOntrackFolderName = getResources().getString(mOntrackFolderNameID);

		initialize();
	}

	// creates menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.import_menu, menu);
		// Forces the help item into the action bar instead of the overflow menu.
		menu.findItem(R.id.menu_help_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}


	// On activity result

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// Focus is reclaimed for any result of the dialog, including cancel; the import itself
		// only runs on RESULT_OK.
		if (requestCode == FILE_DIALOG_SAVE_ID) {
			// request focus as soon as possible to start
			mFocusGrabberStart.requestFocusFromTouch();
			mFocusGrabberStart.post(new Runnable() {
				@Override
				public void run() {
					mFocusGrabberStart.requestFocus();
				}
			});			


			if (resultCode == RESULT_OK) {

				// get file path
				String filePath = data.getStringExtra("RESULT_PATH");

				// This timestamp is handed to createBackUp for the backup made before the import.
				Date datetimeOfSave = Calendar.getInstance().getTime();

				// if standard used (sd card)
				boolean isBackupToSdDone = false;
				File backUpFile = null;
				try {
					// The backup runs synchronously on the UI thread before the loader starts. If
					// it throws, backUpFile stays null, the import still goes ahead, and an empty
					// string is sent in its place.
					backUpFile = getMyApp().getModelManager().createBackUp(mFileNameImportDataBackupString, datetimeOfSave, ModelFileManager.BackupType.autosd, true);
					isBackupToSdDone = true;
				} 
				catch (Exception e) {
					isBackupToSdDone = false;				
				}


				// load the import
				int maximumBackups = -1;
				if (mSharedPreferences != null) {
					// The preference is stored as a string and defaults to "5". With no
					// preferences object, -1 is sent instead; a non-numeric stored value would
					// make parseInt throw here.
					maximumBackups = Integer.parseInt(mSharedPreferences.getString(mMyApp.mKeyPrefsMaximumBackup, "5"));
				}

				mLoaderAsync = new LoaderAsync(this, mModelManager,
						mLoadingProgressDialogString,
						mToastManager,
						mTopWarningTv);

				// The entries are passed by position only, so adding or reordering any of them
				// must match how LoaderAsync handles IMPORT_MODE; the first entry selects the
				// mode.
				String[] resultOfWorkingProcessStrings = {
						LoaderAsync.IMPORT_MODE, 
						filePath, 
						mImportDataSuccess, 
						mFileNameImportDataBackupString,
						mBackupOldBackups,
						mImportDataFailureWrongFileformat,
						Integer.toString(maximumBackups),
						mImportDataDraftAlreadyExists,
						backUpFile != null ? backUpFile.toString() : "",
						mImportDataCancelled
						};


				// execute returns at once, and the task keeps running after this method ends.
				mLoaderAsync.execute(resultOfWorkingProcessStrings);

			}
		}
	}

	@Override
	protected void onDestroy() {


		// Cancel with interruption is requested only when a loader exists and isCancelledAlready
		// reports false, so an already cancelled loader is left alone.
		if (mLoaderAsync != null && ! mLoaderAsync.isCancelledAlready()) {
			mLoaderAsync.cancel(true);

		}

		// in debug mode the model is shifted back to today
		if (getMyApp().mIsDebugMode) {
			// In debug mode, shiftToTodayIfNeeded is called on the model manager before the
			// activity is torn down.
			getMyApp().getModelManager().shiftToTodayIfNeeded(0L, true);
		}


		super.onDestroy();
	}



}
