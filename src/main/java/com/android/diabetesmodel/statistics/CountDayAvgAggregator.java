/*
 * Averages the number of data points over a day count taken from the key. It parses the first
 * parameter of the key's day grouping as an integer, divides the point count by it, and writes the
 * result into the inherited results map.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountDayAvgAggregator extends TimeSeriesDataPointAggregator {

    public CountDayAvgAggregator(){
        super(StatisticsEntity.Aggregators.countDayAvg);
    }

    @Override
    public HashMap<StatisticsKey, Double> aggregate(List<TimeSeriesDataPoint> dataPoints, StatisticsKey key) {
        if( dataPoints == null) {
            return null;
        }

        ArrayList<String> days = key.getParameters(StatisticsEntity.Groupings.day);
        // The key must carry a day grouping with at least one integer parameter, or this throws.
        // For example, 14 points over 7 days give 2.0, and a count of 0 stores the raw point count
        // instead of dividing.
        int count = Integer.parseInt(days.get(0));
        if(count == 0)
            this.results.put(key.addAggregator(name),(double)dataPoints.size());
        else
            this.results.put(key.addAggregator(name),(double)dataPoints.size() / (double)count);

        return this.results;
    }
}
