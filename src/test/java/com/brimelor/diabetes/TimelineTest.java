/*
 * Fills the model through the menu's form, opens the timeline and reads back what its list shows:
 * day separators, entry headers, value cells coloured by target, search, the date bar, editing
 * through the form, and going back over December 2020. The list loads on other threads, so each
 * test waits with AppDriver.awaitList, or with awaitLoads when one load can lead to more, before
 * it reads anything. views and texts walk the visible view tree under the timeline list by id, and
 * days turns each adapter item's ordering value back into a day of the month.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brimelor.diabetes.support.TimelineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The timeline of the entries entered through the form.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	@Test
	public void showsTheEntriesByDayColouredByTarget() {
		MenuActivity menu = AppDriver.startMenu();
		AppDriver.enterEntry(menu, "Glucose", "20");
		AppDriver.enterEntry(menu, "Weight", "70");
		TimeLineActivity timeline = AppDriver.click(menu, R.id.menu_timeline_btn);
		AppDriver.awaitList((ListView) timeline.findViewById(R.id.timeline_list_view));

		// Both entries are entered now, so the first separator must be today's date in the FULL
		// style of the default locale.
		assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(Calendar.getInstance().getTime()),
				texts(timeline, R.id.timeline_entrylist_separator_tv).get(0));
		// Two entries on one day give two headers; values come newest first, so the 70 entered
		// last is above the 20.
		assertEquals(2, texts(timeline, R.id.timeline_entrylist_header_title_tv).size());
		List<View> values = views(timeline, R.id.entry_value_lo);
		assertEquals("70", ((TextView) values.get(0).findViewById(R.id.value_tv)).getText().toString());
		assertEquals("20", ((TextView) values.get(1).findViewById(R.id.value_tv)).getText().toString());
		// The Glucose value 20 is expected past its high target, so its cell's background must be
		// the hightop colour.
		assertEquals(timeline.getResources().getColor(R.color.hightop_value),
				((ColorDrawable) values.get(1).getBackground()).getColor());
	}

	@Test
	public void searchesAndMovesTheDateBar() {
		MenuActivity menu = AppDriver.startMenu();
		AppDriver.enterEntry(menu, "Glucose", "6");
		AppDriver.enterEntry(menu, "Weight", "70");
		TimeLineActivity timeline = AppDriver.click(menu, R.id.menu_timeline_btn);
		AppDriver.awaitList((ListView) timeline.findViewById(R.id.timeline_list_view));

		((SearchView) timeline.findViewById(R.id.search_bar)).setQuery("gluc", false);
		AppDriver.awaitList((ListView) timeline.findViewById(R.id.timeline_list_view));
		assertEquals(1, views(timeline, R.id.entry_value_lo).size());
		assertEquals("6", texts(timeline, R.id.value_tv).get(0));

		TextView dateBar = (TextView) timeline.findViewById(R.id.timeline_bottom_bar_date_picker_btn);
		String today = dateBar.getText().toString();
		// The previous button must move the date bar back seven days, shown in the MEDIUM date
		// style; the long click below must bring back the text it had before.
		timeline.findViewById(R.id.timeline_bottom_bar_previous_btn).performClick();
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DAY_OF_YEAR, -7);
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(weekAgo.getTime()), dateBar.getText().toString());
		dateBar.performLongClick();
		assertEquals(today, dateBar.getText().toString());
	}

	@Test
	public void aChangeMadeInTheFormShowsInTheTimeline() {
		MenuActivity menu = AppDriver.startMenu();
		AppDriver.enterEntry(menu, "Glucose", "6");
		TimeLineActivity timeline = AppDriver.click(menu, R.id.menu_timeline_btn);
		AppDriver.awaitList((ListView) timeline.findViewById(R.id.timeline_list_view));

		ListView list = (ListView) timeline.findViewById(R.id.timeline_list_view);
		// Climbs from the entry view up to the list's direct child, because getPositionForView and
		// performItemClick take the row the list holds, not a view nested inside it.
		View entry = views(timeline, R.id.timeline_entry_it).get(0);
		View row = entry;
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		// The item click must start the form for a result; the test builds that form itself from
		// the same intent.
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(timeline).getNextStartedActivityForResult();
		FormActivity form = org.robolectric.Robolectric.buildActivity(FormActivity.class, edit.intent).setup().get();
		assertEquals("6", AppDriver.valueFields(form).get(0).getText().toString());
		AppDriver.typeValue(form, 0, "7");
		AppDriver.done(form);
		Intent result = Shadows.shadowOf(form).getResultIntent();
		// Hands the form's result back to the timeline as RESULT_OK, as the framework does when a
		// started form finishes; after the list reloads, the first value must read 7.
		Shadows.shadowOf(timeline).receiveResult(edit.intent, Activity.RESULT_OK, result);
		AppDriver.awaitList(list);

		assertEquals("7", texts(timeline, R.id.value_tv).get(0));
	}

	@Test
	@Config(qualifiers = "h2000dp") // all the days on the screen: the date bar's buttons have nothing to scroll
	public void goingBackPastTheOldestEntryListsEachEntryOnce() throws InterruptedException {
		// The expected list pairs each day's header with its entry, newest first: 11, 11, 10, 10,
		// 1, 1. Two presses of previous go back past the oldest entry, and no day may appear
		// twice.
		TimeLineActivity timeline = timelineOfDecember(1, 10, 11);
		ListView list = awaitLoads((ListView) timeline.findViewById(R.id.timeline_list_view));
		timeline.findViewById(R.id.timeline_bottom_bar_previous_btn).performClick();
		awaitLoads(list);
		timeline.findViewById(R.id.timeline_bottom_bar_previous_btn).performClick();
		awaitLoads(list);
		assertEquals("each day's header, then its entry", Arrays.asList(11, 11, 10, 10, 1, 1), days(list));
	}

	@Test
	public void jumpingBetweenEntriesListsEachEntryOnce() throws InterruptedException {
		TimeLineActivity timeline = timelineOfDecember(1, 10, 11);
		ListView list = awaitLoads((ListView) timeline.findViewById(R.id.timeline_list_view));
		Calendar dec5 = Calendar.getInstance();
		dec5.set(2020, Calendar.DECEMBER, 5, 12, 0);
		// December 5 holds no entry; jumpTo must show the progress dialog at once and, once
		// loaded, leave the same six items.
		timeline.mTimeLineAdapter.jumpTo(dec5.getTimeInMillis());
		assertTrue(timeline.mTimeLineAdapter.mJumpingProgressDialog.isShowing());
		AppDriver.awaitList(list);
		assertEquals(Arrays.asList(11, 11, 10, 10, 1, 1), days(list));
	}

	/** the timeline of a Glucose entry on each of these days of December 2020 */
	private static TimeLineActivity timelineOfDecember(int... days) {
		// Each entry is a Glucose value equal to its day number, entered at noon on that day.
		MenuActivity menu = AppDriver.startMenu();
		for (int day : days) {
			Calendar time = Calendar.getInstance();
			time.set(2020, Calendar.DECEMBER, day, 12, 0);
			AppDriver.enterEntry(menu, "Glucose", Integer.toString(day), time);
		}
		// as on a phone: the list lays itself out again where it is placed and loads on from there
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		return AppDriver.click(menu, R.id.menu_timeline_btn);
	}

	/** waits for the list's loading threads, and for the loads they lead to */
	private static ListView awaitLoads(ListView list) throws InterruptedException {
		// Five rounds of a 50 ms sleep and then awaitList wait at least 250 ms in all, so that
		// loads started by earlier loads are waited for as well.
		for (int round = 0; round < 5; round++) {
			Thread.sleep(50);
			AppDriver.awaitList(list);
		}
		return list;
	}

	/** the day of the month of each item of the list */
	private static List<Integer> days(ListView list) {
		List<Integer> days = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Calendar day = Calendar.getInstance();
			// The ordering value is read as epoch milliseconds and turned into a day of the month
			// in the default time zone; the cast expects each adapter item to be a TimelineItem.
			day.setTimeInMillis(((TimelineItem) list.getAdapter().getItem(i)).getOrderingValue());
			days.add(day.get(Calendar.DAY_OF_MONTH));
		}
		return days;
	}

	/**
	 * Always starts at the timeline list and collects depth first, in child order, each visible
	 * view with that id.
	 */
	static List<View> views(Activity activity, int id) {
		List<View> found = new ArrayList<View>();
		collect(activity.findViewById(R.id.timeline_list_view), id, found);
		return found;
	}

	/**
	 * Each found view is cast to TextView, so the id must belong to text views.
	 */
	static List<String> texts(Activity activity, int id) {
		List<String> texts = new ArrayList<String>();
		for (View view : views(activity, id)) {
			texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}

	private static void collect(View view, int id, List<View> found) {
		// A view that is not VISIBLE is skipped together with all its children, so hidden or gone
		// rows are never counted.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}
}
