package com.android.widgets.combobox;

import android.content.Intent;

import com.android.diabetesmodel.Entity;
import com.android.utils.ToastManager;
import com.android.widgets.ComboboxItem;
import com.android.widgets.CustomEditText;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.support.StringResourceException;

/**
 * Turns what the user typed or chose in a {@link ComboBoxView} into the adapter's items: it sets the item with the
 * typed name or adds a new one (through the adapter's edit activity when it has one), renames items through that
 * activity, takes over the activity's result, and shows the adapter's exceptions as toasts.
 * <p>
 * Caller codes: 1 the text was cleared, 2 Enter in the main field, 3 the main field lost its focus (or setValue),
 * 4 Enter in the popup's filter field, 5 the popup's add button; for renaming 6 a long click in the popup,
 * 8 a long click on the combobox, 9 a click in the popup's edit mode.
 */
public class PopupItemHandler {

	private static final int KEYBOARD_CLOSED = 0;
	private static final int KEYBOARD_OPEN = 1;

	private final MyActivity mContext;
	private final ComboBoxView mCombobox;
	/** whether the list was in edit mode before a rename started it */
	private boolean mWasEditing = false;

	public PopupItemHandler(MyActivity context, ComboBoxView combobox) {
		mContext = context;
		mCombobox = combobox;
	}

	/**
	 * Sets the item with the typed name, or adds a new item of that name.
	 *
	 * @param data null when the user triggered it, else the result of the adapter's edit activity
	 */
	public void addSetNewItem(int callerCode, Intent data) {
		ComboboxAdapter adapter = mCombobox.getAdapter();
		String name = "";
		try {
			if (data != null) {
				// back from the edit activity, which set the new item up
				ComboboxItem item = adapter.convertIntentToComboboxItem(data);
				name = item.getName();
				addItem(item);
				restoreKeyboard();
				return;
			}
			String typed;
			switch (callerCode) {
				case 1:
					typed = "";
					break;
				case 4:
				case 5:
					CustomEditText dialogEditText = mCombobox.mComboboxDialog.mDialogEditText;
					typed = dialogEditText != null ? dialogEditText.getText().toString() : "";
					break;
				default:
					// only an editable main field takes typed text, and only a changed one is new
					if (mCombobox.getMainAcTextView() == null || mCombobox.getString().equals(adapter.getStringToShow())) {
						return;
					}
					typed = mCombobox.getString();
					break;
			}
			name = mCombobox.getAliasTable().dealias(typed.trim());

			if (adapter.hasMultipleSelect()) {
				// the typed name checks or unchecks its item
				for (ComboboxItem item : adapter.mData) {
					if (item.getName().equals(name)) {
						mCombobox.setItemChecked(item);
						return;
					}
				}
				return;
			}
			// the add button with nothing typed always adds (the edit activity asks for the name)
			if (adapter.mSmartString != null && !(callerCode == 5 && name.equals(""))) {
				Entity existing = adapter.mSmartString.getOtherOrig(name);
				if (existing != null) {
					mCombobox.setItem(existing.getFinalTarget().getUID());
					return;
				}
			}
			if (mCombobox.mNoEditing) {
				return;
			}
			adapter.setisKeyboardOpenBeforeExternSetup(mCombobox.isFocused() ? KEYBOARD_OPEN : KEYBOARD_CLOSED);
			ComboboxItem item = adapter.externItemSetup(name, callerCode);
			if (item != null && !adapter.hasExternItemSetup()) {
				// no edit activity: the item is added right away
				addItem(item);
			}
		} catch (ComboboxAdapter.DuplicateException e) {
			showError(e, R.string.item_extern_modified_error_popup_cb, name);
		} catch (ComboboxAdapter.WrongFormulaException e) {
			showError(e, R.string.item_add_set_formula_error_popup_cb, name);
		}
	}

	/**
	 * Renames an item through the adapter's edit activity, or takes over what that activity changed.
	 *
	 * @param position the item's position in the popup list, -1 for the combobox's current item
	 * @param data null when the user triggered it, else the result of the adapter's edit activity
	 */
	public void renameItem(int callerCode, int position, Intent data) {
		ComboboxAdapter adapter = mCombobox.getAdapter();
		ComboboxItem item = null;
		try {
			if (data != null) {
				// back from the edit activity: its changes of the clone go to the item
				item = adapter.convertIntentToComboboxItem(data);
				Long id = adapter.modifyField(item);
				if (!mWasEditing) {
					adapter.clearItemEditMode(null);
				}
				if (id != null && mCombobox.mComboboxDialog != null) {
					// the open popup jumps to the renamed item and highlights it
					adapter.startItemModifiedAnimations(id, false);
				}
				mCombobox.setStringAndIconFromAdapter();
				mCombobox.notifyOnRenamedListener();
				restoreKeyboard();
				return;
			}
			if (mCombobox.mNoEditing) {
				return;
			}
			if (position == -1) {
				if (adapter.mSmartString == null) {
					return;
				}
				item = ComboboxAdapter.createComplexComboboxItemGeneral(adapter.mSmartString, 1.0d);
			} else {
				item = (ComboboxItem) adapter.getItem(position);
			}
			item.addDbItem("caller_code", callerCode);
			mWasEditing = adapter.mIsEditing;
			adapter.setisKeyboardOpenBeforeExternSetup(mCombobox.isFocused() ? KEYBOARD_OPEN : KEYBOARD_CLOSED);
			adapter.setToEditModeAndCallExtern(item);
		} catch (ComboboxAdapter.EmptyRenameException e) {
			showError(e, R.string.item_rename_error_popup_cb, mCombobox.getAliasTable().getAllias(item.getName()));
		} catch (ComboboxAdapter.ReservedWordException e) {
			showError(e, R.string.item_rename_error_popup_cb, mCombobox.getAliasTable().getAllias(item.getName()));
		}
	}

	/**
	 * Adds the new item to the model and makes it the combobox's value.
	 */
	private void addItem(ComboboxItem item) throws ComboboxAdapter.WrongFormulaException {
		ComboboxAdapter adapter = mCombobox.getAdapter();
		adapter.add(item);
		mCombobox.setStringAndIconFromAdapter();
		mCombobox.notifyOnNewValueEnteredListener();
		mCombobox.closeDialog();
	}

	/**
	 * Back from the edit activity: the keyboard opens again if the main field had it before.
	 */
	private void restoreKeyboard() {
		ComboboxAdapter adapter = mCombobox.getAdapter();
		if (adapter.isKeyboardOpenBeforeExternSetup() == KEYBOARD_OPEN) {
			mCombobox.nicerSetFocusAndShowKeyboard();
		}
		adapter.setisKeyboardOpenBeforeExternSetup(KEYBOARD_CLOSED);
	}

	/**
	 * Shows the exception's own text, or else the default text and the item's name.
	 */
	private void showError(StringResourceException e, int defaultStringId, String name) {
		String text;
		if (e.getStringResourceId() != -1) {
			text = mContext.getResources().getString(e.getStringResourceId());
		} else {
			text = mContext.getResources().getString(defaultStringId) + " " + name;
		}
		mContext.getToastManager().showToast(text, ToastManager.TYPE_ERROR);
	}
}
