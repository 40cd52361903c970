/*
 * Runs a start/stop timer for an entry and shows its running time, either in a value layout with a
 * start/stop button and combo box or in a plain text view. update() wraps the entity in an
 * ActiveTimerChecker. It shows or hides the button depending on whether the entry is a time
 * quantity, and registers a runnable with the activity while the timer is active. That runnable
 * calls updateTime, which refreshes the wrapper and posts a view refresh. Clicks do nothing until
 * update() has set the wrapper.
 */
package com.brimelor.diabetes.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.datapoints.ActiveTimerChecker;
import com.android.mydroid.form.FormEntity;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

public class StopWatchAdapter implements View.OnClickListener {
	
	private MyActivity mMyActivity;
	
	//Views
	
	/** the Value layout containing the start/stop button */
	private LinearLayout mValueLayout = null;
	/** The Value Spinner */
	private ComboBoxView mValueCb = null;
	
	private ActiveTimerChecker mEntryWrapper;
	
	
	private TextView mTv = null;
	
	private FormEntity formEntity;
	
	//Views for the stop watch
	public LinearLayout mStartStopBtn;
	public Boolean isStopWatchShown = false;;
	
	
	/**
	 * Counts view refreshes made while running, used to thin out combo box redraws while it has
	 * focus.
	 */
	int runCounter = 0;
	
	
	/**
	 * The posted refresh touches the views only while this is true.
	 */
	private boolean mIsRunning = false;
	
	private String mPrefix = "";
	
	
	public StopWatchAdapter( 
			LinearLayout valueLayout, ComboBoxView valueCb, MyActivity myActivity) {
		mValueLayout = valueLayout;
		mValueCb = valueCb;
		mMyActivity = myActivity;
		// Only this constructor wires a button, so the text view constructor leaves mStartStopBtn
		// null, which update() checks for.
		mStartStopBtn = (LinearLayout) mValueLayout.findViewById(R.id.stopwatch_startstop);
		mStartStopBtn.setOnClickListener(this);
	}	
	
	
	/**
	 * Creates an adapter that shows the running time of an entry in the given text view
	 * @param tv
	 * @param activity
	 */
	
	public StopWatchAdapter( 
			TextView tv, MyActivity activity) {
		// mValueCb stays null here, so updateTime writes the time into mTv.
		mTv = tv;
		mMyActivity = activity;
	}
	
	public static boolean isTimerActive(EntryEntity entity){
		boolean isActive = new ActiveTimerChecker(entity).isActive();
		return isActive;
	}
	
	private void startOrStop() {
		// Before the first update() call there is no entry to toggle.
		if (mEntryWrapper == null) {
			return;
		}
		if (!mEntryWrapper.isActive()) {
			mEntryWrapper.startTimer();			
			startTimersIfNeeded();
		} else {
			stop();
		}
		// All Entries with timer also get marked as changed; the fields show the stopped time
		if (formEntity != null) { formEntity.valueChanged(null, false); }
		
	}
	
	private void stop() {
		// Timers are cancelled and the time refreshed before the wrapper's timer is stopped.
		cancelTimers();
		updateTime();
		mEntryWrapper.stopTimer();	
	}
	
	
	public void cancelTimers() {
		mIsRunning = false;
		mMyActivity.unRegisterRunnableWithTimer(this);
	}
	
	
	// /////////////////////////
	// PUBLIC getter/setters
	// /////////////////////////
	
	public Boolean getIsStopWatchShown() {
		return isStopWatchShown;
	}
	
	
	
	// /////////////////////////
	// INTERFACE implementations
	// /////////////////////////
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.stopwatch_startstop: {
				startOrStop();
				break;
			}
			default: break;
		}
		
	}
	
	public void setFormEntity(FormEntity fentity) {
		formEntity = fentity;
	}
	
	
	/**
	 * Sets the prefix shown before the time in the text view
	 * @param prefix
	 */
	public void setPrefix(String prefix) {
		// For example, "Time" becomes "Time ", followed by the value text.
		mPrefix = prefix+" ";
	}
	
	
	void startTimersIfNeeded() {		
		// A runnable is registered only for an active timer, keyed by this adapter so cancelTimers
		// can remove it.
		if (mEntryWrapper.isActive()) {
			mIsRunning = true;
			mMyActivity.registerRunnableWithTimer(this, new Runnable() {				
				@Override
				public void run () {
					updateTime();				
				}				
			});
		} 
	}
	
	public void update(EntryEntity entity) {		
		mEntryWrapper = new ActiveTimerChecker(entity);		
		if (mEntryWrapper.isTimeQuantity()) {
			isStopWatchShown = true;
			if (mStartStopBtn!= null) {
				mStartStopBtn.setVisibility(View.VISIBLE);
			}
			startTimersIfNeeded();					
		} else {
			isStopWatchShown = false;
			// Entries without a time quantity get their timer stopped and the button hidden.
			stop();
			if (mStartStopBtn!= null) {
				mStartStopBtn.setVisibility(View.GONE);
			}
		}
	}
	
	void updateTime() {
		if (mEntryWrapper != null) {			
			mEntryWrapper.updateTime();
		}
		// View changes are posted with runOnUiThread so they run on the UI thread, whatever thread
		// calls updateTime.
		mMyActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIsRunning == true) {
					runCounter += 1;
					if (mValueCb != null) {
						// While the combo box is focused it is redrawn only when runCounter is 5,
						// 10, 15 and so on.
						if (!mValueCb.isFocused() || (mValueCb.isFocused() && runCounter % 5 == 0)) {
							mValueCb.setStringAndIconFromAdapter();
						}						
					} else if (mTv != null) {
						// otherwise the timer is shown in the text view
						mTv.setText(
								mPrefix+ 
								mEntryWrapper.getEntryEntity().getValueTextToShow(mMyActivity.getMyApp().getSpecificTranslations(), null));
					}
				}
			}			
		});
	}
}
