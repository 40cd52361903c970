/*
 * Base for aggregators that reduce a list of data points to values keyed by StatisticsKey. Each
 * one is tagged with its aggregator enum and owns one results map per instance, which Average,
 * Max, Min and CountDayAvgAggregator add to and return.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;

import java.util.HashMap;
import java.util.List;

public abstract class TimeSeriesDataPointAggregator {

    /**
     * Tolerance that CountAggregator uses to match point values.
     */
    Double EPSILON = 0.00001;
    HashMap<StatisticsKey,Double> results;

    public StatisticsEntity.Aggregators name;

    TimeSeriesDataPointAggregator(StatisticsEntity.Aggregators name) {
        this.name = name;
        results = new HashMap<StatisticsKey, Double>();
    }

    public abstract HashMap<StatisticsKey,Double> aggregate(List<TimeSeriesDataPoint> dataPoints, StatisticsKey key);

    public String stringName(){
        return name.toString();
    }
}
