/*
 * Counts data points, either in total or once per listed match value. Without match values it
 * stores the list size under the key plus a count step. With match values it stores, for each one,
 * how many points lie within EPSILON of it, under a count step that carries the value as an
 * integer string. It builds a fresh map on each call instead of filling the inherited results map.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;

import java.util.HashMap;
import java.util.List;

public class CountAggregator extends TimeSeriesDataPointAggregator {

    public CountAggregator(){
        super(StatisticsEntity.Aggregators.count);
    }

    public CountAggregator(int[] matchValues){
        super(StatisticsEntity.Aggregators.count);
        // The int match values are widened to doubles so they can be compared with point values
        // using the inherited tolerance.
        this.matchValues = new double[matchValues.length];
        for(int i = 0; i < matchValues.length; i++){
            this.matchValues[i] = matchValues[i];
        }
    }

    double[] matchValues;

    @Override
    public HashMap<StatisticsKey, Double> aggregate(List<TimeSeriesDataPoint> dataPoints, StatisticsKey key) {
        if( dataPoints == null) {
            return null;
        }

        HashMap<StatisticsKey, Double> simpleAgregator = new HashMap<StatisticsKey, Double>();

        if(matchValues == null) {
            // An empty list stores 0 here rather than returning null.
            simpleAgregator.put(key.addAggregator(name),(double)dataPoints.size());
        }else{
            for(int j = 0; j < matchValues.length; j++) {
                double val = matchValues[j];
                // A match value of 3 rounds to the parameter "3", so its count sits under a count
                // step carrying "3" next to the incoming key's steps.
                StatisticsKey newKey = key.addAggregator(name,Integer.toString((int)Math.round(val)));
                simpleAgregator.put(newKey, findMatches(dataPoints,val));
            }
        }
        return simpleAgregator;
    }

    private Double findMatches(List<TimeSeriesDataPoint> dataPoints, double val) {
        Double ret = 0.0;
        for(TimeSeriesDataPoint point : dataPoints) {
            double x = point.value;
            if(Math.abs(x-val) < EPSILON) {
                ret += 1;
            }
        }
        return ret;
    }
}
