/*
 * Finds the smallest finite value of a series and records it in the inherited results map under
 * the key plus a min step; null or empty input returns null.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Min extends TimeSeriesDataPointAggregator {

    public Min(){
        super(StatisticsEntity.Aggregators.min);
    }

    @Override
    public HashMap<StatisticsKey, Double> aggregate(List<TimeSeriesDataPoint> dataPoints, StatisticsKey key) {
        if( dataPoints == null || dataPoints.isEmpty() ) {
            return null;
        }

        // Double.MAX_VALUE is the highest finite double, so any finite value can replace it. If it
        // survives the scan, no usable value was seen and NaN is stored; a true minimum of exactly
        // that number is also reported as NaN.
        double min = Double.MAX_VALUE;
        Iterator<TimeSeriesDataPoint> iter = dataPoints.listIterator();
        while(iter.hasNext()) {
            Double val = iter.next().value;
            if(val != null && !val.isInfinite() && !val.isNaN()) {
                min = (min > val) ? val : min;
            }
        }
        if (min == Double.MAX_VALUE) {
            this.results.put(key.addAggregator(name), Double.NaN);
        } else {
            this.results.put(key.addAggregator(name),min);
        }

        return this.results;
	
    }
}
