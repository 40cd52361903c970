/*
 * Edits a context entity's name and an irregular flag that is stored as its time modality.
 * onCreate checks the flag when the modality is above 1.00001. done, which the back button also
 * reaches, writes the modality back from the flag and finishes with RESULT_OK.
 */
package com.brimelor.diabetes.editactivities;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;

import com.android.diabetesmodel.ContextEntity;
import com.android.input.InputMethodManagerCustom;
import com.brimelor.diabetes.R;

public class ContextEditActivity extends EditCommonActivity implements View.OnClickListener {

    public static final double TIME_MODALITY_FOR_CHECKED = 3;
    public static final double TIME_MODALITY_FOR_UNCHECKED = 1;

    private ContextEntity mContextEntity;

    private final int mIrregularCtID = R.id.edit_context_irregular_ct;
    private CheckedTextView mIrregularCt = null;

    /**
     * Proceeds only once the rename check passes. A checked flag keeps a modality that is already
     * at or above 1.01 and sets 3 only below that. An unchecked flag always sets 1. Example: 1.0
     * checked gives 3, 2.5 checked stays 2.5, and 2.5 unchecked gives 1.
     */
    @Override
    protected void done() {
        if (tryRenameIfChanged(true)) {
            if (mIrregularCt.isChecked()) {
                if (mContextEntity.timeModality().get() < 1.01) {
                    mContextEntity.timeModality().setAutomatic(TIME_MODALITY_FOR_CHECKED);
                }
            } else {
                mContextEntity.timeModality().setAutomatic(TIME_MODALITY_FOR_UNCHECKED);
            }
            setResult(Activity.RESULT_OK, mOutput);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when done actually finished the activity, so a
        // failed rename keeps this screen open.
        done();
        if (isFinishing()) super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.edit_context_irregular_ct:
                CheckedTextView checkedTextView = (CheckedTextView) view;
                // The checkbox is flipped here because CheckedTextView does not toggle itself; the
                // value is only read in done.
                if (!checkedTextView.isChecked())
                    checkedTextView.setChecked(true);
                else
                    checkedTextView.setChecked(false);
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContextEntity = (ContextEntity) mEntityProxy;
        setTipText(0,getResources().getString(R.string.context_irregular_ck_help));
        mIrregularCt = (CheckedTextView) findViewById(R.id.edit_context_irregular_ct);
        mIrregularCt.setOnClickListener( this);
        mIrregularCt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIrregularCt.getTextSize() * getTextScaleFact());
        // Any modality above 1.00001 counts as irregular, so exactly 1 shows unchecked. A value
        // such as 1.005 shows checked, and done then raises it to 3.
        if (mContextEntity.timeModality().get() > 1.00001) {
            mIrregularCt.setChecked(true);
        }
        else {
            mIrregularCt.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // In add mode focus goes to the start grabber. In edit mode it goes to the name field
        // after 50 ms. Both requests are posted, so they run after onResume returns rather than
        // during it.
        if (!mIsEditMode) {
            mFocusGrabberStart.post(new Runnable() {
                public void run() {
                    mFocusGrabberStart.requestFocus();
                }
            });
            setToolbarTitle(getResources().getString(R.string.context_add_title));
        }
        else {
            InputMethodManagerCustom.softimputSetResizeAndVisibleAlways(getWindow());
            mTextName.postDelayed(new Runnable() {
                public void run() {
                    mTextName.requestFocus();
                }
            }, 50);
            setToolbarTitle(getResources().getString(R.string.context_edit_title));
        }
    }
}
