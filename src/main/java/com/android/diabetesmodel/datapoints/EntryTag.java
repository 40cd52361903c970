package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;

/**
 * An entry (or none) with the entry list it belongs to, as the tag of a graph point or a timeline item.
 */

public class EntryTag {

	private EntryEntity mEntry;
	private EntryListEntity mEntryList;

	public EntryTag(EntryEntity entryOrNull, EntryListEntity entryList) {
		mEntry = entryOrNull;
		mEntryList = entryList;
	}

	public EntryEntity getEntry() {
		return mEntry;
	}

	public EntryListEntity getEntryList() {
		return mEntryList;
	}
}
