/*
 * Runs the entry form screen. It opens an existing entry list for editing, or a new or draft list
 * from the model, and keeps it in mDraft. FormModelManager builds one form row per draft entry,
 * and user changes are written back into the draft. Focus, keyboard and scrolling are handed to
 * FormKeyboardAndFocusManager, which the lifecycle, dialog and combobox callbacks notify with
 * state codes 1, 3 and 4. A ViewFlipper switches between the form and a notes page whose text is
 * copied into the draft note on each edit. onCreate must wire every widget and manager before it
 * calls initialize, and initialize runs preInitialize before it rebuilds the rows.
 */
package com.brimelor.diabetes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.interfaces.EntityVisibilityChangedListener;
import com.android.input.InputMethodManagerCustom;
import com.android.mydroid.form.FormEntity;
import com.android.mydroid.form.FormKeyboardAndFocusManager;
import com.android.mydroid.form.FormModelManager;
import com.android.mydroid.form.FormViewTag;
import com.android.widgets.ComboboxItem;
import com.android.widgets.DateTimePickerDialog;
import com.android.widgets.DateTimePickerListener;
import com.android.widgets.HBoxesAdapter;
import com.android.widgets.HBoxesListener;
import com.android.widgets.HBoxesView;
import com.android.widgets.LinedEditText;
import com.android.widgets.ScrollViewCustom;
import com.android.widgets.WidgetsListener;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.adapters.ComboboxNotificationAdapter;
import com.brimelor.diabetes.support.QIP;
import com.brimelor.diabetes.support.SpeechHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Serves as the listener for its own buttons, the date-time dialog, the category tile strip,
 * combobox focus and key events, and visibility changes from the model's trigger manager. Most of
 * these events are passed on to the form model manager or the focus manager, after which the tile
 * strip and help panel are refreshed.
 */
public class FormActivity extends MyActivity  implements View.OnClickListener, View.OnFocusChangeListener, EntityVisibilityChangedListener, DateTimePickerListener, HBoxesListener, WidgetsListener.OnFocusChangedListener, WidgetsListener.OnKeyedListener
{
    /**
     * Builds and removes the form rows from draft entries and finds empty values. It is created in
     * onCreate with this activity, and preInitialize also installs it as both of the draft's
     * callbacks.
     */
    private FormModelManager mFormModelManager;
    /**
     * Saves and restores focus and keyboard state under numeric codes: 1 around the notes page, 3
     * around pause and resume, and 4 around comboboxes and the date dialog.
     */
    public FormKeyboardAndFocusManager mFormKeyboardAndFocusManager;
    /**
     * Text watcher on the notes editor that copies each edit into the draft's note attribute.
     */
    private NotePadManager mNotePadManager;
    /**
     * Toast texts are read from resources once in onCreate. The notification toast text is
     * followed directly by a short remaining-time interval, with no separator added in code.
     */
    private String mDoneWithNotificationToastString;
    private String mEmptyFormDeleted;
    private String mSavedAsDraftToastString;
    /**
     * Short unit labels for days, hours and minutes. They are passed to
     * DateUtils.getShortTimeIntervall when the time left until the notification fires is
     * formatted.
     */
    private String mShortDay;
    private String mShortHour;
    private String mShortMinute;


    
    /**
     * Values a caller puts in the key_intent_formactivity_request_code extra. preInitialize copies
     * the extra into mRequestCode. Only the notification code changes behaviour in this class: it
     * opens the alarm combobox and swaps the empty-form help text.
     */
    public static final int NEW_FORM_REQUEST_CODE = 0;
    public static final int EDIT_FORM_REQUEST_CODE = 1;
    public static final int NEW_FORM_FOR_NOTIFICATION_REQUEST_CODE = 2;
    
    
    //tabs
    
    private ViewFlipper mViewFlipper;

    //tabs

    public static final int IconFormPickID = 16854;
    /**
     * Request codes checked in onActivityResult. On success both reload the context adapter and
     * the combobox values, and the popup code also re-filters the combobox named by the
     * item_dropbox_long extra.
     */
    public static final int IconPopupPickID = 16855;
    
    /**
     * Result kinds for createResult. Only a submit maps to RESULT_OK; cleared and draft both
     * report RESULT_CANCELED with the same time extra, so a caller cannot tell them apart from the
     * result alone.
     */
    private static final int RESULT_SUBMITED = 0;
    private static final int RESULT_CLEARED = 1;
    private static final int RESULT_DRAFT = 2;

    //layout and id's
    private final int mScrollviewID = R.id.form_scrollview;
    /**
     * Layout ids resolved in onCreate. The date, context and notification labels are looked up
     * inside the scroll view's linear layout rather than in the whole window.
     */
    private final int mDateTimeBtnID = R.id.btn_datetime_picker;
    private final int mSVLinLayoutID = R.id.form_scrollview_linear_layout;
    private final int mContextCBID = R.id.form_context_spinner;
    private final int mAlarmCBID = R.id.form_notification_spinner;
    private final int mCancelBtnID = R.id.form_cancel_btn;
    private final int mBtnNotesID = R.id.form_notes_btn;
    private final int mFormBackID = R.id.form_back;
    private final int mTextDateTimeID = R.id.form_text_datetime_id;
    private final int mTextContextID = R.id.form_text_context_id;
    private final int mTextNotificationID = R.id.form_text_notification_id;
    private final int mBtnGoToNotificationsTimelineID = R.id.btn_go_to_notifications_timeline;
    private final int mFormEmptyHelpLoID = R.id.form_empty_help_lo;
    


    //layout and id's
    
    //widgets
    private ScrollViewCustom mScrollview = null;
    /**
     * Context combobox, tagged with CONTEXT_TAG so that onNewValueEntered can recognise it. A new
     * value here marks the context as set by the user.
     */
    public ComboBoxView mContextCB = null;
    /**
     * Notification combobox, tagged with NOTIFICATION_TAG. It is visible only for new forms; in
     * edit mode the button to the notifications timeline replaces it.
     */
    private ComboBoxView mAlarmCB = null;
    /**
     * A click opens the date-time dialog and a long click sets the draft time to the current
     * moment.
     */
    public Button mDateTimeBtn = null;
    private Button mBtnGoToNotificationsTimeline = null;
    
    private TextView mFormBack = null;
    private TextView mDoneBtn = null;
    private TextView mCancelBtn = null;
    private TextView mBtnNotes = null;
    private TextView mClearNotesBtn = null;
    private TextView mDictateBtn = null;
    private LinedEditText mEtextNotes = null;

    private TextView mTextDateTime = null;
    private TextView mTextContext = null;
    private TextView mTextNotification = null;
    
    /**
     * initialize appends the tile strip mAddNewCatBtn to this layout after the entry rows.
     */
    public LinearLayout mSVLinLayout = null; //generated dropboxes atc


    /**
     * Empty layout that initialize gives focus to after building the rows; it is also registered
     * with the focus manager as its focus grabber.
     */
    private LinearLayout mFocusGrabberStart = null;
    /**
     * Strip of category tiles built from the draft's possible categories; tile clicks come back
     * through onHBoxClick. done and saveAsDraft move focus to its end view, and done hides the
     * keyboard from that view.
     */
    public HBoxesView mAddNewCatBtn;


    
    /**
     * Visible only while the draft has no entries, as set by refreshHelpState.
     */
    public LinearLayout mFormEmptyHelpLo = null; //empty form help
    //widgets


    private final int DATE_DIALOG_ID = 0;
    /**
     * Shared scratch calendar used by createResult, the date dialog and the long-click handler.
     * Each use sets it first, so it carries no state from one use to the next.
     */
    public final Calendar mCalendar = Calendar.getInstance();
    /**
     * Time format that follows the device's 12 or 24 hour setting, assigned in onCreate.
     */
    public java.text.DateFormat mTimeFormat = null;
    public final java.text.DateFormat mDateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
    private NagScreenHandler mNagScreenHandler = null;
    /**
     * String tags that onNewValueEntered compares by equals to tell the two header comboboxes
     * apart from row widgets, which carry a FormViewTag.
     */
    String NOTIFICATION_TAG = "notification";
    String CONTEXT_TAG = "context";
    

    /**
     * True when an existing entry list is being changed, either because the intent asked for it or
     * because an interrupted edit was resumed. It decides whether the alarm combobox or the
     * timeline button is shown, whether an empty form is still submitted, and whether the deleted
     * toast appears.
     */
    public boolean mIsEditMode;
    /**
     * Created on the first dictate click and reused after that.
     */
    SpeechHelper mSpeechHelper = null;
    /**
     * Request code taken from the intent, or -1 when the extra is absent.
     */
    private int mRequestCode = -1;
    
    /**
     * Handles taps in the dialog that QIP shows with id 1001 when done finds empty values. Action
     * 1 saves the form as a draft, and action 2 calls done again with forceDone so that the
     * empty-value check is skipped. Other dialog ids and actions do nothing.
     */
    private class NagScreenHandler implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The tapped view's tag must be a TagBase carrying the dialog id and the action code.
            QIP.DialogOptions.TagBase tag = (QIP.DialogOptions.TagBase) v.getTag();
            
            switch (tag.dialogId)
                {
                    case 1001:
                        switch (tag.action)
                            {
                                case 1:
                                    saveAsDraft();
                                    break;
                                case 2:
                                    done(false, true);
                                    break;
                                default:
                                    break;
                            }
                        break;
                    default:
                        break;
                }


        }

    }
    /**
     * Only afterTextChanged does any work. On each change it writes the whole editor text, with
     * leading and trailing whitespace trimmed, into the draft note. Typing, clearing, dictation
     * and loading the note in showNotes therefore all pass through here.
     */
    private class NotePadManager implements TextWatcher
    {

        @Override
        public void afterTextChanged(Editable s)
        {
            StringAttribute aNotes = mDraft.note();

            String notesNoSpaces = s.toString().trim();
            try
            {
                // A DuplicateValueException is caught and its stack trace printed, so editing
                // carries on.
                aNotes.rename(notesNoSpaces, true);
            }
            catch (StringAttribute.DuplicateValueException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

    }

    /**
     * Puts the draft time, as epoch milliseconds, into the key_intent_formactivity_time_long extra
     * and then maps the result kind to an Activity result code.
     */
    private void createResult(int dialogType)
    {
        final Intent intent = new Intent( );
        // This overwrites mCalendar, including any value the date dialog left in it.
        mCalendar.setTime(mDraft.time().get());
        
        intent.putExtra("key_intent_formactivity_time_long", mCalendar.getTimeInMillis());

        // A kind outside the three constants sets no result, which leaves any earlier result in
        // place.
        switch (dialogType)
        {   
            case RESULT_SUBMITED:
                setResult(RESULT_OK, intent);
                break;
            case RESULT_CLEARED:
                setResult(RESULT_CANCELED, intent);
                break;
            case RESULT_DRAFT:
                setResult(RESULT_CANCELED, intent);
                break;
        }
        
    }

    /**
     * Clears the draft from the model, reports the cleared result and closes without submitting
     * anything.
     */
    private void discard()
    {
        getMyApp().getModelManager().getModel().clearDraft();
        createResult(RESULT_CLEARED);
        
        finish();

    }

    /**
     * Ends editing. Focus moves to the end of the tile strip and the keyboard is hidden, and 50 ms
     * later the rest runs on the main thread. Unless forceDone is set, any empty values open the
     * nag dialog and stop here. Otherwise the draft is submitted if it is being edited or is not
     * empty. An empty result removes the submitted list or clears the draft, and a new non-empty
     * form registers its notification. Finally the form either reinitializes or finishes.
     */
    private void done(final boolean reinitialize, final boolean forceDone)
    {
        mAddNewCatBtn.requestFocusEnd();
        InputMethodManagerCustom.hideSoftInputFromWindow(mAddNewCatBtn.getFocusEndView(), 0);

        // The check and submit are posted 50 ms later, so they run after the focus change and
        // keyboard hide above have been processed.
        new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    
                    //show nag if needs to be shown
                    List<EntryEntity> temp;
                    boolean doDone = true;
                    // findEmptyValues is called only when forceDone is false. Its count replaces
                    // #X in the dialog title; for example, three empty values put 3 where #X
                    // stood.
                    if (!forceDone && (temp = mFormModelManager.findEmptyValues()).size() > 0)
                    {
                        String tempstring = (String) getResources().getText(R.string.question_information_form_back_pressed_title);
                        tempstring = tempstring.replace("#X", Integer.toString(temp.size()));

                        // The dialog's buttons are routed to mNagScreenHandler, whose action 2
                        // comes back here with forceDone set to true.
                        QIP.getOrCreate(FormActivity.this, 1001, new QIP.FormBackPressedDialog.FormArgs(mNagScreenHandler, -1, true,
                            tempstring, false));
                        doDone = false;
                    }                    
                    if (doDone)
                    {
                        // Saving is requested before the branches run. It is cancelled again only
                        // when an empty new form has nothing to remove.
                        mMyApp.isNeedToSave = true;

                        EntryListEntity removeByCodeAt = null;
                        // An edited form is submitted even when empty, so that the stored list can
                        // be removed below. Here a new empty form is not submitted.
                        if (mIsEditMode || !mFormModelManager.isFormEmpty(mIsEditMode))
                        {
                            // The returned list is kept so that it can be taken out of the model's
                            // entry lists if the form is empty.
                            removeByCodeAt = mModelManager.getModel().submit(mDraft, false);
                        }

                        Log.d("FormActivity onClick()", "mModel.submit(mDraft)");

                        // Emptiness is checked again after the submit. If the submit returned a
                        // list, an emptied form deletes that list; otherwise nothing was stored.
                        if (mFormModelManager.isFormEmpty(mIsEditMode))
                        {
                            if (removeByCodeAt != null)
                            {
                                mModelManager.getModel().entryLists().remove(removeByCodeAt);
                            }
                            else
                            {
                                // Nothing was stored, so the save request is withdrawn and the
                                // draft cleared.
                                mMyApp.isNeedToSave = false;
                                getMyApp().getModelManager().getModel().clearDraft();
                            }
                            if (mIsEditMode)
                            {
                                mToastManager.showToast(mEmptyFormDeleted, Toast.LENGTH_LONG);
                            }
                        }
                        else
                        {
                            String str1 = "";
                            // The interval is computed once here and again after addNotification;
                            // only the second value reaches the toast.
                            str1 = DateUtils.getShortTimeIntervall(Long.valueOf(mDraft.getNotification().getTimeRemainingIfActivatedNow()), mShortDay, mShortHour,
                                mShortMinute);

                            // Only new forms register a notification, and the toast appears only
                            // when addNotification returns true.
                            if (!mIsEditMode && mMyApp.mNotificationAppManager.addNotification(mDraft))
                            {
                                str1 = DateUtils.getShortTimeIntervall(Long.valueOf(mDraft.getNotification().getTimeRemainingIfActivatedNow()), mShortDay, mShortHour,
                                    mShortMinute);
                                mToastManager.showToast(mDoneWithNotificationToastString + str1, Toast.LENGTH_LONG);
                            }
                        }
                        createResult(RESULT_SUBMITED);
                        // With reinitialize, the same activity starts a fresh form instead of
                        // finishing; the submitted result stays set.
                        if (reinitialize)
                        {
                            initialize(true);
                        }
                        else
                        {
                            finish();
                        }   
                    }
                }

            }, 50);

    }

    /**
     * Returns from the notes page to the form and has the focus manager restore state 1, which
     * showNotes saved.
     */
    private void fromNotesToForm()
    {
        mViewFlipper.showPrevious();
        mFormKeyboardAndFocusManager.returnedToState(1);
    }

    /**
     * Keeps the draft in the model instead of clearing it and reports the draft result. It moves
     * focus to the strip end, requests saving and finishes 50 ms later.
     */
    private void saveAsDraft()
    {
        createResult(RESULT_DRAFT);
        mToastManager.showToast(mSavedAsDraftToastString, Toast.LENGTH_LONG);

        mAddNewCatBtn.requestFocusEnd();
        mMyApp.isNeedToSave = true;
        new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    finish();
                }
            }, 50);
    }

    /**
     * Builds the new draft time from the picked fields plus the current second and millisecond.
     * For example, picking 14:05 while the clock reads 09:31:27.450 gives 14:05:27.450 on the
     * picked day. The month is zero-based, as Calendar expects. After setAutomatic stores the
     * time, the form model manager's updateTime is called.
     */
    private void setDateTime(int year, int month, int day, int hourOfDay, int minute)
    {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar gg = new GregorianCalendar(year, month, day, hourOfDay, minute, c.get(Calendar.SECOND));
        gg.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
        mDraft.time().setAutomatic(gg.getTime());
        mFormModelManager.updateTime();

    }

    /**
     * Saves focus state 1 before flipping to the notes page and then loads the draft note into the
     * editor. That setText also fires NotePadManager, which writes the trimmed text back into the
     * note.
     */
    private void showNotes()
    {

        ViewFlipper tempViewFlipper = mViewFlipper;
        View CustomButtonLayout = findViewById(R.id.tab1);
        tempViewFlipper.indexOfChild(CustomButtonLayout);

        //save states
        mFormKeyboardAndFocusManager.saveStates(1, null);

        tempViewFlipper.showNext();

        mEtextNotes.setText(mDraft.note().get());

    }

    /*
     * reinitialize clears the form first and ignores the edit request of the intent
     */
    public void initialize(boolean reinitialize)
    {
        // Rows of the previous form are removed before preInitialize replaces the draft.
        if (reinitialize)
        {
            mFormModelManager.removeAllEntryFromForm();
        }

        // preInitialize selects mDraft and sets mIsEditMode and mRequestCode, which every later
        // step reads.
        preInitialize(reinitialize);

        mFormModelManager.reSetContextAdapter(!mIsEditMode);

        if (!mIsEditMode)
        {
            // For a new form, the notification combobox is shown and bound to the name attribute
            // of the draft's notification.
            mAlarmCB.setVisibility(View.VISIBLE);
            mBtnGoToNotificationsTimeline.setVisibility(View.GONE);

            //populate alarm
            StringAttribute aNotification = mDraft.getNotification().name();
            mAlarmCB.setAdapter(new ComboboxNotificationAdapter(this, R.layout.my_combobox_popup_row, aNotification));
            mAlarmCB.greyIfManual();
            
            // When the form was opened with the notification request code, it performs a click on
            // the alarm combobox's main text as soon as the form is built.
            if (mRequestCode == NEW_FORM_FOR_NOTIFICATION_REQUEST_CODE)
            {
                //we will do a click 
                mAlarmCB.onClick(mAlarmCB.getMainTextView());
            }
            
        }
        else
        {
            // An edited list shows a button to the pending notifications screen instead.
            // FLAG_ACTIVITY_SINGLE_TOP reuses that screen if it is already at the top of the task.
            mAlarmCB.setVisibility(View.GONE);
            mBtnGoToNotificationsTimeline.setVisibility(View.VISIBLE);
            mBtnGoToNotificationsTimeline.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent1 = new Intent(getApplicationContext(), PendingNotificationsActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent1);
                    } 
                });
        }

        mFormModelManager.updateTime();

        //>>build the form form the model
        List<EntryEntity> aPossibleValuesList = new ArrayList<EntryEntity>();

        // One row is added for each draft entry, in index order, each with a new EntryMeta.
        for (int it = 0; it < mDraft.size(); it++)
        {

            mFormModelManager.addEntryFromModel(mDraft.getEntry(it), true, new EntryListEntity.EntryMeta());

            aPossibleValuesList.add(mDraft.getEntry(it));
            Log.d("FormActivity init", "createNewCategory(" + "mDraft.getEntry(it)" + "): " + Integer.toString(it));
        }

        //grab focus
        mFocusGrabberStart.requestFocusFromTouch();
        // Focus goes to the grabber at once and again when the posted runnable runs after the
        // current message, by which time the new rows are in the layout.
        mFocusGrabberStart.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mFocusGrabberStart.requestFocus();
                }
            });

        //end >>build the form form the model


        try
        {
            // addView throws IllegalStateException when the strip already has a parent; that
            // exception is swallowed.
            mSVLinLayout.addView(mAddNewCatBtn); //must be added at the end
        }
        catch (IllegalStateException e)
        {
        }

        //jump to an entry if additional fields are needed
        long origId = getIntent().getLongExtra("key_intent_entry_origid_long", -1);
        // A value of -1 means no entry was named. Otherwise the draft entry with that original id
        // is looked up and the focus manager moves to it by its id.
        if (origId != -1)
        {

            EntryEntity entityToScrollTo = (EntryEntity) mDraft.getEntries().findByOrigId(origId);
            mFormKeyboardAndFocusManager.etryWithIntent(entityToScrollTo.getId());
        }

        //requesting start note
        if (getIntent().getBooleanExtra("key_intent_formactivity_start_notes_boolean", false))
        {
            // Callers can open the form straight onto the notes page through this boolean extra.
            showNotes();
        }

        //empty help text
        if (mRequestCode == NEW_FORM_FOR_NOTIFICATION_REQUEST_CODE)
        {
            ((TextView)mFormEmptyHelpLo.findViewById(R.id.form_empty_help_tv)).setText(getResources().getString(R.string.form_empty_help_notification));
        }
        else
        {
            ((TextView)mFormEmptyHelpLo.findViewById(R.id.form_empty_help_tv)).setText(getResources().getString(R.string.form_empty_help_tv));
        }
        

        // Category original id from the intent, or -1 when absent. The tile strip's adapter clicks
        // the tile whose original id matches, after the rows and the strip have been built.
        long willContextBeNeeded = getIntent().getLongExtra("key_intent_category_origid_long", -1);

        //alway run this at the end, except for done
        mAddNewCatBtn.getAdapter().performItemClickByOrigId(willContextBeNeeded);


    }



    /**
     * Handles results from screens the form started. The icon pick codes reload categories. Small
     * codes add or rename items in the alarm combobox, the context combobox or a value combobox.
     * The speech code appends dictated text to the notes. Any exception thrown inside is caught
     * and logged, so a bad result does not reach the framework.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (requestCode == IconFormPickID || requestCode == IconPopupPickID)
            {
                if (resultCode == RESULT_OK)
                {
                    // Categories may have changed, so the context adapter and all combobox values
                    // are reloaded and the tile strip rebuilt.
                    mFormModelManager.reSetContextAdapter(false);
                    mFormModelManager.refreshAllComboboxValuesNeeded(null);

                    refresh();

                    if (requestCode == IconPopupPickID)
                    {
                        // The extra names the combobox that started the pick, -1 when missing.
                        // Filtering with an empty string and then with the adapter's stored prefix
                        // applies that prefix again to the reloaded values.
                        Long dropboxID = data.getLongExtra("item_dropbox_long", -1);
                        ComboboxItem tempCombo = getMyApp().getIntentCombobox(dropboxID);

                        tempCombo.getAdapter().getFilter().filter("");
                        tempCombo.getAdapter().getFilter().filter(tempCombo.getAdapter().mPrefix);
                    }
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    Log.d("Zsolt onActivityResult", "result cancelled");
                }
            }

            // Codes 1 and 0 belong to the alarm combobox: 1 adds or sets a new item, and 0 renames
            // the item at position_entry_int. Both take caller_code from the result, or -1 when it
            // is absent.
            if (requestCode == 1)
            {
                if (resultCode == RESULT_OK)
                {
                    mAlarmCB.getPopupItemHandler().addSetNewItem(data.getIntExtra("caller_code", -1), data);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    Log.d("Zsolt onActivityResult", "result cancelled");
                }
            }
            if (requestCode == 0)
            {
                if (resultCode == RESULT_OK)
                {
                    mAlarmCB.getPopupItemHandler().renameItem(data.getIntExtra("caller_code", -1),
                        data.getIntExtra("position_entry_int", -1), data);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    Log.d("Zsolt onActivityResult", "result cancelled");
                }
            }

            // Codes 4 and 5 do the same for the context combobox: 4 adds or sets an item and 5
            // renames one.
            if (requestCode == 4)
            {
                if (resultCode == RESULT_OK)
                {
                    mContextCB.getPopupItemHandler().addSetNewItem(data.getIntExtra("caller_code", -1), data);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    Log.d("Zsolt onActivityResult", "result cancelled");
                }
            }
            if (requestCode == 5)
            {
                if (resultCode == RESULT_OK)
                {
                    mContextCB.getPopupItemHandler().renameItem(data.getIntExtra("caller_code", -1), data.getIntExtra("position_entry_int", -1),
                        data);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    Log.d("Zsolt onActivityResult", "result cancelled");
                }
            }

            // Codes 2, 3, 9 and 10 target the combobox that the app looks up by item_dropbox_long.
            // Codes 2 and 9 add an item and 3 and 10 rename one. Both use the caller code stored
            // on that ComboboxItem, not one from the result.
            if (requestCode == 2 || requestCode == 3 || requestCode == 9 || requestCode == 10)
            {

                Long dropboxID = data.getLongExtra("item_dropbox_long", -1);
                ComboboxItem tempCombo = getMyApp().getIntentCombobox(dropboxID);

                ComboBoxView measureAdapter = tempCombo.getAdapter().mCombobox;

                if (measureAdapter == null)
                {
                    Log.e("Zsolt FormActivity", "onActivityResult measureAdapter was not found");
                }

                if (requestCode == 2 || requestCode == 9)
                {
                    if (resultCode == RESULT_OK)
                    {
                        measureAdapter.getPopupItemHandler().addSetNewItem(tempCombo.getCallerCode(), data);
                    }
                    else if (resultCode == RESULT_CANCELED)
                    {
                        Log.d("Zsolt onActivityResult", "result cancelled");
                    }
                }

                if (requestCode == 3 || requestCode == 10)
                {
                    if (resultCode == RESULT_OK)
                    {
                        measureAdapter.getPopupItemHandler().renameItem(tempCombo.getCallerCode(), data.getIntExtra("position_entry_int", -1), data);
                    }
                    else if (resultCode == RESULT_CANCELED)
                    {
                        Log.d("Zsolt onActivityResult", "result cancelled");
                    }
                }

            }
            // This branch reads the RecognizerIntent results and uses only the first one. It
            // upper-cases that result's first letter and appends it after a space, followed by a
            // period and a space. For example, notes reading "Ate" plus the result "pasta" become
            // "Ate Pasta. ".
            if (requestCode == 54123)
            {
                if (resultCode == RESULT_OK)
                {
                    ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Editable aEditable;
                    if (list.size() > 0)
                    {
                        aEditable = mEtextNotes.getText();
                        String first = list.get(0).toString();
                        String capitalized = first.substring(0, 1).toUpperCase() + first.substring(1, first.length());
                        // This setText also fires NotePadManager, so the draft note becomes the
                        // trimmed text, "Ate Pasta." in the example above.
                        mEtextNotes.setText(aEditable + " " + capitalized + ". ");
                        Toast.makeText(this, list.get(0), Toast.LENGTH_LONG).show();
                    }
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    Log.d("Zsolt onActivityResult", "DICTATE_ACTIVIY_RETURN");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Form onactivityresume", "dropbox was again empty?");
        }
    }

    /**
     * On the form page, back acts like done without force, so empty values still bring up the nag
     * dialog. On the notes page it only returns to the form.
     */
    @Override
    public void onBackPressed()
    {
        if (mViewFlipper.getDisplayedChild() == mViewFlipper.indexOfChild(findViewById(R.id.tab1)))
        {
            done(false, false);
        }
        else
        {
            fromNotesToForm();

        }

    }


    /**
     * Fixed ids handle done, cancel, notes, dictate, clear and back. Any other view is treated as
     * a row button whose FormViewTag carries its FormEntity.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.general_done_btn:
                
                done(false, false);
        break;
            case R.id.form_cancel_btn:
                discard();
        break;
            case R.id.form_notes_btn:
                Log.d("FormActivity", "mBtnNotesID clicked");
                showNotes();
        break;
            case R.id.form_dictate_notes_btn:
                Log.d("FormActivity", "dictate clicked");
                if (mSpeechHelper == null)
                {
                    // SpeechHelper runs with this activity; its result arrives in onActivityResult
                    // under the speech request code.
                    mSpeechHelper = new SpeechHelper();
                }
                mSpeechHelper.run(this);
        break;
            case R.id.form_clear_notes_btn:
                Log.d("FormActivity", "form_clear_notes_btn clicked");
                // Clearing the editor also clears the draft note through NotePadManager.
                mEtextNotes.setText("");
        break;
            case R.id.form_back:
                Log.d("FormActivity", "mFormBackID clicked");
                fromNotesToForm();
        break;
            default:
                FormEntity formEntity = null;
                FormViewTag tag = null;
                // A view without a FormViewTag leaves tag and formEntity null, and the exception
                // is swallowed.
                try
                    {
                        tag = (FormViewTag) v.getTag();
                        formEntity = ((FormViewTag) v.getTag()).mFormEntity;
                        if (formEntity == null)
                        {
                            Log.e("Zsolt FormActivity", "formEntity null for mAddSubcategoryID");
                        }
                    }
                catch (Exception e)
                    {

                    }
                switch (v.getId())
                    {
                        // Deleting a whole category removes its main attribute from the draft,
                        // after the focus manager prepares for the deletion.
                        case R.id.form_btn_delete_category:
                            mFormKeyboardAndFocusManager.beforeDelete();
                            mDraft.uiInterface().removeAttributeMain(formEntity.getMainAttribute());
                            refresh();
                            break;
                        case R.id.form_btn_delete_subcategory:
                            // When only one subcategory row is left, that row is cleared in place
                            // and the category keeps it. With more rows, that row's attribute is
                            // removed from the draft.
                            if (formEntity.getNumChild().intValue() == 1)
                            {
                                formEntity.clearSubCategory(v);
                            }
                            else
                            {
                                mFormKeyboardAndFocusManager.beforeDelete();
                                mDraft.uiInterface().removeAttribute(((FormViewTag) v.getTag()).getAttribute());
                            }
                            refresh();
                            break;
                        case R.id.form_btn_add_subcategory:
                            try
                                {
                                    // Commits the current value of that subcategory row's
                                    // combobox. Any failure is ignored, so the attribute is still
                                    // reported as added.
                                    formEntity.getValueCombobox(tag.mSubCategoryRow).setValue();
                                }
                            catch (Exception e)
                                {
                                }
                            mDraft.uiInterface().attributeAdded(formEntity.getMainAttribute());

                            break;
                        default:
                            break;
                    }
        }

    }


    /**
     * Restores focus state 4, which was saved when a combobox or the date dialog opened.
     */
    @Override
    public boolean onComboboxDialogClosed(ComboBoxView combo)
    {

        Log.d("onComboboxDialogClosed", " For " + combo.getString());

        mFormKeyboardAndFocusManager.returnedToState(4);
        return true;
    }

    @Override
    public boolean onComboboxDialogOpen(ComboBoxView combo)
    {        
        // Saves state 4 together with the ids of the entry views tied to this combobox.
        List<Long> relatedViewIds = mFormModelManager.findEntriesForCombobox(combo);
        mFormKeyboardAndFocusManager.saveStates(4, relatedViewIds);
        return true;
    }

    /**
     * Setup order matters. The form model manager must exist before the focus manager that is
     * built with it, both must exist before the widgets that refer to them, and initialize runs
     * last, once every view field has been assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        Log.d("Zsolt FormActivity", "OnCreate");

        mTimeFormat = android.text.format.DateFormat.getTimeFormat(this);

        setContentView(R.layout.form);
        
        initToolbar();

        // remove the initial Auto popup of the keyboard
        InputMethodManagerCustom.softimputSetResizeAndHidden(getWindow());

        mNagScreenHandler = new NagScreenHandler();

        mDoneWithNotificationToastString = (String) getResources().getText(R.string.form_done_with_notification_toast);
        mEmptyFormDeleted = (String) getResources().getText(R.string.form_empty_deleted);
        mSavedAsDraftToastString = (String) getResources().getText(R.string.form_save_as_draft_notification_toast);

        mShortDay = getResources().getString(R.string.notification_trigger_time_sp_days_short);
        mShortHour = getResources().getString(R.string.notification_trigger_time_sp_hours_short);
        mShortMinute = getResources().getString(R.string.notification_trigger_time_sp_minutes_short);

        // tabs
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);


        mNotePadManager = new NotePadManager();

        mScrollview = (ScrollViewCustom) findViewById(mScrollviewID);

        mFormModelManager = new FormModelManager(this);


        //from this point we can start using the activity at full extent
        //keyboard manager
        mFormKeyboardAndFocusManager = new FormKeyboardAndFocusManager(mInputMethodManagerCustom, mFormModelManager, this);
        // The focus manager receives keyboard show and hide changes, with the scroll view as the
        // view those changes concern.
        addKeyboardChangedListener(mFormKeyboardAndFocusManager, mScrollview);

        mDateTimeBtn = (Button) findViewById(mDateTimeBtnID);
        // Button text is scaled by the inherited text scale factor, applied to the size the layout
        // gave it.
        mDateTimeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDateTimeBtn.getTextSize() * mTextScaleFact);

        mDateTimeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDialog(DATE_DIALOG_ID);
                }
            });

        mDateTimeBtn.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    // A long click sets the current moment through the same setDateTime path the
                    // dialog uses.
                    mCalendar.setTimeInMillis(System.currentTimeMillis());
                
                    int mYear = mCalendar.get(Calendar.YEAR);
                    int mMonth = mCalendar.get(Calendar.MONTH);
                    int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

                    int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    int mMinute = mCalendar.get(Calendar.MINUTE);
                    
                    setDateTime(mYear, mMonth, mDay, mHour, mMinute);
                    
                    return true;
                }
            });
        //now
        
        mSVLinLayout = (LinearLayout) findViewById(mSVLinLayoutID);
        mContextCB = (ComboBoxView) findViewById(mContextCBID);
        mContextCB.setTag(CONTEXT_TAG);
        mContextCB.greyIfManual();
        mAlarmCB = (ComboBoxView) findViewById(mAlarmCBID);
        mAlarmCB.setTag(NOTIFICATION_TAG);
        mBtnGoToNotificationsTimeline = (Button) findViewById(mBtnGoToNotificationsTimelineID);

        
        
        mFocusGrabberStart = (LinearLayout) findViewById(R.id.form_focus_grabber_start);
        // The grabber layout is shared with the focus manager so that both can move focus to it.
        mFormKeyboardAndFocusManager.setFocusGrabber(mFocusGrabberStart);


        // The tile strip is created in code rather than from the layout, and initialize later
        // appends it under the rows.
        mAddNewCatBtn = new HBoxesView(this);
        mAddNewCatBtn.addAlias("", FormActivity.this.getResources().getString(R.string.form_main_category_empty_alias_short));
        mAddNewCatBtn.setTransparentBg(R.color.form_bg);

        // The focus manager is told when focus reaches the strip end, and it uses the strip as the
        // focusable view at the end of the form.
        mAddNewCatBtn.setFocusGrabberEndListener(mFormKeyboardAndFocusManager);
        mFormKeyboardAndFocusManager.setFocusableOnEnd(mAddNewCatBtn);


        mTextDateTime = (TextView) mSVLinLayout.findViewById(mTextDateTimeID);
        mTextContext = (TextView) mSVLinLayout.findViewById(mTextContextID);
        mTextNotification = (TextView) mSVLinLayout.findViewById(mTextNotificationID);
        // Labels grow half as much as the buttons: with mTextScaleFact at 1.4 they scale by (1.4 +
        // 1) / 2 = 1.2.
        mTextDateTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextDateTime.getTextSize() * ((mTextScaleFact + 1) / 2));
        mTextContext.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextContext.getTextSize() * ((mTextScaleFact + 1) / 2));
        mTextNotification.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextNotification.getTextSize() * ((mTextScaleFact + 1) / 2));


        mDoneBtn = (TextView) findViewById(R.id.general_done_btn);
        mDoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDoneBtn.getTextSize() * mTextScaleFact);
        mDoneBtn.setOnClickListener(this);

        mCancelBtn = (TextView) findViewById(mCancelBtnID);
        mCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCancelBtn.getTextSize() * mTextScaleFact);
        mCancelBtn.setOnClickListener(this);

        mBtnNotes = (TextView) findViewById(mBtnNotesID);
        mBtnNotes.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnNotes.getTextSize() * mTextScaleFact);
        mBtnNotes.setOnClickListener(this);

        mClearNotesBtn = (TextView) findViewById(R.id.form_clear_notes_btn);
        mClearNotesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mClearNotesBtn.getTextSize() * mTextScaleFact);
        mClearNotesBtn.setOnClickListener(this);

        mDictateBtn = (TextView) findViewById(R.id.form_dictate_notes_btn);
        mDictateBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDictateBtn.getTextSize() * mTextScaleFact);
        mDictateBtn.setOnClickListener(this);
        
        mFormBack = (TextView) findViewById(mFormBackID);
        mFormBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFormBack.getTextSize() * mTextScaleFact);
        mFormBack.setOnClickListener(this);

        mEtextNotes = (LinedEditText) findViewById(R.id.form_notes);
        // Registering the watcher here means that any later setText on the notes editor also
        // updates the draft note.
        mEtextNotes.addTextChangedListener(mNotePadManager);

        mFormEmptyHelpLo = (LinearLayout) findViewById(mFormEmptyHelpLoID);
        adjustTextSizeHelper(((TextView) mFormEmptyHelpLo.findViewById(R.id.form_empty_help_tv)));
        adjustTextSizeHelper(((TextView) mFormEmptyHelpLo.findViewById(R.id.text_tv)));
        
        ((RelativeLayout) mFormEmptyHelpLo.findViewById(R.id.include_tile_lo)).setOnClickListener(new View.OnClickListener()
            {                
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Tapping the help tile passes the name of the main attribute found by
                        // this lookup to onHBoxClick, as a tile tap would. Only Error is caught
                        // here.
                        onHBoxClick(((AttributeEntity) mModelManager.getModel().mainAttributes().findByStringAttribute("name", "")).name());
                    }
                    catch (Error e)
                    {
                        Log.e("mFormEmptyHelpLo", "onclick");
                    }
                    
                }
            });

        // UI's created

        initialize(false);

    }

    /**
     * The framework calls this once per dialog id, so the picker is built from the draft time only
     * the first time. mIsDialogShowing is set for every id.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        mIsDialogShowing = true;
        switch (id)
            {
                case DATE_DIALOG_ID:
                    mCalendar.setTime(mDraft.time().get());
                    return new DateTimePickerDialog(this, this, mCalendar.get(GregorianCalendar.YEAR), mCalendar.get(GregorianCalendar.MONTH), mCalendar
                        .get(GregorianCalendar.DAY_OF_MONTH), mCalendar.get(GregorianCalendar.HOUR_OF_DAY), mCalendar.get(GregorianCalendar.MINUTE), true,
                        0);
                default:
                    return super.onCreateDialog(id, args);
            }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.form_menu, menu);
        // The help item is always shown as an action in the toolbar rather than in the overflow
        // menu.
        menu.findItem(R.id.menu_help_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Restores state 4, matching the saveStates(4) that onPrepareDialog runs before each showing.
     */
    @Override
    public boolean onDateTimeDialogClosed(DateTimePickerDialog combo)
    {
        mFormKeyboardAndFocusManager.returnedToState(4);
        return true;
    }

    /**
     * CallerCode is ignored. monthOfYear is passed on unchanged, because the dialog was
     * initialised from the zero-based Calendar.MONTH.
     */
    @Override
    // the callback received when the user "sets" the date in the
    // DatePicker
    public void onDateTimeSet(DateTimePickerDialog combowidget, Integer CallerCode, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute)
    {
        setDateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute);
    }


    /**
     * Any visibility change reported by the trigger manager rebuilds the tile strip and the help
     * state.
     */
    @Override
    public void onEntityVisibilityChanged(EntityProxy form, int changeType)
    {
        refresh();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Two focus callbacks exist, one from Android views and one from the widget library, and
        // both go to the focus manager.
        mFormKeyboardAndFocusManager.onFocusChange(v, hasFocus);
    }


    @Override
    public void onFocusChanged(View view, boolean hasFocus)
    {
        mFormKeyboardAndFocusManager.onFocusChanged(view, hasFocus);
    }

    /**
     * Only an AttributeEntity with no parent is added to the draft as a new main category; other
     * attributes are ignored. The click is reported as handled in both cases.
     */
    @Override
    public boolean onHBoxClick(StringAttribute attribute)
    {
        Entity entity = attribute.getEntity();
        if (entity instanceof AttributeEntity && ((AttributeEntity) entity).getParent() == null)
            mDraft.uiInterface().mainAdded((AttributeEntity) attribute.getEntity());

        return true;
    }

    /**
     * Every key event from a ComboBoxView is reported as handled. For value comboboxes, the focus
     * manager also receives the related entry view ids and moves on as it does for Enter, whatever
     * the key code.
     */
    @Override
    public boolean onKeyed(View view, int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (view instanceof ComboBoxView)
        {
            ComboBoxView valueDropbox;

            valueDropbox = (ComboBoxView) view;
            FormViewTag formViewTag = (FormViewTag) valueDropbox.getTag();
            if (formViewTag.mValueRowComboboxType == FormViewTag.ValueRowComboboxType.value)
            {
                List<Long> relatedViewIds = mFormModelManager.findEntriesForCombobox(formViewTag.mValueRow.mACtextviewValue);
                mFormKeyboardAndFocusManager.onEnterKey(relatedViewIds);
            }

            handled = true;
        }
        return handled;
    }
    /**
     * Dispatches on the view's tag. A FormViewTag row updates its form entity and the draft
     * according to the row kind, and the string tags identify the alarm and context comboboxes.
     */
    @Override
    public void onNewValueEntered(View view)
    {
        ((ComboBoxView) view).getString();
        Object tag = view.getTag();
        if (tag instanceof FormViewTag)
        {
            FormViewTag formViewTag = (FormViewTag) tag;
            if (formViewTag.isMainCategory())
            {
                // A main category change refreshes the dependent comboboxes, reports the main
                // attribute to the draft and rebuilds the tile strip.
                formViewTag.mFormEntity.mainCategoryChanged();
                mFormModelManager.refreshAllComboboxValuesNeeded(view);
                
                ((ComboBoxView) view).greyIfManual();
                
                mDraft.uiInterface().attributeMainChanged(formViewTag.mFormEntity.getMainAttribute());
                refresh();
                Log.d("Zsolt FormActivity", "New value entered Main");
            }
            else if (formViewTag.mSubCategoryRow == null && formViewTag.mValueRow != null)
            {
                if (formViewTag.isValueCombobox())
                {
                    formViewTag.mFormEntity.valueChanged(null, false);
                }
                else
                {
                    formViewTag.mFormEntity.valueChanged(null, true);
                    Log.d("Zsolt FormActivity", "New value entered Measure/Value");
                }
                
                ((ComboBoxView) view).greyIfManual();
                
            }
            else if (formViewTag.mSubCategoryRow != null && formViewTag.mValueRow == null)
            {
                // For subcategory rows, the entry returned by subCategoryChanged supplies the
                // attribute that is reported to the draft.
                EntryEntity entity = formViewTag.mFormEntity.subCategoryChanged(formViewTag.mSubCategoryRow);
                
                ((ComboBoxView) view).greyIfManual();
                mDraft.uiInterface().attributeChanged(entity.getAttribute());
                Log.d("Zsolt FormActivity", "New value entered Sub");
            }

        }
        else if (tag instanceof String && tag.equals(NOTIFICATION_TAG))
        {
            mAlarmCB.greyIfManual();
            
            Log.d("Zsolt FormActivity", "New value entered Alarm");
        }
        else if (tag instanceof String && tag.equals(CONTEXT_TAG))
        {
            mContextCB.greyIfManual();
            // Records in the form model manager that the user chose the context.
            mFormModelManager.mIsUserSetContext = true;
            Log.d("Zsolt FormActivity", "New value entered Context");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;

        switch (item.getItemId())
            {
                // The draft menu item saves as a draft; other items go to the superclass, whose
                // return value is passed on.
                case R.id.form_menu_draft:
                    saveAsDraft();
                    consumed = true;
                    break;
                default:
                    consumed = super.onOptionsItemSelected(item);
            }

        return consumed;
    }

    /**
     * Saves state 3 and stops the form timers. onResume restores state 3 and recalculates all
     * values.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        //save states
        mFormKeyboardAndFocusManager.saveStates(3, null);
        mFormModelManager.stopTimers();
    }

    /**
     * Runs before every showing, so the picker is reset to the current draft time even when the
     * dialog was created earlier. State 4 is saved for every dialog id.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {

        switch (id)
            {
                case DATE_DIALOG_ID:

                    mCalendar.setTime(mDraft.time().get());

                    ((DateTimePickerDialog) dialog).initialize(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar
                        .get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
                    break;
                default:
                    break;
            }

        mFormKeyboardAndFocusManager.saveStates(4, null);
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onRenamed(View view)
    {
        super.onRenamed(view);

        // After a rename, combobox values are reloaded and the tile strip is rebuilt.
        mFormModelManager.refreshAllComboboxValuesNeeded(view);

        refresh();
    }


    @Override
    protected void onResume()
    {

        super.onResume();

        //save states
        mFormKeyboardAndFocusManager.returnedToState(3);
        
        mFormModelManager.valueChangedAll();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }


    /**
     * Chooses the draft. An entry list original id in the intent opens that list for editing,
     * unless the form is reinitializing. Otherwise an existing draft is resumed, in edit mode when
     * the model still holds an edited list, or a new list is fetched. Toolbar titles are posted to
     * run after the current message. Both paths then attach callbacks, the visibility listener and
     * a new tile adapter, and refresh the strip and help state.
     */
    protected void preInitialize(boolean reinitialize)
    {
        mIsEditMode = false;

        long editOrigId = getIntent().getLongExtra("key_intent_entrylist_origid_long", -1);
        mRequestCode = getIntent().getIntExtra("key_intent_formactivity_request_code", -1);

        // A reinitialized form ignores the edit id, so done with reinitialize opens a new or draft
        // form even after an edit.
        if (editOrigId != -1 && !reinitialize) //edit mode
        {
            new Handler().post(new Runnable()
            {
    
                @Override
                public void run()
                {
                    setToolbarTitle(getResources().getString(R.string.form_edit));
                }
            });
            mIsEditMode = true;

            // The list is found by its original id, and edit returns the draft that holds the
            // changes.
            EntryListEntity destEntryList = (EntryListEntity) getMyApp().getModelManager().getModel().entryLists().findByOrigId(editOrigId);


            // create the draft for modification
            mDraft = getMyApp().getModelManager().getModel().edit(destEntryList);
        }
        else
        {
            Handler mHandler = new Handler();
            if (mModelManager.getModel().hasDraft()) // deja un draft
            {
                if (mModelManager.getModel().getEditedEntryList() != null) //daca am un edit intrerupt de un new
                {
                    // mIsEditMode is set here, so the form behaves as an edit: no alarm combobox,
                    // and the draft is submitted even when empty.
                    mIsEditMode = true;
                    new Handler().post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                setToolbarTitle(getResources().getString(R.string.form_edit));
                            }
                        });
                }
                else // draft adevarat
                {
                    mHandler.post(new Runnable()
                        {
    
                            @Override
                            public void run()
                            {
                                setToolbarTitle(getResources().getString(R.string.form_draft));
                            }
                        });
                }
            }
            else
            {
                mHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            setToolbarTitle(getResources().getString(R.string.form_new));
                        }
                    });
            }
            
            // The new or resumed draft comes from getNewEntryListOrDraft, called with 0f.
            mDraft = getMyApp().getModelManager().getModel().getNewEntryListOrDraft(0f);
        }


        // executed by both modes
        mDraft.setCallbacks(mFormModelManager, mFormModelManager);
        getMyApp().getModelManager().getModel().triggerManager().setEntityVisibilityChangedListener(this);
        
        // A new adapter is built each time, so after reinitialize the strip lists the new draft's
        // possible categories.
        HBoxesAdapter mAddNewCatBtnAdapter = new HBoxesAdapter(this, mDraft.getPossibleCategories(), this);
        mAddNewCatBtnAdapter.setIsHiddenIncludedSuggest(false);
        
        mAddNewCatBtn.setAdapter(mAddNewCatBtnAdapter);
        
        refresh();


        
    }

    
    public void refresh()
    {
        mAddNewCatBtn.refresh(); //forces this to regenerate it's content
        refreshHelpState();
    }
    
    /**
     * Returns true when the help panel is shown, which happens when the draft has no entries.
     */
    public boolean refreshHelpState()
    {
        boolean ret = false;
        if (mDraft.getEntries().size() > 0)
        {
            mFormEmptyHelpLo.setVisibility(View.GONE);
        }
        else
        {
            mFormEmptyHelpLo.setVisibility(View.VISIBLE);
            ret = true;
        }
        return ret;
    }
    
    
    /**
     * Scrolls down by 50 pixels scaled by the inherited screen scale, after 150 ms; with
     * mScreenScale at 2 that is 100 pixels.
     */
    public void scrollDownBit()
    {
        mScrollview.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("notifyOnKeyboardChanged", "scrollby ran");
                    mScrollview.smoothScrollBy(0, (int) (50f * mScreenScale));
                }
            }, 150);
    }

    /**
     * Jumps without animation to the scroll view's bottom coordinate plus 200. ScrollView's
     * scrollTo clamps the value to the scrollable range.
     */
    public void scrollToEnd()
    {
        Log.d("scrollToEnd", "ran UNSMOOTH");
        mScrollview.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mScrollview.scrollTo(0, mScrollview.getBottom() + 200);
                }
            });
    }

    /**
     * fullScroll with FOCUS_DOWN animates to the bottom. Posting it makes the scroll run after the
     * current message, once views added in that message have been laid out.
     */
    public void scrollToEndSmooth()
    {

        new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("Zsolt scrollToEnd", "Now scrolled to end SMOOTH");
                    mScrollview.fullScroll(ScrollView.FOCUS_DOWN);

                }
            });
    }

}
