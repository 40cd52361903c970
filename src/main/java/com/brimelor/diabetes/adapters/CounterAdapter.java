/*
 * Wires a pair of minus and plus buttons inside a value layout to step the bound entry's value by
 * one. update binds an EntryEntity and shows the buttons only when the entry's quantity id equals
 * the hash of the seeded qty quantity. Clicks do nothing until update has been called. Each step
 * writes the value manually and notifies the form.
 */
package com.brimelor.diabetes.adapters;

import android.view.View;
import android.widget.LinearLayout;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.mydroid.form.FormEntity;
import com.brimelor.diabetes.R;

public class CounterAdapter implements View.OnClickListener{

    private EntryEntity mEE;
    private final FormEntity mFormEntity;
    private final LinearLayout mValueLayout;
    public LinearLayout mMinuseBtn;
    public LinearLayout mPlusBtn;
    /**
     * Mirrors whether the buttons are visible for the current entry.
     */
    public Boolean mIsActive = false;

    public CounterAdapter(LinearLayout valueLayout, FormEntity fe) {
        mValueLayout = valueLayout;
        mFormEntity = fe;
        mMinuseBtn = (LinearLayout) mValueLayout.findViewById(R.id.counter_minus);
        mPlusBtn = (LinearLayout) mValueLayout.findViewById(R.id.counter_plus);
        mMinuseBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.counter_minus:
                changeBy(-1);
                break;
            case R.id.counter_plus:
                changeBy(1);
                break;
        }
    }

    /**
     * A null value counts as 0, so the first plus gives 1.0. There is no lower bound, so minus
     * from 0 gives -1.0.
     */
    private void changeBy(int toBeAdded) {
        if (mEE != null) {
            Double value = mEE.value().get();
            if (value == null)
                value = 0.0;
            value = value + toBeAdded;
            mEE.value().setManual(value);
            mFormEntity.valueChanged(null, false);
        }
    }

    public void update(EntryEntity ee) {
        mEE = ee;
        // Matches the quantity's id against SeedModel.getHash of the seeded qty quantity, which
        // decides whether the counter applies.
        if (mEE.getQuantity().getId().equals(
        	SeedModel.getHash(SeedModel.SeedQuantities.qty))) {
            mIsActive = true;
            mMinuseBtn.setVisibility(View.VISIBLE);
            mPlusBtn.setVisibility(View.VISIBLE);
        } else {
            mIsActive = false;
            mMinuseBtn.setVisibility(View.GONE);
            mPlusBtn.setVisibility(View.GONE);
        }
    }
    
    public Boolean getIsActive() {
        return mIsActive ;
    }
}
