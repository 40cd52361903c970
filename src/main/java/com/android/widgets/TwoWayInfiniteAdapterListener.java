/*
 * Callback contracts for a TwoWayInfiniteAdapter's dataset changes and scrolls; both pass the
 * adapter and two TwoWayMultiListItem instances, plus filter data or a padding value.
 */
package com.android.widgets;

import com.android.diabetesmodel.EntryFilterEntity;

public interface TwoWayInfiniteAdapterListener {
	public static interface OnDatasetChangedListener {
		public void onDatasetChanged(final TwoWayInfiniteAdapter adapter, final TwoWayMultiListItem top, final TwoWayMultiListItem bottom, final EntryFilterEntity efe, final String metaQueryDesc, final boolean isMetaQueryDescChanged);
	}

	public static interface OnAdapterScrolledListener {
		public void onAdapterScrolled(final TwoWayInfiniteAdapter adapter, final TwoWayMultiListItem top, final TwoWayMultiListItem bottom, final int padding);
	}
}
