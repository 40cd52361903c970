/*
 * Gives every screen the application's managers and preferences, the text and density scales, a
 * toolbar, sizing helpers and a once-per-second timer. onCreate reads the shared state and
 * prepares a result Intent that carries the caller's extras. onResume makes the screen the app's
 * current activity and starts the timer. onPause stops the timer, gives up the current-activity
 * slot and calls the model manager's save. Registered runnables therefore tick only while the
 * screen is resumed. New values and renames from comboboxes set the app's isNeedToSave flag.
 */
package com.brimelor.diabetes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.diabetesmodel.datapoints.EntryTag;
import com.android.diabetesmodel.EntryListEntity;
import com.android.input.InputListener;
import com.android.input.InputMethodManagerCustom;
import com.android.utils.ToastManager;
import com.android.widgets.ScrollViewCustom;
import com.android.widgets.WidgetsListener;
import com.android.widgets.combobox.ComboBoxView;
import com.android.widgets.combobox.ComboboboxListener;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.interfaces.NagScreenHandler;
import com.brimelor.diabetes.support.ActionBarController;
import com.brimelor.diabetes.support.ModelManager;
import com.brimelor.diabetes.support.QIP;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the app's screens: the application's managers, the text scale, the toolbar,
 * a one second timer for stop watches, and saving the model when the screen is left.
 */

public class MyActivity extends ActionBarActivity implements ComboboboxListener,
		WidgetsListener.OnNewValueEnteredListener, WidgetsListener.OnRenamedListener {

	private static final long TIMER_PERIOD_MS = 1000;

	public MyApplication mMyApp;
	public ModelManager mModelManager;
	public SharedPreferences mSharedPreferences;
	public ToastManager mToastManager;
	/**
	 * Text scale from the preferences, 1 when unset; it multiplies text sizes and fixed view
	 * sizes.
	 */
	public float mTextScaleFact = 1f;
	public float mScreenScale = 1f;
	public Intent mInput;
	public Intent mOutput;
	public EntryListEntity mDraft;
	public boolean mIsDialogShowing = false;
	public boolean mIsOpenNotes = false;
	public EntryTag mLastEntryListWithEntry;
	public InputMethodManagerCustom mInputMethodManagerCustom;
	/** the combobox whose popup is open */
	public ComboBoxView mCombobox;

	private ActionBarController mToolbar;
	private final Handler mTimerHandler = new Handler();
	/**
	 * Keyed timer runnables, run in registration order; putting a key again replaces its runnable
	 * without moving it.
	 */
	private final Map<Object, Runnable> mTimerRunnables = new LinkedHashMap<Object, Runnable>();
	private final Runnable mTimerTick = new Runnable() {
		@Override
		public void run() {
			// Runs over a copy, so a runnable may register or unregister runnables during the tick
			// without breaking the iteration.
			for (Runnable runnable : mTimerRunnables.values().toArray(new Runnable[0])) {
				runnable.run();
			}
			// Reposts itself, giving one tick per second until onPause removes it.
			mTimerHandler.postDelayed(this, TIMER_PERIOD_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApp = (MyApplication) getApplication();
		mModelManager = mMyApp.getModelManager();
		mSharedPreferences = mMyApp.getSharedPreferences();
		// The scale is stored as a string preference; a value that is not a number makes
		// parseFloat throw.
		mTextScaleFact = Float.parseFloat(mSharedPreferences.getString(mMyApp.mKeyPrefsTextSizeScaleFact1, "1.0"));
		mScreenScale = getResources().getDisplayMetrics().density;
		mToastManager = new ToastManager(this, mTextScaleFact);
		mInputMethodManagerCustom = new InputMethodManagerCustom(this);
		mInput = getIntent();
		// the result carries the caller's extras back
		mOutput = new Intent();
		if (mInput.getExtras() != null) {
			mOutput.putExtras(mInput.getExtras());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMyApp.mCurrentActivity = this;
		// Removing first keeps a repeated resume from starting a second tick chain.
		mTimerHandler.removeCallbacks(mTimerTick);
		mTimerHandler.postDelayed(mTimerTick, TIMER_PERIOD_MS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTimerHandler.removeCallbacks(mTimerTick);
		// Clears the app's current activity only while it is still this screen, so a screen that
		// has already taken over keeps it.
		if (mMyApp.mCurrentActivity == this) {
			mMyApp.mCurrentActivity = null;
		}
		mModelManager.saveModelAndDoStuffAsyncIfNeeded(getLocalClassName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_help_item) {
			QIP.getOrCreate(this, QIP.ID_HELP, new QIP.HelpDialog.HelpDialogArgs(-1, getLocalClassName()));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void initToolbar() {
		mToolbar = new ActionBarController(this);
		mToolbar.init();
	}

	public void setToolbarTitle(String title) {
		mToolbar.setTitle(title);
	}

	public ActionBarController getToolbarManager() {
		return mToolbar;
	}

	public MyApplication getMyApp() {
		return mMyApp;
	}

	public ModelManager getModelManager() {
		return mModelManager;
	}

	public ToastManager getToastManager() {
		return mToastManager;
	}

	public LayoutInflater getInflater() {
		return getLayoutInflater();
	}

	public float getTextScaleFact() {
		return mTextScaleFact;
	}

	public InputMethodManagerCustom getmInputMethodManagerCustom() {
		return mInputMethodManagerCustom;
	}

	public void adjustTextSizeHelper(TextView view) {
		// getTextSize is in pixels, so the new size is set in pixels too; each call multiplies
		// again, so a view must be adjusted only once.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * mTextScaleFact);
	}

	/**
	 * Scales a view's fixed width and height by the text scale.
	 */
	public void adjustViewSizeHelper(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			// Only fixed sizes are scaled: MATCH_PARENT and WRAP_CONTENT are negative and stay as
			// they are. Example: 100 px at scale 1.2 becomes 120.
			if (params.width > 0) {
				params.width = (int) (params.width * mTextScaleFact);
			}
			if (params.height > 0) {
				params.height = (int) (params.height * mTextScaleFact);
			}
			// Setting the params again makes the view lay itself out with the new size.
			view.setLayoutParams(params);
		}
	}

	public int getDpInPixel(int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5.
		return (int) (dp * mScreenScale + 0.5f);
	}

	/**
	 * @return dp in pixels, scaled by the text scale
	 */
	public int getScaledDp(int dp) {
		// Example: 10 dp at density 2 is 20 px, and at text scale 1.3 that becomes 26.
		return (int) (getDpInPixel(dp) * mTextScaleFact);
	}

	/**
	 * @return the preference's value when the text is a preference key, else the text itself (or the default when none)
	 */
	public String getStringOrSharedPreference(String keyOrValue, String defaultValue) {
		if (keyOrValue == null) {
			return defaultValue;
		}
		// Any key present in the preferences counts, so a plain value that equals a key is read as
		// that preference.
		if (mSharedPreferences.contains(keyOrValue)) {
			return mSharedPreferences.getString(keyOrValue, defaultValue);
		}
		return keyOrValue;
	}

	/**
	 * The listener hears when the scroll view changes its size, e.g. as the soft keyboard opens or closes.
	 */
	public void addKeyboardChangedListener(InputListener.OnBaseWindowSizeChangedListener listener, ScrollViewCustom scrollView) {
		scrollView.setOnBaseWindowSizeChangedListener(listener);
	}

	/**
	 * Runs the runnable every second while the screen is shown.
	 */
	public void registerRunnableWithTimer(Object key, Runnable runnable) {
		mTimerRunnables.put(key, runnable);
	}

	public void unRegisterRunnableWithTimer(Object key) {
		mTimerRunnables.remove(key);
	}

	/**
	 * Opens the entry list (at its entry) in the form, after asking what to do with an existing draft.
	 */
	public void editForm(EntryTag tag, boolean openNotes, boolean checkDraft, NagScreenHandler handler) {
		// Stored before the draft check, so the entry is kept even when the draft dialog shows
		// instead of the form.
		mLastEntryListWithEntry = tag;
		if (checkDraft && mModelManager.getModel().hasDraft()) {
			QIP.getOrCreate(this, QIP.ID_TIMELINE_ON_DRAFT_EXISTS, new QIP.FormBackPressedDialog.FormArgs(handler, 1, true, null, true));
			return;
		}
		Intent intent = new Intent(this, FormActivity.class);
		// The form gets the entry list's id, the entry's id only when the tag has an entry, and
		// whether to open the notes; it reports back under request code 1.
		intent.putExtra("key_intent_entrylist_origid_long", tag.getEntryList().getOrigId());
		if (tag.getEntry() != null) {
			intent.putExtra("key_intent_entry_origid_long", tag.getEntry().getOrigId());
		}
		intent.putExtra("key_intent_formactivity_start_notes_boolean", openNotes);
		startActivityForResult(intent, 1);
	}

	public int getAdapterPosition(ComboboxAdapter adapter) {
		return 0;
	}

	@Override
	public boolean onComboboxDialogOpen(ComboBoxView comboBoxView) {
		return true;
	}

	@Override
	public boolean onComboboxDialogClosed(ComboBoxView comboBoxView) {
		return true;
	}

	@Override
	public void onNewValueEntered(View view) {
		// A new value and a rename both only set the app's isNeedToSave flag.
		mMyApp.isNeedToSave = true;
	}

	@Override
	public void onRenamed(View view) {
		mMyApp.isNeedToSave = true;
	}
}
