/*
 * Robolectric tests for the editors that open when a combobox item on the new-entry form is
 * long-pressed: each test renames or retunes an item and then checks the shared model. openForm
 * must run first, because it sets mMenu and mForm. edit long-presses a combobox's text view and
 * returns the editor the form started, and done presses the editor's done button and passes its
 * result back to mForm. Each step is followed by AppDriver.settle so queued work finishes before
 * the next step.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.support.QIP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The edit screens that the form's comboboxes open with a long press on their item.
 */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

	/**
	 * Set by openForm; edit, done and the assertions all read mForm, so openForm has to come first
	 * in every test.
	 */
	private MenuActivity mMenu;
	private FormActivity mForm;

	/**
	 * T is inferred from the caller, so a wrong editor type shows up as a ClassCastException at
	 * the call site.
	 */
	private <T extends Activity> T edit(int comboboxId) {
		mForm.findViewById(comboboxId).findViewById(R.id.tv_cb).performLongClick();
		AppDriver.settle();
		return AppDriver.<T>follow(mForm).get();
	}

	/**
	 * settle runs after the click and before returnResult, so that any work the click queued has
	 * finished before the result goes back to mForm.
	 */
	private void done(Activity editor) {
		editor.findViewById(R.id.general_done_btn).performClick();
		AppDriver.settle();
		AppDriver.returnResult(mForm, editor);
	}

	/**
	 * Returns the model that the editors write into, so a test can check changes without going
	 * through the form.
	 */
	private ModelEntity openForm(String category) {
		mMenu = AppDriver.startMenu();
		mForm = AppDriver.click(mMenu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(mForm, category);
		return mMenu.getMyApp().getModelManager().getModel();
	}

	/**
	 * Sets the text directly instead of simulating key presses.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void categoryRenameAndTargetsReachTheModel() {
		ModelEntity model = openForm("Glucose");
		Activity editor = edit(R.id.form_spinner_category);
		type(editor, R.id.name_et, "Blood Glucose");
		type(editor, R.id.edit_attribute_target_general_max_et, "9");
		done(editor);

		// The rename must reach the model under the new name, not just the form's label.
		AttributeEntity category = (AttributeEntity) model.mainAttributes().findByStringAttribute("name", "Blood Glucose");
		assertNotNull(category);
		// The empty first argument is the parent name this lookup is given for the renamed
		// category.
		AttributeEntity glucose = (AttributeEntity) model.subAttributes().findByNameWithParentName("", "Blood Glucose");
		assertEquals(9.0, glucose.targetGeneralMax().get(), 0.0);
		assertEquals("Blood Glucose", ((TextView) mForm.findViewById(R.id.form_spinner_category).findViewById(R.id.tv_cb)).getText().toString());
	}

	@Test
	public void contextRenameAndIrregularReachTheModel() {
		ModelEntity model = openForm("Glucose");
		// Saves the old label so a later check can prove the rename replaced the context rather
		// than adding one.
		String before = ((TextView) mForm.findViewById(R.id.form_context_spinner).findViewById(R.id.tv_cb)).getText().toString();
		Activity editor = edit(R.id.form_context_spinner);
		type(editor, R.id.name_et, "Late evening");
		editor.findViewById(R.id.edit_context_irregular_ct).performClick();
		done(editor);

		assertNull(model.contexts().findByStringAttribute("name", before));
		ContextEntity context = (ContextEntity) model.contexts().findByStringAttribute("name", "Late evening");
		// Clicking the irregular control must push timeModality above 1.01.
		assertTrue(context.timeModality().get() > 1.01);
	}

	@Test
	public void unitRenameAndMultiplierReachTheModel() {
		ModelEntity model = openForm("Weight");
		Activity editor = edit(R.id.form_spinner_measure);
		type(editor, R.id.name_et, "pounds");
		type(editor, R.id.measure_multiplier_et, "0.4536");
		done(editor);

		QuantityEntity unit = (QuantityEntity) model.quantities().findByStringAttribute("name", "pounds");
		assertEquals(0.4536, unit.multiplier().get(), 0.0);
	}

	@Test
	public void reminderTemplateSettingsReachTheModel() {
		ModelEntity model = openForm("Glucose");
		// Picks a reminder first, so the long press edits that template.
		FormTest.chooseInPopup((ComboBoxView) mForm.findViewById(R.id.form_notification_spinner), "Reminder 15m");
		Activity editor = edit(R.id.form_notification_spinner);
		type(editor, R.id.notification_description_et, "measure again");
		type(editor, R.id.notification_trigger_time_minutes_et, "20");
		editor.findViewById(R.id.notification_insistent_chb).performClick();
		done(editor);

		NotificationEntity template = (NotificationEntity) model.notificationsTemplates().findByStringAttribute("description", "measure again");
		// 20 minutes is 20 × 60 × 1000 = 1,200,000 ms, allowing 1000 ms either way.
		assertEquals(20 * 60 * 1000, template.triggerTimeMillis().get(), 1000);
		assertTrue(template.persistency().get());
	}

	@Test
	public void aDuplicateNameIsRefused() {
		ModelEntity model = openForm("Glucose");
		Activity editor = edit(R.id.form_spinner_category);
		type(editor, R.id.name_et, "Food");
		// "Food" clashes with an existing name, so back must not close the editor.
		editor.onBackPressed();
		AppDriver.settle();
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.general_done_btn).performClick();
		AppDriver.settle();

		// The toast text ends with the clashing name.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" Food"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(QIP.ID_DATA_NOT_VALID, ((QIP.DialogOptions.TagBase) dialog.findViewById(R.id.button_positive).getTag()).dialogId);
		// The refused rename leaves the original category in place.
		assertNotNull(model.mainAttributes().findByStringAttribute("name", "Glucose"));
		// Confirming the dialog closes the editor as cancelled, so no result is applied.
		dialog.findViewById(R.id.button_positive).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(editor).getResultCode());
	}
}
