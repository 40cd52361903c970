/*
 * Builds and shows the app's modal dialogs from an integer id and keeps the latest instance for
 * each id in a static map. getOrCreate first copies the layout inflater from a MyActivity context
 * into a static field. It then constructs a FormBackPressedDialog with the layout for that id, or
 * a HelpDialog for ID_HELP, which loads a localized HTML help page from assets. Each constructor
 * inflates its layout, wires the buttons and calls initialize, which shows the dialog at once.
 * Button clicks go to the listener in the dialog's arguments, with a tag on the clicked view
 * giving dialog id, action and request code.
 */
package com.brimelor.diabetes.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class QIP
{
    /**
     * The ids are offsets from this base, 1001 to 1011, and they are the keys of the dialogs map.
     */
    private final static int DIALOG_ID_BASE = 1000;

    public static final int ID_FORM_ON_BACK_PRESSED = DIALOG_ID_BASE + 1;
    public static final int ID_TIMELINE_ON_DRAFT_EXISTS = DIALOG_ID_BASE + 2;
    public static final int ID_NOTIFICATION_DELETE = DIALOG_ID_BASE + 3;
    public static final int ID_HELP = DIALOG_ID_BASE + 4;
    public static final int ID_DEFAULT_UNIT = DIALOG_ID_BASE + 5;
    public static final int ID_DATA_NOT_VALID = DIALOG_ID_BASE + 6;
    public static final int ID_UPDATE_ENG = DIALOG_ID_BASE + 7;
    public static final int ID_ASK_PERSONAL_DATA = DIALOG_ID_BASE + 8;
    public static final int ID_APP_STORE = DIALOG_ID_BASE + 9;
    public static final int ID_ABOUT_US = DIALOG_ID_BASE + 10;
    public static final int ID_DATABASE_CRASH_ENG = DIALOG_ID_BASE + 11;

    /**
     * Groups the two base types the dialogs share. A TagBase subclass rides on a button's tag. An
     * OptionBase subclass carries the caller's listener, request id and outside-touch choice.
     */
    public static interface DialogOptions
    {
        static abstract class TagBase
        {
            public int dialogId;
            public int action;
            public int requestCode;
            /**
             * Read by FormBackPressedDialog.onClick after the listener has run.
             */
            public boolean dismissOnAction = true;

        }

        static abstract class OptionBase
        {
            View.OnClickListener listener;
            int id;
            /**
             * Drives setCanceledOnTouchOutside in FormBackPressedDialog.initialize.
             */
            boolean dismissOnClick = true;
        }
    }

    /**
     * Other names under which the dialogs' button tags are read.
     */
    public static interface BaseDialog extends DialogOptions
    {
    }

    public static interface NagDialog extends BaseDialog
    {
    }

    public static interface OptionsDialog extends NagDialog
    {
        /**
         * Base of FormTag; it adds nothing to TagBase.
         */
        abstract class DialogOptions extends TagBase
        {
        }
    }

    /**
     * Set by getOrCreate from a MyActivity context and read by every dialog constructor, so it
     * must have been set by that call or an earlier one before any dialog is built.
     */
    static LayoutInflater inflater = null;

    /**
     * A general button dialog. The layout picked by the caller may hold positive, negative,
     * neutral and optional back buttons, up to two inputs or labels, a main message, and an
     * optional privacy checkbox and link. Each button click is forwarded to args.listener with a
     * FormTag on the view.
     */
    public static class FormBackPressedDialog extends Dialog implements View.OnClickListener, DialogOptions
    {

        /**
         * Stored in FormTag.action so the listener can tell which button was pressed.
         */
        public static final int ACTION_POSITIVE = 1;
        public static final int ACTION_NEGATIVE = 2;
        public static final int ACTION_NEUTRAL = 3;
        public static final int ACTION_BACK = 4;
        private CheckBox privacyCheckBox = null;
        private TextView privacyText = null;
        View positiveButton = null;
        View negativeButton = null;
        View neutralButton = null;
        View backButton = null;
        TextView mainText = null;
        /**
         * Two slots filled from et1/et2 and tv1/tv2; any slot may be null when the layout lacks
         * that view.
         */
        public EditText[] inputFields = new EditText[2];
        public TextView[] inputLabels = new TextView[2];
        FormArgs args = null;
        private int lastTagId = -1;
        protected int dialogId = -1;

        public static class FormArgs extends OptionBase
        {
            /**
             * When true, back is reported as a neutral click; when false, as the back button if
             * the layout has one.
             */
            boolean backActsAsConfirm = true;
            /**
             * Initial texts, one per input slot, in slot order.
             */
            String[] inputValues = null;
            public String message;

            public FormArgs(View.OnClickListener listener, int id, boolean dismissOnClick, String message, boolean actAsConfirm, String... iv)
            {
                this.listener = listener;
                this.id = id;
                this.dismissOnClick = dismissOnClick;
                this.message = message;
                this.backActsAsConfirm = actAsConfirm;
                this.inputValues = iv;
            }


        }

        /**
         * The arguments of a dialog that asks whether to leave a screen or stay.
         */
        public static class FormWaypoint extends FormArgs
        {
            public FormWaypoint(View.OnClickListener listener, int id, boolean dismissOnClick, String message, boolean actAsConfirm, String... iv)
            {
                super(listener, id, dismissOnClick, message, actAsConfirm, iv);
            }
        }

        /**
         * Tag placed on each button; owner lets the listener reach the dialog itself, for example
         * to read inputFields.
         */
        public class FormTag extends OptionsDialog.DialogOptions
        {
            public FormBackPressedDialog owner = null;

            public FormTag(int dialogId, int action, int requestCode, FormBackPressedDialog owner)
            {
                this.dialogId = dialogId;
                this.action = action;
                this.requestCode = requestCode;
                this.owner = owner;
                this.dismissOnAction = true;
            }
        }

        protected FormBackPressedDialog(Context context, FormArgs args, int id, int resourceId)
        {
            this(context, args, id, resourceId, R.style.Round);
        }

        /**
         * Inflates resourceId with the static inflater. The positive, negative and neutral ids
         * must exist in that layout. The back button, inputs and privacy views are optional.
         * mainText is needed only when a non-empty message is given.
         */
        protected FormBackPressedDialog(Context context, FormArgs args, int id, int resourceId, int theme)
        {
            super(context, theme);
            dialogId = id;
            View v = inflater.inflate(resourceId, null);
            this.setContentView(v);
            v.getWidth();
            inputFields[0] = (EditText) v.findViewById(R.id.et1);
            inputFields[1] = (EditText) v.findViewById(R.id.et2);
            inputLabels[0] = (TextView) v.findViewById(R.id.tv1);
            inputLabels[1] = (TextView) v.findViewById(R.id.tv2);
            privacyText = (TextView) v.findViewById(R.id.privacy_tv);
            privacyCheckBox = (CheckBox) v.findViewById(R.id.privacy_ck);
            mainText = (TextView) v.findViewById(R.id.main_text);
            positiveButton = v.findViewById(R.id.button_positive);
            positiveButton.setOnClickListener(this);
            negativeButton = v.findViewById(R.id.button_negative);
            negativeButton.setOnClickListener(this);
            neutralButton = v.findViewById(R.id.button_neutral);
            neutralButton.setOnClickListener(this);
            backButton = v.findViewById(R.id.button_back);
            if (backButton != null)
            {
                backButton.setOnClickListener(this);
            }
            // initialize shows the dialog, so constructing one displays it.
            initialize(args);
        }

        /**
         * args.listener must be non-null here, unlike in HelpDialog.
         */
        private void notifyAndDismiss(View v)
        {
            args.listener.onClick(v);
            this.dismiss();
        }

        protected void initialize(FormArgs args)
        {
            if (args.inputValues != null)
            {
                // Each non-null value goes to the input field at the same index if the layout has
                // one, otherwise to the label there; null values leave the slot as laid out. More
                // than two values would index past the two-slot arrays.
                for (int i = 0; i < args.inputValues.length; ++i)
                {
                    if (inputFields[i] != null && args.inputValues[i] != null)
                    {
                        inputFields[i].setText(args.inputValues[i]);
                    } else if (inputLabels[i] != null && args.inputValues[i] != null)
                    {
                        inputLabels[i].setText(args.inputValues[i]);
                    }
                }
            }
            if (args.dismissOnClick)
            {
                this.setCanceledOnTouchOutside(true);
            } else
            {
                this.setCanceledOnTouchOutside(false);

            }
            // The window attributes are read now but written back only after show() at the end,
            // which is when the WRAP_CONTENT width is applied.
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            if (privacyText != null)
            {
                privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                privacyText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The privacy link opens the help dialog on the "legal" topic with request
                        // id -1 and no listener, replacing any cached help dialog.
                        HelpDialog.HelpDialogArgs hdArgs = new HelpDialog.HelpDialogArgs(-1, "legal");
                        QIP.getOrCreate(v.getContext(), QIP.ID_HELP, hdArgs);

                    }
                });
            }
            if (privacyCheckBox != null)
            {
                privacyCheckBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The positive button is usable only while the box is checked; its
                        // starting state comes from the layout.
                        boolean checked = ((CheckBox) v).isChecked();
                        positiveButton.setEnabled(checked);
                        positiveButton.setClickable(checked);
                        //set alpha to 90% when true, when false have faded
                        if (checked)
                        {
                            positiveButton.setAlpha(0.9f);
                        } else
                        {
                            positiveButton.setAlpha(0.3f);
                        }
                    }
                });
            }

            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // A null or empty message keeps the text from the layout.
            if (args.message != null && !args.message.equals(""))
            {
                mainText.setText(args.message);
            }
            // args must be stored before the tags are built, because they read this.args.id as the
            // request code.
            this.args = args;
            positiveButton.setTag(new FormTag(dialogId, ACTION_POSITIVE, this.args.id, this));
            negativeButton.setTag(new FormTag(dialogId, ACTION_NEGATIVE, this.args.id, this));
            neutralButton.setTag(new FormTag(dialogId, ACTION_NEUTRAL, this.args.id, this));
            if (backButton != null)
            {
                backButton.setTag(new FormTag(dialogId, ACTION_BACK, this.args.id, this));
            }
            this.show();
            this.getWindow().setAttributes(lp);
        }

        /**
         * Every branch notifies the listener and dismisses. With backActsAsConfirm it reports the
         * neutral button; otherwise it reports the back button if the layout has one, else the
         * neutral button.
         */
        @Override
        public void onBackPressed()
        {
            if (args.backActsAsConfirm)
            {
                notifyAndDismiss(neutralButton);
            } else if (backButton != null)
            {
                notifyAndDismiss(backButton);
            } else
            {
                notifyAndDismiss(neutralButton);
            }

        }

        @Override
        public void onClick(View v)
        {
            TagBase tag = (TagBase) v.getTag();
            // Reset to true before the listener runs, so a listener can set dismissOnAction to
            // false on the tag to keep the dialog open after a positive or negative click. Neutral
            // and back clicks dismiss in every case.
            tag.dismissOnAction = true;
            switch (tag.action)
            {
                case ACTION_POSITIVE:
                    args.listener.onClick(v);
                    if (tag.dismissOnAction)
                    {
                        this.dismiss();
                    }

                    break;
                case ACTION_NEGATIVE:
                    args.listener.onClick(v);
                    if (tag.dismissOnAction)
                    {
                        this.dismiss();
                    }
                    break;
                case ACTION_NEUTRAL:
                    notifyAndDismiss(v);
                    break;
                case ACTION_BACK:
                    notifyAndDismiss(v);
                    break;
            }
        }

    }

    /**
     * Full-screen dialog that shows an HTML help topic from assets in a WebView. It has an
     * optional check box, whose state is handed to the listener on confirm.
     */
    public static class HelpDialog extends Dialog implements View.OnClickListener, DialogOptions
    {
        public static final int ACTION_CONFIRM = 1;
        public static final int HELP_WEBVIEW_ID = R.id.help_webview;
        public static final int BUTTON_POSITIVE = R.id.button_positive;

        public class HelpDialogTag extends TagBase
        {
            public boolean checked = false;

            public HelpDialogTag(int dialogId, int action, int requestCode)
            {
                this.dialogId = dialogId;
                this.action = action;
                this.requestCode = requestCode;
            }
        }

        /**
         * Static so it can be passed to the superclass constructor, where instance fields cannot
         * yet be read.
         */
        protected static int theme = R.style.RoundSolid;

        public static class HelpDialogArgs extends OptionBase
        {
            /**
             * Folder name under help/ in the assets.
             */
            String topic = null;
            String checkBoxText = null;

            public HelpDialogArgs(int id, String topic)
            {
                this.id = id;
                this.topic = topic;
            }

            /**
             * Adds the checkbox label and the listener called on confirm. The two-argument form
             * leaves both null, which hides the box and notifies nobody.
             */
            public HelpDialogArgs(int id, String topic, String checkBoxText, View.OnClickListener whenSet)
            {
                this(id, topic);
                this.checkBoxText = checkBoxText;
                this.listener = whenSet;
            }
        }

        private final CheckedTextView checkBox;
        final private String assetPrefix = "help_";
        ImageButton positiveButton = null;
        HelpDialogArgs args = null;


        WebView webView = null;
        private int selectedIndex = -1;
        protected int dialogId = -1;
        private final Context context;

        /**
         * Requires checked_tv, button_positive and help_webview in the layout; the WebView is set
         * to a zoomable, wide-viewport overview mode before any page is loaded.
         */
        protected HelpDialog(Context context, HelpDialogArgs args, int id, int resourceId)
        {
            super(context, theme);
            this.context = context;
            dialogId = id;
            this.setCanceledOnTouchOutside(true);
            View v = inflater.inflate(resourceId, null);
            this.setContentView(v);
            v.getWidth();
            positiveButton = (ImageButton) v.findViewById(R.id.button_positive);
            checkBox = (CheckedTextView) v.findViewById(R.id.checked_tv);
            checkBox.setOnClickListener(this);
            positiveButton.setOnClickListener(this);
            webView = (WebView) v.findViewById(R.id.help_webview);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            initialize(args);
        }

        /**
         * Skips the listener when it is null or when v is null, as on back press.
         */
        private void notifyAndDismiss(View v)
        {
            if ((args.listener != null) && (v != null))
            {
                args.listener.onClick(v);
            }
            this.dismiss();
        }

        protected void initialize(HelpDialogArgs args)
        {
            if (args.checkBoxText != null)
            {
                checkBox.setText(args.checkBoxText);
                checkBox.setVisibility(View.VISIBLE);
            } else
            {
                checkBox.setVisibility(View.GONE);
            }

            WindowManager.LayoutParams lp = this.getWindow().getAttributes();

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.args = args;
            positiveButton.setTag(new HelpDialogTag(dialogId, ACTION_CONFIRM, this.args.id));

            //append language abbreviation only if not english
            String behavior = Locale.getDefault().getLanguage();
            // The default language code; for "de" the suffix becomes "_de", and English gets no
            // suffix.
            if ("en".equals(behavior))
            {
                behavior = "";
            } else
            {
                behavior = "_" + behavior;
            }

            // For topic "legal" in German this gives help/legal/index_de.html.
            String fileName = "help/" + args.topic + "/index" + behavior + ".html";
            InputStream is = null;
            try
            {
                //will throw filenotfound exception if not found...
                //ok hopefully if filename is translated...
                is = getContext().getAssets().open(fileName);
                // The asset stream is opened only to test that the localized file exists; any
                // exception falls back to the topic's plain index.html, which is loaded without
                // that test.
                webView.loadUrl("file:///android_asset/" + fileName);
            } catch (Exception e)
            {
                webView.loadUrl("file:///android_asset/help/" + args.topic + "/index.html");

            } finally
            {
                // The probe stream is closed whether or not the open succeeded.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
            webView.setPadding(0, 0, 0, 0);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            // context must be an Activity; a finishing one is not shown the dialog, though the
            // window attributes are still set below.
            if (!((Activity) this.context).isFinishing())
            {
                //show dialog
                this.show();
            }
            this.getWindow().setAttributes(lp);
        }

        @Override
        public void onBackPressed()
        {

            // Back dismisses without notifying, so the checkbox state is not reported.
            notifyAndDismiss(null);
        }

        @Override
        public void onClick(View v)
        {
            // The checkbox toggles itself here, and clicking it does not close the dialog.
            if (v.getId() == R.id.checked_tv)
            {
                if (!checkBox.isChecked())
                {
                    checkBox.setChecked(true);
                } else
                {
                    checkBox.setChecked(false);
                }
            } else
            {
                HelpDialogTag tag = (HelpDialogTag) v.getTag();
                // The check state is copied onto the tag so the listener can read it from
                // v.getTag().
                tag.checked = checkBox.isChecked();
                switch (tag.action)
                {
                    case ACTION_CONFIRM:

                        notifyAndDismiss(v);
                        break;
                }
            }
        }
    }


    /**
     * Returns the last dialog stored for id, or null if there is none.
     */
    public static Dialog getDialog(int id)
    {
        return dialogs.get(id);
    }

    /**
     * One dialog per id; each successful getOrCreate call for a handled id replaces the entry with
     * a new instance.
     */
    static HashMap<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    /**
     * Every id the switch handles gets a new dialog, built and shown by its constructor, unless a
     * ClassCastException is thrown. The cached dialog is returned for an id that no case handles,
     * or when such an exception comes from a wrong options type or a non-Activity context in
     * HelpDialog. options must be FormArgs, or HelpDialogArgs for ID_HELP.
     */
    public static Dialog getOrCreate(Context context, Integer id, Object options)
    {
        if (context instanceof MyActivity)
        {
            try
            {
                // Refreshed on each call from a MyActivity, so new dialogs inflate with the
                // current activity's inflater.
                inflater = ((MyActivity) context).getInflater();
            } catch (ClassCastException e)
            {
                Log.e("Dana QIP", "did not receive MyActivity context");
            }
        }
        // Starts as the cached dialog, which stays the result if no case replaces it.
        Dialog dlg = getDialog(id);

        try
        {
            switch (id)
            {
                case ID_FORM_ON_BACK_PRESSED:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_FORM_ON_BACK_PRESSED, R.layout.dialog_form_on_back_pressed);
                    break;
                case ID_TIMELINE_ON_DRAFT_EXISTS:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_TIMELINE_ON_DRAFT_EXISTS, R.layout.dialog_timeline_on_draft_exists);
                    break;
                case ID_NOTIFICATION_DELETE:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_NOTIFICATION_DELETE, R.layout.dialog_notification_delete);
                    break;
                case ID_HELP:
                    dlg = new HelpDialog(context, (HelpDialog.HelpDialogArgs) options, ID_HELP, R.layout.dialog_help);
                    break;
                case ID_ABOUT_US:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_ABOUT_US, R.layout.dialog_about_us);
                    break;
                case ID_DEFAULT_UNIT:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_DEFAULT_UNIT, R.layout.dialog_default_unit);
                    break;
                case ID_DATA_NOT_VALID:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_DATA_NOT_VALID, R.layout.dialog_data_not_valid_yes_or_no);
                    break;
                case ID_UPDATE_ENG:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_UPDATE_ENG, R.layout.dialog_update_eng);
                    break;
                case ID_DATABASE_CRASH_ENG:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_DATABASE_CRASH_ENG, R.layout.dialog_database_crash_eng);
                    break;
                case ID_ASK_PERSONAL_DATA:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_ASK_PERSONAL_DATA, R.layout.dialog_ask_personal_data);
                    break;
                case ID_APP_STORE:
                    dlg = new FormBackPressedDialog(context, (FormBackPressedDialog.FormArgs) options, ID_APP_STORE, R.layout.dialog_app_store);
                    break;
            }
            ;
            // For an id that no case handles, this stores the cached value, or null, back under
            // that id.
            dialogs.put(id, dlg);
        } catch (ClassCastException e)
        {
            // The exception skips the put, so both the map entry and the returned dialog stay the
            // cached ones.
            Log.e("QIP getOrCreate", "wrong tag type for dialogID: " + id.toString());
        }
        return dlg;

    }

}
