/*
 * Builds a screen of release notes, newest first. It looks up one string resource per version
 * number and adds a row for each one it finds.
 */
package com.brimelor.diabetes;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.updates.SeedModel;

public class ChangeLogActivity extends MyActivity
{
	/**
	 * Returns {title, text} for one version, or null when no update_text_N string exists. For
	 * example, 5 reads update_text_5 and is titled 5 plus updateTitleEnd, unless SeedModel maps 5
	 * to its own text.
	 */
	public static String[] getUpdateTitleAndText(MyActivity activity, Integer updateNum)
	{
		String dbString = "update_text_" + Integer.toString(updateNum);
		String updateText = null;
		String title = null;
		int stringID;
		try
		{
			stringID = activity.getMyApp().getResources().getIdentifier(dbString, "string", activity.getMyApp().getPackageName());
			// getIdentifier gives 0 for an unknown name, and getString then throws
			// NotFoundException, which leads to the null return.
			updateText = activity.getResources().getString(stringID);
			
			title = Integer.toString(updateNum) + activity.getMyApp().getResources().getString(R.string.updateTitleEnd);
			if(SeedModel.versionNumToText.get(updateNum) != null)
			{
				title = (String)SeedModel.versionNumToText.get(updateNum) + activity.getMyApp().getResources().getString(R.string.updateTitleEnd);
			}
			
			return new String[] {title, updateText};
		}
		catch(Resources.NotFoundException exc)
		{	
			return null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	Log.d("Robin RateUsActivity", "OnCreate");
    	setContentView(R.layout.change_log);
    	
    	initToolbar();
    	setToolbarTitle(getResources().getString(R.string.change_log_title));
	    
	    //set the info
	    LinearLayout changelogContainer = (LinearLayout)findViewById(R.id.change_log_container);
	    // Counts down from the current version to 1; versions without notes are skipped.
	    for(int i=getMyApp().getVersionCurr(); i>0; --i)
	    {
	    	String[] titleAndText = ChangeLogActivity.getUpdateTitleAndText(ChangeLogActivity.this, i);
	    	if(titleAndText != null)
	    	{
	    		LinearLayout updateText = (LinearLayout)getInflater().inflate(R.layout.change_log_row, null);
		    	((TextView)updateText.findViewById(R.id.main_text)).setText(titleAndText[0]);
		    	((TextView)updateText.findViewById(R.id.tv1)).setText(titleAndText[1]);
		    	changelogContainer.addView(updateText);
	    	}
	    }
    }
}
