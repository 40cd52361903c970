package com.android.mydroid.form;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.diabetesmodel.EntryEntity;
import com.android.input.InputListener;
import com.android.input.InputMethodManagerCustom;
import com.android.widgets.WidgetsListener;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.FormActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Moves the focus and the soft keyboard through the form's dynamic rows: to the value of an entry the user added,
 * to the next value on Enter, away from rows about to be deleted. It saves which combobox had the focus and whether
 * the keyboard was open when the form is left (1 the notes, 3 another screen, 4 a dialog or a combobox popup) and
 * restores that on return; back from the popup of a row it goes on to the row's value. It knows that the keyboard
 * opened or closed from the size changes of the form's scroll view.
 */
public class FormKeyboardAndFocusManager implements View.OnFocusChangeListener, WidgetsListener.OnFocusChangedListener,
		InputListener.OnBaseWindowSizeChangedListener {

	/** the keyboard is taken to open or close when the scroll view's height changes by more than this */
	private static final int KEYBOARD_MIN_HEIGHT_DP = 100;
	private static final int RESTORE_DELAY_MS = 350;

	private static class SavedState {
		View mFocused;
		boolean mIsKeyboardShown;
		List<Long> mRelatedEntryIds;
	}

	public EntryEntity mEntryAddedByUserLast = null;

	private final InputMethodManagerCustom mInputMethodManagerCustom;
	private final FormModelManager mFormModelManager;
	private final FormActivity mFormActivity;
	private final HashMap<Integer, SavedState> mSavedStates = new HashMap<Integer, SavedState>();
	private LinearLayout mFocusGrabber;
	private WidgetsListener.FocusableOnEnd mFocusableOnEnd;
	/** the combobox that has the focus */
	private View mFocused = null;
	private boolean mIsKeyboardShown = false;

	public FormKeyboardAndFocusManager(InputMethodManagerCustom inputMethodManagerCustom, FormModelManager formModelManager,
			FormActivity formActivity) {
		mInputMethodManagerCustom = inputMethodManagerCustom;
		mFormModelManager = formModelManager;
		mFormActivity = formActivity;
	}

	/**
	 * @param focusGrabber the view at the top of the form that takes the focus when nothing else should have it
	 */
	public void setFocusGrabber(LinearLayout focusGrabber) {
		mFocusGrabber = focusGrabber;
		mFocusGrabber.setFocusable(true);
		mFocusGrabber.setFocusableInTouchMode(true);
	}

	/**
	 * @param focusableOnEnd what takes the focus after the last value
	 */
	public void setFocusableOnEnd(WidgetsListener.FocusableOnEnd focusableOnEnd) {
		mFocusableOnEnd = focusableOnEnd;
	}

	/**
	 * Remembers the focus and the keyboard as the form is left for the given state.
	 *
	 * @param relatedEntryIds the entries of the row whose popup opens, or null
	 */
	public void saveStates(int state, List<Long> relatedEntryIds) {
		SavedState saved = new SavedState();
		saved.mFocused = mFocused;
		saved.mIsKeyboardShown = mIsKeyboardShown;
		saved.mRelatedEntryIds = relatedEntryIds;
		mSavedStates.put(state, saved);
	}

	/**
	 * Back in the form from the given state: the value of the row whose popup closed gets the focus and the keyboard,
	 * else the focus and keyboard are as they were.
	 */
	public void returnedToState(int state) {
		SavedState saved = mSavedStates.remove(state);
		if (saved == null) {
			return;
		}
		if (saved.mRelatedEntryIds != null && !saved.mRelatedEntryIds.isEmpty()) {
			mFormModelManager.focusOn(saved.mRelatedEntryIds.get(0));
		} else if (saved.mIsKeyboardShown && saved.mFocused instanceof ComboBoxView) {
			ensureFocusAndKeyboardState(RESTORE_DELAY_MS, (ComboBoxView) saved.mFocused);
		} else if (!saved.mIsKeyboardShown) {
			InputMethodManagerCustom.hideSoftInputFromWindow(mFocusGrabber, 0);
		}
	}

	/**
	 * An entry was added to the form. The value of an entry the user added gets the focus and the keyboard, unless a
	 * popup of its row opened (closing it leads there); entries the model added on its own leave the focus alone.
	 */
	public void newEntryAdded(Long entryId, boolean opensFirstCategory, boolean opensFirstSubCategory, boolean isConditional) {
		if (!opensFirstCategory && !opensFirstSubCategory && !isConditional) {
			mFormModelManager.focusOn(entryId);
		}
	}

	public void etryRemoved(Long entryId) {
		if (mEntryAddedByUserLast != null && mEntryAddedByUserLast.getId().equals(entryId)) {
			mEntryAddedByUserLast = null;
		}
	}

	/**
	 * The form was opened at this entry: its value gets the focus and the keyboard.
	 */
	public void etryWithIntent(Long entryId) {
		mFormModelManager.focusOn(entryId);
	}

	/**
	 * Rows are about to be deleted: the focus leaves them and the keyboard closes.
	 */
	public void beforeDelete() {
		mFocused = null;
		mFocusGrabber.requestFocus();
		InputMethodManagerCustom.hideSoftInputFromWindow(mFocusGrabber, 0);
	}

	/**
	 * Enter in the value of these entries: the next value gets the focus, or after the last one the end of the form.
	 */
	public void onEnterKey(List<Long> entryIds) {
		if (entryIds.isEmpty()) {
			return;
		}
		Long nextEntryId = mFormModelManager.getNextEntryId(entryIds.get(entryIds.size() - 1));
		if (nextEntryId != null) {
			mFormModelManager.focusOn(nextEntryId);
		} else {
			mFocusableOnEnd.requestFocusEnd();
		}
	}

	/**
	 * Checks after the delay that the combobox has the focus and the keyboard, and gives them to it if not.
	 */
	public void ensureFocusAndKeyboardState(int delayMs, final ComboBoxView comboBoxView) {
		comboBoxView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!comboBoxView.isFocused()) {
					comboBoxView.nicerSetFocusAndShowKeyboard();
				} else if (!mIsKeyboardShown) {
					mInputMethodManagerCustom.showSoftInput(comboBoxView.getMainAcTextView());
				}
			}
		}, delayMs);
	}

	/**
	 * A view that takes no text, e.g. the focus grabber at the end, got the focus: the keyboard closes.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus && !(view instanceof EditText)) {
			InputMethodManagerCustom.hideSoftInputFromWindow(view, 0);
		}
	}

	/**
	 * A combobox of the form got or lost the focus.
	 */
	@Override
	public void onFocusChanged(View view, boolean hasFocus) {
		if (hasFocus) {
			mFocused = view;
			scrollDownIfLast();
		} else if (view == mFocused) {
			mFocused = null;
		}
	}

	/**
	 * The form's scroll view changed its size: a large change of the height (at the same width) is the keyboard.
	 */
	@Override
	public void onBaseWindowSizeChanged(int w, int h, int oldw, int oldh) {
		if (oldh == 0 || w != oldw) {
			return;
		}
		int keyboardMinHeight = mFormActivity.getDpInPixel(KEYBOARD_MIN_HEIGHT_DP);
		if (oldh - h > keyboardMinHeight) {
			mIsKeyboardShown = true;
			scrollDownIfLast();
		} else if (h - oldh > keyboardMinHeight) {
			mIsKeyboardShown = false;
		}
	}

	/**
	 * Keeps the last value of the form clear of the keyboard.
	 */
	private void scrollDownIfLast() {
		if (mIsKeyboardShown && mFocused != null && mFormModelManager.isLastFocusable(mFocused)) {
			mFormActivity.scrollDownBit();
		}
	}
}
