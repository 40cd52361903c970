/*
 * Edits an attribute entity: its show-subcategories flag, a target measure and four target bounds.
 * onCreate casts the shared entity proxy, wires the views and builds the measure picker together
 * with its name lookup map. Clicks toggle the checkbox or open the measure picker. done, which the
 * back button also reaches, copies the view values into the model and finishes with RESULT_OK. A
 * top-level attribute (no parent) keeps its targets on the combobox input's empty-attribute clone
 * and hides them while subcategories are shown. A sub-attribute keeps its targets on itself and
 * shows its parent's name as the title.
 */
package com.brimelor.diabetes.editactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.statistics.NumberUtils;
import com.brimelor.diabetes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeEditActivity extends EditCommonActivity implements View.OnClickListener {

    public static final double TIME_MODALITY_FOR_CHECKED = 3;
    public static final double TIME_MODALITY_FOR_UNCHECKED = 1;

    private AttributeEntity mAttributeEntity;

    private CheckedTextView mShowSubCategories = null;
    private TextView mTargetGeneralMeasure = null;
    private ArrayAdapter<String> mTargetGeneralMeasureAdapter = null;
    /**
     * Maps each lower-cased quantity name to its quantity. getQuantitiesAdapter fills it, so the
     * measure text can be resolved without regard to case when saving.
     */
    private Map<String, QuantityEntity> mTargetGeneralMeasureMap = new HashMap<>();
    private final int mTargetGeneralMeasureID = R.id.edit_attribute_target_general_measure_tvcb;
    private EditText mTargetGeneralMin = null;
    private EditText mTargetGeneralMax;
    private EditText mTargetExtremeMin;

    private EditText mTargetExtremeMax;
    private LinearLayout mTargetWrapper = null;
    private TextView mTitle = null;

    /**
     * Builds the picker's string list from the possible quantities in their given order and, as a
     * side effect, fills mTargetGeneralMeasureMap. This has to run before
     * refreshTargetInModelFromViews, or every measure lookup yields null.
     */
    private ArrayAdapter<String> getQuantitiesAdapter() {
        List<String> outs = new ArrayList<>();
        for (QuantityEntity q : mComboboxItemIn.mPossibleQuantities) {
            outs.add(q.name().get());
            // If two quantities share a name up to case, the later one wins the map entry while
            // both stay in the list.
            mTargetGeneralMeasureMap.put(q.name().get().toLowerCase(), q);
        }
        String[] out = outs.toArray(new String[outs.size()]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, out);
        return adapter;
    }

    /**
     * Writes the measure and bounds to the same entity that refreshTargetViewsFromModel reads
     * from: the clone for a top-level attribute, the entity itself for a sub-attribute.
     */
    private void refreshTargetInModelFromViews() {
        // A top-level attribute that shows subcategories has its target block hidden, so nothing
        // is written.
        if (mAttributeEntity.getParent() == null && mShowSubCategories.isChecked()) {
            return;
        }

        if (mAttributeEntity.getParent() == null) {
            AttributeEntity model = mComboboxItemIn.mEmptyAttributeEntityClone;
            // Measure text with no entry in the map, after lower-casing, stores null as the target
            // measure.
            model.setEntityAttribute(
                    AttributeEntity.FieldNames.targetMeasure.toString(),
                    mTargetGeneralMeasureMap.get(mTargetGeneralMeasure
                            .getText().toString().toLowerCase()));
            writeTargetDataToModelIfNeeded(model);
        } else {
            AttributeEntity model = mAttributeEntity;
            model.setEntityAttribute(
                    AttributeEntity.FieldNames.targetMeasure.toString(),
                    mTargetGeneralMeasureMap.get(mTargetGeneralMeasure
                            .getText().toString().toLowerCase()));
            writeTargetDataToModelIfNeeded(model);
        }
    }

    /**
     * Shows or hides the target block according to the checkbox state, then fills the four bound
     * fields from the selected entity. It runs again on each checkbox toggle so the block follows
     * the checkbox.
     */
    private void refreshTargetViewsFromModel() {
        if (mAttributeEntity.getParent() == null && mShowSubCategories.isChecked()) {
            mTargetWrapper.setVisibility(View.GONE);
            return;
        }
        mTargetWrapper.setVisibility(View.VISIBLE);
        Double mMinG = null;
        Double mMaxG = null;
        Double mMinE = null;
        Double mMaxE = null;
        if (mAttributeEntity.getParent() == null) {
            Log.d("ATTRIBUTE EDIT", "CLONE CHANGED");
            AttributeEntity entity = mComboboxItemIn.mEmptyAttributeEntityClone;
            mMinG = entity.targetGeneralMin().get();
            mMaxG = entity.targetGeneralMax().get();
            mMinE = entity.targetExtremeMin().get();
            mMaxE = entity.targetExtremeMax().get();
        } else {
            Log.d("ATTRIBUTE EDIT", "ORIG CHANGED");
            AttributeEntity entity = mAttributeEntity;
            mMinG = entity.targetGeneralMin().get();
            mMaxG = entity.targetGeneralMax().get();
            mMinE = entity.targetExtremeMin().get();
            mMaxE = entity.targetExtremeMax().get();
        }

        // A null bound leaves the field's current text untouched rather than clearing it.
        if (mMinG != null) {
            mTargetGeneralMin.setText(NumberUtils.roundToDigits(mMinG, 2));
        }
        if (mMaxG != null) {
            mTargetGeneralMax.setText(NumberUtils.roundToDigits(mMaxG, 2));
        }
        if (mMinE != null) {
            mTargetExtremeMin.setText(NumberUtils.roundToDigits(mMinE, 2));
        }
        if (mMaxE != null) {
            mTargetExtremeMax.setText(NumberUtils.roundToDigits(mMaxE, 2));
        }
    }

    private void writeTargetDataToModelIfNeeded(AttributeEntity attributeEntity) {
        writeTargetDataToModelIfNeededSpecific(mTargetGeneralMin,
                attributeEntity.targetGeneralMin());
        writeTargetDataToModelIfNeededSpecific(mTargetGeneralMax,
                attributeEntity.targetGeneralMax());
        writeTargetDataToModelIfNeededSpecific(mTargetExtremeMin,
                attributeEntity.targetExtremeMin());
        writeTargetDataToModelIfNeededSpecific(mTargetExtremeMax,
                attributeEntity.targetExtremeMax());
    }

    /**
     * Saves one bound only when it has changed. An empty field clears the value to null. Non-empty
     * text is compared with the stored value after both pass through roundToDigits with two
     * digits. Example: a stored 5.0 and field text 5 are the same double, so they give the same
     * string and nothing is set. Field text 5.678 gives a different string, which is parsed back
     * and stored with setManual, so the stored number is the rounded text rather than the raw
     * input.
     */
    private void writeTargetDataToModelIfNeededSpecific(EditText textField, DoubleAttribute value) {

        if (!textField.getText().toString().equals("")) {
            String sOldValue = NumberUtils.roundToDigits(value.get(), 2);
            String sCurrentValue = "";

            // A parse failure is swallowed and leaves sCurrentValue empty, which the check below
            // treats as no change, so invalid text never overwrites the model.
            try {
                sCurrentValue = NumberUtils.roundToDigits(
                        Double.parseDouble(textField.getText().toString()), 2);
            } catch (Exception ex) {
            }

            if (!sOldValue.equals(sCurrentValue) && !sCurrentValue.equals("")) {
                value.setManual(Double.parseDouble(sCurrentValue));
            }
        } else {
            value.setManual(null);
        }
    }

    /**
     * Proceeds only when the rename check succeeds; otherwise the activity stays open and nothing
     * else is saved. The checkbox is applied only to a top-level attribute, and only when it
     * differs from the stored flag, so an unchanged flag is not rewritten.
     */
    @Override
    protected void done() {
        if (tryRenameIfChanged(true)) {
            if (mShowSubCategories.isChecked() != mAttributeEntity
                    .showSubCategories().get()
                    && mAttributeEntity.getParent() == null) {
                mAttributeEntity.showSubCategories().setManual(
                        mShowSubCategories.isChecked());
            }
            refreshTargetInModelFromViews();
            setResult(Activity.RESULT_OK, mOutput);
            finish();
        }
    }

    /**
     * Back saves through done. The default back handling runs only if done finished the activity,
     * so a failed rename keeps the user on this screen.
     */
    @Override
    public void onBackPressed() {
        done();
        if (isFinishing()) super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // Every click, whether matched here or not, is also passed on to the base class below.
        switch (view.getId()) {
            case R.id.edit_attribute_showsubcategories_ct:
                CheckedTextView checkedTextView = (CheckedTextView) view;
                // The checkbox is toggled here because CheckedTextView does not toggle itself on
                // click.
                if (!checkedTextView.isChecked())
                    checkedTextView.setChecked(true);
                else
                    checkedTextView.setChecked(false);
                // Re-evaluates visibility so the target block hides or reappears with the new
                // checkbox state.
                refreshTargetViewsFromModel();
                break;
            case mTargetGeneralMeasureID:
                // Lists the quantity names in a dialog. Choosing one only changes the shown text,
                // which done later resolves through the name map.
                new AlertDialog.Builder(this)
                        .setTitle(
                                getResources().getString(
                                        R.string.measure_select_reference_prompt))
                        .setAdapter(mTargetGeneralMeasureAdapter,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String measure = mTargetGeneralMeasureAdapter.getItem(which);
                                        ((TextView) view).setText(measure);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mEntityProxy must hold an AttributeEntity; any other type throws ClassCastException
        // here.
        mAttributeEntity = (AttributeEntity) mEntityProxy;
        setTipText(0, getResources().getString(R.string.attribute_show_subcategories_ck_help));
        mShowSubCategories = (CheckedTextView) findViewById(R.id.edit_attribute_showsubcategories_ct);
        mShowSubCategories.setOnClickListener(this);
        adjustTextSizeHelper( mShowSubCategories);
        mShowSubCategories.setChecked(mAttributeEntity.showSubCategories()
                .get());
        mTargetGeneralMin = (EditText) findViewById(R.id.edit_attribute_target_general_min_et);
        mTargetGeneralMin.setOnClickListener(this);
        adjustTextSizeHelper( mTargetGeneralMin);
        mTargetGeneralMax = (EditText) findViewById(R.id.edit_attribute_target_general_max_et);
        mTargetGeneralMax.setOnClickListener(this);
        adjustTextSizeHelper( mTargetGeneralMax);
        mTargetExtremeMin = (EditText) findViewById(R.id.edit_attribute_extreme_low_et);
        mTargetExtremeMin.setOnClickListener(this);
        adjustTextSizeHelper( mTargetExtremeMin);
        mTargetExtremeMax = (EditText) findViewById(R.id.edit_attribute_extreme_high_et);
        mTargetExtremeMax.setOnClickListener(this);
        adjustTextSizeHelper( mTargetExtremeMax);
        mTargetGeneralMeasure = (TextView) findViewById(mTargetGeneralMeasureID);
        mTargetGeneralMeasure.setOnClickListener(this);
        // The measure text size is scaled directly in pixels by getTextScaleFact instead of going
        // through adjustTextSizeHelper.
        mTargetGeneralMeasure.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTargetGeneralMeasure.getTextSize() * getTextScaleFact());
        mTargetGeneralMeasureAdapter = getQuantitiesAdapter();
        mTargetWrapper = (LinearLayout) findViewById(R.id.edit_attribute_target_wrapper1);

        mTitle = (TextView) findViewById(R.id.title_tv);
        // Only top-level attributes get the subcategory checkbox and its tip, and they read the
        // measure name from the clone rather than from the entity.
        if (mAttributeEntity.getParent() == null) {
            mShowSubCategories.setVisibility(View.VISIBLE);
            mTip0Lo.setVisibility(View.VISIBLE);

            mTargetGeneralMeasure
                    .setText(mComboboxItemIn.mEmptyAttributeEntityClone
                            .targetQuantity().name().get());
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mAttributeEntity.getParent()
                    .name().get());
            mShowSubCategories.setVisibility(View.GONE);
            mTip0Lo.setVisibility(View.GONE);

            mTargetGeneralMeasure.setText(mAttributeEntity.targetQuantity()
                    .name().get());
        }
        // Called last, after every view and the checkbox state are set, because it reads the
        // checkbox and writes into the bound fields.
        refreshTargetViewsFromModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title depends on add versus edit mode and on whether the attribute has a
        // parent.
        if (!mIsEditMode) {
            if (mAttributeEntity.getParent() != null)
                setToolbarTitle(getResources().getString(R.string.attribute_add_title_sub));
            else
                setToolbarTitle(getResources().getString(R.string.attribute_add_title_main));
        }
        else {
            if (mComboboxItemIn.mEmptyAlias == null) {
            }
            if (mAttributeEntity.getParent() != null)
                setToolbarTitle(getResources().getString(R.string.attribute_edit_title_sub));
            else
                setToolbarTitle(getResources().getString(R.string.attribute_edit_title_main));
        }
    }
}
