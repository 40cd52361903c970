/*
 * Callback interface that reports the series list when it changes; GraphLayoutManager implements
 * it.
 */
package com.android.graph;

import java.util.List;

interface GraphViewListeners {
	public interface SeriesChangedListener {
	         void onGraphViewSeriesChanged(final List<GraphSeries> seriesList);
	}
}
