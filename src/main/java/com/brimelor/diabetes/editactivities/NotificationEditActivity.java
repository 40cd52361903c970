/*
 * Editor for a notification. After the base setup it fills the description, the trigger time split
 * into day, hour and minute fields, and the insistent checkbox, all from the NotificationEntity.
 * Both the done button and the back key call done(). done() turns the three time fields back into
 * milliseconds, writes every field to the entity and finishes with RESULT_OK.
 */
package com.brimelor.diabetes.editactivities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.statistics.NumberUtils;
import com.android.input.InputMethodManagerCustom;
import com.brimelor.diabetes.R;

public class NotificationEditActivity extends EditCommonActivity implements
		View.OnClickListener {

	private NotificationEntity mNotificationEntity;
	
	private final int mTextDescriptionID = R.id.notification_description_et;
	private EditText mDescriptionEt = null;

	private final int mTextTriggerTimeDayID = R.id.notification_trigger_time_days_et;
	private EditText mTextTriggerTimeDay = null;
	
	private final int mTextTriggerTimeHourID = R.id.notification_trigger_time_hours_et;
	private EditText mTextTriggerTimeHour = null;
	
	private final int mTextTriggerTimeMinuteID = R.id.notification_trigger_time_minutes_et;
	private EditText mTextTriggerTimeMinute = null;
	
	private final int mCheckInsistentID = R.id.notification_insistent_chb;
	private CheckBox mCheckInsistent = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The base onCreate has already set mEntityProxy from the request code, and this screen
		// casts it to NotificationEntity.
		mNotificationEntity = (NotificationEntity) mEntityProxy;
		
		setTipText(0, getResources().getString(R.string.notification_help0));
		setTipText(1, getResources().getString(R.string.notification_help1));
		// description EditText
		mDescriptionEt = (EditText) findViewById(mTextDescriptionID);
		mDescriptionEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescriptionEt.getTextSize() * mTextScaleFact);
		if (mNotificationEntity.description().get() != null)
			mDescriptionEt.setText(mNotificationEntity.description().get());

		// trigger time
		{
			mTextTriggerTimeDay = (EditText) findViewById(mTextTriggerTimeDayID);
			mTextTriggerTimeDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextTriggerTimeDay.getTextSize() * mTextScaleFact);
			
			mTextTriggerTimeHour = (EditText) findViewById(mTextTriggerTimeHourID);
			mTextTriggerTimeHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextTriggerTimeDay.getTextSize() * mTextScaleFact);

			mTextTriggerTimeMinute = (EditText) findViewById(mTextTriggerTimeMinuteID);
			mTextTriggerTimeMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextTriggerTimeMinute.getTextSize() * mTextScaleFact);
			
			// A missing trigger time counts as 0. Any part that comes out zero leaves its field
			// empty, so a time of exactly two hours fills only the hour field.
			Double timeMs = mNotificationEntity.triggerTimeMillis().get();
			if (timeMs == null)	timeMs = new Double(0);
			final int dayHourMinutes[] = DateUtils.getDaysHoursMinutes(timeMs);
			if (dayHourMinutes[0] > 1e-06)		mTextTriggerTimeDay.setText(Integer.toString(dayHourMinutes[0]));
			if (dayHourMinutes[1] > 1e-06)		mTextTriggerTimeHour.setText(Integer.toString(dayHourMinutes[1]));
			if (dayHourMinutes[2] > 0.01)	mTextTriggerTimeMinute.setText(NumberUtils.roundToDigits(new Double(dayHourMinutes[2]), 1));
		}
		
		{
			mCheckInsistent = (CheckBox) findViewById(mCheckInsistentID);
			mCheckInsistent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCheckInsistent.getTextSize() * mTextScaleFact);
			boolean isChecked = mNotificationEntity.persistency().get();
			mCheckInsistent.setChecked( isChecked);
		}
	}

	/**
	 * Back saves, just like the done button, instead of cancelling.
	 */
	@Override
	public void onBackPressed() {
		done();
	}

	@Override
	protected void done() {
		// A name clash shows nothing here, and saving goes on whatever the rename result.
		tryRenameIfChanged(false);

		double timeMs = DateUtils.getMillis(mTextTriggerTimeDay
				.getText().toString(), mTextTriggerTimeHour
				.getText().toString(), mTextTriggerTimeMinute
				.getText().toString());
		Double timeMsEvenCorrected = 0D;
		// Results of 0 and -1 are stored unchanged. Otherwise, a whole-millisecond value whose
		// last digit is 0 gets the result of NumberUtils.nonZeroEndingRandom(1000) added. So
		// 5400000 is shifted, while 5400007 is kept as it is.
		if (timeMs != 0D && timeMs != -1)
		{
		 	String sTime = Long.toString((long) timeMs);
		 	if (sTime.substring(sTime.length()-1, sTime.length()).equals("0"))
		 	{
		 		timeMsEvenCorrected = (timeMs + NumberUtils.nonZeroEndingRandom(1000));
		 	}
		 	else
		 	{
			 	timeMsEvenCorrected = timeMs;
		 	}
		}
		else 
		{
			timeMsEvenCorrected = timeMs;
		}

		mNotificationEntity.triggerTimeMillis().setAutomatic(timeMsEvenCorrected);
		mNotificationEntity.persistency().setAutomatic(mCheckInsistent.isChecked());
		// The description is stored exactly as typed, including an empty string.
		mNotificationEntity.description().setAutomatic(mDescriptionEt.getText().toString());
		setResult(RESULT_OK, mOutput);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManagerCustom.softimputSetResizeAndVisible(getWindow());

		// The title depends on the edit flag that the base class derived from the request code.
		if (!mIsEditMode)
			setToolbarTitle(getResources().getString(R.string.notification_add_title));
		else
			setToolbarTitle(getResources().getString(R.string.notification_edit_title));
        // Focus goes to the description 150 ms after resume, not at once.
        mDescriptionEt.postDelayed(new Runnable() 
		{
		      @Override
		      public void run() {
		    	  mDescriptionEt.requestFocus();
		      }
		    }
        , 150);

	}

}
