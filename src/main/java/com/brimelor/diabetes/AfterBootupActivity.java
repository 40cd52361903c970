/*
 * Schedules the next notification through the app's notification manager in onCreate, then
 * finishes at once without setting a layout.
 */
package com.brimelor.diabetes;

import android.os.Bundle;
import android.util.Log;

public class AfterBootupActivity extends MyActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//schedule the next notification
		mMyApp.getNotificationLocalManager().postNextNotification();
		
		Log.d("AfterBootupActivity", "finished");
		this.finish();
    	return;	
	}

}
