/*
 * Backs up the app's local model file, deletes it, prunes old automatic backups and then loads or
 * recreates the model, from either of two buttons. Each button uses its own backup filename.
 * onCreate inflates the layout and reads both backup filenames from resources before calling
 * initialize, which shows those names, so that order matters. initialize caches strings and views,
 * scales their text and registers this activity as the click listener. onClick sends each button
 * through backupAndDeleteDatabase and reports the result with a toast from the inherited toast
 * manager.
 */
package com.brimelor.diabetes;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brimelor.diabetes.support.ModelFileManager;

import java.util.Calendar;
import java.util.Date;

public class DeleteDatabaseActivity extends MyActivity implements OnClickListener {

	/**
	 * Each resource id is held in a final field and resolved in initialize or onCreate into the
	 * matching string or view field below, which stays null until then.
	 */
	private final int mTopWarningTvID = R.id.top_warning_tv;
	private final int mTopWarningNoDBStringID = R.string.delete_database_no_database_top_warning;
	private final int mTopWarningNoSDCARDStringID = R.string.delete_database_no_sdcard_top_warning;
	private TextView mTopWarningTv = null;
	private String mTopWarningNoDBString = null;
	private String mTopWarningNoSDCARDString = null;

	private final int mDeleteDatabaseBtnID = R.id.delete_database_btn;
	private final int mDeleteDatabaseTvID = R.id.delete_database_tv;
	private final int mDeleteDatabaseInfo1TvID = R.id.delete_database_info1_tv;
	private final int mDeleteDatabaseInfo2TvID = R.id.delete_database_info2_tv;
	private final int mDeleteDatabaseInfo3TvID = R.id.delete_database_info3_tv;

	private final int mResetDatabaseBtnID = R.id.reset_database_btn;
	private final int mResetDatabaseTvID = R.id.reset_database_tv;
	private final int mResetDatabaseInfo1TvID = R.id.reset_database_info1_tv;
	private final int mResetDatabaseInfo2TvID = R.id.reset_database_info2_tv;
	private final int mResetDatabaseInfo3TvID = R.id.reset_database_info3_tv;

	/**
	 * These ids are resolved in onCreate before initialize runs, because initialize writes the
	 * resulting names into the third info text views.
	 */
	private int mDeleteDatabaseBackupFileNameID = R.string.filename_delete_database_backup;
	private int mResetDatabaseBackupFileNameID = R.string.filename_reset_database_backup;
	private String mDeleteDatabaseBackupFileName = null;
	private String mResetDatabaseBackupFileName = null;

	private Button mDeleteDatabaseBtn = null;
	private TextView mDeleteDatabaseTv = null;
	private TextView mDeleteDatabaseInfo1Tv = null;
	private TextView mDeleteDatabaseInfo2Tv = null;
	private TextView mDeleteDatabaseInfo3Tv = null;

	private Button mResetDatabaseBtn = null;
	private TextView mResetDatabaseTv = null;
	private TextView mResetDatabaseInfo1Tv = null;
	private TextView mResetDatabaseInfo2Tv = null;
	private TextView mResetDatabaseInfo3Tv = null;

	private final int mDeleteDatabaseSuccessID = R.string.delete_database_success;
	private final int mDeleteDatabaseFailureID = R.string.delete_database_failure;
	private final int mSeedDatabaseSuccessID = R.string.seed_database_success;
	private final int mSeedDatabaseFailureID = R.string.seed_database_failure;
	private final int mBackupOldBackupsID = R.string.backup_old_backups;

	private String mDeleteDatabaseSuccess = null;
	private String mDeleteDatabaseFailure = null;
	private String mSeedDatabaseSuccess = null;
	private String mSeedDatabaseFailure = null;
	private String mBackupOldBackups = null;

	/**
	 * Returns true only when the model file itself was deleted, so the result never reflects
	 * whether the backup worked.
	 */
	private boolean backupAndDeleteDatabase(String backupFileName) {
		int maxBackup = -1;

		if (mSharedPreferences != null) {
			// The maximum backup count is stored as a string preference and parsed here, falling
			// back to "5" when the key is absent; without preferences the value stays -1.
			maxBackup = Integer.parseInt(mSharedPreferences.getString(mMyApp.mKeyPrefsMaximumBackup, "5"));
		}

		// The current time is handed to createBackUp together with the backup name.
		Date dt = Calendar.getInstance().getTime();

		try {
			getMyApp().getModelManager().createBackUp(backupFileName, dt, ModelFileManager.BackupType.autosd, true);
		}
		catch (Exception x) {
			// a failed backup must not prevent the deletion
		}

		boolean startingPointOk = false;

		// Context.deleteFile removes a file from the app's private storage and returns false if
		// nothing was deleted. Old backups are pruned only after that succeeds.
		if (deleteFile(mModelManager.getModelFileName())) {
			startingPointOk = true;
			// Files in the auto-backup subfolder that start with this backup's name and use the
			// model extension are pruned against maxBackup. The returned count is only logged.
			int nObsoleteFiles = mModelManager.deleteOldFilesStartingWith(mModelManager.getAutoBackupSubFolder(),
					maxBackup, backupFileName, mModelManager.getExtension());
			Log.d("DeleteDatabaseActivity", Integer.toString(nObsoleteFiles) + " old files deleted  with the filename " + backupFileName);
		}

		return startingPointOk;
	}

	/**
	 * Needs the layout already set and both backup filenames already read, or the lookups and
	 * setText calls below would fail or show nothing.
	 */
	private void initialize() {
		mTopWarningNoDBString = getResources().getString(mTopWarningNoDBStringID);
		mTopWarningNoSDCARDString = getResources().getString(mTopWarningNoSDCARDStringID);

		mDeleteDatabaseSuccess = getResources().getString(mDeleteDatabaseSuccessID);
		mDeleteDatabaseFailure = getResources().getString(mDeleteDatabaseFailureID);
		mSeedDatabaseSuccess = getResources().getString(mSeedDatabaseSuccessID);
		mSeedDatabaseFailure = getResources().getString(mSeedDatabaseFailureID);
		mBackupOldBackups = getResources().getString(mBackupOldBackupsID);

		mTopWarningTv = (TextView) findViewById(mTopWarningTvID);

		mDeleteDatabaseBtn = (Button) findViewById(mDeleteDatabaseBtnID);
		mDeleteDatabaseTv = (TextView) findViewById(mDeleteDatabaseTvID);
		mDeleteDatabaseInfo1Tv = (TextView) findViewById(mDeleteDatabaseInfo1TvID);
		mDeleteDatabaseInfo2Tv = (TextView) findViewById(mDeleteDatabaseInfo2TvID);
		mDeleteDatabaseInfo3Tv = (TextView) findViewById(mDeleteDatabaseInfo3TvID);

		mResetDatabaseBtn = (Button) findViewById(mResetDatabaseBtnID);
		mResetDatabaseTv = (TextView) findViewById(mResetDatabaseTvID);
		mResetDatabaseInfo1Tv = (TextView) findViewById(mResetDatabaseInfo1TvID);
		mResetDatabaseInfo2Tv = (TextView) findViewById(mResetDatabaseInfo2TvID);
		mResetDatabaseInfo3Tv = (TextView) findViewById(mResetDatabaseInfo3TvID);


		mDeleteDatabaseInfo3Tv.setText(mDeleteDatabaseBackupFileName);
		mResetDatabaseInfo3Tv.setText(mResetDatabaseBackupFileName);

		// getTextSize returns pixels, so setting the size back in COMPLEX_UNIT_PX multiplies the
		// current size. For example, 40px with a factor of 1.5 becomes 60px. Running initialize a
		// second time would scale the text again.
		mTopWarningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTopWarningTv.getTextSize() * mTextScaleFact);

		mDeleteDatabaseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeleteDatabaseBtn.getTextSize() * mTextScaleFact);
		mDeleteDatabaseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeleteDatabaseTv.getTextSize() * mTextScaleFact);
		mDeleteDatabaseInfo1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeleteDatabaseInfo1Tv.getTextSize() * mTextScaleFact);
		mDeleteDatabaseInfo2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeleteDatabaseInfo2Tv.getTextSize() * mTextScaleFact);
		mDeleteDatabaseInfo3Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeleteDatabaseInfo3Tv.getTextSize() * mTextScaleFact);

		mResetDatabaseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResetDatabaseBtn.getTextSize() * mTextScaleFact);
		mResetDatabaseTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResetDatabaseTv.getTextSize() * mTextScaleFact);
		mResetDatabaseInfo1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResetDatabaseInfo1Tv.getTextSize() * mTextScaleFact);
		mResetDatabaseInfo2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResetDatabaseInfo2Tv.getTextSize() * mTextScaleFact);
		mResetDatabaseInfo3Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResetDatabaseInfo3Tv.getTextSize() * mTextScaleFact);

		mDeleteDatabaseBtn.setOnClickListener(this);
		mResetDatabaseBtn.setOnClickListener(this);

		// Each warning is appended to the view's existing text, so both can appear together.
		// Either one makes the hidden view visible.
		if (!(getMyApp().getModelManager().localModelFileExists())) {
			mTopWarningTv.setVisibility(View.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoDBString);
		}
		if (!(mModelManager.canUseExternalStorage())) {
			mTopWarningTv.setVisibility(View.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoSDCARDString);
		}
	}

	@Override
	public void onClick(View v) {
		// Both flags start true, so an unknown view id falls to default and leaves them unused.
		boolean backupAndDelete = true;
		boolean seedDatabaseSuccess = true;
		switch (v.getId()) {
			case R.id.reset_database_btn:
				backupAndDelete = backupAndDeleteDatabase(mResetDatabaseBackupFileName); // backup failures are absorbed here.
				// it's better to try to load model (load or create), even if the above operation failed
				backupAndDelete = backupAndDelete || !(getMyApp().getModelManager().localModelFileExists()); // in case it failed, let's make sure the file is not around.
				if (backupAndDelete) {
					try {
						// Exceptions from loading are caught and turned into the failure toast,
						// whose duration argument is 3, while success uses 1.
						mModelManager.loadOrCreateModel(false);
					} catch (Exception e) {
						e.printStackTrace();
						seedDatabaseSuccess = false;
					}
					if (seedDatabaseSuccess) {
						mToastManager.showToast(mSeedDatabaseSuccess, 1);
					}
				}
				if (!seedDatabaseSuccess) {
					mToastManager.showToast(mSeedDatabaseFailure, 3);
				}
				break;
			// The toast text puts the model file name in front of the success or failure string.
			case R.id.delete_database_btn:
				backupAndDelete = backupAndDeleteDatabase(mDeleteDatabaseBackupFileName);
				if (backupAndDelete) {
					// Runs only after a successful delete, so the model is rebuilt from no file.
					mModelManager.loadOrCreateModel(false); // that would re-create the db
					mToastManager.showToast(mModelManager.getModelFileName() + " " + mDeleteDatabaseSuccess, 1);
				}
				else {
					mToastManager.showToast(mModelManager.getModelFileName() + " " + mDeleteDatabaseFailure, 3);
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initialize because findViewById there needs the inflated
		// layout.
		super.onCreate(savedInstanceState);

		Log.d("Alex DeleteDatabaseActivity", "OnCreate");
		setContentView(R.layout.delete_database);
		initToolbar();
		// The window resizes instead of panning when the soft keyboard appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setToolbarTitle(getResources().getString(R.string.delete_database_title));

		// Both filenames must be read before initialize, which puts them into the info text views.
		mDeleteDatabaseBackupFileName = getResources().getString(mDeleteDatabaseBackupFileNameID);
		mResetDatabaseBackupFileName = getResources().getString(mResetDatabaseBackupFileNameID);

		initialize();
	}
}
