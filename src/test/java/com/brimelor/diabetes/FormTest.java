/*
 * Drives the form as a user does, through AppDriver from the launcher's menu, and checks what ends
 * up in the model held by the app's model manager: submitted entry lists, the draft and its
 * entries, contexts and units. The tests cover value suggestions, the counter and the stop watch,
 * filtering and adding in a combobox popup, dictated notes, and the dialogs that keep, resume or
 * drop a draft. The helpers open a combobox's popup, type into its filter, pick its rows and press
 * buttons in the latest dialog. chooseInPopup is package-private because EditScreensTest uses it
 * too.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.datapoints.ActiveTimerChecker;
import com.android.widgets.combobox.ComboBoxView;
import com.android.widgets.combobox.ComboboxDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * New entries through the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

	@Test
	public void newEntryReachesTheModel() {
		MenuActivity menu = AppDriver.startMenu();
		// This first entry gives the model a Glucose value of 123 to suggest when the second form
		// adds the same category.
		AppDriver.enterEntry(menu, "Glucose", "123");
		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		chooseInPopup((ComboBoxView) form.findViewById(R.id.form_context_spinner), "Lunch");
		AppDriver.addCategory(form, "Glucose");
		// the value the probability model suggests
		TextView suggestion = (TextView) form.findViewById(R.id.value_picker).findViewById(R.id.value_tv_0);
		assertEquals("123 la", suggestion.getText().toString());
		// Clicking the suggestion sets the row's value, so no value is typed.
		suggestion.performClick();
		// The notes field is reached through the notes button and left with the back button before
		// done.
		form.findViewById(R.id.form_notes_btn).performClick();
		((TextView) form.findViewById(R.id.form_notes)).setText("before lunch");
		form.findViewById(R.id.form_back).performClick();
		AppDriver.done(form);

		ModelEntity model = menu.getMyApp().getModelManager().getModel();
		// There are two lists: the one from enterEntry at index 0 and this one at index 1.
		assertEquals(2, model.entryLists().size());
		EntryListEntity list = model.entryLists().get(1);
		assertEquals("Lunch", list.getContext().name().get());
		assertEquals("before lunch", list.note().get());
		EntryEntity entry = list.getEntry(0);
		assertEquals("Glucose", entry.getAttribute().getParent().name().get());
		// No unit was chosen, so mmol/l is the unit the form set for the Glucose row.
		assertEquals("mmol/l", entry.getQuantity().name().get());
		assertEquals(123.0, entry.value().get(), 0.0);
	}

	@Test
	public void theCounterCountsAndTheStopWatchTimesTheValue() throws InterruptedException {
		MenuActivity menu = AppDriver.startMenu();
		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(form, "Medication");
		chooseInPopup((ComboBoxView) form.findViewById(R.id.form_spinner_measure), "qty");
		// Two increments and one decrement leave 1 in the draft's first entry, written to the
		// model without pressing done.
		form.findViewById(R.id.counter_plus).performClick();
		form.findViewById(R.id.counter_plus).performClick();
		form.findViewById(R.id.counter_minus).performClick();
		EntryEntity pills = menu.getMyApp().getModelManager().getModel().getDraft().getEntry(0);
		assertEquals(1.0, pills.value().get(), 0.0);

		// Exercise becomes the draft's second entry and the form's second value row.
		AppDriver.addCategory(form, "Exercise");
		EntryEntity walk = menu.getMyApp().getModelManager().getModel().getDraft().getEntry(1);
		EditText field = AppDriver.valueFields(form).get(1);
		// The field gets the focus first, and stopWatchOf then returns the first stop watch that
		// is shown.
		field.requestFocus();
		View stopWatch = stopWatchOf(form);
		stopWatch.performClick();
		assertTrue(new ActiveTimerChecker(walk).isActive());
		// More than a second passes so the timed value is above zero, and settle runs what the
		// running stop watch posted.
		Thread.sleep(1100);
		AppDriver.settle();
		stopWatch.performClick();
		assertFalse(new ActiveTimerChecker(walk).isActive());
		double time = walk.value().get();
		assertTrue(time > 0);
		assertFalse(field.getText().toString().isEmpty());
		// the field loses its focus, and the stopped time stays the value that is saved
		form.findViewById(R.id.form_notes_btn).performClick();
		AppDriver.done(form);
		// The submitted list is the first one, and the walk is its second entry.
		assertEquals(time, menu.getMyApp().getModelManager().getModel().entryLists().get(0).getEntry(1).value().get(), 0.0);
	}

	/**
	 * Climbs three parents from each value field to its row and returns the first stop watch on
	 * screen; fails if none is shown.
	 */
	private static View stopWatchOf(FormActivity form) {
		for (View row : AppDriver.valueFields(form)) {
			View parent = (View) row.getParent().getParent().getParent();
			View stopWatch = parent.findViewById(R.id.stopwatch_startstop);
			if (stopWatch != null && stopWatch.isShown()) {
				return stopWatch;
			}
		}
		throw new AssertionError("no stop watch");
	}

	@Test
	public void aNameTypedInAPopupFiltersItsListAndAddsANewContextOrUnit() {
		MenuActivity menu = AppDriver.startMenu();
		ModelEntity model = menu.getMyApp().getModelManager().getModel();
		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(form, "Weight");

		ComboboxDialog contexts = openPopup((ComboBoxView) form.findViewById(R.id.form_context_spinner));
		// The unfiltered count, which the filtered list must be smaller than.
		int all = contexts.mListView.getAdapter().getCount();
		typeInPopup(contexts, "lunch");
		assertTrue(contexts.mListView.getAdapter().getCount() < all);
		for (int i = 0; i < contexts.mListView.getAdapter().getCount(); i++) {
			// Matching ignores case: every remaining row contains lunch once lowercased.
			assertTrue(contexts.mListView.getAdapter().getItem(i).toString().toLowerCase().contains("lunch"));
		}
		typeInPopup(contexts, "Brunch");
		// Adding a new context creates it in the model and sets it on the draft at once, with no
		// edit screen.
		contexts.getView().findViewById(R.id.add_btn_popup_cb).performClick();
		AppDriver.settle();
		assertNotNull(model.contexts().findByStringAttribute("name", "Brunch"));
		assertEquals("Brunch", model.getDraft().getContext().name().get());

		// a new unit is set up in its edit screen
		ComboboxDialog units = openPopup((ComboBoxView) form.findViewById(R.id.form_spinner_measure));
		typeInPopup(units, "stone");
		units.getView().findViewById(R.id.add_btn_popup_cb).performClick();
		AppDriver.settle();
		// A new unit, unlike a context, starts an edit screen; the unit exists only after done is
		// pressed there and the result is handed back to the form.
		Activity editor = AppDriver.follow(form).get();
		editor.findViewById(R.id.general_done_btn).performClick();
		AppDriver.settle();
		AppDriver.returnResult(form, editor);
		assertNotNull(model.quantities().findByStringAttribute("name", "stone"));
		assertEquals("stone", model.getDraft().getEntry(0).getQuantity().name().get());
	}

	/**
	 * Clicking the item text opens the popup, and its dialog is read from the combobox after
	 * settle.
	 */
	private static ComboboxDialog openPopup(ComboBoxView combobox) {
		combobox.findViewById(R.id.tv_cb).performClick();
		AppDriver.settle();
		return combobox.mComboboxDialog;
	}

	private static void typeInPopup(ComboboxDialog popup, String text) {
		// settle runs whatever the text change posted, so the list is filtered before the caller
		// reads it.
		popup.mDialogEditText.setText(text);
		AppDriver.settle();
	}

	@Test
	public void dictationIsAddedToTheNotes() {
		MenuActivity menu = AppDriver.startMenu();
		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		form.findViewById(R.id.form_notes_btn).performClick();
		form.findViewById(R.id.form_dictate_notes_btn).performClick();

		// The dictate button starts the speech recogniser for a result, and the request code must
		// match SpeechHelper.REQUEST_CODE_DICTATE.
		ShadowActivity.IntentForResult asked = Shadows.shadowOf(form).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertEquals(54123, asked.requestCode);
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("felt dizzy")));
		// The recogniser's answer is fed back by hand, as a list under EXTRA_RESULTS.
		Shadows.shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		// The heard words reach the draft's note with a capital first letter and a closing full
		// stop.
		assertEquals("Felt dizzy.", menu.getMyApp().getModelManager().getModel().getDraft().note().get());
	}

	@Test
	public void emptyValueAsksToKeepADraftOrSubmit() {
		MenuActivity menu = AppDriver.startMenu();
		ModelEntity model = menu.getMyApp().getModelManager().getModel();

		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(form, "Glucose");
		// Done with an empty value opens a dialog instead of submitting; its positive button keeps
		// the entry as a draft and closes the form.
		AppDriver.done(form);
		pressInLatestDialog(R.id.button_positive);
		AppDriver.settle();
		assertTrue(form.isFinishing());
		assertEquals(0, model.entryLists().size());
		assertTrue(model.hasDraft());

		menu.findViewById(R.id.menu_new_entry_btn).performClick();
		// While a draft is kept, the menu asks before opening the form, and the positive button
		// resumes the draft.
		pressInLatestDialog(R.id.button_positive);
		form = AppDriver.<FormActivity>follow(menu).get();
		AppDriver.done(form);
		// This time the negative button submits anyway, so the list is saved with a null value and
		// the draft is cleared.
		pressInLatestDialog(R.id.button_negative);
		AppDriver.settle();
		assertEquals(1, model.entryLists().size());
		assertNull(model.entryLists().get(0).getEntry(0).value().get());
		assertFalse(model.hasDraft());
	}

	@Test
	public void backKeepsADraftThatTheNextNewEntryOffers() {
		MenuActivity menu = AppDriver.startMenu();
		ModelEntity model = menu.getMyApp().getModelManager().getModel();
		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(form, "Weight");
		// Back from the form keeps the unfinished entry as a draft.
		form.onBackPressed();
		assertTrue(model.hasDraft());

		menu.findViewById(R.id.menu_new_entry_btn).performClick();
		pressInLatestDialog(R.id.button_positive);
		form = AppDriver.<FormActivity>follow(menu).get();
		// The resumed form rebuilds the Weight row from the draft.
		assertEquals(1, AppDriver.valueFields(form).size());

		form.onBackPressed();
		menu.findViewById(R.id.menu_new_entry_btn).performClick();
		// Declining the offered draft opens an empty form with no rows.
		pressInLatestDialog(R.id.button_negative);
		form = AppDriver.<FormActivity>follow(menu).get();
		assertEquals(0, AppDriver.valueFields(form).size());
	}

	/** opens the combobox's popup and picks the (first) row that starts with the text */
	static void chooseInPopup(ComboBoxView combobox, String row) {
		ListView rows = openPopup(combobox).mListView;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).toString().startsWith(row)) {
				// getView with no recycled view builds the row that the click passes. The first
				// row whose text starts with the given text wins, so a prefix such as Reminder 15m
				// is enough.
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
				AppDriver.settle();
				return;
			}
		}
		throw new AssertionError("no row " + row);
	}

	/**
	 * Fails unless the latest dialog is still showing; no settle follows, so callers settle when
	 * they need the click's effects.
	 */
	private static void pressInLatestDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(buttonId).performClick();
	}
}
