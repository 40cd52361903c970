/*
 * Pairs a Long time with a Double value; when built from a Date, time holds its epoch milliseconds
 * or stays null for a null date.
 */
package com.android.diabetesmodel.interfaces;

import java.util.Date;

public class TimeSeriesDataPoint {
    public Long time;
    public Double value;

    public TimeSeriesDataPoint(Long time, Double value){
        this.time = time;
        this.value = value;
    }

    public TimeSeriesDataPoint(Date date, Double value){
        if(date != null)
            this.time = date.getTime();
        this.value = value;
    }
}
