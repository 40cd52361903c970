/*
 * Enters one Glucose value through the form opened from the menu, leaves the form by running its
 * lifecycle through to destroy, and then checks the files on disk. The ModelManager taken from the
 * menu is used both to inspect the auto-backup folder and the model file and to load the model
 * again, as the next start would.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;

import com.android.diabetesmodel.ModelEntity;
import com.brimelor.diabetes.support.ModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Leaving a screen saves the model; the next start loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingTest {

	@Test
	public void leavingTheFormSavesTheEntriesForTheNextStart() {
		// Makes each AsyncTask's background step run directly on the calling thread, so the work
		// started by leaving the form does not wait on a separate executor thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MenuActivity menu = AppDriver.startMenu();
		ModelManager files = menu.getModelManager();
		menu.findViewById(R.id.menu_new_entry_btn).performClick();
		ActivityController<FormActivity> form = AppDriver.follow(menu);
		AppDriver.addCategory(form.get(), "Glucose");
		AppDriver.typeValue(form.get(), 0, "5.5");
		AppDriver.done(form.get());
		form.pause().stop().destroy();
		AppDriver.settle();

		// Exactly one file must be in the auto-backup subfolder, and its name must begin with the
		// save-backup prefix string.
		String[] saveBackups = files.getAutoBackupSubFolder().list();
		assertEquals(1, saveBackups.length);
		assertEquals(true, saveBackups[0].startsWith(menu.getString(R.string.filename_save_database_backup)));
		assertEquals(true, new File(menu.getFilesDir(), files.getModelFileName()).exists());

		// what the next start does
		files.loadOrCreateModel(true);
		// getModel() is read after the reload, so the checks see the model as read from the file:
		// one entry list whose first entry is exactly 5.5.
		ModelEntity loaded = files.getModel();
		assertEquals(1, loaded.entryLists().size());
		assertEquals(5.5, loaded.entryLists().get(0).getEntry(0).value().get(), 0.0);
	}
}
