/*
 * Abstract supplier of rows for a TwoWayInfiniteAdapter, typed by model position T and item type
 * G. Subclasses return batches of items above or below an ordering bound, with exclusive or
 * inclusive bounds and an optional size limit, plus separator strings. They also pick the first
 * item to show from a list, given the ordering value last seen at the top.
 */
package com.android.widgets;

import com.brimelor.diabetes.MyActivity;

import java.util.ArrayList;

/**
 * @param <T> modelPosition type
 * @param <G> TwoWayMultiListItem type
 */

public abstract class TwoWayMultiListItemManager<T, G> {
	public MyActivity mContext = null;
    /**
     * Set once from the constructor argument and public, so callers can read it without a getter.
     */
    public final int ORDER; 

	public TwoWayMultiListItemManager(MyActivity context, int order) {
		ORDER = order;
		mContext = context;
	}
		
	public abstract String getLastSeparatorString(ArrayList<G> itemsToFilterSeparators);
	
	public abstract ArrayList<G> getItemsAboveExclusiveToShow(final TwoWayInfiniteAdapter adapter, final Long upperBoundOrderExclToLoad, final T firstItemPositionItemWantstoHaveSeparatorFor, final String lastFromLastSesction, final Integer limitSize);
	public abstract ArrayList<G> getItemsBelowExclusiveToShow(final TwoWayInfiniteAdapter adapter, final Long lowerBoundOrderExclToLoad, final T lastDispositionItemloadedSeparatorsFor, final String firstText, final Integer limitSize, final String lastText);
	public abstract ArrayList<G> getItemsBelowInclusiveToShow(final TwoWayInfiniteAdapter adapter, final Long lowerBoundOrderInclToLoad, final T lastDispositionItemloadedSeparatorsFor, final String firstText, final Integer limitSize, final String lastText);
	
	public abstract int getFirstItemToShow(final TwoWayInfiniteAdapter adapter, final ArrayList<G> items, final Long orderLastSeenAtTop);
}
