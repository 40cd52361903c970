/*
 * Covers the main menu as the user meets it: statistics that follow saved entries, the chain of
 * start-up dialogs, the about, feedback and share items, and help pages. Each "start" is a fresh
 * menu launch through AppDriver. shownDialogId reads the dialog's id from its positive button's
 * tag, and press clicks a button and runs posted work. Later starts move on to the next dialog in
 * the chain once the earlier one is answered, so the tests first dismiss the unit dialog with its
 * neutral button.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.QuantityEntity;
import com.brimelor.diabetes.support.QIP;
import com.brimelor.diabetes.support.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * The main menu: its statistics, its start-up dialogs, about us, feedback, share and help.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Before
	public void backgroundWorkRunsAtOnce() {
		// Makes AsyncTask work run inline on the calling thread, so that statistics and model work
		// are done before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void statisticsFollowTheEntries() {
		MenuActivity menu = AppDriver.startMenu();
		// A new install shows a zero count for Glucose on the first day.
		assertTrue(statistic(menu, "Glucose").contains("day$0_count=0"));

		menu.findViewById(R.id.menu_new_entry_btn).performClick();
		ActivityController<FormActivity> form = AppDriver.follow(menu);
		AppDriver.addCategory(form.get(), "Glucose");
		AppDriver.typeValue(form.get(), 0, "123");
		AppDriver.done(form.get());
		// The form is taken through pause, stop and destroy, and posted work is run, before the
		// menu's panel is read.
		form.pause().stop().destroy();
		AppDriver.settle();

		// One entry of 123 makes both the day's average 123 and the entry count 1.
		assertTrue(statistic(menu, "Glucose").contains("day$0_avg=123"));
		assertTrue(statistic(menu, "Entries").contains("day$0_count=1"));
	}

	@Test
	public void theFirstStartAsksTheUnitAndReseeds() {
		AppDriver.startMenu();
		// Before the unit is chosen, the reference unit of "km" is "yd".
		assertEquals("yd", refOf("km"));
		assertEquals(QIP.ID_DEFAULT_UNIT, shownDialogId());

		// The positive button picks metric, which is stored in the preferences and reseeds the
		// quantities, so "km" then refers to "m".
		press(R.id.button_positive);
		assertEquals("metric", prefs().getString(app.mKeyPreferencesPreferedQuantities, null));
		assertEquals("m", refOf("km"));
		assertEquals(QIP.ID_ASK_PERSONAL_DATA, startAgain());
	}

	@Test
	public void laterStartsAskForPersonalDataThenForARating() {
		AppDriver.startMenu();
		// The neutral button closes the unit dialog so that the next start moves on to the
		// personal-data request.
		press(R.id.button_neutral);

		assertEquals(QIP.ID_ASK_PERSONAL_DATA, startAgain());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et1)).setText("Anna");
		((EditText) dialog.findViewById(R.id.et2)).setText("anna@example.com");
		// Name and e-mail alone do not enable the positive button; the privacy box must be ticked
		// as well.
		assertFalse(dialog.findViewById(R.id.button_positive).isEnabled());
		// The privacy link opens the legal help page in a dialog of its own, which is closed with
		// its positive button before the original dialog is used again.
		dialog.findViewById(R.id.privacy_tv).performClick();
		WebView legal = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.help_webview);
		assertEquals("file:///android_asset/help/legal/index.html", shadowOf(legal).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		dialog.findViewById(R.id.privacy_ck).performClick();
		dialog.findViewById(R.id.button_positive).performClick();
		assertEquals("Anna", app.getEmailLocalManager().getName());
		assertEquals("anna@example.com", app.getEmailLocalManager().getLastEmailAddress(UserProfile.TYPE_PROFILE));

		MenuActivity menu = AppDriver.startMenu();
		// Once personal data is given, a start shows no dialog and opens the rating screen in its
		// recurring mode.
		assertEquals(-1, shownDialogId());
		RateUsActivity rateUs = AppDriver.<RateUsActivity>follow(menu).get();
		assertEquals(RateUsActivity.MODE_RECURRING, (int) rateUs.mMode);
		// Declining the rating sets a flag, and after that a start neither shows a dialog nor
		// starts another screen.
		rateUs.findViewById(R.id.button_negative).performClick();
		assertTrue(app.getEmailLocalManager().getNoRatingPopup());

		menu = AppDriver.startMenu();
		assertEquals(-1, shownDialogId());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void anUpdateShowsItsNotesUnlessTurnedOff() {
		AppDriver.startMenu();
		press(R.id.button_neutral);

		// A stored last version one below the current one makes the next start show the update
		// notes dialog.
		prefs().edit().putInt(app.mKeyPreferencesLastVersionNumber, app.getVersionCurr() - 1).commit();
		MenuActivity menu = AppDriver.startMenu();
		assertEquals(QIP.ID_UPDATE_ENG, shownDialogId());
		// Its negative button opens the change log, and the start after that no longer shows the
		// notes.
		press(R.id.button_negative);
		assertEquals(ChangeLogActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(QIP.ID_ASK_PERSONAL_DATA, startAgain());

		// With the show-next-update preference turned off, an older stored version is skipped and
		// the start goes straight to the personal-data request.
		prefs().edit().putInt(app.mKeyPreferencesLastVersionNumber, app.getVersionCurr() - 1)
				.putBoolean(app.mKeyPreferencesIsShowNextUpdate, false).commit();
		assertEquals(QIP.ID_ASK_PERSONAL_DATA, startAgain());
	}

	@Test
	public void aDatabaseThatCouldNotBeLoadedIsReportedFirst() throws Exception {
		AppDriver.startMenu();
		press(R.id.button_neutral);
		// Writes a short byte sequence over the model file and reloads it, so that the next menu
		// start meets a model that could not be loaded.
		FileOutputStream file = app.openFileOutput(app.getModelManager().getModelFileName(), 0);
		file.write(new byte[]{0, 2, 32, 43, 5});
		file.close();
		app.getModelManager().loadOrCreateModel(true);

		MenuActivity menu = AppDriver.startMenu();
		// The database dialog comes before any other start-up dialog, and its negative button
		// sends a crash e-mail.
		assertEquals(QIP.ID_DATABASE_CRASH_ENG, shownDialogId());
		press(R.id.button_negative);
		Intent email = emailSentFrom(menu);
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("crash databases"));
		assertEquals(QIP.ID_ASK_PERSONAL_DATA, startAgain());
	}

	@Test
	public void aboutUsFeedbackAndShareHandTheE_mailToTheE_mailApp() {
		MenuActivity menu = AppDriver.startMenu();
		press(R.id.button_neutral);

		shadowOf(menu).clickMenuItem(R.id.menu_about_us_item);
		assertEquals(QIP.ID_ABOUT_US, shownDialogId());
		press(R.id.button_negative);
		// The about dialog's negative button hands an e-mail to the chooser, addressed to the
		// feedback address.
		assertEquals("feedback@example.com", emailSentFrom(menu).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		shadowOf(menu).clickMenuItem(R.id.menu_feedback_item);
		assertEquals("Feedback", emailSentFrom(menu).getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(menu).clickMenuItem(R.id.menu_share_item);
		assertTrue(emailSentFrom(menu).getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.brimelor.diabetes"));
	}

	@Test
	public void helpShowsThePageOfItsTopic() throws Exception {
		MenuActivity menu = AppDriver.startMenu();
		press(R.id.button_neutral);
		shadowOf(menu).clickMenuItem(R.id.menu_help_item);
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.help_webview);
		assertEquals("file:///android_asset/help/MenuActivity/index.html", shadowOf(page).getLastLoadedUrl());

		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		shadowOf(form).clickMenuItem(R.id.menu_help_item);
		page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.help_webview);
		assertEquals("file:///android_asset/help/FormActivity/index.html", shadowOf(page).getLastLoadedUrl());

		// every topic the code names has its page
		for (String topic : new String[]{"MenuActivity", "FormActivity", "ImportDataActivity", "legal", "values_suggestion"}) {
			// Opening each page throws when the asset is missing, which fails the test.
			app.getAssets().open("help/" + topic + "/index.html").close();
		}
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences();
	}

	/** starts the menu once more, as a later start of the app; the id of the dialog it shows, or -1 */
	private static int startAgain() {
		AppDriver.startMenu();
		return shownDialogId();
	}

	private static int shownDialogId() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed still stays the latest one, so it counts as shown only while
		// it is showing.
		if (dialog == null || !dialog.isShowing()) {
			return -1;
		}
		// Only works for dialogs whose positive button carries a QIP TagBase tag; the id is read
		// from that tag.
		return ((QIP.DialogOptions.TagBase) dialog.findViewById(R.id.button_positive).getTag()).dialogId;
	}

	private static void press(int button) {
		// Settling after the click lets the dialog's posted work finish before the caller checks
		// the outcome.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		AppDriver.settle();
	}

	/** the e-mail handed to the chooser */
	private static Intent emailSentFrom(android.app.Activity activity) {
		// Takes the next started activity, so each call consumes one started intent; it must be a
		// chooser, and the e-mail intent inside it is returned.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private String refOf(String quantity) {
		// Looks up the quantity by name and returns the name of the quantity it refers to.
		return ((QuantityEntity) app.getModelManager().getModel().quantities().findByStringAttribute("name", quantity))
				.ref().name().get();
	}

	private static String statistic(MenuActivity menu, String name) {
		LinearLayout panel = (LinearLayout) menu.findViewById(R.id.menu_statistics_ll);
		for (int i = 0; i < panel.getChildCount(); i++) {
			String line = ((TextView) panel.getChildAt(i)).getText().toString();
			// Lines are matched by the name followed by a colon, so "Glucose" does not match a
			// line of any other statistic that merely starts with it.
			if (line.startsWith(name + ":")) {
				return line;
			}
		}
		// Fails the test when the panel has no line for the name.
		throw new AssertionError("no statistic " + name);
	}
}
