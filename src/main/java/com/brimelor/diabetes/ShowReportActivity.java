/*
 * Shows a generated HTML report in a WebView and, when the user backs out, may email it along with
 * its PNG and table files and clean up. onCreate reads the three paths from the intent before
 * building the views. initialize configures zoom and loads the HTML as a file URL, but only when
 * external storage is mounted. mIsDeleteBeforeFinish, toggled by the save checkmark, decides in
 * beforeFinish whether files move to a temp folder before sending and whether leftovers are
 * deleted when nothing is sent.
 */
package com.brimelor.diabetes;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckedTextView;

import com.android.widgets.EmailInsertView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShowReportActivity extends MyActivity implements View.OnClickListener, EmailInsertView.OnCheckedChangeListener
{
	public static final String REPORT_PNG = "intent_report_png";
	public static final String REPORT_HTM = "intent_report_html";
	public static final String REPORT_TABLES = "intent_report_table";
	public static final String MAX_SAMEKEY_COUNTER = "intent_report_max_counter";
	
	private ArrayList<String> mReportTables;
	private String mReportPng = null;
	private String mReportHtml = null;

	private CheckedTextView mSaveItCt;
	private final int mEmailInsertID = R.id.email_insert;
	private final int mSaveItCtID = R.id.show_send_report_save_ct;	
	private final int mWebViewID = R.id.show_send_report_webview;	
	private WebView mWebView;
	private EmailInsertView mEmailInsert;
	/**
	 * True until the user checks the save checkmark, meaning the report files are not kept.
	 */
	private boolean mIsDeleteBeforeFinish = true; // allow user to keep it by checking the checkmark
	
	@Override	
	public void onBackPressed() 
	{
		// Emailing and cleanup run before the default back handling finishes the activity.
		beforeFinish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) 
	{
	    switch (view.getId()) 
	    {
	    case mSaveItCtID:
			// Toggle checked state
	    	CheckedTextView cb = (CheckedTextView) view;
			if (!cb.isChecked())
			{
				cb.setChecked(true);
			}
			else 
				cb.setChecked(false);
			
			// A checked box means keep the files, so deletion is switched off.
			if (cb.isChecked())
			{
				mIsDeleteBeforeFinish = false;
			}
			else
			{
				mIsDeleteBeforeFinish = true;
			}
			break;	    	
	    }
	}
   
	
	@Override
	public void OnCheckedChange(View view, Boolean isChecked) 
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		mReportPng = getIntent().getStringExtra(REPORT_PNG);
		mReportHtml = getIntent().getStringExtra(REPORT_HTM);
		mReportTables = getIntent().getExtras().getStringArrayList(REPORT_TABLES);
		super.onCreate(savedInstanceState);
		Log.d("ShowReportAcitvity","OnCreate");
		setContentView(R.layout.show_send_report);
		initToolbar();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    setToolbarTitle(getResources().getString(R.string.show_send_report_title));
		mWebView = (WebView)findViewById(mWebViewID);
		mEmailInsert = (EmailInsertView)findViewById(mEmailInsertID);
		mEmailInsert.setTextSizeScale(getTextScaleFact());
		mSaveItCt = (CheckedTextView)findViewById(mSaveItCtID);	
		mSaveItCt.setOnClickListener(this);
		// getTextSize returns pixels, so the scaled size is set in pixel units to avoid a second
		// density conversion.
		mSaveItCt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSaveItCt.getTextSize()*getTextScaleFact());
		initialize();
	}

	private void initialize()
	{
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Starts the page at 25 percent. Overview mode and the wide viewport fit the report into
		// the screen width.
		mWebView.setInitialScale(25);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
		mEmailInsert.setOnCheckedListener(this);
		mEmailInsert.setEmail(getMyApp().getEmailLocalManager().getLastEmailAddress(3));
		
		File html = new File(mReportHtml);
		String uris;
		
		// Without mounted storage only a warning toast is shown and the WebView stays empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			uris = getResources().getString(R.string.report_no_sdcard_warning);
			getToastManager().showToast(uris, 3);	
		}
		else
		{
			uris = "file:///"+html.toString();
			getToastManager().showToast(getResources().getString(R.string.show_send_report_loading_webview), 1);
			mWebView.loadUrl(uris);
	        Log.d("mWebView","Load URL finished");
		}
	}

	private void beforeFinish() 
	{
		
		// 1st step
		// create email
		String addrs = mEmailInsert.getEmail();
		ArrayList<File> ary = new ArrayList<File>();
		File pngf = new File(mReportPng);
		File htmf = new File(mReportHtml);
		File pngf_;
		
		// Nothing is emailed unless the email insert view is checked.
		if (mEmailInsert.isChecked())
		{
			try 
			{
				if (mIsDeleteBeforeFinish)
				{
					// The temp variable keeps pngf on its original path until both moves succeed.
					// If moving the HTML throws, pngf still points to the original PNG.
					pngf_ = mModelManager.moveToTempFolder(pngf);
					htmf = mModelManager.moveToTempFolder(htmf);
					pngf = pngf_;
				}
				ary.add(pngf);
				ary.add(htmf);
				// Each table file is either moved to the temp folder or sent from where it is,
				// following the same keep flag.
				for (String p : mReportTables)
				{
					pngf_ = new File(p);
					if (mIsDeleteBeforeFinish)
					{
						ary.add(mModelManager.moveToTempFolder(pngf_));
					}
					else
					{
						ary.add(pngf_); // send it as it is at its ordinary location
					}
				}
				// File.delete only removes an empty directory, so this succeeds only if the moves
				// emptied the report folder.
				new File(mReportHtml).getParentFile().delete(); // clean up - no longer needed
				
			} catch (IOException e) 
			{
				// TODO there is still a rest, maybe delete that or not?
				Log.d("export graph", "only emailed", e);
			}
			// Sends even after an IOException, with only the files added to the list before it was
			// thrown.
			getMyApp().getEmailLocalManager().sendEmail(3, ary, addrs);
		}

		// 2nd step
		// remove old files in case we have still files at sd card folder
		if (mIsDeleteBeforeFinish && !mEmailInsert.isChecked())
		{
			// Reached only when nothing was emailed and the files are not kept. It clears the
			// HTML's folder, then tries to remove that folder and the PNG.
			File dir = htmf.getParentFile();
			mModelManager.deleteOldFilesStartingWith(dir, 0, "", "");
			dir.delete(); // try to get the folder removed
			dir.delete(); // try to get the folder removed
			pngf.delete(); // try to get the file removed -			
			pngf.delete(); // try to get the file removed -			
		}
	}
	
	
	
}
