/*
 * Shows a custom dialog holding a DatePicker and a TimePicker, and reports the chosen date and
 * time to a DateTimePickerListener. The constructor inflates the layout and wires the buttons.
 * onStart loads the initial values into the pickers, and the picker change callbacks keep a title
 * line showing the pending date, weekday and time. A click on any button other than the neutral or
 * negative one reads the pickers and calls onDateTimeSet. Every click then cancels the dialog, and
 * onCancel always ends by calling onDateTimeDialogClosed. Picker values survive recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brimelor.diabetes.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DateTimePickerDialog extends Dialog implements
		DialogInterface.OnCancelListener, View.OnClickListener,
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private final DateTimePickerListener mCallBack;
	/**
	 * Scratch calendar reused by updateTitle; every call overwrites its fields, so it keeps
	 * nothing between titles.
	 */
	private final Calendar mCalendar;
	private final View mDialoglayout;
	private final DateFormat mTimeFormat;
	private final DateFormat mTitleDateFormat;
	/**
	 * Weekday names indexed by Calendar.DAY_OF_WEEK, whose values start at 1, so index 0 of this
	 * array is never read.
	 */
	private final String[] mWeekDays;
	/**
	 * Passed back unchanged as the dateType argument of onDateTimeSet, so one listener can tell
	 * several dialogs apart.
	 */
	private Integer mId;
	/**
	 * Values given to the constructor; onStart reapplies them to the pickers each time the dialog
	 * starts.
	 */
	private int mInitialDay;
	private int mInitialHourOfDay;
	private int mInitialMinute;
	private int mInitialMonth;
	private int mInitialYear;
	boolean mIs24HourView;
	LayoutInflater mInflater;
	/**
	 * Pending date and time as last reported by the picker callbacks; they only feed the title,
	 * while setDateTime reads the pickers directly.
	 */
	private int mYear;
	private int mMonth;//from calendar - since its zero based
	private int mDay;
	private int mHourOfDay;
	private int mMinute;
	private DatePicker mDatePicker = null;
	private TimePicker mTimePicker = null;

	LinearLayout mButtonPositive = null;
	LinearLayout mButtonNeutral = null;
	TextView mTitleTv = null;
	private Context mContext;
	
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String IS_24_HOUR = "is24hour";
	public boolean mIsReopenKeyboard=true;
	private int mKeyboardWasOpenb4Popup = 0;

	public DateTimePickerDialog(Context context, DateTimePickerListener callBack,
			int year, int monthOfYear, int dayOfMonth, int hourOfDay,
			int minute, boolean is24HourView, Integer id) 
	{
		this(context,R.style.Round, callBack, year, monthOfYear, dayOfMonth, hourOfDay, minute, is24HourView, id);
	}

	
	public DateTimePickerDialog(Context context, int theme,
			DateTimePickerListener callBack, int year, int monthOfYear,
			int dayOfMonth, int hourOfDay, int minute, boolean is24HourView, Integer id)
	{
		super(context, theme);
		mContext = context;
		mCallBack = callBack;
		mInitialYear = year;
		mInitialMonth = monthOfYear;
		mInitialDay = dayOfMonth;
		mInitialHourOfDay = hourOfDay;
		mInitialMinute = minute;
		mIs24HourView = is24HourView;
		
		mYear = mInitialYear;
		mMonth = mInitialMonth;
		mDay = mInitialDay;
		mHourOfDay = mInitialHourOfDay;
		mMinute = mInitialMinute;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		mInflater = ((Activity) mContext).getLayoutInflater();
		mDialoglayout = mInflater.inflate(R.layout.date_time_picker_dialog, null);
		setContentView(mDialoglayout);
		mTitleTv = (TextView) mDialoglayout.findViewById(R.id.main_text);
		this.mId = id;
		mWeekDays = new DateFormatSymbols().getWeekdays();
		mTitleDateFormat = java.text.DateFormat.getDateInstance(DateFormat.LONG);
		mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
		mCalendar = Calendar.getInstance();
		mButtonPositive = (LinearLayout) mDialoglayout.findViewById(R.id.button_positive);
		mButtonPositive.setOnClickListener(this);
		mButtonNeutral = (LinearLayout) mDialoglayout.findViewById(R.id.button_neutral);
		mButtonNeutral.setOnClickListener(this);
		mDatePicker = (DatePicker) mDialoglayout.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker) mDialoglayout.findViewById(R.id.timePicker);
		// Routes cancellations, including the cancel() call at the end of onClick, through
		// onCancel.
		setOnCancelListener(this);

	}

	// The spinners are private fields of TimePicker, so they are reached through reflection
	public static void setTimePickerHeightTopBottomMargin(TimePicker tp,

		int height, int topMargin, int bottomMargin) 

	{	
		// Runs only on SDK levels above 14; on older levels the method does nothing. Any failure,
		// such as a missing field, is logged and ends the method, so spinners after the failing
		// one keep their old params.
		if(Build.VERSION.SDK_INT > 14)
		{
			try
			{
				  Field f = TimePicker.class.getDeclaredField("mHourSpinner");
				  f.setAccessible(true);
				  View v = (View)f.get(tp);
				  ViewGroup.MarginLayoutParams layoutParams =  (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				
				  // The spinner's params object is changed in place rather than replaced.
				  layoutParams.height = height;
				  layoutParams.topMargin = topMargin;
				  layoutParams.bottomMargin = bottomMargin;

				  Field f2 = TimePicker.class.getDeclaredField("mMinuteSpinner");
				  f2.setAccessible(true);
				  View v2 = (View)f2.get(tp);
				  ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) v2.getLayoutParams();
				
				  layoutParams2.height = height;
				  layoutParams2.topMargin = topMargin;
				  layoutParams2.bottomMargin = bottomMargin;

				  Field f3 = TimePicker.class.getDeclaredField("mAmPmSpinner");
				  f3.setAccessible(true);
				  View v3 = (View)f3.get(tp);
				  ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) v3.getLayoutParams();
				
				  layoutParams3.height = height;
				  layoutParams3.topMargin = topMargin;
				  layoutParams3.bottomMargin = bottomMargin;
			}
			catch(Exception e)
			{
				Log.w("couldNotSetDT",e);
			}
	   }
	 } 
	
	/**
	 * Writes the values into mCalendar and builds a two-line title: the long date, then the
	 * weekday name and the locale's time format. For a date on a Monday, DAY_OF_WEEK is 2 and
	 * mWeekDays[2] gives that weekday's name.
	 */
	private void updateTitle(int year, int month, int day, int hour, int minute) {
			
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE,minute);
		
		setTitle(mTitleDateFormat.format(mCalendar.getTime()) + "   \r\n" +
				mWeekDays[mCalendar.get(Calendar.DAY_OF_WEEK)] + "  " + mTimeFormat.format(mCalendar.getTime()) + "   ");
	}	

	/**
	 * Loads the given values into the pickers and the title; month is zero-based as in Calendar.
	 * The date listener is attached here, but the time listener only in onStart and
	 * onRestoreInstanceState.
	 */
	public void initialize(int year, int month, int day, int hour, int minute) {		
		mDatePicker.init(year, month, day, this);
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		// Resets the spinner heights to WRAP_CONTENT with zero top and bottom margins.
		setTimePickerHeightTopBottomMargin(mTimePicker, ViewGroup.LayoutParams.WRAP_CONTENT,0,0);
				
		updateTitle(year, month, day, hour, minute);
	}

	/**
	 * Cancelling commits the picker values through setDateTime only when the positive button is
	 * missing or none of it is visible on screen; either way the listener is then told the dialog
	 * closed.
	 */
	public void onCancel(DialogInterface dialog) {		
		Log.d("onCancel","DateTimePicker");
		Rect r = new Rect();
		mDialoglayout.getHitRect(r);
		if(mButtonPositive == null || !mButtonPositive.getLocalVisibleRect(r))
		{
			Log.d("onCancel","Button was not visible");
			setDateTime();
		}
		
			mCallBack.onDateTimeDialogClosed(this);
		
		
	}

	/**
	 * Views with the neutral or negative id close without reporting. Any other view, in practice
	 * the positive button, since only the positive and neutral buttons get this listener, first
	 * reports the picker values. Every click then cancels, which runs onCancel.
	 */
	@Override
	public void onClick(View v) {
	
		switch (v.getId())
		{
			case R.id.button_neutral:
			{
				break;
			}
			case R.id.button_negative:
			{
				break;
			}
			default:
			{
				setDateTime();
				break;
			}
		}
	
		cancel();
	}
	
	/**
	 * Tracks the date for the title only; hour and minute come from the last onTimeChanged, or
	 * from the constructor values before any.
	 */
	public void onDateChanged(DatePicker view, int year, int month, int day) 
	{
		mYear = year;
		mMonth = month;
		mDay = day;

		updateTitle(mYear, mMonth, mDay, mHourOfDay, mMinute);
	}

	/**
	 * Missing keys read as 0 or false from the Bundle. Rebuilds the pickers and title from the
	 * saved values, but mYear and the other pending fields are left as they were.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		int year = savedInstanceState.getInt(YEAR);
		int month = savedInstanceState.getInt(MONTH);
		int day = savedInstanceState.getInt(DAY);
		int hour = savedInstanceState.getInt(HOUR);
		int min = savedInstanceState.getInt(MINUTE);
		boolean is24HourView = savedInstanceState.getBoolean(IS_24_HOUR);
		mDatePicker.init(year, month, day, this);
		
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(min);
		
		mTimePicker.setIs24HourView(is24HourView);
		
		mTimePicker.setOnTimeChangedListener(this);
		
		updateTitle(year, month, day, hour, min);
	}
	
	/**
	 * Saves the values the pickers currently show under the key constants, which
	 * onRestoreInstanceState reads back.
	 */
	@Override
	public Bundle onSaveInstanceState() {
	    Bundle state = super.onSaveInstanceState();
	    state.putInt(YEAR, mDatePicker.getYear());
	    state.putInt(MONTH, mDatePicker.getMonth());
	    state.putInt(DAY, mDatePicker.getDayOfMonth());
	    state.putInt(HOUR, mTimePicker.getCurrentHour());
	    state.putInt(MINUTE, mTimePicker.getCurrentMinute());
	    state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
	    return state;
	}

	/**
	 * Every start resets the pickers and the title to the constructor's values, replacing any
	 * values set before the start. Attaching the time listener last keeps the first start's
	 * setCurrentHour and setCurrentMinute calls from reaching onTimeChanged.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		updateTitle(mInitialYear, mInitialMonth, mInitialDay, mInitialHourOfDay, mInitialMinute);
		mDatePicker.init(mInitialYear, mInitialMonth, mInitialDay, this);
		mTimePicker.setCurrentHour(mInitialHourOfDay);
		mTimePicker.setCurrentMinute(mInitialMinute);
		mTimePicker.setIs24HourView(mIs24HourView);
		mTimePicker.setOnTimeChangedListener(this);
	}

	/**
	 * Combines the new time with the date last seen by onDateChanged to rebuild the title.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hour, int min) 
	{
		mHourOfDay = hour;
		mMinute = min;

		updateTitle(mYear, mMonth, mDay, mHourOfDay, mMinute);
	}
	
	/**
	 * Does nothing without a listener. Clearing focus first lets a value still being typed into a
	 * spinner be taken up before the pickers are read.
	 */
	void setDateTime() {
		if (mCallBack != null) 
		{
			mDatePicker.clearFocus();
			mTimePicker.clearFocus();
			int year = mDatePicker.getYear();
			int month = mDatePicker.getMonth();
			int day = mDatePicker.getDayOfMonth();
			
			int hours = mTimePicker.getCurrentHour();
			int minutes = mTimePicker.getCurrentMinute();
			
			mCallBack.onDateTimeSet(this, mId, year, month, day, hours, minutes);
		}
	}
	
	/**
	 * Overrides Dialog.setTitle to write into the layout's main_text view, since the dialog shows
	 * its own layout.
	 */
	public void setTitle(CharSequence title) {
		mTitleTv.setText(title);
	}
	
	

}
