package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.EntryFilterConverter;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.QuantityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The data points of one entry filter, all converted to the filter's quantity.
 */

public class ConvertedSeries extends ArrayList<EntryFilterConverter.DataPointContainer> {

	private static final long serialVersionUID = 1L;

	private TargetConverter mConverter;
	private EntryFilterEntity mFilter;

	public ConvertedSeries() {
	}

	public ConvertedSeries(List<EntryFilterConverter.DataPointContainer> points, TargetConverter converter, EntryFilterEntity filter) {
		super(points);
		mConverter = converter;
		mFilter = filter;
	}

	/**
	 * The quantity the points were converted to: the one used most by the entries (or one of its set).
	 */
	public QuantityEntity getMostFrequentQuantity() {
		return mFilter == null ? null : mFilter.getQuantity();
	}

	/**
	 * The high/low class of a value given in the series' quantity, by the targets of the series' attribute.
	 */
	public int getHighLowForHomogenSeries(Double value) {
		if (isEmpty()) {
			return QuantityEntity.BAD_VALUE;
		}
		return mConverter.getTargetHighLow(value, get(0).attribute.getFinalTarget(), getMostFrequentQuantity().getFinalTarget());
	}
}
