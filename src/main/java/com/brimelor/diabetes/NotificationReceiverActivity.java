/*
 * Shows a fired notification and lets the user dismiss it, open the menu or snooze it. The
 * launching intent's extras supply the name, description and id under keys built from a shared
 * namespace prefix. The name is passed through an alias lookup before display. Snooze opens a list
 * of fixed delays plus an exact-time entry. A fixed delay reschedules at now plus that delay,
 * while the exact entry opens a date-time picker whose choice is built into millis on the shared
 * mCalendar. Both paths end in reSetNotification, which reschedules by id, shows a toast and
 * finishes the activity.
 */
package com.brimelor.diabetes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.widgets.DateTimePickerDialog;
import com.android.widgets.DateTimePickerListener;
import com.brimelor.diabetes.support.NotificationLocalManager;

import java.util.Calendar;

public class NotificationReceiverActivity extends MyActivity implements View.OnClickListener {
	/** snooze option shown in the snooze dialog */
	public class SpinnerSnoozeData {
		/**
		 * A negative value marks the entry that asks for an exact time instead of a relative
		 * delay.
		 */
		private Integer mDelayMinutes = -1;
		public String mNameShown = "";
		/**
		 * @param aDelayMinutes delay in minutes, negative to pick an exact time
		 * @param aNameShown text shown in the list
		 */
		public SpinnerSnoozeData(int aDelayMinutes,String aNameShown) {
			mDelayMinutes = aDelayMinutes;
			mNameShown = aNameShown;
		}
		/**
		 * Converts minutes to milliseconds in long arithmetic, e.g. 30 gives 30 * 60 * 1000 =
		 * 1,800,000. The exact-time entry (-1) gives -60,000, and its negative sign is what the
		 * snooze click handler tests.
		 */
		public Long getDelayMillis() {
			return mDelayMinutes.longValue() * 60L * 1000L;
		}
		
		/**
		 * ArrayAdapter displays each row by calling toString, so this label is the text the user
		 * sees in the snooze list.
		 */
		@Override
		public String toString() {
			return mNameShown;
		}
		
	} 
	// id of the date time picker dialog
	private final int DATE_DIALOG_ID = 0;
	TextView mMainTv = null;
	LinearLayout mToMenuBtn = null; //R.id.button_positive
	LinearLayout mSnoozeBtn = null;// R.id.spinner_snooze
	LinearLayout mCancelBtn = null; // R.id.button_neutral
	// tags for onClick events
	private final int CANCEL_TAG = 1;
	private final int SNOOZE_TAG = 2;
	private final int MENU_TAG = 3;
	
	Intent mInput = null;
	/**
	 * Extras of the launching intent, read in onCreate for the displayed text and again in
	 * reSetNotification for the id, so it must stay set for the activity's lifetime.
	 */
	Bundle mInputNotificationData = null;
	private String mNotificationReceived_5m;
	private String mNotificationReceived_10m;
	private String mNotificationReceived_15m;
	private String mNotificationReceived_30m;
	private String mNotificationReceived_1h;
	private String mNotificationReceived_2h;
	private String mNotificationReceived_exact;
	/**
	 * Shared by onCreateDialog, onPrepareDialog and the picker callback. The dialog methods reset
	 * it to now, and the callback overwrites its fields with the chosen date and time.
	 */
	Calendar mCalendar = Calendar.getInstance();
	
	/**
	 * Built in onCreate. Row order defines the index handed to the snooze list's click callback.
	 */
	ArrayAdapter<SpinnerSnoozeData> mSpinnerArrayAdapter = null;
	/**
	 * Must run after onCreate has looked up the three button views, otherwise the setters are
	 * called on null. The Integer tags set here are read back and unboxed in onClick.
	 */
	private void initialize() {
    	mCancelBtn.setOnClickListener(this); // NotificationReceiverActivity
    	mCancelBtn.setTag(CANCEL_TAG);
    	mToMenuBtn.setOnClickListener(this); // NotificationReceiverActivity
    	mToMenuBtn.setTag(MENU_TAG);
    	mSnoozeBtn.setTag(SNOOZE_TAG);
    	mSnoozeBtn.setOnClickListener(this); // NotificationReceiverActivity
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View aView) {
		// value onClick
    		int tag = (Integer) aView.getTag();
	    	// Only the three buttons tagged in initialize are registered with this listener, so
	    	// every tag is one of the three constants.
	    	switch (tag) { 
	    	case CANCEL_TAG:
	    		finish();
	    		break;
	    	case SNOOZE_TAG:
	    		// spinner snooze
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	    alertDialogBuilder.setTitle(getResources().getString(R.string.notification_received_spinner_text));
	    	    // The list dialog reuses the adapter built in onCreate, so it shows the same seven
	    	    // entries each time.
	    	    alertDialogBuilder.setAdapter(mSpinnerArrayAdapter, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						SpinnerSnoozeData lClickedItem = mSpinnerArrayAdapter.getItem(aWhich);
						// Only the exact-time entry has a negative delay, so it opens the picker
						// instead of rescheduling at once.
						if (lClickedItem.getDelayMillis() < 0) {
							// showDialog creates the dialog through onCreateDialog the first time,
							// then reuses it and calls onPrepareDialog on every showing.
							showDialog(NotificationReceiverActivity.this.DATE_DIALOG_ID);
						} else {
							// Absolute trigger time. For the 15-minute entry it is the current
							// time plus 900,000 ms.
							reSetNotification(System.currentTimeMillis()+lClickedItem.getDelayMillis());
						}
						aDialog.dismiss();
					}
				});
	    	    AlertDialog alertDialog = alertDialogBuilder.create();
	    	    alertDialog.show();
	    		break;
	    	case MENU_TAG:
		    	{
			        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
			        // With SINGLE_TOP, an existing MenuActivity at the top of the task is reused
			        // instead of a second instance being stacked.
			        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        startActivity(intent);
	    		}
		    	break;
	    	}
	}
	/* (non-Javadoc)
	 * @see com.brimelor.diabetes.MyActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		Log.d("NotificationReceiverAct", "OnCreate");
		setContentView(R.layout.notification_received);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // resize layout for the soft keyboard
		
    	mNotificationReceived_5m = (String) getResources().getString(R.string.notification_received_spinner_5m);
    	mNotificationReceived_10m = (String) getResources().getString(R.string.notification_received_spinner_10m);
    	mNotificationReceived_15m = (String) getResources().getString(R.string.notification_received_spinner_15m);
    	mNotificationReceived_30m = (String) getResources().getString(R.string.notification_received_spinner_30m);
    	mNotificationReceived_1h = (String) getResources().getString(R.string.notification_received_spinner_1h);
    	mNotificationReceived_2h = (String) getResources().getString(R.string.notification_received_spinner_2h);
    	mNotificationReceived_exact = (String) getResources().getString(R.string.notification_received_spinner_exact);
    	        
    	mInput = getIntent();
    	mInputNotificationData = mInput.getExtras();		
		
		// capture text views for later access
		mMainTv = (TextView) this.findViewById(R.id.sub_text);
		String lNotificationName = mInputNotificationData.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE + NotificationLocalManager.NAME_KEY);
		String lNotificationToShow = mInputNotificationData.getString(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE + NotificationLocalManager.DESC_KEY);
		// Replaces the raw stored name with its alias before it is shown, so the user sees the
		// same label as elsewhere.
		lNotificationName = this.getMyApp().getNotificationLocalManager().getNotificationNameAlias().getAllias(lNotificationName);
		mMainTv.setText(lNotificationName+": "+lNotificationToShow);
		mToMenuBtn = (LinearLayout)this.findViewById(R.id.button_positive);
		mSnoozeBtn = (LinearLayout)this.findViewById(R.id.spinner_snooze);
		mCancelBtn = (LinearLayout)this.findViewById(R.id.button_neutral);
		// The entries appear in this order, and the final -1 entry is the exact-time option tested
		// in the snooze handler.
		this.mSpinnerArrayAdapter = new ArrayAdapter<SpinnerSnoozeData>(NotificationReceiverActivity.this, android.R.layout.simple_spinner_dropdown_item, 
				new SpinnerSnoozeData[] {
					new SpinnerSnoozeData(5,mNotificationReceived_5m),
					new SpinnerSnoozeData(10,mNotificationReceived_10m),
					new SpinnerSnoozeData(15,mNotificationReceived_15m),
					new SpinnerSnoozeData(30,mNotificationReceived_30m),
					new SpinnerSnoozeData(60,mNotificationReceived_1h),
					new SpinnerSnoozeData(120,mNotificationReceived_2h),
					new SpinnerSnoozeData(-1,mNotificationReceived_exact)});
		// Called last because it needs the button views found just above.
		initialize();
	}	
	/** onCreateDialog, create dialogs
	 * {@inheritDoc}
	 *
	 * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
	 */
    @Override
    protected Dialog onCreateDialog(int aDialogId, final Bundle aFragmentArgs) {
        Dialog lDialog;
        // Sets the inherited flag for every dialog id, including ids delegated to the superclass.
        mIsDialogShowing = true;
        switch(aDialogId) { 
        case DATE_DIALOG_ID:
            // Seeds the picker with the current date and time on first creation.
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            lDialog = new DateTimePickerDialog(this, 
                    mDateSetListener,
                    mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH),
                    mCalendar.get(Calendar.HOUR_OF_DAY),
                    mCalendar.get(Calendar.MINUTE),
                    true,
                    0);
        	break;
        default:
        	lDialog = super.onCreateDialog(aDialogId, aFragmentArgs);
        	break;
        }
       return lDialog;
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog, android.os.Bundle)
     */
    @Override
    protected void onPrepareDialog(int aDialogId, Dialog aDialog, Bundle args) {
         switch (aDialogId) {
         case DATE_DIALOG_ID:
             // Because the managed dialog is reused, it is re-seeded with the current time on each
             // showing instead of keeping the time from its first creation.
             mCalendar.setTimeInMillis(System.currentTimeMillis());
             ((DateTimePickerDialog) aDialog).initialize(mCalendar.get(Calendar.YEAR), 
                     mCalendar.get(Calendar.MONTH), 
                     mCalendar.get(Calendar.DAY_OF_MONTH), 
                     mCalendar.get(Calendar.HOUR_OF_DAY), 
                     mCalendar.get(Calendar.MINUTE));
             break;
         }
        super.onPrepareDialog(aDialogId, aDialog, args);
    }
    /**
     * @param aTimeInMillis
     */
    protected void reSetNotification(long aTimeInMillis) {
    	// The id is stored under the namespaced ID key. Bundle.getLong yields 0 when the key is
    	// absent.
    	Long lNotificationID = mInputNotificationData.getLong(MyApplication.KEY_PREFERENCES_NOTIFICATION_NAMESPACE + NotificationLocalManager.ID_KEY);
		this.mMyApp.getNotificationLocalManager().reSetNotification(lNotificationID , aTimeInMillis);
		this.mToastManager.showToast(getResources().getString(R.string.notification_received_reset), Toast.LENGTH_LONG);
		// Finishing here means both snooze paths close the activity after the toast.
		finish();
	}

	/** the callback received when the user "sets" a date in the dialog
     */
    private DateTimePickerListener mDateSetListener =
            new DateTimePickerListener() {        
        @Override
        public boolean onDateTimeDialogClosed(DateTimePickerDialog nullDialog) {
            return false;
        }
        @Override
        public void onDateTimeSet(DateTimePickerDialog aDialog, Integer aTag, int aYear, int aMonth,
				int aDay, int aHour, int aMinute) {
            // Builds an absolute time from the picker fields. MONTH is zero-based, as Calendar
            // expects.
            mCalendar.set(Calendar.YEAR, aYear);
            mCalendar.set(Calendar.MONTH, aMonth);
            mCalendar.set(Calendar.DAY_OF_MONTH, aDay);
            mCalendar.set(Calendar.HOUR_OF_DAY, aHour);
            mCalendar.set(Calendar.MINUTE, aMinute);
            // Seconds and milliseconds are zeroed, so choosing 14:30 schedules exactly
            // 14:30:00.000 instead of inheriting the seconds of the moment the dialog opened.
            mCalendar.set(Calendar.SECOND, 0);
            mCalendar.set(Calendar.MILLISECOND, 0);
            reSetNotification(mCalendar.getTimeInMillis());
		}
    };

}
