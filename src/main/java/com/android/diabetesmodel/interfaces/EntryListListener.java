package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;

public interface EntryListListener {
    void onEntryAdded(EntryEntity entry, EntryListEntity.EntryMeta metaData);//add to lists after
    void onEntryRemoved(long entryId);//remove from observed lists
    void onConditionalEntryAdded(EntryEntity entry, EntryListEntity.EntryMeta meta);
}
