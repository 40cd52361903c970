/*
 * A compound Android view that shows a date range in one of two modes: a default-mode text with a
 * change button, or an override mode with from and to buttons that open a date-time picker. All
 * dates are read from, and written back to, a StartEndDateProvider. Override mode is shown
 * whenever the provider's override pair has at least one non-null end. The toggle controls notify
 * a StartEndDateListener and then call refreshDatesState, which re-reads the provider to pick the
 * visible layout. Every setter also refreshes right away, so the provider has to be set before the
 * listener or the automatic text.
 */
package com.android.widgets;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimelor.diabetes.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class StartEndDateWithDefault extends LinearLayout implements DateTimePickerListener {

	/**
	 * The ordinals double as picker dialog ids: from is 0 and to is 1, and onDateTimeSet maps the
	 * id back to the end it should replace.
	 */
	public static enum DateType {from, to};	

	private final TextView mStartEndDateDefaultTv;
	private final DateFormat mTitleDateFormat;
	private final LinearLayout mMainLo;
	private LinearLayout mGraphDateDefaultLo = null; 
    private LinearLayout mGraphDateOverrideLo = null;  
	private  ImageButton mGraphDateChangeDefaultBtn = null;
	private  ImageButton mGraphDateChangeOverrideBtn = null;
	private Button mGraphDatePickerFromBtn = null;
	private Button mGraphDatePickerToBtn = null;
	private ActionBarActivity mContext;

	
	StartEndDateListener mStartEndDateListener = null;
	StartEndDateProvider mSartEndDateProvider = null;

	/**
	 * Prefix placed before the default range text; it stays empty until setAutomaticDateText is
	 * called.
	 */
	private String mAutomaticDateText = "";
	
	/**
	 * In the override pair, null marks an end that is not set; (null, null) means default mode is
	 * in effect.
	 */
	public static interface StartEndDateProvider {
		public void setOverrideStartEndDates(Pair<Date, Date> startEndDates);
		public Pair<Date, Date> getOverrideStartEndDates();
		public Pair<Date, Date> getDefaultStartEndDates();
	}

	public static interface StartEndDateListener {
		/**
		 * The default-mode button and text pass false, and the override-mode change button passes
		 * true. The visible mode afterwards depends only on the provider's override pair, so
		 * switching modes relies on the listener changing that pair.
		 */
		public void onDefaultToggled(boolean isOverride); 
	}

	public StartEndDateWithDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hosting context must be an ActionBarActivity or this cast throws ClassCastException;
		// it is later used as the picker dialog's parent.
		mContext = (ActionBarActivity) context;
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);	
		
		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout's children here and returns the
		// root, so mMainLo is this view itself.
		mMainLo = (LinearLayout) inflater.inflate(R.layout.start_end_date, this); 
		mGraphDateOverrideLo = (LinearLayout) mMainLo.findViewById(R.id.start_end_date_override_wrapper);
		mGraphDateDefaultLo = (LinearLayout) mMainLo.findViewById(R.id.start_end_date_default_wrapper);
		mStartEndDateDefaultTv = (TextView) mGraphDateDefaultLo.findViewById(R.id.start_end_date_default_tv);
		mGraphDateChangeDefaultBtn = (ImageButton) mGraphDateDefaultLo.findViewById(R.id.start_end_date_default_change_btn);
		
		// default change btn
		mGraphDateChangeDefaultBtn.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {
				toggleDefault(false); 
			}
		});	
		
		// Tapping the default range text does the same as tapping its change button.
		mStartEndDateDefaultTv.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {
				toggleDefault(false); 
			}
		});	
		
		// override change btn
		mGraphDateChangeOverrideBtn = (ImageButton) mGraphDateOverrideLo.findViewById(R.id.start_end_date_change_override_btn);
		mGraphDateChangeOverrideBtn.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {
				toggleDefault(true); 
			}
		});
		mGraphDatePickerFromBtn = (Button) mGraphDateOverrideLo.findViewById(R.id.date_picker_from_btn);
		mGraphDatePickerToBtn = (Button) mGraphDateOverrideLo.findViewById(R.id.date_picker_to_btn);
		
		// date picker btns
		
		mGraphDatePickerFromBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(DateType.from);
				
			}
		});
		
		mGraphDatePickerToBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(DateType.to);
			}
		});
		mTitleDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	}
	
	/**
	 * The listener must already be set, or this throws NullPointerException. The refresh comes
	 * after the callback so that the layout reflects whatever the listener changed in the
	 * provider.
	 */
	private void toggleDefault(boolean defaultOverride) {
	    mStartEndDateListener.onDefaultToggled(defaultOverride);
		refreshDatesState();
	}

	public boolean isDateOverrideActive() {
		Pair<Date, Date> overrideDates = mSartEndDateProvider.getOverrideStartEndDates();
		return (overrideDates.first != null || overrideDates.second != null);
	}

	@Override
	public boolean onDateTimeDialogClosed(DateTimePickerDialog dateTimePickerDialog) {
		return false;
	}

	@Override
	public void onDateTimeSet(DateTimePickerDialog dateTimePickerDialog, Integer dialogIdx, int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
		Pair<Date, Date> startEndDates = mSartEndDateProvider.getOverrideStartEndDates();
		
		// Starts from the current time, so the seconds and milliseconds of "now" remain in the
		// stored date; only the fields below are replaced.
		Calendar newDateCalendar = Calendar.getInstance();
		newDateCalendar.set(Calendar.YEAR, year);
		newDateCalendar.set(Calendar.MONTH, monthOfYear);
		newDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		newDateCalendar.set(Calendar.HOUR_OF_DAY, hour);
		newDateCalendar.set(Calendar.MINUTE, minute);

		// For example, dialogIdx 0 (from) with an override pair (null, D) becomes (picked, D); any
		// other id replaces the second end instead. A null dialogIdx would throw when it is
		// unboxed.
		startEndDates = (dialogIdx == DateType.from.ordinal()) ?
				new Pair<Date, Date>(newDateCalendar.getTime(), startEndDates.second) :
					new Pair<Date, Date>(startEndDates.first, newDateCalendar.getTime());

		mSartEndDateProvider.setOverrideStartEndDates(startEndDates);
		refreshDatesState();
	}

	public void refreshDatesState () {
		if (isDateOverrideActive()) {
			Pair<Date, Date> startEndDates = mSartEndDateProvider.getOverrideStartEndDates();
			mGraphDateDefaultLo.setVisibility(View.GONE);
			mGraphDateOverrideLo.setVisibility(View.VISIBLE);
			// In override mode an unset end shows as an empty button label.
			mGraphDatePickerFromBtn.setText(startEndDates.first != null ? mTitleDateFormat.format(startEndDates.first) : "");
			mGraphDatePickerToBtn.setText(startEndDates.second != null ? mTitleDateFormat.format(startEndDates.second) : "");
		} else {
			mGraphDateDefaultLo.setVisibility(View.VISIBLE);
			mGraphDateOverrideLo.setVisibility(View.GONE);
			Pair<Date, Date> startEndDates = mSartEndDateProvider.getDefaultStartEndDates();
			// Default mode formats both default dates directly, so the provider must return two
			// non-null dates here.
			mStartEndDateDefaultTv.setText(mAutomaticDateText + mTitleDateFormat.format(startEndDates.first) + " - " + mTitleDateFormat.format(startEndDates.second));
		}
	}

	public void setAutomaticDateText(String automaticDateText) {
		mAutomaticDateText = automaticDateText;
		refreshDatesState();
	}

	/**
	 * The refresh here calls into the new provider at once, so passing null throws
	 * NullPointerException.
	 */
	public void setSartEndDateProvider(StartEndDateProvider sartEndDateProvider) {
		mSartEndDateProvider = sartEndDateProvider;
		refreshDatesState();
	}

	public void setStartEndDateListener(StartEndDateListener startEndDateListener) {
		mStartEndDateListener = startEndDateListener;
		refreshDatesState();
	}

	void showDatePickerDialog(DateType dateType) {
		// The picker opens on the chosen override end, and that end must be non-null or getTime
		// throws. Override mode only guarantees that one of the two ends is set.
		Pair<Date, Date> startEndDates = mSartEndDateProvider.getOverrideStartEndDates();
		Calendar mydate = Calendar.getInstance();
		int dialogId = -1;
		
		switch (dateType) {
		case from:
			mydate.setTimeInMillis(startEndDates.first.getTime());
			dialogId = DateType.from.ordinal();	
			break;
			
		case to:
			mydate.setTimeInMillis(startEndDates.second.getTime());
			dialogId = DateType.to.ordinal();
			break;

		default:
			break;
		}
		
		DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog (
				(ActionBarActivity) mContext, 
				this, 
				mydate.get(Calendar.YEAR),
		        mydate.get(Calendar.MONTH),
		        mydate.get(Calendar.DAY_OF_MONTH), 
		        mydate.get(Calendar.HOUR_OF_DAY),
		        mydate.get(Calendar.MINUTE),
		        true,
		        dialogId
		);
		dateTimePickerDialog.show();
	}
}
