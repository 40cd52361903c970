package com.android.widgets.combobox;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.widgets.CustomEditText;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

/**
 * The popup of a {@link ComboBoxView}: a title with the count of items, a filter field whose left icon switches
 * between suggested and alphabetical order, the list of the adapter's items, an add button and an edit-mode toggle.
 * It is shown as a dialog or embedded in a layout; all its events go to the combobox's DialogListeners.
 */
public class ComboboxDialog extends DialogFragment {

	private static final String KEY_LAYOUT_ID = "popup_layout_id";
	private static final String KEY_STYLE_ID = "popup_style_id";
	private static final String KEY_TEXT_SCALE_FACT = "text_scale_fact";

	public CustomEditText mDialogEditText;
	public ListView mListView;
	private TextView mTitle;
	private ComboBoxView mCombobox;

	public static ComboboxDialog newInstance(Integer popupLayoutId, Integer popupStyleId, float textScaleFact) {
		ComboboxDialog dialog = new ComboboxDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_LAYOUT_ID, popupLayoutId);
		args.putInt(KEY_STYLE_ID, popupStyleId);
		args.putFloat(KEY_TEXT_SCALE_FACT, textScaleFact);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, getArguments().getInt(KEY_STYLE_ID));
		// the combobox that opened the popup
		mCombobox = ((MyActivity) getActivity()).mCombobox;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ComboBoxView.DialogListeners listeners = mCombobox.mDialogListeners;
		ComboboxAdapter adapter = mCombobox.getAdapter();
		float textScaleFact = getArguments().getFloat(KEY_TEXT_SCALE_FACT);
		View view = inflater.inflate(getArguments().getInt(KEY_LAYOUT_ID), container, false);

		// the title and the filter field are optional in a popup layout
		mTitle = (TextView) view.findViewById(R.id.title_popup_cb);
		if (mTitle != null) {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitle.getTextSize() * textScaleFact);
			mTitle.setText(mCombobox.getPrompt());
		}

		mDialogEditText = (CustomEditText) view.findViewById(R.id.edit_text_popup_cb);
		if (mDialogEditText != null) {
			mDialogEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDialogEditText.getTextSize() * textScaleFact);
			mDialogEditText.setCompoundDrawablesWithIntrinsicBounds(adapter.mFilterMode == ComboboxAdapter.ALPHA ? mCombobox.mAlphaDrawable
					: mCombobox.mSuggestDrawable, (Drawable) null, (Drawable) null, (Drawable) null);
			mDialogEditText.addTextChangedListener(listeners);
			mDialogEditText.setOnKeyListener(listeners);
			mDialogEditText.setDrawableClickListener(listeners);
		}

		mListView = (ListView) view.findViewById(R.id.list_view_popup_cb);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(listeners);
		mListView.setOnItemLongClickListener(listeners);
		mListView.setOnTouchListener(listeners);

		View addButton = view.findViewById(R.id.add_btn_popup_cb);
		CompoundButton editButton = (CompoundButton) view.findViewById(R.id.combobox_popup_edit_btn);
		if (mCombobox.mNoEditing) {
			addButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		} else {
			addButton.setOnClickListener(listeners);
			editButton.setChecked(adapter.mIsEditing);
			editButton.setOnClickListener(listeners);
			editButton.setOnCheckedChangeListener(listeners);
		}

		boolean isKeyboardWanted = mDialogEditText != null && isKeyboardWanted(adapter);
		if (getDialog() != null) {
			getDialog().getWindow().setSoftInputMode(isKeyboardWanted ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					: WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		if (isKeyboardWanted) {
			mDialogEditText.requestFocus();
			if (getDialog() == null) {
				mDialogEditText.post(new Runnable() {
					@Override
					public void run() {
						mCombobox.mInputMethodManagerCustom.showSoftInput(mDialogEditText);
					}
				});
			}
		}

		mCombobox.mComboboxDialog = this;
		adapter.getFilter().filter("");
		return view;
	}

	/**
	 * Whether the popup opens with the keyboard, by the combobox's setting: always, never, only when the list is
	 * short enough to stay visible above it ("few"), or when it is long enough for typing to beat scrolling ("automatic").
	 */
	private boolean isKeyboardWanted(ComboboxAdapter adapter) {
		if (mCombobox.mStartKeyboardPopupOverrideOnce || ComboBoxView.ALWAYS.equals(mCombobox.mStartKeyboardPopup)) {
			return true;
		}
		int count = adapter.getOriginalCount();
		if (ComboBoxView.FEW.equals(mCombobox.mStartKeyboardPopup)) {
			return count <= adapter.mFewItemsForKeyboard;
		}
		if (ComboBoxView.AUTO.equals(mCombobox.mStartKeyboardPopup)) {
			return count >= adapter.mManyItemsForKeyboard || (adapter.mIsShowKeyboardWithFew && count <= adapter.mFewItemsForKeyboard);
		}
		return false;
	}

	/**
	 * @param title the prompt and the count of items
	 */
	public void setTitle(String title) {
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	/**
	 * Refreshes the check marks of a multi-select list and its count after the selection changed.
	 */
	public void updateSelectedList() {
		mCombobox.getAdapter().getFilter().filter(mCombobox.getAdapter().mPrefix);
	}

	/**
	 * Closes the popup; the combobox hears it through its DialogListeners.onCancel.
	 */
	public void cancel() {
		if (getDialog() != null) {
			getDialog().cancel();
		} else {
			dismiss();
			mCombobox.mDialogListeners.onCancel(null);
		}
	}

	/**
	 * The dialog was cancelled: by {@link #cancel()}, Back or a touch outside.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		mCombobox.mDialogListeners.onCancel(dialog);
	}
}
