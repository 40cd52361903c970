/*
 * Shows a scrollable timeline of diabetes entries around a chosen moment. A bottom bar picks a
 * date, steps a week back or forward, or adds an entry, and a toolbar search filters the list.
 * onCreate sets up the views in recreateAll, then calls initialize, which builds a fresh adapter
 * and DatePickerManager and jumps to the start time after a short delay. The adapter reports
 * scrolling and filter results through its listeners, which keep the date button's text and
 * currentDayMillis in step with the list. Returning from the form screen rebuilds the timeline at
 * the time the form reports.
 */
package com.brimelor.diabetes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.datapoints.EntryTag;
import com.android.widgets.DateTimePickerDialog;
import com.android.widgets.DateTimePickerListener;
import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayInfiniteAdapterListener;
import com.android.widgets.TwoWayMultiListItem;
import com.brimelor.diabetes.adapters.TimeLineAdapter;
import com.brimelor.diabetes.interfaces.NagScreenHandler;
import com.brimelor.diabetes.support.QIP;
import com.brimelor.diabetes.support.TimelineItemManager;
import com.brimelor.diabetes.support.TimelineItem;

import java.text.DateFormat;
import java.util.Calendar;

public class TimeLineActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
		TwoWayInfiniteAdapterListener.OnAdapterScrolledListener,
		TwoWayInfiniteAdapterListener.OnDatasetChangedListener {

	/**
	 * Handles the buttons of the draft prompt shown with id 1002. The clicked view's tag carries
	 * the dialog id, the chosen action and the request code that opened the prompt: 0 leads to a
	 * new form, 1 to editing an existing entry.
	 */
	private class NagScreenHandlerLocal extends NagScreenHandler {
		@Override
		public void onClick(View v) {
			QIP.NagDialog.TagBase tag = (QIP.NagDialog.TagBase) v.getTag();
			int requestCode = tag.requestCode;
			switch (tag.dialogId) {
			case 1002:
				switch (tag.action) {

				// Action 1 keeps the draft and opens a new form for both request codes, so an edit
				// request also ends on a new form.
				case 1:
					if (requestCode == 0)
						addNewForm();
					else if (requestCode == 1)
						addNewForm();
					break;

				// Action 2 drops the stored draft first, so the next form starts empty. An edit
				// request then reopens mLastEntryListWithEntry with the same notes flag, passing
				// false as the third argument where onItemClick passes true.
				case 2:
					getMyApp().getModelManager().getModel().clearDraft();
					if (requestCode == 0)
						addNewForm();
					else if (requestCode == 1)
						editForm(mLastEntryListWithEntry, mIsOpenNotes, false,
								mNagScreenHandlerLocal);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Binds the bottom bar's date button and previous/next buttons to the given adapter. It must
	 * be built after the layout is set, because it finds the buttons through the context cast to
	 * Activity. A tap opens the date dialog, a long press jumps to now, and the arrows move seven
	 * days.
	 */
	public class DatePickerManager {

		private final int mDatePickerBtnID = R.id.timeline_bottom_bar_date_picker_btn;
		private final int mDatePickerPrevBtnID = R.id.timeline_bottom_bar_previous_btn;
		private final int mDatePickerNextBtnID = R.id.timeline_bottom_bar_next_btn;
		public Button mDatePickerBtn = null;
		public ImageButton mDatePickerPrevBtn = null;
		public ImageButton mDatePickerNextBtn = null;
		/**
		 * Scratch calendar for cutTimeInformationFromDateDecreasing and setDatePickerBtn. Each
		 * call overwrites its time, so its value only matters within one call.
		 */
		public Calendar mCalendar = Calendar.getInstance();
		DateFormat mDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		Context mContext = null;
		/**
		 * One arrow step is 7 * 1000 * 60 * 60 * 24 = 604,800,000 ms, which still fits in int
		 * arithmetic before widening to long.
		 */
		public final static int DAYDELTA = 7;
		TwoWayInfiniteAdapter mAdapter;
		/**
		 * Day currently shown on the date button. It is used for increasing
		 * and decreasing the time.
		 */
		public Long currentDayMillis = new Long(-1);

		/**
		 * Moves a time to the last millisecond of its local day. For example, 10:15 becomes
		 * 23:59:59.999 on the same day, so the arrows always step from a day's end, whatever hour
		 * currentDayMillis held.
		 */
		public Long cutTimeInformationFromDateDecreasing(Long time) {
			mCalendar.setTimeInMillis(time);
			mCalendar.set(Calendar.HOUR_OF_DAY, 23);
			mCalendar.set(Calendar.MINUTE, 59);
			mCalendar.set(Calendar.SECOND, 59);
			mCalendar.set(Calendar.MILLISECOND, 999);
			return mCalendar.getTimeInMillis();
		}

		public DatePickerManager(Context context,
				TwoWayInfiniteAdapter adapter) {
			mContext = context;
			mAdapter = adapter;
			mDatePickerBtn = (Button) ((Activity) mContext)
					.findViewById(mDatePickerBtnID);
			mDatePickerBtn.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Resets the shown day to the current time and lets the adapter jump there.
					mCalendar.setTimeInMillis(System.currentTimeMillis());
					setDatePickerBtn(System.currentTimeMillis(), true);
					return true;
				}
			});
			mDatePickerBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(DATE_DIALOG_ID);
				}
			});

			mDatePickerPrevBtn = (ImageButton) ((Activity) mContext)
					.findViewById(mDatePickerPrevBtnID);
			mDatePickerPrevBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Subtracts 604,800,000 ms from the shown day's end, so 23:59:59.999 becomes
					// the same clock time seven 24-hour periods earlier. The next button adds the
					// same amount.
					setDatePickerBtn(cutTimeInformationFromDateDecreasing(currentDayMillis)
							- DAYDELTA
							* 1000
							* 60
							* 60
							* 24, true);
				}
			});
			mDatePickerNextBtn = (ImageButton) ((Activity) mContext)
					.findViewById(mDatePickerNextBtnID);
			mDatePickerNextBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					setDatePickerBtn(cutTimeInformationFromDateDecreasing(currentDayMillis)
							+ DAYDELTA
							* 1000
							* 60
							* 60
							* 24, true);
				}
			});
		}

		public String getText() {
			return mDatePickerBtn.getText().toString();
		}

		/**
		 * Stores the time as the shown day, optionally asks the adapter to move there, and writes
		 * the date in medium local format on the button. Callers reacting to the list's own
		 * scrolling pass false, so the button follows the list without moving it again.
		 */
		public void setDatePickerBtn(Long date, boolean shouldJump) {
			currentDayMillis = date;

			if (shouldJump)
				mAdapter.jumpToOrScrollTo(date);
			mCalendar.setTimeInMillis(date);

			final String dateStringToSet = mDateFormat.format(mCalendar
					.getTime());
			mDatePickerBtn.setText(dateStringToSet);
		}
	};

	public Calendar mCalendar = Calendar.getInstance();
	final private int mAddBtnID = R.id.timeline_bottom_bar_add_btn;
	private ImageButton mAddBtn = null;
	ListView mListView = null;
	/**
	 * Read from preferences in recreateAll (default 10) and passed to every new TimeLineAdapter;
	 * it stays -1 until then.
	 */
	int mPufferSize = -1;
	private NagScreenHandlerLocal mNagScreenHandlerLocal = null;

	/**
	 * Opens FormActivity with request code 0, which onActivityResult treats as a new entry.
	 */
	private void addNewForm() {
		Intent intent = new Intent();
		intent.setClass(this, FormActivity.class);
		startActivityForResult(intent, 0);

	}

	/**
	 * Rebuilds the timeline adapter and jumps to the given time.
	 */
	public void initialize(Long time, boolean jumpSmoothly) {
		final Long midvalue = time;
		final TimelineItemManager manager = new TimelineItemManager(
				TimeLineActivity.this, getMyApp().getModelManager(),
				getMyApp().getNotificationLocalManager());
		// Each call builds a new item manager and adapter and replaces the list's adapter, so the
		// prefix and listeners below must be set again every time.
		mTimeLineAdapter = new TimeLineAdapter(this, mListView, mPufferSize,
				manager);
		mListView.setAdapter(mTimeLineAdapter);

		String valueText = getIntent().getStringExtra(
				"key_intent_search_text_string");
		// Prefer the toolbar's search text; otherwise show the intent's text in the toolbar
		if (getToolbarManager().getSearchText() != null
				&& !getToolbarManager().getSearchText().equals(""))
			valueText = getToolbarManager().getSearchText();
		else if (valueText != null && !valueText.equals("")) {
			final String searchTextLoc = valueText;
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					getToolbarManager().setSearchText(searchTextLoc);
				}
			}, 1000L);
		}
		// The chosen text becomes the adapter's prefix. An empty string from the intent is still
		// passed on; a null is not.
		if (valueText != null)
			mTimeLineAdapter.mPrefix = valueText;

		mTimeLineAdapter.setOnAdapterScrolledListener(this);
		mTimeLineAdapter.setOnItemClickListener(this);
		mTimeLineAdapter.setOnDatasetChangedListener(this);

		// A new manager is made on every call. It binds fresh listeners to the same buttons and
		// points them at the new adapter.
		mDatePickerManager = new DatePickerManager(this, mTimeLineAdapter);

		// The date button still shows its placeholder text.
		if (mDatePickerManager.getText().equals("....")) {
			// Only the first build seeds the button, using the day end of the start time and no
			// jump. Later rebuilds keep the date already shown, since the text is no longer the
			// placeholder.
			mDatePickerManager.setDatePickerBtn(mDatePickerManager
					.cutTimeInformationFromDateDecreasing(midvalue), false);
		}

		// jumpTo waits 20 ms on a smooth start and 500 ms otherwise. Posting to the list defers it
		// until after the new adapter has been set.
		Integer delayms = 20;
		if (!jumpSmoothly)
			delayms = 500;
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mTimeLineAdapter.jumpTo(midvalue);
			}
		}, delayms);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is the new-form case and 1 the edited-form case. Each only shows a toast
		// or logs, and the timeline is rebuilt afterwards in every case.
		switch (requestCode) {
		case (0):
			if (resultCode == RESULT_OK) {
				mToastManager.showToast(getResources().getString(
						R.string.timeline_jumped_to_new_form), Toast.LENGTH_LONG);
			} else if (resultCode == RESULT_CANCELED) {
				Log.d("Kira onActivityResult", "result cancelled");
			}
			break;
		case (1):
			if (resultCode == RESULT_OK) {
				mToastManager.showToast(getResources().getString(
						R.string.timeline_jumped_to_edited_form), Toast.LENGTH_LONG);
			} else if (resultCode == RESULT_CANCELED) {
				Log.d("Kira onActivityResult", "result cancelled");
			}
			break;
		default:
			break;
		}

		// The form reports the time to show. Without the extra the value is -1, one millisecond
		// before the epoch, and the timeline is rebuilt around that.
		Long time = intent.getLongExtra(
				"key_intent_formactivity_time_long", -1);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.getTime();
		initialize(time, false);
	}

	@Override
	public void onAdapterScrolled(TwoWayInfiniteAdapter adapter,
			TwoWayMultiListItem topVisibleItem,
			TwoWayMultiListItem topSecondVisibleItem, int topSecondVisiblePos) {
		// Acts only for the current adapter and only when the second visible row is not at
		// position 0. It shows the top row's time without jumping, since the list is already
		// there.
		if (adapter == mTimeLineAdapter && topSecondVisiblePos != 0)
			mDatePickerManager.setDatePickerBtn(topVisibleItem
					.getOrderingValue(), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.timeline_bottom_bar_add_btn):
			// With a draft pending, prompt 1002 asks what to do and NagScreenHandlerLocal acts on
			// the answer with request code 0; otherwise the form opens at once.
			if (mModelManager.getModel().hasDraft()) {
				QIP.getOrCreate(this,
						1002,
						new QIP.FormBackPressedDialog.FormArgs(mNagScreenHandlerLocal,
								0, true, null, true));
			} else {
				addNewForm();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recreateAll must run first, because initialize needs the list view and puffer size it
		// sets.
		recreateAll();
		initialize(System.currentTimeMillis(), true);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		mIsDialogShowing = true;
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker starts at the day on the button. currentDayMillis stays -1 until
			// setDatePickerBtn has run.
			mCalendar.setTimeInMillis(mDatePickerManager.currentDayMillis);
			dialog = new DateTimePickerDialog(this, mDateSetListener,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DATE),
					mCalendar.get(Calendar.HOUR_OF_DAY),
					mCalendar.get(Calendar.MINUTE), true, 0);

			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public void onDatasetChanged(TwoWayInfiniteAdapter adapter,
			TwoWayMultiListItem topSecondVisibleItem,
			TwoWayMultiListItem topSecondVisiblePos, EntryFilterEntity filter,
			String constraint, boolean isFirstTime) {
		// Stops the spinner started by onQueryTextChange, except on the adapter's first load.
		if (!isFirstTime)
			getToolbarManager().stopSpinner();
		if (adapter == mTimeLineAdapter) {
			if (topSecondVisibleItem != null)
				mDatePickerManager.setDatePickerBtn(
						topSecondVisibleItem.getOrderingValue(), false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TimelineItem item = (TimelineItem) mTimeLineAdapter.getItem(position);
		mIsOpenNotes = false;
		// Types 5 to 14 open their entry for editing with notes closed. Types 1, 3 and 4 do the
		// same through the switch, type 2 opens the entry with notes, and any other type does
		// nothing.
		if (item.getMyType() < 15
				&& item.getMyType() >= 5)
			editForm((EntryTag) item.getModelPosition(), mIsOpenNotes, true,
					mNagScreenHandlerLocal);
		switch (item.getMyType()) {
		case (2):
			// No break here: type 2 falls through to the shared editForm call with the notes flag
			// set.
			mIsOpenNotes = true;
		case (1):
		case (3):
		case (4):
			editForm((EntryTag) item.getModelPosition(), mIsOpenNotes,
					true, mNagScreenHandlerLocal);
			break;

		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Managed dialogs are created once and reused, so the picker is reset to the shown day
			// each time it opens.
			mCalendar.setTimeInMillis(mDatePickerManager.currentDayMillis);
			((DateTimePickerDialog) dialog).initialize(
					mCalendar.get(Calendar.YEAR), mCalendar
							.get(Calendar.MONTH), mCalendar
							.get(Calendar.DATE), mCalendar
							.get(Calendar.HOUR_OF_DAY), mCalendar
							.get(Calendar.MINUTE));
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	public boolean onQueryTextChange(String text) {
		// Each text change refilters the adapter and starts the toolbar spinner; onDatasetChanged
		// stops it when results arrive.
		mTimeLineAdapter.getFilter().filterWithProgressBar(text);
		getToolbarManager().startSpinner();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		// Returning true marks the submit as handled, since filtering already happens on each
		// change.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void recreateAll() {
		Log.d("Kira TimeLineActivity", "OnCreate");
		setContentView(R.layout.timeline);
		initToolbar();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setToolbarTitle(getResources().getString(R.string.timeline_main_title));
		// Falls back to 10 when the preference is missing.
		mPufferSize = mSharedPreferences.getInt(
				mMyApp.mKeyPreferencesInfiniteTimeLinePuffer, 10);
		mNagScreenHandlerLocal = new NagScreenHandlerLocal();

		mAddBtn = (ImageButton) findViewById(mAddBtnID);
		mAddBtn.setOnClickListener(this);

		// Make the view for the main listView
		mListView = (ListView) findViewById(R.id.timeline_list_view);
	}

	TimeLineAdapter mTimeLineAdapter = null;
	private final int DATE_DIALOG_ID = 0;
	DatePickerManager mDatePickerManager = null;
	// The callback received when the user "sets" the date in the dialog
	private DateTimePickerListener mDateSetListener = new DateTimePickerListener() {
		@Override
		public void onDateTimeSet(DateTimePickerDialog dialog, Integer dialogId,
				int year, int month, int day, int hour, int minute) {

			// The picked date and time replace the calendar fields, with seconds and milliseconds
			// zeroed. The list then jumps to that moment.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, month);
			mCalendar.set(Calendar.DAY_OF_MONTH, day);
			mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar.set(Calendar.MINUTE, minute);
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MILLISECOND, 0);

			mDatePickerManager.setDatePickerBtn(
					mCalendar.getTimeInMillis(), true); 
		}	 
		
		@Override
		public boolean onDateTimeDialogClosed(DateTimePickerDialog dialog) {
	        return false;
	    }
	};
}
