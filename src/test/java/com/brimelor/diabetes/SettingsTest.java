/*
 * Opens the settings screen with the menu's button, changes list and checkbox preferences on it,
 * and checks what the app reads once the screen is gone. The helpers share one pattern: open
 * clicks the menu button and follows the started activity, list looks a preference up by its
 * string-resource key, and refOf reads a quantity's reference unit from the application's model.
 * Each test ends the settings screen with pause, stop and destroy before it asserts.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.android.diabetesmodel.QuantityEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen, opened from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application object whose preferences, debug flag and model manager the tests and helpers
	 * read.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@Test
	public void settingsChangeWhatTheCodeReads() {
		MenuActivity menu = AppDriver.startMenu();
		ActivityController<PreferenceUpdateActivity> settings = open(menu);
		// Without the debug flag the developer preference group is not on the screen at all.
		assertNull(settings.get().findPreference(app.getString(R.string.key_preferences_developper)));
		list(settings, R.string.key_preferences_text_size_scale1).setValue("1.18");
		list(settings, R.string.key_preferences_csv_delimeter).setValue(";");
		settings.pause().stop().destroy();

		// A new menu is started to read the text scale, and it must be exactly 1.18f from the list
		// value "1.18".
		assertEquals(1.18f, AppDriver.startMenu().getTextScaleFact(), 0f);
		assertEquals(";", app.getCsvDelimeter());
	}

	@Test
	public void aUnitChangeReseedsTheUnits() {
		MenuActivity menu = AppDriver.startMenu();
		// With the first seed km refers to yd; choosing metric must reseed so km refers to m, and
		// choosing imperial again brings back yd.
		assertEquals("yd", refOf("km"));
		ActivityController<PreferenceUpdateActivity> settings = open(menu);
		list(settings, R.string.key_preferences_prefered_quantities).setValue("metric");
		settings.pause().stop().destroy();
		assertEquals("m", refOf("km"));

		settings = open(menu);
		list(settings, R.string.key_preferences_prefered_quantities).setValue("imperial");
		settings.pause().stop().destroy();
		assertEquals("yd", refOf("km"));
		// After the unit changes, the developer key for seeding only quantity probabilities must
		// be absent from the preferences.
		assertFalse(app.getSharedPreferences().contains(app.getString(R.string.key_preferences_developper_seed_quantity_probabilities_only)));
	}

	@Test
	public void aDebuggableBuildHasTheDeveloperActionsThatRunOnce() {
		// The flag is set before the menu starts, so the settings screen built afterwards shows
		// the developer actions.
		app.mIsDebugMode = true;
		MenuActivity menu = AppDriver.startMenu();
		ActivityController<PreferenceUpdateActivity> settings = open(menu);
		assertNotNull(settings.get().findPreference(app.getString(R.string.key_preferences_developper)));
		((CheckBoxPreference) settings.get().findPreference(app.getString(R.string.key_preferences_developper_seed_values))).setChecked(true);
		settings.pause().stop().destroy();
		// Checking the seed box adds entry lists once the screen is left; opening and leaving the
		// screen again must not add more, so the count stays equal.
		int seeded = app.getModelManager().getModel().entryLists().size();
		assertTrue(seeded > 0);

		open(menu).pause().stop().destroy();
		assertEquals(seeded, app.getModelManager().getModel().entryLists().size());
	}

	/**
	 * Clicks the menu's settings button and returns the controller of the activity that click
	 * started.
	 */
	private static ActivityController<PreferenceUpdateActivity> open(MenuActivity menu) {
		menu.findViewById(R.id.menu_settings_btn).performClick();
		return AppDriver.follow(menu);
	}

	private ListPreference list(ActivityController<PreferenceUpdateActivity> settings, int key) {
		return (ListPreference) settings.get().findPreference(app.getString(key));
	}

	/**
	 * Finds the quantity whose name attribute equals the given text and returns the name of its
	 * reference quantity; the cast expects the lookup to give a QuantityEntity.
	 */
	private String refOf(String quantity) {
		return ((QuantityEntity) app.getModelManager().getModel().quantities().findByStringAttribute("name", quantity))
				.ref().name().get();
	}
}
