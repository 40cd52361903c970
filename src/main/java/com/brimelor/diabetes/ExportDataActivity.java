/*
 * Exports the model's data to a file in a chosen folder and format, and can email the result. The
 * screen opens up in steps: picking a folder through FileDialogActivity (handled in
 * onActivityResult) or toggling the email option shows the file-type section, and choosing a type
 * from the dialog shows the export section. initialize runs once from onCreate and does several
 * jobs: it binds the views, scales their text, shows storage warnings and builds the file-type
 * list that both the dialog and the export lookup read. The date range given to exportData comes
 * from getDatesToShow. That range is the override fixed through the StartEndDateWithDefault
 * widget, or else the model's default entry dates.
 */
package com.brimelor.diabetes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.diabetesmodel.ImporterExporter;
import com.android.utils.FileDialogActivity;
import com.android.widgets.CustomEditText;
import com.android.widgets.EmailInsertView;
import com.android.widgets.ScrollViewCustom;
import com.android.widgets.StartEndDateWithDefault;
import com.android.widgets.combobox.ComboboxAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ExportDataActivity extends MyActivity implements View.OnClickListener, StartEndDateWithDefault.StartEndDateListener, StartEndDateWithDefault.StartEndDateProvider, EmailInsertView.OnCheckedChangeListener {

	/**
	 * Request code for the folder picker; onActivityResult only reacts to this value.
	 */
	private final int FILE_DIALOG_SAVE_ID;

	private final int mFocusGrabberStartID;
	private LinearLayout mFocusGrabberStart;

	private final int mEmailInsertID;
	private EmailInsertView mEmailInsert;

	private final int mScrollviewID;
	private ScrollViewCustom mScrollview;// main scrollview

	private final int mTopWarningTvID;
	private final int mTopWarningNoDBStringID;
	private final int mTopWarningNoSDCARDStringID;
	private TextView mTopWarningTv;
	private String mTopWarningNoDBString;
	private String mTopWarningNoSDCARDString;
	private final int mExportDataSuccessID;
	private final int mExportDataNoFileTypeFailureID;
	private String mExportDataSuccess;
	private final int mExportDataTvID;
	private final int mExportDataDestinationFolderBtnID;
	private final int mExportDataDestinationFolderTvID;
	private final int mExportDataAndOrTvID;
	private final int mExportDataFileTypeBtnID;
	private final int mExportDataFilenameEtID;
	private final int mExportDataExportBtnID;
	private final int mExportDataFiletypeWrapperLoID;
	private final int mExportDataExportWrapperLoID;
	private Button mExportDataExportBtn;
	private Button mExportDataFileTypeBtn;
	private Button mExportDataDestinationFolderBtn;
	private CustomEditText mExportDataFilenameEt;
	private TextView mExportDataAndOrTv;
	private TextView mExportDataDestinationFolderTv;
	private TextView mExportDataTv;
	private ViewGroup mExportDataFiletypeWrapperLo;
	private ViewGroup mExportDataExportWrapperLo;

	private StartEndDateWithDefault mStartEndDate;
	ArrayAdapter<String> mSpinnerArrayAdapter;
	/**
	 * User-fixed date range; null means the range follows the model's default on every read.
	 */
	Pair<Date, Date > overrideDates;

	/**
	 * Set once a folder comes back from the picker, after which export writes to the shown path
	 * instead of the model manager's default export folder; nothing sets it back to false.
	 */
	boolean mIsDirectorySelected;

	/**
	 * Maps each displayed file-type label to its ImporterExporter.FileType; filled by
	 * createFileTypeMapping and read when Export is clicked.
	 */
	HashMap<String, Enum> mFileTypes;

	/**
	 * Builds the label list and mFileTypes together by looking up a string resource whose name
	 * equals each enum constant's toString(). A constant with no such resource gets id 0,
	 * getString throws, and the constant is skipped, so it appears neither in the dialog nor in
	 * the lookup. If two constants share a label, both are listed but the map keeps the later one.
	 */
	private void createFileTypeMapping() {
		ArrayList<String> fileTypeStringList = new ArrayList<String>();
		ImporterExporter.FileType[] fileTypes = ImporterExporter.FileType.values();

		for (ImporterExporter.FileType fileType : fileTypes) {
			Resources resources = getResources();
			int resourceId = resources.getIdentifier(fileType.toString(), "string", getPackageName());
			try {
				String fileTypeString = resources.getString(resourceId);
				fileTypeStringList.add(fileTypeString);
				mFileTypes.put(fileTypeString, fileType);
			} catch (Exception e) {
				// we ignore here - if there is no String (i.e. corresponding entry in strings.xml) entry for this file type
				// it is left out of the list.
			}
		}
		// Labels keep enum declaration order, and the dialog's item index refers to this order.
		mSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, fileTypeStringList);
	}

	/**
	 * Only stores resource ids and nulls; views can't be looked up before setContentView, so
	 * binding happens in initialize.
	 */
	public ExportDataActivity() {
		super();

		FILE_DIALOG_SAVE_ID = 1;

		mFocusGrabberStartID = R.id.form_focus_grabber_start;
		mFocusGrabberStart = null;

		mEmailInsertID = R.id.email_insert;
		mEmailInsert = null;

		mScrollviewID = R.id.form_scrollview;
		mScrollview = null;

		mTopWarningTvID = R.id.top_warning_tv;
		mTopWarningNoDBStringID = R.string.backup_database_no_database_top_warning;
		mTopWarningNoSDCARDStringID = R.string.backup_database_no_sdcard_top_warning;
		mTopWarningTv = null;
		mTopWarningNoDBString = null;
		mTopWarningNoSDCARDString = null;
		mExportDataSuccessID = R.string.export_data_success;
		mExportDataNoFileTypeFailureID = R.string.export_data_failure_no_file_type;
		mExportDataSuccess = null;
		mExportDataTvID = R.id.export_data_tv;

		mExportDataDestinationFolderBtnID = R.id.export_data_destination_folder_btn;
		mExportDataDestinationFolderTvID = R.id.export_data_destination_folder_tv;
		mExportDataAndOrTvID = R.id.export_data_and_or_tv;
		mExportDataFileTypeBtnID = R.id.export_data_filetype_btn;
		mExportDataFilenameEtID = R.id.export_data_filename_et;
		mExportDataExportBtnID = R.id.export_data_export_btn;
		mExportDataFiletypeWrapperLoID = R.id.export_data_filetype_wrapper;
		mExportDataExportWrapperLoID = R.id.export_data_export_wrapper;

		mExportDataExportBtn = null;
		mExportDataFileTypeBtn = null;
		mExportDataDestinationFolderBtn = null;
		mExportDataFilenameEt = null;
		mExportDataAndOrTv = null;
		mExportDataDestinationFolderTv = null;
		mExportDataTv = null;

		mExportDataFiletypeWrapperLo = null;
		mExportDataExportWrapperLo = null;

		mIsDirectorySelected = false;
		mFileTypes = new HashMap<String, Enum>();
	}

	/**
	 * Must run after setContentView, since every findViewById here depends on the inflated layout;
	 * the file-type dialog has nothing to list until createFileTypeMapping at the end has run.
	 */
	private void initialize() {
		mTopWarningNoDBString = getResources().getString(mTopWarningNoDBStringID);
		mTopWarningNoSDCARDString = getResources().getString(mTopWarningNoSDCARDStringID);
		mTopWarningTv = (TextView) findViewById(mTopWarningTvID);
		mExportDataFiletypeWrapperLo = (LinearLayout) findViewById(mExportDataFiletypeWrapperLoID);
		mExportDataExportWrapperLo = (LinearLayout) findViewById(mExportDataExportWrapperLoID);

		mExportDataSuccess = getResources().getString(mExportDataSuccessID);
		
		mExportDataExportBtn = (Button) findViewById(mExportDataExportBtnID);
		mExportDataFileTypeBtn = (Button) findViewById(mExportDataFileTypeBtnID);
		mExportDataDestinationFolderBtn = (Button) findViewById(mExportDataDestinationFolderBtnID);
		mExportDataFilenameEt = (CustomEditText) findViewById(mExportDataFilenameEtID);
		mExportDataAndOrTv = (TextView) findViewById(mExportDataAndOrTvID);
		mExportDataDestinationFolderTv = (TextView) findViewById(mExportDataDestinationFolderTvID);
		mExportDataTv = (TextView) findViewById(mExportDataTvID);
		mEmailInsert = (EmailInsertView) findViewById(mEmailInsertID);

		// Each size is read in pixels and multiplied by the activity's scale factor, e.g. 32px
		// with factor 1.25 becomes 40px; running this again would scale the already scaled sizes.
		mTopWarningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTopWarningTv.getTextSize() * mTextScaleFact);
		mExportDataExportBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExportDataExportBtn.getTextSize() * mTextScaleFact);
		mExportDataFileTypeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExportDataFileTypeBtn.getTextSize() * mTextScaleFact);
		mExportDataDestinationFolderBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExportDataDestinationFolderBtn.getTextSize() * mTextScaleFact);
		mExportDataFilenameEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExportDataFilenameEt.getTextSize() * mTextScaleFact);
		mExportDataAndOrTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExportDataAndOrTv.getTextSize() * mTextScaleFact);
		mExportDataDestinationFolderTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExportDataDestinationFolderTv.getTextSize() * mTextScaleFact);
		mExportDataTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mExportDataTv.getTextSize() * mTextScaleFact);
		mEmailInsert.setTextSizeScale(getTextScaleFact());

		mExportDataExportBtn.setOnClickListener(this);
		mExportDataFileTypeBtn.setOnClickListener(this);
		mExportDataDestinationFolderBtn.setOnClickListener(this);

		// Both warnings append to the label's existing text with a leading space, so with no model
		// file and no usable external storage the label shows both messages.
		if (!mModelManager.localModelFileExists()) {
			mTopWarningTv.setVisibility(View.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoDBString);
		}
		if (!mModelManager.canUseExternalStorage()) {
			mTopWarningTv.setVisibility(View.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoSDCARDString);
		}

		// An empty focusable layout takes focus so no input field holds it when the screen opens;
		// the posted requestFocus repeats this after the current layout pass.
		mFocusGrabberStart = (LinearLayout) findViewById(mFocusGrabberStartID);
		mFocusGrabberStart.setFocusable(true);
		mFocusGrabberStart.setFocusableInTouchMode(true);
		mFocusGrabberStart.requestFocusFromTouch();
		mFocusGrabberStart.post(new Runnable() {
			@Override
			public void run() {
				mFocusGrabberStart.requestFocus();
			}
		});

		mScrollview = (ScrollViewCustom) findViewById(mScrollviewID);

		mEmailInsert.setOnCheckedListener(this);
		// Prefills the email field with the last address kept by the email manager.
		String lastUsedAddress = getMyApp().getEmailLocalManager().getLastEmailAddress(2);
		mEmailInsert.setEmail(lastUsedAddress);
		// This activity serves as both the date widget's provider and its listener.
		mStartEndDate = (StartEndDateWithDefault) findViewById(R.id.start_end_date);
		mStartEndDate.setSartEndDateProvider(this);
		mStartEndDate.setStartEndDateListener(this);
		mStartEndDate.setAutomaticDateText(getResources().getString(R.string.export_data_automatic_date));
		createFileTypeMapping();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("DeleteDatabaseActivity", "OnCreate");
		setContentView(R.layout.export_data);

		initToolbar();

		// resize the layout when the virtual keyboard is shown
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setToolbarTitle(getResources().getString(R.string.export_data_title));

		// initialize depends on the layout and toolbar set up above.
		initialize();

	}
	
	// ************************* StartEndDateListener Interface Implementation
	// Starts******************************************************
		
		@Override
		public void OnCheckedChange(View view, Boolean checked) {
			// Either checkbox state reveals the file-type section, as selecting a folder also
			// does.
			mExportDataFiletypeWrapperLo.setVisibility(View.VISIBLE);
		}
		
		@Override
		public int getAdapterPosition(ComboboxAdapter adapter) {
			// Always reports the first item as the selected position.
			return 0;
		}

		public Pair<Date, Date> getDatesToShow() {
			// The override wins when set; otherwise the default is recomputed from the model on
			// each call.
			return overrideDates == null ? getDefaultStartEndDates() : overrideDates;
		}

		@Override
		public void onDefaultToggled(boolean isDefault) {
			// Turning default on clears the override; turning it off freezes the current default
			// as the override, so later model changes no longer move the range.
			if (isDefault) {
				// we can basically rest the current selected date range so that future changes in the model will affect this screen
				setOverrideStartEndDates(null);
			} else {
				// we fix the current default date range as the override range
				setOverrideStartEndDates(getDefaultStartEndDates());
			}
		}

		@Override
		public void setOverrideStartEndDates(Pair<Date, Date> startEndDateRange) {
			overrideDates = startEndDateRange;
		}

		@Override
		public Pair<Date, Date> getOverrideStartEndDates() {
			// Gives a pair of two nulls rather than null when no override is set, so callers can
			// read first and second without checking the pair itself.
			return overrideDates == null ? new Pair<Date, Date>(null, null) : overrideDates;
		}

		@Override
		public Pair<Date, Date> getDefaultStartEndDates() {
			// Reads at least two dates from the model and replaces any null slot with the current
			// time; with no entries both slots are null, so the range becomes now to now.
			Date[] dates = mModelManager.getModel().getFirstEntryListDate();

			for (int i = 0; i < 2; i++) {
				if (dates[i] == null) {
					dates[i] = new Date();
				}
			}
			return new Pair<Date, Date>(dates[0], dates[1]);
		}

		// ************************* StartEndDateListener Interface Implementation
		// Ends********************************************************

	@Override
	public void onClick(final View v) {
		// Dispatches on the clicked view's id; the three buttons are registered as listeners in
		// initialize.
		switch (v.getId()) {
		case R.id.export_data_filetype_btn: {

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener adapterListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 'which' indexes mSpinnerArrayAdapter, so the button text becomes a label
					// that the export branch later looks up in mFileTypes.
					String fileType = mSpinnerArrayAdapter.getItem(which);
					((Button) v).setText(fileType);
					mExportDataExportWrapperLo.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			};

			adb.setTitle(getResources().getString(R.string.export_data_filetype_btn));
			adb.setAdapter(mSpinnerArrayAdapter, adapterListener);
			final AlertDialog ad = adb.create();
			ad.show();
		}
			break;

		case R.id.export_data_destination_folder_btn: {
			Intent intent = new Intent(getBaseContext(), FileDialogActivity.class);
			// The picker starts at the default export folder in directory-only mode; its chosen
			// path comes back as RESULT_PATH in onActivityResult.
			intent.putExtra("START_PATH", mModelManager.getExportModelFolder().toString());
			intent.putExtra("CAN_SELECT_DIR_ONLY", true);
			intent.putExtra("SELECTION_MODE", 0);
			intent.putExtra("TITLE_STRING", getResources().getString(R.string.export_data_title));
			String[] formatFilter = new String[] { "pjdfafjdlsanjlsandnaoihsdaohn" };
			intent.putExtra("FORMAT_FILTER", formatFilter); // this is a trick to dsiable the files from showing up
			startActivityForResult(intent, FILE_DIALOG_SAVE_ID);
			break;
		}
		case R.id.export_data_export_btn: {
			// Looks up the type by the file-type button's current text; if that text matches no
			// mapped label, as before a type is picked, the click ends with no message.
			Enum type = mFileTypes.get(mExportDataFileTypeBtn.getText());

			if (type == null) {
				break;
			}
			File exportModelFolder;
			if (mIsDirectorySelected) {
				exportModelFolder = new File(mExportDataDestinationFolderTv.getText().toString());
			} else {
				exportModelFolder = mModelManager.getExportModelFolder();
			}

			String fileName = mExportDataFilenameEt.getText().toString();
			// One timestamp is taken and passed to both exportData and getExportFile, so both
			// calls build on the same time.
			Date time = Calendar.getInstance().getTime();
			boolean result = true;
			// Any exception from the export is logged and leads to the failure toast, and nothing
			// is emailed in that case.
			try {
				getMyApp().getModelManager().exportData(fileName, time, exportModelFolder.getAbsolutePath(), type, getDatesToShow().first, getDatesToShow().second);
			} catch (Exception e) {
				Log.e("ExportData", e.getMessage()!=null?e.getMessage():"No message");
				result = false;
			}

			if (result == true) {
				Log.d("ExportDataActivity", " saved the filename " + fileName);

				String emailStirng = mEmailInsert.getEmail();
				// Rebuilds the exported file's location from the same folder, name, time and type
				// used for the export.
				File resultfile = getMyApp().getModelManager().getExportFile(exportModelFolder.getAbsolutePath(), fileName, time, type);

				// Email goes out only when the checkbox is on, with the single exported file
				// attached, to the address currently in the field.
				if (mEmailInsert.isChecked()) {
					ArrayList<File> fileList = new ArrayList<File>();
					fileList.add(resultfile);
					getMyApp().getEmailLocalManager().sendEmail(2, fileList, emailStirng);
				}
				mToastManager.showToast(mExportDataSuccess + "\n" + fileName, Toast.LENGTH_LONG);
			} else {
				Log.d("ExportDataActivity", "could not save the filename " + fileName);
				mToastManager.showToast(getResources().getString(R.string.export_data_failure), Toast.LENGTH_LONG);
			}
			break;
		}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Focus is reset on any picker result, including a cancel, before the result code is
		// checked.
		if (requestCode == FILE_DIALOG_SAVE_ID) {

			mFocusGrabberStart.requestFocusFromTouch();
			mFocusGrabberStart.post(new Runnable() {
				@Override
				public void run() {
					mFocusGrabberStart.requestFocus();
				}
			});

			// Only an OK result updates the folder label and mIsDirectorySelected; a cancel keeps
			// the previous choice.
			if (resultCode == Activity.RESULT_OK) {
				String filePath = data.getStringExtra("RESULT_PATH");
				mExportDataDestinationFolderTv.setText(filePath);
				mIsDirectorySelected = true;
				mExportDataFiletypeWrapperLo.setVisibility(View.VISIBLE);
			}
		}
	}
}
