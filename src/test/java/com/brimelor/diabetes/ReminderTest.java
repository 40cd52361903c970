/*
 * Follows reminders from being chosen in the entry form to being armed as an RTC_WAKEUP alarm,
 * fired, posted as a notification, snoozed, listed, re-armed after a boot and pruned on a later
 * start. Every test begins at noon, and passTime moves the clock on and fires the alarms that come
 * due in order, as the system would. Reminders are added either by picking a ready template in the
 * form's reminder combobox or by creating a new template through its add button. Each check reads
 * the app's stored reminder list and the single alarm the app keeps armed.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.editactivities.NotificationEditActivity;
import com.brimelor.diabetes.support.NotificationLocalManager.NotificationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Reminders: chosen in the form, fired by the alarm, snoozed, listed, armed again after a reboot and cleared when old.
 * The app's classes are instrumented so that they read Robolectric's clock (the model keeps the real one): each test
 * starts at noon of a fixed day, and the clock moves on only with the screens' posted work and where a test lets time pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brimelor.diabetes.")
public class ReminderTest {
	/**
	 * Millisecond units for the clock arithmetic; for example DAY is 24 × 60 × 60 × 1000 =
	 * 86,400,000.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/**
	 * Labels of the ready templates as the reminder combobox lists them, with the delay in minutes
	 * in brackets.
	 */
	private static final String IN_1H = "Reminder 1h, (60m): ";
	private static final String IN_2H = "Reminder 2h, (120m): ";
	private static final String IN_24H = "Reminder 24h, (1440m): ";

	private MyApplication mApp;
	private MenuActivity mMenu;

	@Before
	public void startAtNoon() {
		Calendar noon = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so the start time is exactly noon in
		// the local time zone.
		noon.clear();
		noon.set(2030, Calendar.JANUARY, 15, 12, 0, 0);
		SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
		mApp = (MyApplication) RuntimeEnvironment.getApplication();
		mMenu = AppDriver.startMenu();
	}

	@Test
	public void aReminderChosenInTheFormIsStoredAndArmed() {
		long start = now();
		enterWithReminder(IN_1H);

		assertEquals("Saved. Reminder in 1h 0m", ShadowToast.getTextOfLatestToast());
		NotificationData stored = reminders().get(0);
		assertEquals("Reminder 1h", stored.getName());
		assertFalse(stored.isTriggered());
		// The stored time lies within a minute past one hour from the start, since the screens'
		// posted work can move the clock on a little while the entry is saved.
		assertTrue(stored.getWhen() >= start + HOUR && stored.getWhen() < start + HOUR + MINUTE);
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(stored.getWhen(), alarm.triggerAtTime);
	}

	@Test
	public void theAlarmPostsTheReminderWhoseScreenGoesToTheMenuDismissesAndSnoozes() {
		enterWithReminder(IN_1H);
		passTime(HOUR);

		Notification posted = onlyNotification();
		assertEquals("Diabetes reminder", shadowOf(posted).getContentTitle());
		// With the preferences untouched, the notification uses the default sound and vibration
		// and is not insistent.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, posted.defaults);
		assertEquals(0, posted.flags & Notification.FLAG_INSISTENT);
		assertTrue(reminders().get(0).isTriggered());
		// Once its only reminder has fired, no alarm remains armed.
		assertNull(alarms().peekNextScheduledAlarm());

		Intent opened = tap(posted);
		// The positive button goes to the menu and the neutral one closes the screen; the same
		// intent is then used to open a second screen.
		NotificationReceiverActivity screen = open(opened);
		assertEquals("Reminder 1h: ", ((TextView) screen.findViewById(R.id.sub_text)).getText().toString());
		screen.findViewById(R.id.button_positive).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.button_neutral).performClick();
		assertTrue(screen.isFinishing());

		screen = open(opened);
		long clicked = snooze(screen, "in 10 minutes");
		assertEquals("Reminder moved.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertFalse(reminders().get(0).isTriggered());
		// Snoozing clears the triggered mark and arms the alarm ten minutes after the moment of
		// the click.
		assertEquals(clicked + 10 * MINUTE, alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void snoozeMovesTheReminderByEachChoiceOrToTheChosenDayAndTime() {
		enterWithReminder(IN_1H);
		passTime(HOUR);
		Intent opened = tap(onlyNotification());

		String[] choices = {"in 5 minutes", "in 10 minutes", "in 15 minutes", "in 30 minutes", "in 1 hour", "in 2 hours"};
		long[] minutes = {5, 10, 15, 30, 60, 120};
		for (int i = 0; i < choices.length; i++) {
			// Each choice is made on a new screen opened from the same intent; the last one, "in 2
			// hours", must arm the alarm at the click plus 7,200,000 ms.
			long clicked = snooze(open(opened), choices[i]);
			assertEquals(choices[i], clicked + minutes[i] * MINUTE, alarms().peekNextScheduledAlarm().triggerAtTime);
		}

		NotificationReceiverActivity screen = open(opened);
		// The "at a chosen time" choice opens a date and time dialog; the day after the start at
		// 8:30 must become the exact alarm time.
		snooze(screen, "at a chosen time");
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2030, Calendar.JANUARY, 16);
		((TimePicker) picker.findViewById(R.id.timePicker)).setHour(8);
		((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
		picker.findViewById(R.id.button_positive).performClick();
		Calendar chosen = Calendar.getInstance();
		chosen.clear();
		chosen.set(2030, Calendar.JANUARY, 16, 8, 30);
		assertEquals(chosen.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void theEarliestReminderNotYetTriggeredIsArmed() {
		// Reminders are entered out of order (2h, 24h, 1h) so that the armed one must be picked by
		// time, not by entry order.
		enterWithReminder(IN_2H);
		enterWithReminder(IN_24H);
		enterWithReminder(IN_1H);
		assertEquals("Reminder 1h", armedName());
		passTime(HOUR);
		// When the 1h reminder fires, the 2h one is armed next, not the 24h one.
		assertEquals("Reminder 2h", armedName());
	}

	@Test
	public void theListFromTheMenuDeletesAReminderAndItsAddOpensTheFormOnTheReminder() {
		enterWithReminder(IN_1H);
		enterWithReminder(IN_2H);
		PendingNotificationsActivity list = openList();
		// Row 0 is the "Today" separator, so position 1 is the first reminder.
		assertEquals(Arrays.asList("Today", "Reminder 1h: ", "Reminder 2h: "), rows(list));

		// Deleting shows a toast and re-arms the next reminder; deleting the last one leaves no
		// alarm at all.
		deleteRow(list, 1);
		assertEquals("Reminder 1h:  removed.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Today", "Reminder 2h: "), rows(list));
		assertEquals("Reminder 2h", armedName());
		deleteRow(list, 1);
		assertEquals(0, reminders().size());
		assertNull(alarms().peekNextScheduledAlarm());

		list.findViewById(R.id.pending_notifications_add_btn).performClick();
		FormActivity form = AppDriver.<FormActivity>follow(list).get();
		AppDriver.settle();
		// The add button opens the form with its reminder combobox popup already open.
		assertNotNull(((ComboBoxView) form.findViewById(R.id.form_notification_spinner)).mComboboxDialog);
	}

	@Test
	public void theFormInEditModeOpensTheList() {
		AppDriver.enterEntry(mMenu, "Glucose", "6");
		TimeLineActivity timeline = AppDriver.click(mMenu, R.id.menu_timeline_btn);
		ListView entries = AppDriver.awaitList((ListView) timeline.findViewById(R.id.timeline_list_view));
		// Opens the first timeline row that holds an entry, skipping separator rows, so that the
		// form opens in edit mode.
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			View row = entries.getAdapter().getView(i, null, entries);
			if (row.findViewById(R.id.timeline_entry_it) != null) {
				entries.performItemClick(row, i, entries.getAdapter().getItemId(i));
				break;
			}
		}
		FormActivity form = AppDriver.<FormActivity>follow(timeline).get();
		AppDriver.settle();

		assertTrue(AppDriver.click(form, R.id.btn_go_to_notifications_timeline) instanceof PendingNotificationsActivity);
	}

	@Test
	public void theListGroupsByDayMarksTriggeredOnesAndHighlightsInsistentOnesByThePreference() {
		// four reminders a day apart, each fired when its day comes
		for (int day = 0; day < 4; day++) {
			enterWithReminder(IN_24H);
			passTime(DAY);
		}
		enterWithReminder(IN_1H);
		enterWithReminder(IN_24H);
		FormActivity form = AppDriver.click(mMenu, R.id.menu_new_entry_btn);
		// A new ten-day insistent template and a forty-day plain one; ten days still falls within
		// the same month from this start, forty days does not.
		newTemplate(form, "Insulin", "10", true);
		AppDriver.done(form);
		form = AppDriver.click(mMenu, R.id.menu_new_entry_btn);
		newTemplate(form, "Check", "40", false);
		AppDriver.done(form);

		PendingNotificationsActivity list = openList();
		// The fired reminders are marked expired and sorted into day groups counted back from
		// today; only the insistent template is highlighted.
		assertEquals(Arrays.asList("Earlier", "Reminder 24h: expired", "Two days ago", "Reminder 24h: expired",
				"Yesterday", "Reminder 24h: expired", "Today", "Reminder 24h: expired", "Reminder 1h: ",
				"Tomorrow", "Reminder 24h: ", "This month", "Insulin: highlighted", "Later", "Check: "), rows(list));

		mApp.getSharedPreferences().edit().putBoolean(mApp.mKeyPreferencesNotificationHighlightInsistent, false).commit();
		list = openList();
		// With the highlight preference off, the insistent reminder at row 12 is no longer
		// highlighted.
		assertEquals("Insulin: ", rows(list).get(12));
	}

	@Test
	public void theNotificationTakesSoundAndVibrationFromThePreferencesAndInsistenceFromTheReminder() {
		// as the settings screen stores them
		mApp.getSharedPreferences().edit().putString(mApp.mKeyPreferencesNotificationSound, "content://media/internal/audio/media/7")
				.putBoolean(mApp.mKeyPreferencesNotificationVibrate, false).commit();
		FormActivity form = AppDriver.click(mMenu, R.id.menu_new_entry_btn);
		newTemplate(form, "Insulin", "1", true);
		AppDriver.done(form);
		// One extra minute lets the one-day reminder come due, since its time can lie a little
		// past exactly one day from the start.
		passTime(DAY + MINUTE);

		Notification posted = onlyNotification();
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), posted.sound);
		// No default sound or vibration is used; the stored URI is the sound, insistence comes
		// from the template, and the description is the text.
		assertEquals(0, posted.defaults);
		assertEquals(Notification.FLAG_INSISTENT, posted.flags & Notification.FLAG_INSISTENT);
		assertEquals("take it", shadowOf(posted).getContentText());
	}

	@Test
	public void afterARebootTheNextReminderIsArmedAgain() {
		enterWithReminder(IN_1H);
		ScheduledAlarm armed = alarms().peekNextScheduledAlarm();
		// the reboot loses the alarm
		((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).cancel(armed.operation);

		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.settle();
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(AfterBootupActivity.class.getName(), started.getComponent().getClassName());
		// The boot broadcast only starts the after-boot screen; nothing is armed until that screen
		// runs.
		assertNull(alarms().peekNextScheduledAlarm());
		AfterBootupActivity after = Robolectric.buildActivity(AfterBootupActivity.class, started).setup().get();

		assertTrue(after.isFinishing());
		// Running the screen re-arms the same reminder at its old time and closes the screen.
		assertEquals(armed.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
		assertEquals("Reminder 1h", armedName());
	}

	@Test
	public void everyTenthStartClearsTheTriggeredRemindersOlderThanSixtyDays() {
		enterWithReminder(IN_1H);
		// The first reminder fires and is then left for more than sixty days; the second fires a
		// few hours before the end, and the third is still pending.
		passTime(HOUR);
		passTime(60 * DAY);
		enterWithReminder(IN_1H);
		passTime(HOUR);
		enterWithReminder(IN_1H);

		// each onCreate is a start of the app
		while (mApp.getNumberOfStarts() < 9) {
			mApp.onCreate();
		}
		assertEquals(3, reminders().size());
		// The tenth start removes only the first reminder, which fired more than sixty days ago.
		mApp.onCreate();
		List<NotificationData> kept = reminders();
		assertEquals(2, kept.size());
		assertTrue(kept.get(0).getWhen() > now() - 60 * DAY);
	}

	private static long now() {
		// Robolectric's clock, which the instrumented app classes read as well.
		return ShadowSystem.currentTimeMillis();
	}

	/** moves the clock on and fires the alarms that come due, as the system does */
	private void passTime(long millis) {
		SystemClock.setCurrentTimeMillis(now() + millis);
		ScheduledAlarm due;
		// Fires due alarms earliest first; firing one can arm the next, which the loop fires too
		// when it is already due as well.
		while ((due = alarms().peekNextScheduledAlarm()) != null && due.triggerAtTime <= now()) {
			alarms().fireAlarm(due);
			AppDriver.settle();
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
	}

	private String armedName() {
		PendingIntent operation = alarms().peekNextScheduledAlarm().operation;
		// Name of the reminder behind the next armed alarm, read from the extra of the intent it
		// was saved with; it needs an alarm to be armed.
		return shadowOf(operation).getSavedIntent().getStringExtra("notification_item_name");
	}

	private List<NotificationData> reminders() {
		return mApp.getNotificationLocalManager().getNotificationDataContainerList(mApp);
	}

	private Notification onlyNotification() {
		List<Notification> posted = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Fails unless exactly one notification is posted.
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	/** taps the notification: the screen it opens */
	private Intent tap(Notification notification) {
		try {
			// A cancelled intent becomes an assertion failure, so callers need not declare the
			// checked exception.
			notification.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		AppDriver.settle();
		// The tap must start the reminder screen; its intent is returned so that screens can be
		// opened from it again and again.
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(NotificationReceiverActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private static NotificationReceiverActivity open(Intent opened) {
		// Each call builds and sets up a new screen from the intent.
		return Robolectric.buildActivity(NotificationReceiverActivity.class, opened).setup().get();
	}

	/** picks the choice in the screen's snooze list; the time of the click */
	private static long snooze(NotificationReceiverActivity screen, String choice) {
		screen.findViewById(R.id.spinner_snooze).performClick();
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (choice.equals(choices.getAdapter().getItem(i).toString())) {
				// The time is read right before the click, so expected alarm times are counted
				// from it even if settling moves the clock on.
				long clicked = now();
				choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
				AppDriver.settle();
				return clicked;
			}
		}
		// Fails when no item's text equals the choice.
		throw new AssertionError("no choice " + choice);
	}

	/** a new Glucose entry with the reminder template chosen in the form */
	private void enterWithReminder(String template) {
		FormActivity form = AppDriver.click(mMenu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(form, "Glucose");
		AppDriver.typeValue(form, 0, "6");
		// Picking the template in the reminder popup makes the saved entry carry that reminder.
		FormTest.chooseInPopup((ComboBoxView) form.findViewById(R.id.form_notification_spinner), template);
		AppDriver.done(form);
	}

	/** adds a reminder template in days with the description "take it" through the reminder combobox's add button */
	private static void newTemplate(FormActivity form, String name, String days, boolean insistent) {
		AppDriver.addCategory(form, "Glucose");
		AppDriver.typeValue(form, 0, "6");
		ComboBoxView reminder = (ComboBoxView) form.findViewById(R.id.form_notification_spinner);
		// Clicking the combobox's text opens its popup, whose add button starts the template
		// editor for a result.
		reminder.findViewById(R.id.tv_cb).performClick();
		AppDriver.settle();
		reminder.mComboboxDialog.getView().findViewById(R.id.add_btn_popup_cb).performClick();
		AppDriver.settle();
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		NotificationEditActivity edit = Robolectric.buildActivity(NotificationEditActivity.class, asked.intent).setup().get();
		((TextView) edit.findViewById(R.id.name_et)).setText(name);
		((TextView) edit.findViewById(R.id.notification_description_et)).setText("take it");
		((TextView) edit.findViewById(R.id.notification_trigger_time_days_et)).setText(days);
		((CheckBox) edit.findViewById(R.id.notification_insistent_chb)).setChecked(insistent);
		edit.findViewById(R.id.general_done_btn).performClick();
		// The editor's result is handed back to the form by hand so that the form takes in the new
		// template before the entry is saved.
		shadowOf(form).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppDriver.settle();
	}

	private PendingNotificationsActivity openList() {
		PendingNotificationsActivity list = AppDriver.click(mMenu, R.id.menu_reminders_btn);
		// Waits for the list to fill before the caller reads or taps its rows.
		AppDriver.awaitList((ListView) list.findViewById(R.id.pending_notifications_list_view));
		return list;
	}

	/** taps the row and confirms the delete dialog */
	private static void deleteRow(PendingNotificationsActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.pending_notifications_list_view);
		// Tapping a reminder row asks for confirmation; the dialog's positive button deletes it.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
	}

	/** the list's rows as the user reads them: day separators, and reminders marked expired or highlighted */
	private static List<String> rows(PendingNotificationsActivity list) {
		ListView view = (ListView) list.findViewById(R.id.pending_notifications_list_view);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			TextView separator = (TextView) row.findViewById(R.id.timeline_entrylist_separator_tv);
			if (separator != null) {
				rows.add(separator.getText().toString());
				continue;
			}
			View expired = row.findViewById(R.id.pending_notification_expired_tv);
			// A row counts as highlighted when the background of the expired label's parent was
			// created from the yellow drawable.
			boolean highlighted = shadowOf(((View) expired.getParent()).getBackground()).getCreatedFromResId() == R.drawable.entry_glossy_yellow;
			rows.add(((TextView) row.findViewById(R.id.pending_notification_name_tv)).getText()
					+ (expired.getVisibility() == View.VISIBLE ? "expired" : "") + (highlighted ? "highlighted" : ""));
		}
		return rows;
	}
}
