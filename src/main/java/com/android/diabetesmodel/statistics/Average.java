/*
 * Aggregator that computes the mean of a series' finite values and stores it in the inherited
 * results map, under the incoming key extended with its avg aggregator step.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;

import java.util.HashMap;
import java.util.List;

public class Average extends TimeSeriesDataPointAggregator {

    public Average(){
        super(StatisticsEntity.Aggregators.avg);
    }

    @Override
    public HashMap<StatisticsKey, Double> aggregate(List<TimeSeriesDataPoint> dataPoints, StatisticsKey key) {
        if( dataPoints == null || dataPoints.size() == 0) {
            return null;
        }
        Double sum = 0.0;

        int ok = 0;
        for(int i = 0; i<dataPoints.size(); i++){


            Double val = dataPoints.get(i).value;
            // not a number is thrown away
            if(val != null && !val.isInfinite() && !val.isNaN()) {
                sum += val;
                ok ++;
            }
        }

        // Values 2, null and 4 give 6/2 = 3. If every value was null, NaN or infinite, ok stays 0
        // and 0.0/0 stores NaN. Entries from earlier calls on this instance stay in the returned
        // map.
        this.results.put(key.addAggregator(name),sum/ok);
        return this.results;
    }
}
