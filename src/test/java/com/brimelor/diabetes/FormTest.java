package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.ModelEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * New entries through the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	@Test
	public void newEntryReachesTheModel() {
		MenuActivity menu = AppDriver.startMenu();
		AppDriver.enterEntry(menu, "Glucose", "123");

		ModelEntity model = menu.getMyApp().getModelManager().getModel();
		assertEquals(1, model.entryLists().size());
		EntryEntity entry = model.entryLists().get(0).getEntry(0);
		assertEquals("Glucose", entry.getAttribute().getParent().name().get());
		assertEquals(123.0, entry.value().get(), 0.0);
	}
}
