/*
 * Walks one category through picking an icon: the form's category icon starts the picker for a
 * result, the test builds that picker itself from the captured intent, taps the apple tile,
 * confirms, and hands the result back to the form. It then checks three places in turn: the stored
 * model attribute, the form's icon, and the timeline row of the saved entry.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.diabetesmodel.AttributeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Picking a category's icon from the form's combobox.
 */
@RunWith(RobolectricTestRunner.class)
public class IconPickerTest {

	@Test
	public void thePickedIconIsStoredAndShows() {
		MenuActivity menu = AppDriver.startMenu();
		FormActivity form = AppDriver.click(menu, R.id.menu_new_entry_btn);
		AppDriver.addCategory(form, "Glucose");
		// Before any pick the category icon is not a bitmap, so the later bitmap checks can only
		// pass because of the picked icon.
		ImageView formIcon = (ImageView) form.findViewById(R.id.form_spinner_category).findViewById(R.id.icon_cb);
		assertFalse(formIcon.getDrawable() instanceof BitmapDrawable);

		formIcon.performClick();
		AppDriver.settle();
		// The click only records the picker intent, so the test builds the picker from it by hand.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).getNextStartedActivityForResult();
		IconEditActivity picker = Robolectric.buildActivity(IconEditActivity.class, pick.intent).setup().get();
		AppDriver.settle();
		// The picker's list is searched for the tile whose label reads exactly "apple", and the
		// tile itself is clicked, not its label.
		View apple = tileShowing(picker.findViewById(R.id.list_view_main), "apple");
		apple.performClick();
		AppDriver.settle();
		assertTrue(((ImageView) picker.findViewById(R.id.icon_picker_title_iv)).getDrawable() instanceof BitmapDrawable);
		picker.findViewById(R.id.general_done_btn).performClick();
		AppDriver.returnResult(form, picker);

		AttributeEntity glucose = (AttributeEntity) menu.getMyApp().getModelManager().getModel()
				.mainAttributes().findByStringAttribute("name", "Glucose");
		// The chosen tile is stored as this source-file name on the Glucose attribute.
		assertEquals("i__s__food__apple", glucose.getIcon().sourceFile().get());
		// The icon view is looked up again rather than reusing the earlier reference, so the check
		// reads whatever the spinner shows after the result came back.
		formIcon = (ImageView) form.findViewById(R.id.form_spinner_category).findViewById(R.id.icon_cb);
		assertTrue(formIcon.getDrawable() instanceof BitmapDrawable);

		AppDriver.typeValue(form, 0, "6");
		AppDriver.done(form);
		TimeLineActivity timeline = AppDriver.click(menu, R.id.menu_timeline_btn);
		AppDriver.awaitList((ListView) timeline.findViewById(R.id.timeline_list_view));
		View entry = timeline.findViewById(R.id.timeline_entry_it);
		assertTrue(((ImageView) entry.findViewById(R.id.icon_cb)).getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * Depth-first search in child order that returns the ViewGroup directly holding a TextView
	 * with exactly this text, or null when there is none. A match among a group's children is
	 * returned before any child subtree is searched.
	 */
	private static View tileShowing(View view, String text) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
					return view;
				}
				View found = tileShowing(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
