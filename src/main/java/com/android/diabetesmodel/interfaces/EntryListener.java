package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.EntryEntity;

//called only when an entry value has changed
//for calculations
public interface EntryListener {
    void onValueUpdated(EntryEntity ee, Double oldValue, Double newValue);
}
