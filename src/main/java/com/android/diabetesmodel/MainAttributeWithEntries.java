/*
 * Pairs one main attribute, fixed at construction, with entries that accumulate in the order
 * addEntry receives them.
 */
package com.android.diabetesmodel;

import java.util.ArrayList;
import java.util.List;

public class MainAttributeWithEntries {
    List<EntryEntity> mEntries = new ArrayList<>();
    AttributeEntity mMainAttribute;
    MainAttributeWithEntries(AttributeEntity mainCatAttribute){this.mMainAttribute =mainCatAttribute;}

    public AttributeEntity mainAttribute() {
        return mMainAttribute;
    }

    void addEntry(EntryEntity entry){mEntries.add(entry);}

    /**
     * Returns the backing list itself, so changes made by callers alter this object's entries.
     */
    public List<EntryEntity> entries() {
        return mEntries;
    }

}
