/*
 * Finds the largest finite value of a series and records it in the inherited results map under the
 * key plus a max step; null or empty input returns null.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Max extends TimeSeriesDataPointAggregator {

    public Max(){
        super(StatisticsEntity.Aggregators.max);
    }

    @Override
    public HashMap<StatisticsKey, Double> aggregate(List<TimeSeriesDataPoint> dataPoints, StatisticsKey key) {
        if( dataPoints == null || dataPoints.isEmpty()) {
            return null;
        }

        // The scan starts from -Double.MAX_VALUE, the lowest finite double, so any finite value
        // can replace it. If it is still in place after the scan, no usable value was seen and NaN
        // is stored; a series whose true maximum is exactly that number is also reported as NaN.
        double max = -Double.MAX_VALUE;
        Iterator<TimeSeriesDataPoint> iter = dataPoints.listIterator();
        while(iter.hasNext()) {
            Double val = iter.next().value;
            if (val != null && !val.isInfinite() && !val.isNaN() ) {
                max = (max < val) ? val : max;
            }
        }
        if (max == -Double.MAX_VALUE) {
            this.results.put(key.addAggregator(name), Double.NaN);
        } else {
            this.results.put(key.addAggregator(name), max);
        }

        return this.results;
    }
}
