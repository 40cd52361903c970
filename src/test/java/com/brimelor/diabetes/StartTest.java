/*
 * Checks that the launcher's intent names the menu, that the application already holds a model
 * with main attributes and graphs, and that the menu built from that intent shows its timeline,
 * new-entry and rate buttons.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the application loads or seeds the model and the menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsFromTheLauncherWithTheMenu() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());

		// Read from the application before any activity is built, so the model must be loaded or
		// seeded when the application starts.
		assertFalse(app.getModelManager().getModel().mainAttributes().isEmpty());
		assertFalse(app.getModelManager().getModel().graphs().isEmpty());

		// setup() carries the menu through create, start, resume and becoming visible, which
		// isShown() needs.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		assertTrue(((Button) menu.findViewById(R.id.menu_timeline_btn)).isShown());
		assertTrue(((Button) menu.findViewById(R.id.menu_new_entry_btn)).isShown());
		assertTrue(((Button) menu.findViewById(R.id.menu_rate_us_btn)).isShown());
	}
}
