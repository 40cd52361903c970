/*
 * Lets the user browse the file system and return a chosen path as the activity result. onCreate
 * reads the intent extras, wires the list and, only in folder-only mode, a select button, then
 * shows the start folder. showFolder fills mEntries and the adapter in step, so a tapped position
 * maps straight back to its File in onItemClick, which either descends into a folder or finishes
 * with a file. finishWith is the single exit that sets RESULT_OK with the absolute path.
 */
package com.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelor.diabetes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Picks a file, or a folder in folder-only mode. Extras: START_PATH (the folder shown first),
 * FORMAT_FILTER (the extensions of the files listed), CAN_SELECT_DIR_ONLY (list only folders and
 * choose the current one), TITLE_STRING. Returns RESULT_OK with the chosen path in RESULT_PATH.
 */
public class FileDialogActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String START_PATH = "START_PATH";
	private static final String FORMAT_FILTER = "FORMAT_FILTER";
	private static final String CAN_SELECT_DIR_ONLY = "CAN_SELECT_DIR_ONLY";
	private static final String TITLE_STRING = "TITLE_STRING";
	private static final String RESULT_PATH = "RESULT_PATH";

	private String mTitle;
	private String[] mFormatFilter;
	private boolean mIsDirOnly;

	private File mCurrentDir;
	/**
	 * The File behind each adapter row, at the same index; showFolder clears and refills both
	 * lists together so they never drift apart.
	 */
	private final ArrayList<File> mEntries = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;
	private TextView mPathTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);

		Intent intent = getIntent();
		mTitle = intent.getStringExtra(TITLE_STRING);
		mFormatFilter = intent.getStringArrayExtra(FORMAT_FILTER);
		mIsDirOnly = intent.getBooleanExtra(CAN_SELECT_DIR_ONLY, false);

		mPathTv = (TextView) findViewById(R.id.file_dialog_path_tv);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.file_dialog_lv);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		Button selectBtn = (Button) findViewById(R.id.file_dialog_select_btn);
		if (mIsDirOnly) {
			selectBtn.setVisibility(View.VISIBLE);
			selectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns the folder currently shown, not a tapped row.
					finishWith(mCurrentDir);
				}
			});
		}

		String startPath = intent.getStringExtra(START_PATH);
		// Without START_PATH the browser opens at the root folder.
		showFolder(new File(startPath != null ? startPath : "/"));
	}

	// lists the folders of dir, then its files that pass the filter (none in folder-only mode)
	private void showFolder(File dir) {
		mCurrentDir = dir;
		mPathTv.setText(mTitle != null ? mTitle + "\n" + dir.getAbsolutePath() : dir.getAbsolutePath());

		File[] files = dir.listFiles();
		// listFiles gives null when dir cannot be listed; the empty array then leaves only the up
		// row.
		if (files == null) {
			files = new File[0];
		}
		// Case-insensitive name order, so "a.csv" sorts before "B.txt".
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});

		mEntries.clear();
		mAdapter.clear();
		// The up row comes first and only when a parent exists, so the root folder has none.
		File parent = dir.getParentFile();
		if (parent != null) {
			mEntries.add(parent);
			mAdapter.add(getString(R.string.file_dialog_up));
		}
		for (File file : files) {
			if (file.isDirectory()) {
				mEntries.add(file);
				mAdapter.add(file.getName() + "/");
			}
		}
		if (!mIsDirOnly) {
			for (File file : files) {
				if (file.isFile() && isAccepted(file)) {
					mEntries.add(file);
					mAdapter.add(file.getName());
				}
			}
		}
	}

	private boolean isAccepted(File file) {
		if (mFormatFilter == null) {
			return true;
		}
		String name = file.getName().toLowerCase();
		for (String extension : mFormatFilter) {
			// Matched on the lowercased name with a dot, so filter "CSV" accepts "data.csv" but
			// not "datacsv".
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mEntries.get(position);
		// Anything that is not a file, the up row included, is opened as a folder.
		if (!file.isFile()) {
			showFolder(file);
		} else {
			finishWith(file);
		}
	}

	private void finishWith(File file) {
		Intent result = new Intent();
		result.putExtra(RESULT_PATH, file.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}
}
