/*
 * Bundles a combo box's role (sub, context or main) with the entry filter and series row it
 * belongs to, so code holding only the view's tag can reach both.
 */
package com.brimelor.diabetes.graph;

import com.android.diabetesmodel.EntryFilterEntity;

public class GraphEditComboBoxTag {

	public enum Types {
		sub, context, main
	};

	EntryFilterEntity mEf;
	public Types mType;
	GraphEditDialog.SeriesContainer mSc;

	public GraphEditComboBoxTag(Types aType, EntryFilterEntity aEf,
			GraphEditDialog.SeriesContainer aSc) {
		mEf = aEf;
		mType = aType;
		mSc = aSc;
	}

	public EntryFilterEntity getEntryFilter() {
		return mEf;
	}

	public GraphEditDialog.SeriesContainer getSerieContainer() {
		return mSc;
	}

	public Types getType() {
		return mType;
	}
}
