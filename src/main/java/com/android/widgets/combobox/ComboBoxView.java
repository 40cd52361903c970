/*
 * Presents a value picked from a ComboboxAdapter, either as an editable text field or, when the
 * main layout has no edit field, as a clickable text view (spinner mode), and opens a
 * ComboboxDialog fragment for picking, filtering, renaming, hiding and icon editing of items. The
 * constructors set defaults, let XML attributes override them, and then call createChildControls,
 * which inflates the main layout and wires this view as the listener of its children. setAdapter
 * must run before user interaction, because nearly every handler reads mAdapter. The inner
 * DialogListeners object receives dialog and adapter callbacks and routes them to
 * PopupItemHandler, the adapter or this view. Every selection ends in setItemGeneral, which
 * refreshes text and icon, notifies the new-value listener and then closes the dialog or refreshes
 * its selection list.
 */
package com.android.widgets.combobox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.input.InputMethodManagerCustom;
import com.android.utils.StringUtils;
import com.android.widgets.ComboboxItem;
import com.android.widgets.DrawableClickListener;
import com.android.widgets.WidgetsListener;
import com.brimelor.diabetes.IconEditActivity;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, focus, key, long-click and editor-action listener. createChildControls
 * registers it on whichever child views the inflated layout provides, so one onClick serves
 * several view ids.
 */
public class ComboBoxView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnLongClickListener, TextView.OnEditorActionListener {
    /**
     * Calls a public method of the hosting activity, named by an XML attribute, with the signature
     * (View, boolean). The method is looked up by reflection on the first event and cached. The
     * combo box itself, not the v argument, is passed as the View.
     */
    private class OnFocusChangedListener implements WidgetsListener.OnFocusChangedListener {
        /**
         * Stays null until a lookup succeeds, so a failed lookup is tried again on every later
         * event.
         */
        private Method mHandler = null;
        private String mHandlerName = null;

        public OnFocusChangedListener(String focusHandlerName) {
            this.mHandlerName = focusHandlerName;
        }

        @Override // com.android.widgets.WidgetsListener.OnFocusChangedListener
        public void onFocusChanged(View v, boolean hasfocus) {
            if (this.mHandler == null) {
                try {
                    // getMethod only finds public methods, inherited ones included. Boolean.TYPE
                    // matches a primitive boolean parameter only, so a handler declared with a
                    // Boolean object parameter is not found.
                    this.mHandler = ComboBoxView.this.getContext().getClass().getMethod(this.mHandlerName, new Class[]{View.class, Boolean.TYPE});
                } catch (NoSuchMethodException e) {
                    int id = ComboBoxView.this.getId();
                    // An id of -1 (View.NO_ID) leaves the id text empty. A view with a resource
                    // entry named "meal" adds " with id 'meal'" to the message.
                    String idText = id == -1 ? "" : " with id '" + ComboBoxView.this.getContext().getResources().getResourceEntryName(id) + "'";
                    throw new IllegalStateException("Could not find a method " + this.mHandlerName + "(View,Boolean) in the activity " + ComboBoxView.this.getContext().getClass() + " for onClick OnFocusChangedListener on view " + ComboBoxView.this.getClass() + idText, e);
                }
            }
            try {
                // The method is invoked on getContext(), so the context must be an instance of the
                // class that declares it. An exception thrown by the handler arrives wrapped in
                // InvocationTargetException and is rethrown as IllegalStateException.
                // notifyOnFocusChangedListener catches that and logs it.
                this.mHandler.invoke(ComboBoxView.this.getContext(), ComboBoxView.this, hasfocus);
            } catch (IllegalAccessException e2) {
                throw new IllegalStateException("Could not execute non public method of the activity", e2);
            } catch (InvocationTargetException e3) {
                throw new IllegalStateException("Could not execute method of the activity", e3);
            }
        }
    }

    /**
     * Uses the same reflective lookup-and-cache scheme as OnFocusChangedListener, but for a
     * handler with the single parameter (View). It is called when an item has been renamed.
     */
    private class OnRenamedListener implements WidgetsListener.OnRenamedListener {
        private Method mHandler = null;
        private String mHandlerName = null;

        public OnRenamedListener(String focusHandlerName) {
            this.mHandlerName = focusHandlerName;
        }

        @Override // com.android.widgets.WidgetsListener.OnRenamedListener
        public void onRenamed(View v) {
            if (this.mHandler == null) {
                try {
                    // Only a public method taking exactly one View parameter matches. Overloads
                    // with other signatures are ignored.
                    this.mHandler = ComboBoxView.this.getContext().getClass().getMethod(this.mHandlerName, new Class[]{View.class});
                } catch (NoSuchMethodException e) {
                    int id = ComboBoxView.this.getId();
                    String idText = id == -1 ? "" : " with id '" + ComboBoxView.this.getContext().getResources().getResourceEntryName(id) + "'";
                    throw new IllegalStateException("Could not find a method " + this.mHandlerName + "(View) in the activity " + ComboBoxView.this.getContext().getClass() + " for onClick handler on view " + ComboBoxView.this.getClass() + idText, e);
                }
            }
            try {
                this.mHandler.invoke(ComboBoxView.this.getContext(), ComboBoxView.this);
            } catch (IllegalAccessException e2) {
                throw new IllegalStateException("Could not execute non public method of the activity", e2);
            } catch (InvocationTargetException e3) {
                throw new IllegalStateException("Could not execute method of the activity", e3);
            }
        }
    }

    /**
     * Uses the same reflective scheme as OnRenamedListener. The activity method named by the
     * on_new_value attribute runs each time setItemGeneral reports a newly set value.
     */
    private class OnNewValueEnteredListener implements WidgetsListener.OnNewValueEnteredListener {
        private Method mHandler = null;
        private String mHandlerName = null;

        public OnNewValueEnteredListener(String focusHandlerName) {
            this.mHandlerName = focusHandlerName;
        }

        @Override // com.android.widgets.WidgetsListener.OnNewValueEnteredListener
        public void onNewValueEntered(View v) {
            if (this.mHandler == null) {
                try {
                    this.mHandler = ComboBoxView.this.getContext().getClass().getMethod(this.mHandlerName, new Class[]{View.class});
                } catch (NoSuchMethodException e) {
                    int id = ComboBoxView.this.getId();
                    String idText = id == -1 ? "" : " with id '" + ComboBoxView.this.getContext().getResources().getResourceEntryName(id) + "'";
                    throw new IllegalStateException("Could not find a method " + this.mHandlerName + "(View) in the activity " + ComboBoxView.this.getContext().getClass() + " for onClick handler on view " + ComboBoxView.this.getClass() + idText, e);
                }
            }
            try {
                this.mHandler.invoke(ComboBoxView.this.getContext(), ComboBoxView.this);
            } catch (IllegalAccessException e2) {
                throw new IllegalStateException("Could not execute non public method of the activity", e2);
            } catch (InvocationTargetException e3) {
                throw new IllegalStateException("Could not execute method of the activity", e3);
            }
        }
    }

    /**
     * Mode strings compared with contentEquals. ALPHA and SUGGEST choose adapter filter mode 1 and
     * 0 in onClick and setAdapter. NEVER is the default for mStartKeyboardPopup.
     */
    public static final String ALPHA = "alpha";
    public static final String ALWAYS = "always";
    public static final String AUTO = "automatic";
    public static final String FEW = "few";
    public static final String NEVER = "never";
    public static final String SUGGEST = "suggest";
    public InputMethodManagerCustom mInputMethodManagerCustom;
    /**
     * Null until setAdapter is called. The dialog listeners, onKey, onEditorAction and
     * setItemGeneral all dereference it.
     */
    private ComboboxAdapter mAdapter;
    /**
     * Holds the child views found in the main layout (edit field, text view, icon, focus grabber)
     * and delegates text, icon and keyboard calls to them.
     */
    public AutoCompleteOrTextView mAutoCompleteOrTextView;
    /**
     * Shown as the left drawable of the dialog's edit text while the adapter is in filter mode 1.
     * mSuggestDrawable is shown in mode 0.
     */
    public Drawable mAlphaDrawable;
    /**
     * Cleared in DialogListeners.onCancel and checked for null before each use in this class.
     */
    public ComboboxDialog mComboboxDialog;
    public WidgetsListener.OnKeyedListener onKeyedListener;
    public Drawable mSuggestDrawable;
    /**
     * The same object as the constructor context, cast to MyActivity. Any other context type fails
     * with ClassCastException during construction.
     */
    private MyActivity mContext;
    /**
     * The prefix of the dialog title. OnDatasetChanged appends the item counts in parentheses.
     */
    private String mDialogTitle;
    protected String mHideOrDeleteString;
    public boolean mIsFilterPopup;
    private ComboboboxListener mComboboxListener;
    public DialogListeners mDialogListeners;
    private String mEditModeActivated;
    private String mEditModeDeActivated;
    /**
     * Filled from XML attribute indices 0 to 2 and returned by getAliasTable.
     */
    public StringUtils.AliasTable mAliases;
    private String mDeleteOfItemFailed;
    private String mUnHideorDeleteString;
    public boolean mIsParentShown;
    /**
     * Created in createChildControls. Adding, setting and renaming are passed to it with small
     * numeric codes that tell it where the request came from.
     */
    private PopupItemHandler mPopupItemHandler;
    private ImageButton mMainButton;
    /**
     * A layout resource name, not an id. It is resolved with getIdentifier in createChildControls,
     * after the XML attributes have been read.
     */
    private String mMainLo;
    /**
     * Also used as the fragment tag, both when showing the popup dialog and when looking up a
     * previous one.
     */
    public String mPopupLo;
    public Integer mIconSize;
    /**
     * Resolved from mPopupLo at the end of each constructor. getIdentifier returns 0 if no layout
     * has that name.
     */
    public Integer mPopupLoId;
    /**
     * When non-null, the dialog is added into this container instead of being shown as a floating
     * dialog (see showOpenedView).
     */
    public Integer mEmbedLoId;
    public Integer mPopupStyleId;
    public int mWindowType;
    private int mMainTextStyleIndex;
    private int mMainTypefaceIndex;
    public boolean mHasPopupBtn;
    private int mMainTextSize;
    private int mMainThreshold;
    public float mTextScaleFact;
    /**
     * Set to true in createChildControls whenever the layout has no tv_auto_cb edit field.
     * Listeners then go on the plain text view.
     */
    public boolean mIsSpinnerMode;
    protected boolean mIsEmptyIncludedAlpha;
    protected boolean mIsHiddenIncludedAlpha;
    protected boolean mIsEmptyIncludedSuggest;
    protected boolean mIsHiddenIncludedSuggest;
    public boolean mNoEditing;
    public boolean mIsShowIconsPopup;
    public boolean mDebugMode;
    /**
     * Activity handler method names read from XML attributes 4, 5 and 7. Each non-null name gets a
     * reflective listener.
     */
    public String mComboBoxView_on_new_value;
    public String mComboBoxView_on_renamed;
    public String mComboBoxView_on_focus_changed;
    private WidgetsListener.OnNewValueEnteredListener mOnNewValueEnteredListener;
    private WidgetsListener.OnRenamedListener mOnRenamedListener;
    private WidgetsListener.OnFocusChangedListener mOnFocusChangedListener;
    public String mComboBoxView_double_tap_mode;
    /**
     * Guards onClick while the dialog is being opened, so a nested click on tv_cb does not start a
     * second dialog.
     */
    private Boolean mPopupClicked;
    /**
     * Set by open() and cleared at the end of every onClick, so it lasts for exactly one click.
     */
    public boolean mStartKeyboardPopupOverrideOnce;
    public String mStartKeyboardPopup;
    public String mStartOrdering;
    public boolean mIsShowIcon;

    /**
     * A single object that implements every callback of the dialog and of the adapter. setAdapter
     * registers it with the adapter for data-set, click, key and focus events, and it is kept in
     * mDialogListeners so the same instance is always used.
     */
    protected class DialogListeners implements DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener, DrawableClickListener, WidgetsListener.OnClickedListener, WidgetsListener.OnDatasetChangedListener, WidgetsListener.OnFocusChangedListener, WidgetsListener.OnKeyedListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Key code 66 is KeyEvent.KEYCODE_ENTER. The down event (action 0) returns false, so
            // it is not consumed. The release adds or sets the typed item with code 4 and is
            // consumed, so one Enter press acts only once.
            switch (keyCode) {
                case 66:
                    if (event.getAction() == 0) {
                        return false;
                    }
                    ComboBoxView.this.mPopupItemHandler.addSetNewItem(4, null);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onClick(View v) {
            // The add button passes code 5 to the item handler. For the edit toggle only a toast
            // is shown here, because onCheckedChanged on the same button does the actual mode
            // switch.
            switch (v.getId()) {
                case R.id.add_btn_popup_cb:
                    ComboBoxView.this.mPopupItemHandler.addSetNewItem(5, null);
                    return;
                case R.id.combobox_popup_edit_btn:
                    CompoundButton b = (CompoundButton) v;
                    if (b.isChecked()) {
                        ComboBoxView.this.mContext.mToastManager.showToast(ComboBoxView.this.mEditModeActivated, 1);
                        return;
                    } else {
                        ComboBoxView.this.mContext.mToastManager.showToast(ComboBoxView.this.mEditModeDeActivated, 1);
                        return;
                    }
                default:
                    return;
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int arg2, long id) {
            // A long press on a list row starts a rename of that row with code 6, and returning
            // true stops a normal click from following.
            Log.d("CV onItemLongClick", "position: " + Integer.toString(arg2));
            ComboBoxView.this.mPopupItemHandler.renameItem(6, arg2, null);
            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // While the adapter is editing, a tap renames the row (code 9) instead of selecting
            // it.
            if (ComboBoxView.this.mAdapter.mIsEditing) {
                ComboBoxView.this.mPopupItemHandler.renameItem(9, position, null);
            } else {
                ComboBoxView.this.setItem(position);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.combobox_popup_edit_btn:
                    // Checking the edit button puts the adapter into edit mode, and unchecking it
                    // clears every item's edit state.
                    if (isChecked) {
                        ComboBoxView.this.mAdapter.setToEditMode();
                        return;
                    } else {
                        ComboBoxView.this.mAdapter.clearItemEditMode(null);
                        return;
                    }
                default:
                    return;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.list_view_popup_cb:
                    // When a touch on the list starts or is cancelled (action 0 or 3) while the
                    // dialog's text field has focus, the soft keyboard is hidden and focus is
                    // cleared so the list is not covered. Returning false lets the list handle the
                    // touch as usual.
                    if ((event.getAction() == 0 || 3 == event.getAction()) && ComboBoxView.this.mComboboxDialog != null && ComboBoxView.this.mComboboxDialog.mDialogEditText != null && ComboBoxView.this.mComboboxDialog.mDialogEditText.isFocused()) {
                        InputMethodManagerCustom.hideSoftInputFromWindow(v, 0);
                        ComboBoxView.this.mComboboxDialog.mDialogEditText.clearFocus();
                    }
                    if (1 != event.getAction() && 3 == event.getAction()) {
                        return false;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onClick(DrawableClickListener.DrawablePosition target, Object viewTag) {
            // Tapping the filter drawable switches between mode 0 and mode 1 and shows the icon of
            // the new mode. For example, mode 0 becomes 1 and the alpha drawable appears. Mode -1
            // only logs. The list is then filtered again with the current text so the new order
            // shows at once.
            if (ComboBoxView.this.mAdapter.mFilterMode == 0) {
                ComboBoxView.this.mAdapter.mFilterMode = 1;
                ComboBoxView.this.mComboboxDialog.mDialogEditText.setCompoundDrawablesWithIntrinsicBounds(ComboBoxView.this.mAlphaDrawable, (Drawable) null, (Drawable) null, (Drawable) null);
            } else if (ComboBoxView.this.mAdapter.mFilterMode == 1) {
                ComboBoxView.this.mAdapter.mFilterMode = 0;
                ComboBoxView.this.mComboboxDialog.mDialogEditText.setCompoundDrawablesWithIntrinsicBounds(ComboBoxView.this.mSuggestDrawable, (Drawable) null, (Drawable) null, (Drawable) null);
            } else if (ComboBoxView.this.mAdapter.mFilterMode == -1) {
                Log.e("Mira combobox", "initial filtermode not set");
            }
            ComboBoxView.this.mAdapter.getFilter().filter(ComboBoxView.this.mComboboxDialog.mDialogEditText.getText());
        }

        @Override
        public void OnClicked(View v) {
            // Each row view carries its ComboboxItem as its tag, and the item's id is used for
            // removal and restoration.
            ComboboxItem ci = (ComboboxItem) v.getTag();
            long id = ci.getID();
            switch (v.getId()) {
                case R.id.delete_btn_popup_row_cb:
                    // Deleting only works in edit mode. On success a toast shows the item name
                    // followed by mHideOrDeleteString. If the adapter cannot find the id, a
                    // failure toast is shown instead.
                    if (ComboBoxView.this.mAdapter.mIsEditing) {
                        try {
                            ComboBoxView.this.mAdapter.remove(id);
                            ComboBoxView.this.mContext.mToastManager.showToast(ci.getName() + " " + ComboBoxView.this.mHideOrDeleteString, 1);
                            return;
                        } catch (ComboboxAdapter.ObjectNotFound e) {
                            ComboBoxView.this.mContext.mToastManager.showToast(ComboBoxView.this.mDeleteOfItemFailed + ci.getName(), 3);
                            return;
                        }
                    }
                    return;
                case R.id.undelete_btn_popup_row_cb:
                    // Restoring also needs edit mode. If the item is not found, nothing is shown.
                    if (ComboBoxView.this.mAdapter.mIsEditing) {
                        try {
                            ComboBoxView.this.mAdapter.unRemove(id);
                            ComboBoxView.this.mContext.mToastManager.showToast(ci.getName() + " " + ComboBoxView.this.mUnHideorDeleteString, 1);
                            return;
                        } catch (ComboboxAdapter.ObjectNotFound e2) {
                            return;
                        }
                    }
                    return;
                case R.id.icon_cb:
                    // Tapping a row's icon opens the icon editor for that row's item, with request
                    // code 16855.
                    ComboBoxView.this.startIconEditActivity(16855, ci.getSmartString());
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onFocusChanged(View v, boolean hasfocus) {
        }

        @Override
        public boolean onKeyed(View v, int keyCode, KeyEvent event) {
            ((Integer) v.getTag()).intValue();
            return false;
        }

        @Override
        public void OnDatasetChanged(ComboboxAdapter adapter) {
            // Updates the title only while a dialog is open. With multiple selection the first
            // count is the number of selected items, otherwise the number of filtered items; the
            // second is the unfiltered total. For example, title "Food" with 3 of 12 items becomes
            // "Food (3/12)".
            if (ComboBoxView.this.mComboboxDialog != null) {
                int countOriginal = adapter.getOriginalCount();
                Log.d("Mira ComboboxView", ComboBoxView.this.getString() + Integer.toString(adapter.getCount()) + "/" + Integer.toString(countOriginal));
                int containsCount = ComboBoxView.this.getAdapter().hasMultipleSelect().booleanValue() ? adapter.getContainsCount() : adapter.getCount();
                ComboBoxView.this.mComboboxDialog.setTitle(ComboBoxView.this.mDialogTitle + " (" + Integer.toString(containsCount) + "/" + Integer.toString(adapter.getOriginalCount()) + ")");
            }
            // With multiple selection the dialog stays open, so the main text and icon are
            // refreshed after every data change to follow the current selection.
            if (ComboBoxView.this.getAdapter().hasMultipleSelect()) {
                ComboBoxView.this.setStringAndIconFromAdapter();
            }
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            Log.d("ComboboxView", " DialogListener onCancel called");
            // Clearing the reference first means closeDialog and the null checks elsewhere see no
            // dialog before the external listener runs.
            ComboBoxView.this.mComboboxDialog = null;
            if (ComboBoxView.this.mComboboxListener != null) {
                ComboBoxView.this.mComboboxListener.onComboboxDialogClosed(ComboBoxView.this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Every edit in the dialog's text field filters the adapter again with the whole text.
            ComboBoxView.this.mAdapter.getFilter().filter(arg0.toString());
        }
    }

    /**
     * Reports only the alpha-mode setting. mIsHiddenIncludedSuggest is not taken into account.
     */
    public boolean isHiddenIncluded() {
        return this.mIsHiddenIncludedAlpha;
    }

    public void requestfocus() {
        this.mAutoCompleteOrTextView.requestfocus();
    }

    /**
     * Runs after the given delay on the view's message queue. If the layout has no focus grabber,
     * nothing is posted.
     */
    public void focusOnFocusGrabber(int miliseconds) {
        if (this.mAutoCompleteOrTextView.mFocusGrabber != null) {
            postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Log.d("CB focusOnFocusGrabber", ComboBoxView.this.getString() + " before click");
                    ComboBoxView.this.mAutoCompleteOrTextView.mFocusGrabber.requestFocus();
                }
            }, miliseconds);
        }
    }

    /**
     * Focus moves to the grabber after 100 ms. A synthetic tap at the field's corner (0,0) follows
     * at 300 ms, so the tap lands after the focus change and the field takes focus and opens the
     * keyboard as if the user had touched it.
     */
    public void nicerSetFocusAndShowKeyboard() {
        if (this.mAutoCompleteOrTextView.getMainAcText() != null) {
            focusOnFocusGrabber(100);
            if (this.mAutoCompleteOrTextView.getMainAcText() != null) {
                postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        ComboBoxView.this.mAutoCompleteOrTextView.getMainAcText().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
                        ComboBoxView.this.mAutoCompleteOrTextView.getMainAcText().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
                        Log.d("nicerSetFocusAndShowKey", "clicked");
                    }
                }, 300L);
            }
            Log.d("combobox", "implicit showing keyboard");
        }
    }

    /**
     * Uses the caller's delay for the focus grabber and that delay plus 50 ms for the tap.
     */
    public void setFocusAndShowKeyboard(int miliseconds) {
        uglySetFocusAndShowKeyboard(miliseconds);
    }

    /**
     * For miliseconds = 200, the grabber takes focus at 200 ms and the tap is sent at 250 ms. The
     * 50 ms gap keeps the tap after the focus change.
     */
    private void uglySetFocusAndShowKeyboard(int miliseconds) {
        focusOnFocusGrabber(miliseconds);
        if (this.mAutoCompleteOrTextView.getMainAcText() != null) {
            // simulated tap on the text field so it takes focus and opens the keyboard
            postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ComboBoxView.this.mAutoCompleteOrTextView.getMainAcText().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
                    ComboBoxView.this.mAutoCompleteOrTextView.getMainAcText().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
                    Log.d("focusOnFocusGrabber&Bac", "clicked");
                }
            }, miliseconds + 50);
        }
    }

    /**
     * Marks the item as set in the adapter, then runs the shared refresh, notify and close step.
     */
    public void setItemChecked(ComboboxItem item) {
        this.mAdapter.set(item);
        setItemGeneral();
    }

    /**
     * Constructor for views built in code. Only defaults apply, and the context must be a
     * MyActivity because createChildControls casts it.
     */
    public ComboBoxView(Context context) {
        super(context);
        this.mSuggestDrawable = getContext().getResources().getDrawable(R.drawable.ic_btn_search_ranked);
        this.mAlphaDrawable = getContext().getResources().getDrawable(R.drawable.ic_btn_search_abc);
        this.mDialogTitle = "Default prompt";
        this.mIsFilterPopup = false;
        this.mDebugMode = true;
        this.mIconSize = null;
        this.mPopupLoId = null;
        this.mEmbedLoId = null;
        this.onKeyedListener = null;
        this.mAliases = new StringUtils.AliasTable();
        this.mIsParentShown = false;
        this.mPopupItemHandler = null;
        this.mMainLo = "my_combobox";
        this.mPopupLo = "my_combobox_popup";
        this.mPopupStyleId = R.style.Round;
        this.mWindowType = 0;
        this.mMainTextStyleIndex = 0;
        this.mMainTypefaceIndex = 0;
        this.mMainTextSize = 16;
        this.mMainThreshold = 0;
        this.mTextScaleFact = 1.0f;
        this.mIsSpinnerMode = false;
        this.mComboBoxView_on_new_value = null;
        this.mComboBoxView_on_focus_changed = null;
        this.mComboBoxView_on_renamed = null;
        this.onKeyedListener = null;
        this.mHasPopupBtn = true;
        this.mNoEditing = false;
        this.mIsShowIconsPopup = false;
        this.mIsEmptyIncludedAlpha = true;
        this.mIsHiddenIncludedAlpha = true;
        this.mIsEmptyIncludedSuggest = true;
        this.mIsHiddenIncludedSuggest = true;
        this.mComboboxListener = null;
        this.mComboBoxView_double_tap_mode = "select_all";
        this.mPopupClicked = false;
        this.mStartKeyboardPopupOverrideOnce = false;
        this.mStartKeyboardPopup = NEVER;
        this.mStartOrdering = SUGGEST;
        this.mIsShowIcon = false;
        this.mDeleteOfItemFailed = context.getResources().getString(R.string.item_could_not_delete);
        this.mEditModeActivated = context.getResources().getString(R.string.combobox_editmode_activated);
        this.mEditModeDeActivated = context.getResources().getString(R.string.combobox_editmode_deactivated);
        this.mHideOrDeleteString = context.getResources().getString(R.string.item_hidden_popup_cb);
        this.mUnHideorDeleteString = context.getResources().getString(R.string.item_unhidden_popup_cb);
        // getIdentifier needs the full "package:layout/name" form. It returns 0 when the name is
        // unknown.
        this.mPopupLoId = context.getResources().getIdentifier(context.getPackageName() + ":layout/" + this.mPopupLo, null, null);
        createChildControls((MyActivity) context);
    }

    public void setEmbedLoId(Integer layout) {
        this.mEmbedLoId = layout;
    }

    /**
     * Constructor used for inflation from XML. It sets the same defaults as the code constructor,
     * lets the styled attributes override them, and then builds the child views.
     */
    public ComboBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mDialogTitle = "Default prompt";
        this.mIsFilterPopup = false;
        this.mDebugMode = true;
        this.mIconSize = null;
        this.mPopupLoId = null;
        this.mEmbedLoId = null;
        this.onKeyedListener = null;
        this.mAliases = new StringUtils.AliasTable();
        this.mIsParentShown = false;
        this.mPopupItemHandler = null;
        this.mMainLo = "my_combobox";
        this.mPopupLo = "my_combobox_popup";
        this.mPopupStyleId = R.style.Round;
        this.mWindowType = 0;
        this.mMainTextStyleIndex = 0;
        this.mMainTypefaceIndex = 0;
        this.mMainTextSize = 16;
        this.mMainThreshold = 0;
        this.mTextScaleFact = 1.0f;
        this.mIsSpinnerMode = false;
        this.mComboBoxView_on_new_value = null;
        this.mComboBoxView_on_focus_changed = null;
        this.mComboBoxView_on_renamed = null;
        this.onKeyedListener = null;
        this.mHasPopupBtn = true;
        this.mNoEditing = false;
        this.mIsShowIconsPopup = false;
        this.mIsEmptyIncludedAlpha = true;
        this.mIsHiddenIncludedAlpha = true;
        this.mIsEmptyIncludedSuggest = true;
        this.mIsHiddenIncludedSuggest = true;
        this.mComboboxListener = null;
        this.mComboBoxView_double_tap_mode = "select_all";
        this.mPopupClicked = false;
        this.mStartKeyboardPopupOverrideOnce = false;
        this.mStartKeyboardPopup = NEVER;
        this.mStartOrdering = SUGGEST;
        this.mIsShowIcon = false;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComboBoxView);
        this.mAlphaDrawable = context.getResources().getDrawable(R.drawable.ic_btn_search_abc);
        this.mSuggestDrawable = context.getResources().getDrawable(R.drawable.ic_btn_search_ranked);
        this.mDeleteOfItemFailed = context.getResources().getString(R.string.item_could_not_delete);
        this.mEditModeActivated = context.getResources().getString(R.string.combobox_editmode_activated);
        this.mEditModeDeActivated = context.getResources().getString(R.string.combobox_editmode_deactivated);
        this.mHideOrDeleteString = context.getResources().getString(R.string.item_hidden_popup_cb);
        this.mUnHideorDeleteString = context.getResources().getString(R.string.item_unhidden_popup_cb);
        // Visits only the attributes present in the XML. Each index is a position in the
        // R.styleable.ComboBoxView array, and indices without a case are ignored.
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // Index 0 stores an alias under the empty-string key.
                case 0:
                    this.mAliases.put("", a.getString(attr));
                    break;
                case 1:
                    String separator = a.getString(attr);
                    try {
                        // The key here is the literal four-letter text "null", not a null
                        // reference.
                        this.mAliases.put("null", separator);
                        break;
                    } catch (Exception e) {
                        Log.e("ComboboxView", "there is problem with ComboBoxView_other_alias separator");
                        break;
                    }
                case 2:
                    String otherAlias = a.getString(attr);
                    // The value is split at "|", and the first and second parts go to
                    // AliasTable.put. A value without "|" yields fewer than two parts, so get(1)
                    // throws and only a log entry is written.
                    ArrayList<String> separateAlias = StringUtils.separate(otherAlias, "|");
                    try {
                        this.mAliases.put(separateAlias.get(0), separateAlias.get(1));
                        break;
                    } catch (Exception e2) {
                        Log.e("ComboboxView", "there is problem with ComboBoxView_other_alias separator");
                        break;
                    }
                case 3:
                    this.mDialogTitle = a.getString(attr);
                    break;
                case 4:
                    // Handler-name attributes are refused for restricted contexts because they
                    // lead to reflective calls on the context's class.
                    if (context.isRestricted()) {
                        throw new IllegalStateException();
                    }
                    this.mComboBoxView_on_new_value = a.getString(attr);
                    if (this.mComboBoxView_on_new_value != null) {
                        // Only a present name creates a reflective listener. A null value leaves
                        // any earlier listener in place.
                        setOnNewValueEnteredListener(new OnNewValueEnteredListener(this.mComboBoxView_on_new_value));
                        break;
                    } else {
                        break;
                    }
                case 5:
                    if (context.isRestricted()) {
                        throw new IllegalStateException();
                    }
                    this.mComboBoxView_on_renamed = a.getString(attr);
                    if (this.mComboBoxView_on_renamed != null) {
                        setOnRenamedListener(new OnRenamedListener(this.mComboBoxView_on_renamed));
                        break;
                    } else {
                        break;
                    }
                case 7:
                    if (context.isRestricted()) {
                        throw new IllegalStateException();
                    }
                    this.mComboBoxView_on_focus_changed = a.getString(attr);
                    if (this.mComboBoxView_on_focus_changed != null) {
                        setOnFocusChangedListener(new OnFocusChangedListener(this.mComboBoxView_on_focus_changed));
                        break;
                    } else {
                        break;
                    }
                case 8:
                    this.mComboBoxView_double_tap_mode = a.getString(attr);
                    break;
                case 9:
                    this.mMainLo = a.getString(attr);
                    break;
                case 10:
                    this.mPopupLo = a.getString(attr);
                    break;
                case 11:
                    this.mHideOrDeleteString = a.getString(attr);
                    break;
                case 12:
                    String popupStyle = a.getString(attr);
                    // Only values beginning with "@" are used. The rest must be a decimal number,
                    // or Integer.parseInt throws out of the constructor.
                    if (popupStyle != null && !popupStyle.equals("") && popupStyle.substring(0, 1).equals("@")) {
                        this.mPopupStyleId = Integer.parseInt(popupStyle.substring(1, popupStyle.length()));
                    }
                    break;
                case 14:
                    // These boolean fields default to true when the attribute is absent. An
                    // attribute that is present but cannot be read as a boolean gives false.
                    this.mNoEditing = a.getBoolean(attr, false);
                    break;
                case 15:
                    this.mIsEmptyIncludedAlpha = a.getBoolean(attr, false);
                    break;
                case 16:
                    this.mIsEmptyIncludedSuggest = a.getBoolean(attr, false);
                    break;
                case 17:
                    this.mIsHiddenIncludedAlpha = a.getBoolean(attr, false);
                    break;
                case 18:
                    this.mIsHiddenIncludedSuggest = a.getBoolean(attr, false);
                    break;
                case 19:
                    this.mIsShowIconsPopup = a.getBoolean(attr, false);
                    break;
                case 20:
                    // This is a pixel size. createChildControls multiplies it by mTextScaleFact.
                    this.mMainTextSize = a.getDimensionPixelSize(attr, this.mMainTextSize);
                    break;
                case 21:
                    if (((MyActivity) context).mSharedPreferences != null) {
                        // The attribute holds a preference key, not a number. The stored string is
                        // parsed as a float with "1.0" as default. For example, a stored "1.25"
                        // turns a 16 px size into 20.
                        this.mTextScaleFact = Float.parseFloat(((MyActivity) context).mSharedPreferences.getString(a.getString(attr), "1.0"));
                        break;
                    } else {
                        break;
                    }
                case 22:
                    if (((MyActivity) context).mSharedPreferences != null) {
                        // Also a preference key. If nothing is stored, the keyboard mode falls
                        // back to NEVER.
                        this.mStartKeyboardPopup = ((MyActivity) context).mSharedPreferences.getString(a.getString(attr), NEVER);
                        break;
                    } else {
                        break;
                    }
                case 23:
                    if (((MyActivity) context).mSharedPreferences != null) {
                        // The ordering is looked up through the activity's helper with SUGGEST as
                        // the fallback, and it then picks the adapter's initial filter mode.
                        this.mStartOrdering = ((MyActivity) context).getStringOrSharedPreference(a.getString(attr), SUGGEST);
                        break;
                    } else {
                        break;
                    }
                case 24:
                    this.mMainThreshold = a.getInt(attr, this.mMainThreshold);
                    break;
                case 25:
                    this.mWindowType = a.getInt(attr, 0);
                    break;
                case 26:
                    this.mMainTextStyleIndex = a.getInt(attr, 0);
                    break;
                case 27:
                    this.mMainTypefaceIndex = a.getInt(attr, this.mMainTypefaceIndex);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is recycled before the child views are built. It must not be read after
        // this call.
        a.recycle();
        // Resolved only here, after all attributes, so a popup layout name given by attribute 10
        // takes effect.
        this.mPopupLoId = context.getResources().getIdentifier(context.getPackageName() + ":layout/" + this.mPopupLo, null, null);
        createChildControls((MyActivity) context);
    }

    /**
     * The order matters. The handler objects and the text wrapper exist before inflation, the
     * optional child views are looked up afterwards, spinner mode and button presence are derived
     * from what was found, and only then are listeners, text size and typeface applied.
     */
    private void createChildControls(MyActivity context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        try {
            // Any exception here is swallowed, which leaves mComboboxListener unset.
            setComboboxListener(context);
        } catch (Exception e) {
        }
        this.mPopupItemHandler = new PopupItemHandler(context, this);
        this.mContext = context;
        this.mDialogListeners = new DialogListeners();
        this.mInputMethodManagerCustom = this.mContext.getmInputMethodManagerCustom();
        this.mAutoCompleteOrTextView = new AutoCompleteOrTextView(this.mContext, this);
        int mainLoId = this.mContext.getResources().getIdentifier(context.getPackageName() + ":layout/" + this.mMainLo, null, null);
        View mainLo = null;
        try {
            // With attachToRoot true, the layout's views become children of this LinearLayout and
            // inflate returns this view, so the lookups below search this view.
            mainLo = LayoutInflater.from(this.mContext).inflate(mainLoId, this, true);
        } catch (Exception e2) {
            Log.e("Mira ComboBox", "main layout file probably not found: " + this.mMainLo.toString());
        }
        try {
            // The focus grabber, icon and workaround icon are optional, so each lookup is wrapped
            // on its own and a missing view just stays null.
            this.mAutoCompleteOrTextView.mFocusGrabber = (LinearLayout) mainLo.findViewById(R.id.combobox_focus_grabber);
        } catch (Exception e3) {
        }
        try {
            this.mAutoCompleteOrTextView.mIcon = (ImageView) mainLo.findViewById(R.id.icon_cb);
            if (this.mAutoCompleteOrTextView.mIcon != null) {
                // Tapping the main icon goes to onClick under icon_cb, which opens the icon editor
                // for the current value.
                this.mAutoCompleteOrTextView.mIcon.setOnClickListener(this);
            }
        } catch (Exception e4) {
        }
        try {
            this.mAutoCompleteOrTextView.mIconGoneWorkAround = (ImageView) mainLo.findViewById(R.id.icon_gone_workaround_cb);
        } catch (Exception e5) {
        }
        this.mAutoCompleteOrTextView.mMainAcText = (EditText) mainLo.findViewById(R.id.tv_auto_cb);
        this.mMainButton = (ImageButton) mainLo.findViewById(R.id.pop_btn_cb);
        this.mAutoCompleteOrTextView.mMainTextView = (TextView) mainLo.findViewById(R.id.tv_cb);
        // Without the edit field the text view becomes the only entry point: it opens the dialog
        // on click and starts a rename on long click.
        if (this.mAutoCompleteOrTextView.mMainAcText == null) {
            this.mIsSpinnerMode = true;
        }
        if (this.mMainButton == null) {
            this.mHasPopupBtn = false;
        }
        if (this.mIsSpinnerMode) {
            this.mAutoCompleteOrTextView.mMainTextView.setClickable(true);
            this.mAutoCompleteOrTextView.mMainTextView.setOnClickListener(this);
            this.mAutoCompleteOrTextView.mMainTextView.setOnFocusChangeListener(this);
            this.mAutoCompleteOrTextView.mMainTextView.setOnLongClickListener(this);
        } else {
            this.mAutoCompleteOrTextView.mMainAcText.setOnClickListener(this);
            this.mAutoCompleteOrTextView.mMainAcText.setOnFocusChangeListener(this);
            // The popup button is wired only in text-field mode, and only if the layout contains
            // it.
            if (this.mHasPopupBtn) {
                this.mMainButton.setOnClickListener(this);
            }
        }
        this.mAutoCompleteOrTextView.setOnKeyListener(this);
        this.mAutoCompleteOrTextView.setOnEditorActionListener(this);
        if (this.mAutoCompleteOrTextView.mMainAcText != null) {
            this.mAutoCompleteOrTextView.mMainAcText.addTextChangedListener(this.mAutoCompleteOrTextView);
        }
        // The effective size is the base size times the preference scale. For example, 16 × 1.25 =
        // 20.
        this.mAutoCompleteOrTextView.setRawTextSizeAndImageSize(this, this.mMainTextSize * this.mTextScaleFact);
        this.mAutoCompleteOrTextView.setTypefaceByIndex(this.mMainTypefaceIndex, this.mMainTextStyleIndex);
    }

    /**
     * Returns the literal text "null" if reading the wrapper's text throws an Error. Exceptions
     * are not caught here.
     */
    public String getString() {
        String ret = "null";
        try {
            ret = this.mAutoCompleteOrTextView.getText().toString();
        } catch (Error e) {
        }
        return ret;
    }

    public EditText getMainAcTextView() {
        return this.mAutoCompleteOrTextView.getMainAcText();
    }

    /**
     * Focus here means the inner edit field is focused. In spinner mode there is none, so the
     * answer is always false.
     */
    @Override // android.view.View
    public boolean isFocused() {
        if (getMainAcTextView() != null) {
            return getMainAcTextView().isFocused();
        }
        return false;
    }

    public TextView getMainTextView() {
        return this.mAutoCompleteOrTextView.getMainTextView();
    }

    /**
     * Order of the shared selection step: show the adapter's text and icon, put the caret at the
     * end so typing continues after the value, notify the new-value listener, then either close
     * the dialog (single selection) or refresh its selected list (multiple selection).
     */
    private void setItemGeneral() {
        setStringAndIconFromAdapter();
        int length = this.mAutoCompleteOrTextView.length();
        Editable etext = this.mAutoCompleteOrTextView.getEditable();
        if (etext != null) {
            Selection.setSelection(etext, length);
        }
        notifyOnNewValueEnteredListener();
        if (!getAdapter().hasMultipleSelect().booleanValue()) {
            closeDialog();
        } else if (this.mComboboxDialog != null) {
            this.mComboboxDialog.updateSelectedList();
        }
    }

    /**
     * Tells the activity which combo box owns the dialog. With an embed container, any fragment
     * already in it is removed and the new dialog is added in the same transaction, with no
     * back-stack entry. Otherwise a fragment left under the tag is removed, a back-stack entry is
     * committed, and the dialog is shown as a floating DialogFragment under mPopupLo.
     */
    private void showOpenedView() {
        this.mContext.mCombobox = this;
        FragmentManager fm = this.mContext.getSupportFragmentManager();
        this.mContext.onComboboxDialogOpen(this);
        FragmentTransaction ft = fm.beginTransaction();
        if (this.mEmbedLoId != null) {
            Fragment fragmentCB = fm.findFragmentById(this.mEmbedLoId.intValue());
            if (fragmentCB != null) {
                ft.remove(fragmentCB);
            }
            // The dialog is created from the layout id, the style id and the text scale, so every
            // open builds a fresh instance.
            ComboboxDialog dialogCB = ComboboxDialog.newInstance(this.mPopupLoId, this.mPopupStyleId, this.mTextScaleFact);
            ft.add(this.mEmbedLoId.intValue(), dialogCB);
            ft.commit();
            return;
        }
        Fragment fragmentCB2 = fm.findFragmentByTag(this.mPopupLo);
        if (fragmentCB2 != null) {
            ft.remove(fragmentCB2);
        }
        ft.addToBackStack(null);
        ft.commit();
        ComboboxDialog dialog = ComboboxDialog.newInstance(this.mPopupLoId, this.mPopupStyleId, this.mTextScaleFact);
        dialog.show(fm, this.mPopupLo);
    }

    /**
     * Acts only when the layout has a text view. It sets the one-click override and then goes
     * through onClick as if the text view had been tapped, and onClick clears the flag again.
     */
    public void open() {
        if (getMainTextView() != null) {
            this.mStartKeyboardPopupOverrideOnce = true;
            onClick(getMainTextView());
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_cb:
                    // The flag is set before the dialog opens and reset after it, which blocks
                    // nested clicks during showOpenedView.
                    if (!this.mPopupClicked.booleanValue()) {
                        this.mPopupClicked = true;
                        showOpenedView();
                        // Each opening marks the order as modified and restores the initial filter
                        // mode from mStartOrdering: SUGGEST gives 0, ALPHA gives 1, and other
                        // values keep the current mode.
                        this.mAdapter.mOrderModified = true;
                        if (this.mStartOrdering.contentEquals(SUGGEST)) {
                            this.mAdapter.mFilterMode = 0;
                        } else if (this.mStartOrdering.contentEquals(ALPHA)) {
                            this.mAdapter.mFilterMode = 1;
                        }
                        this.mPopupClicked = false;
                        break;
                    }
                    break;
                case R.id.tv_auto_cb:
                    this.mAutoCompleteOrTextView.showKeyboard();
                    break;
                // The main icon and the popup button both open the icon editor for the current
                // adapter value, with request code 16854.
                case R.id.icon_cb:
                case R.id.pop_btn_cb:
                    startIconEditActivity(16854, null);
                    break;
            }
            // Reset after every non-null click, whatever its id, so the override from open() never
            // carries over to a later click.
            this.mStartKeyboardPopupOverrideOnce = false;
        }
    }

    /**
     * Both request codes build a combobox item from a smart string with weight 1.0, attach the
     * adapter to it and store it in the application's drop box. The returned handle goes into the
     * intent. The dialog keyboard is hidden before starting IconEditActivity, and the result comes
     * back to the activity with the same request code. Code 16854 uses the adapter's current smart
     * string and code 16855 uses the argument. Other codes do nothing.
     */
    private void startIconEditActivity(int requestCode, StringAttribute smartString) {
        ComboboxItem data;
        Intent intent;
        switch (requestCode) {
            case 16854:
                intent = new Intent();
                data = ComboboxAdapter.createComplexComboboxItemGeneral(this.mAdapter.mSmartString, 1.0d);
                data.addDbItem("adapter_comboboxadapter", getAdapter());
                intent.putExtra("item_dropbox_long", this.mContext.getMyApp().addToIntentComboboxDropBox(data));
                intent.setClass(this.mContext, IconEditActivity.class);
                if (this.mComboboxDialog != null && this.mComboboxDialog.mDialogEditText != null && this.mComboboxDialog.mDialogEditText.isFocused()) {
                    InputMethodManagerCustom.hideSoftInputFromWindow(this.mComboboxDialog.mDialogEditText, 0);
                    this.mComboboxDialog.mDialogEditText.clearFocus();
                }
                this.mContext.startActivityForResult(intent, requestCode);
                return;
            case 16855:
                intent = new Intent();
                data = ComboboxAdapter.createComplexComboboxItemGeneral(smartString, 1.0d);
                data.addDbItem("adapter_comboboxadapter", getAdapter());
                intent.putExtra("item_dropbox_long", this.mContext.getMyApp().addToIntentComboboxDropBox(data));
                intent.setClass(this.mContext, IconEditActivity.class);
                if (this.mComboboxDialog != null && this.mComboboxDialog.mDialogEditText != null && this.mComboboxDialog.mDialogEditText.isFocused()) {
                    InputMethodManagerCustom.hideSoftInputFromWindow(this.mComboboxDialog.mDialogEditText, 0);
                    this.mComboboxDialog.mDialogEditText.clearFocus();
                }
                this.mContext.startActivityForResult(intent, requestCode);
                return;
            default:
                return;
        }
    }

    /**
     * The focus listener is told first. On losing focus the typed text goes to the item handler
     * with code 3, so leaving the field takes the entered value without pressing Enter.
     */
    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View arg0, boolean hasfocus) {
        notifyOnFocusChangedListener(hasfocus);
        if (hasfocus) {
            Log.d("Mira ComboboxView", getString() + "... got focus");
        } else {
            this.mPopupItemHandler.addSetNewItem(3, null);
            Log.d("Mira ComboboxView", getString() + "... lost focus");
        }
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View arg0, int keyCode, KeyEvent event) {
        getAdapter().setIsManual(true);
        switch (keyCode) {
            case 66:
                if (event.getAction() != 0) {
                    this.mPopupItemHandler.addSetNewItem(2, null);
                    if (this.onKeyedListener != null) {
                        this.onKeyedListener.onKeyed(this, keyCode, event);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Only wired in spinner mode. Position -1 is passed because no list row is involved.
     */
    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View v) {
        Log.d("CV onItemLongClick", "position: -1");
        this.mPopupItemHandler.renameItem(8, -1, null);
        return true;
    }

    /**
     * Exceptions from the listener, including the IllegalStateException of the reflective
     * wrappers, are logged rather than passed on. The method always returns false.
     */
    public boolean notifyOnFocusChangedListener(boolean hasfocus) {
        if (this.mOnFocusChangedListener != null) {
            try {
                this.mOnFocusChangedListener.onFocusChanged(this, hasfocus);
            } catch (Exception e) {
                Log.e("Mira", e.getMessage());
            }
        }
        return false;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        getAdapter().setIsManual(true);
        return true;
    }

    public void showComboboxViewKeyboard() {
        this.mAutoCompleteOrTextView.showKeyboard();
    }

    /**
     * Called from setItemGeneral after every set. Exceptions are logged in the same way, and the
     * return value is always false.
     */
    public boolean notifyOnNewValueEnteredListener() {
        if (this.mOnNewValueEnteredListener != null) {
            try {
                this.mOnNewValueEnteredListener.onNewValueEntered(this);
            } catch (Exception e) {
                Log.e("Mira", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Uses the same catch-and-log pattern for rename notifications. The method always returns
     * false.
     */
    public boolean notifyOnRenamedListener() {
        if (this.mOnRenamedListener != null) {
            try {
                this.mOnRenamedListener.onRenamed(this);
            } catch (Exception e) {
                Log.e("Mira", e.getMessage());
            }
        }
        return false;
    }

    public void setComboboxListener(ComboboboxListener l) {
        this.mComboboxListener = l;
    }

    /**
     * Does nothing when no dialog is open, for example after onCancel has cleared the reference.
     */
    public void closeDialog() {
        if (this.mComboboxDialog != null) {
            this.mComboboxDialog.cancel();
        }
    }

    public PopupItemHandler getPopupItemHandler() {
        return this.mPopupItemHandler;
    }

    /**
     * Gives the adapter a back-reference to this view and registers DialogListeners for four
     * adapter events. It sets the initial filter mode from mStartOrdering: ALPHA gives 1, SUGGEST
     * gives 0, other values leave it unchanged. The adapter's current value is then shown straight
     * away.
     */
    public void setAdapter(ComboboxAdapter adapter) {
        adapter.mCombobox = this;
        this.mAdapter = adapter;
        this.mAdapter.setOnDatasetChangedListener(this.mDialogListeners);
        this.mAdapter.setOnClickedListener(this.mDialogListeners);
        this.mAdapter.setOnKeyedListener(this.mDialogListeners);
        this.mAdapter.setOnFocusChangedListener(this.mDialogListeners);
        if (this.mStartOrdering.contentEquals(ALPHA)) {
            this.mAdapter.mFilterMode = 1;
        } else if (this.mStartOrdering.contentEquals(SUGGEST)) {
            this.mAdapter.mFilterMode = 0;
        }
        setStringAndIconFromAdapter();
    }

    public ComboboxAdapter getAdapter() {
        return this.mAdapter;
    }

    public StringUtils.AliasTable getAliasTable() {
        return this.mAliases;
    }

    /**
     * Selects every item in the adapter, then runs the shared refresh, notify and close step.
     */
    public void setAll() {
        this.mAdapter.setAll();
        setItemGeneral();
    }

    /**
     * Deselects every item, then runs the same shared step as setAll.
     */
    public void desetAll() {
        this.mAdapter.desetAll();
        setItemGeneral();
    }

    public String getPrompt() {
        return this.mDialogTitle;
    }

    public void setDialogTitle(String title) {
        this.mDialogTitle = title;
    }

    public void setOnNewValueEnteredListener(WidgetsListener.OnNewValueEnteredListener l) {
        this.mOnNewValueEnteredListener = l;
    }

    public void setOnRenamedListener(WidgetsListener.OnRenamedListener l) {
        this.mOnRenamedListener = l;
    }

    public void setOnFocusChangedListener(WidgetsListener.OnFocusChangedListener l) {
        this.mOnFocusChangedListener = l;
    }

    /**
     * A null string from the adapter leaves the shown text unchanged. The icon is always replaced
     * with the adapter's current image list.
     */
    public void setStringAndIconFromAdapter() {
        String val = this.mAdapter.getStringToShow();
        if (val != null) {
            this.mAutoCompleteOrTextView.setText(val);
        }
        List<ImageEntity> imageLocations = this.mAdapter.getImages();
        this.mAutoCompleteOrTextView.setIcon(imageLocations);
    }

    /**
     * The position comes from the dialog list. If the adapter rejects a formula, a toast is shown
     * and the refresh step is skipped.
     */
    private void setItem(int position) {
        String mangleString = "";
        try {
            mangleString = this.mAdapter.set(position);
            setItemGeneral();
        } catch (ComboboxAdapter.WrongFormulaException e) {
            this.mContext.getToastManager().showToast(this.mContext.getResources().getString(R.string.item_add_set_formula_error_popup_cb) + " " + mangleString, 3);
        }
    }

    /**
     * Selects by item id. The refresh and notify step runs only when the adapter returns a
     * non-null result for that id.
     */
    protected void setItem(Long item) {
        if (this.mAdapter.set(item.longValue()) != null) {
            setItemGeneral();
        }
    }

    public void greyIfManual() {
    }

    /**
     * Hands the current text to the item handler with code 1.
     */
    public void clearString() {
        this.mPopupItemHandler.addSetNewItem(1, null);
    }

    /**
     * Uses code 3, the same path onFocusChange takes when the field loses focus.
     */
    public void setValue() {
        this.mPopupItemHandler.addSetNewItem(3, null);
    }
}
