package com.brimelor.diabetes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.widgets.TwoWayInfiniteAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app's screens as a user does: starts it from the launcher, follows the screens it
 * starts and enters entries through the form.
 */
public class AppDriver {

	/** the menu, started as the launcher starts the app */
	public static MenuActivity startMenu() {
		// The intent comes from the package manager, so this fails unless the manifest gives the
		// package a launcher activity. getLaunchIntentForPackage returns null otherwise.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
	}

	/** the activity that the last click of the given one started, created with that intent */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity from) {
		// Robolectric removes the intent from the queue here, so each start can be followed only
		// once. If nothing was started, next is null and the next line throws.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		try {
			// The class is taken from the intent's component, so only explicit intents can be
			// followed. The cast is unchecked: a wrong T fails where the caller assigns the
			// result.
			Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T click(Activity from, int buttonId) {
		from.findViewById(buttonId).performClick();
		// The click may post the start to the main looper, so it must run before the started
		// intent is looked up.
		settle();
		T next = AppDriver.<T>follow(from).get();
		// This runs what the new activity posted while it was being set up.
		settle();
		return next;
	}

	/** runs what the screens posted, delays included */
	public static void settle() {
		// This advances the paused main looper's clock by three seconds. Tasks delayed longer than
		// that stay queued.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	/** taps the row of the list that shows the text */
	public static void clickItem(Activity activity, int listId, String text) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter rather than taken from the shown children, so
			// rows off screen are found too. The first match wins.
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			// The whole text must match exactly, unlike the prefix match in chooseInPopup.
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** hands the result of the finished activity back to the one that started it */
	public static void returnResult(Activity caller, Activity finished) {
		// This refuses to deliver a result code the activity may still change before it finishes.
		if (!finished.isFinishing()) {
			throw new AssertionError(finished.getLocalClassName() + " has not finished");
		}
		// The finished activity's own intent is passed, because that is what the caller started it
		// for a result with.
		Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
		settle();
	}

	/** waits until the infinite list has what its loading thread found: the thread's progress dialog is dismissed */
	public static ListView awaitList(ListView list) {
		settle(); // a jump posted with a delay starts its thread
		TwoWayInfiniteAdapter adapter = (TwoWayInfiniteAdapter) list.getAdapter();
		// The progress dialog is dismissed through the main looper, so each turn idles it. After
		// about 10000 tries this returns without failing, even if the dialog still shows.
		for (int tries = 0; tries < 10000 && adapter.mJumpingProgressDialog.isShowing(); tries++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		settle();
		return list;
	}

	/** taps the form's category tile of that name */
	public static void addCategory(FormActivity form, String category) {
		AdapterView<?> tiles = (AdapterView<?>) form.findViewById(R.id.horizontal_list_view);
		// Only tiles that are currently laid out are searched.
		for (int i = 0; i < tiles.getChildCount(); i++) {
			View tile = tiles.getChildAt(i);
			if (category.equals(((TextView) tile.findViewById(R.id.text_tv)).getText().toString())) {
				tiles.performItemClick(tile, i, tiles.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no tile " + category);
	}

	/** the value fields of the form's rows, top down */
	public static List<EditText> valueFields(FormActivity form) {
		List<EditText> fields = new ArrayList<EditText>();
		collectValueFields(form.findViewById(R.id.form_scrollview_linear_layout), fields);
		return fields;
	}

	private static void collectValueFields(View view, List<EditText> fields) {
		// A matched row is not searched further, so each row adds exactly one field, in layout
		// order.
		if (view.getId() == R.id.form_actextview_value) {
			fields.add((EditText) view.findViewById(R.id.tv_auto_cb));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectValueFields(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}

	/** types into the value field of the row and leaves it */
	public static void typeValue(FormActivity form, int row, String value) {
		EditText field = valueFields(form).get(row);
		field.requestFocus();
		field.setText(value);
		settle();
	}

	public static void done(FormActivity form) {
		form.findViewById(R.id.general_done_btn).performClick();
		settle();
	}

	/** sets the form's date and time through its date dialog */
	public static void setTime(FormActivity form, Calendar time) {
		form.findViewById(R.id.btn_datetime_picker).performClick();
		settle();
		// The latest dialog is taken to be the one this button just opened. DatePicker months
		// start at zero, like Calendar.MONTH, so the month is passed unchanged.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(time.get(Calendar.YEAR),
				time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		TimePicker clock = (TimePicker) dialog.findViewById(R.id.timePicker);
		// setHour takes 0 to 23, hence HOUR_OF_DAY.
		clock.setHour(time.get(Calendar.HOUR_OF_DAY));
		clock.setMinute(time.get(Calendar.MINUTE));
		dialog.findViewById(R.id.button_positive).performClick();
		settle();
	}

	/** enters one category with its value through the form opened from the menu */
	public static void enterEntry(MenuActivity menu, String category, String value) {
		enterEntry(menu, category, value, null);
	}

	/** the same, dated at the given time (null: now) */
	public static void enterEntry(MenuActivity menu, String category, String value, Calendar time) {
		FormActivity form = click(menu, R.id.menu_new_entry_btn);
		if (time != null) {
			setTime(form, time);
		}
		addCategory(form, category);
		// Row 0 is the row of the category just added only when the form opened with no rows.
		typeValue(form, 0, value);
		done(form);
	}
}
