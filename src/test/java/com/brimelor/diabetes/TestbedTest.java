/*
 * Builds the testbed activity, checks that the package manager knows it, and checks that its
 * context combo box is shown with an adapter set.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;

import com.android.widgets.combobox.ComboBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The developers' testbed screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TestbedTest {

	@Test
	public void theTestbedIsDeclaredAndOpens() throws Exception {
		TestbedActivity testbed = Robolectric.buildActivity(TestbedActivity.class).setup().get();
		// getActivityInfo throws NameNotFoundException for an activity the manifest does not
		// declare, and the throws clause lets that fail the test; the returned info is not used.
		testbed.getPackageManager().getActivityInfo(new ComponentName(testbed, TestbedActivity.class), 0);
		ComboBoxView contexts = (ComboBoxView) testbed.findViewById(R.id.graph_series_context_spinner);
		assertTrue(contexts.isShown());
		assertNotNull(contexts.getAdapter());
	}
}
