package com.brimelor.diabetes;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * Shows an activity's managed dialogs as Android does: Robolectric's ShadowActivity makes them with
 * onCreateDialog(int) and prepares them once with onPrepareDialog(int, Dialog), so the screens'
 * onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle) would never run.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	@RealObject
	private Activity mActivity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// ShadowActivity's own map of dialogs by id, read by reflection; the field name must match
		// ShadowActivity's.
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		Dialog dialog = dialogs.get(id);
		// Created only on the first show of an id and reused after that, as Android does.
		if (dialog == null) {
			// The two-argument form is called so the screens' Bundle overloads run.
			dialog = ReflectionHelpers.callInstanceMethod(mActivity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null) {
				// No dialog from onCreateDialog: nothing is shown or stored, and false is
				// returned.
				return false;
			}
			dialogs.put(id, dialog);
		}
		// Prepared on every show, not just once, so a reused dialog gets refreshed with the new
		// args.
		ReflectionHelpers.callInstanceMethod(mActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
				ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
