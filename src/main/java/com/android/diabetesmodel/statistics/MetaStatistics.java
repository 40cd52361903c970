/*
 * Holds a list of converted series and classifies values as high or low against them. The
 * constructor seeds the public list with one series at index 0. A key's series number, 0, 1 or 2
 * from its descriptors, picks the entry that classifies a single value, and keys outside the list
 * keep the marker. The list overload replaces each point's value with its classification and keeps
 * its time.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.datapoints.ConvertedSeries;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;

import java.util.ArrayList;
import java.util.List;

public class MetaStatistics {

    private ModelEntity model;

    public List<ConvertedSeries> dataPointCollections;

    public MetaStatistics(ModelEntity model, ConvertedSeries converted){
        this.model = model;

        dataPointCollections = new ArrayList<ConvertedSeries>();
        dataPointCollections.add(converted);

    }

    public int isTargetHighLow(StatisticsKey key, Double value) {
        // -666 marks keys without a high/low classification
        int ret = -666;

        // Count aggregators are never classified. The test compares string forms, so any
        // aggregator whose text contains that of count is skipped as well.
        if(key.getAggregator() != null && key.getAggregator().toString().contains(StatisticsEntity.Aggregators.count.toString()))
            return ret;


        // With only the constructor's series in the list, keys tagged s1 or s2 fall outside it and
        // return -666 unless more series are added.
        if( key.getSeriesNum() <= dataPointCollections.size()-1)
			ret = dataPointCollections.get(key.getSeriesNum()).getHighLowForHomogenSeries(value);

        return ret;
    }

    public ArrayList<TimeSeriesDataPoint> isTargetHighLow(StatisticsKey key, ArrayList<? extends TimeSeriesDataPoint> dataPoints) {

        int ret;

        ArrayList<TimeSeriesDataPoint> newDataPoints = new ArrayList<TimeSeriesDataPoint>(dataPoints.size());
        for(int i = 0; i < dataPoints.size(); i++) {


            // This overload classifies every point against the first series whatever the key says,
            // and stores the integer result as a double value.
            ret = dataPointCollections.get(0).getHighLowForHomogenSeries(dataPoints.get(i).value);

            newDataPoints.add(new TimeSeriesDataPoint(dataPoints.get(i).time, (double) ret));

        }
        return newDataPoints;
    }
}
