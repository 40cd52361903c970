/*
 * Builds demonstration data: sine and cosine values sampled every 0.1 radians, and DataPoint lists
 * pairing an x value with a sample or with null to leave a gap, each labelled by formatLabel.
 */
package com.android.graph;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * A class for generating some sample data for a GraphView
 *
 */
public class SampleData {
    private static String formatLabel(Double x) {
        String result;
        Calendar cal = Calendar.getInstance();
        // The day of year is half of x, truncated, e.g. x 5.0 gives day 2; the label is the x
        // text, a newline, then the calendar formatted with "mmdd".
        cal.set (Calendar.DAY_OF_YEAR, (int)(x/2));
        result = Double.toString(x) + "\n" + DateFormat.format("mmdd", cal);
        return result;
    }
    public static ArrayList<Double> getSine(int howMany) {
        ArrayList<Double> result = new ArrayList<Double>();
        double x = 0.0;
        // Sampling starts at 0.1, not 0, so howMany 3 yields sin(0.1), sin(0.2), sin(0.3); zero or
        // negative yields an empty list.
        for (int i = 0; i < howMany; i++) {
            x += 0.1;
            result.add(Math.sin(x));
        }

        return result;
    }
    public static ArrayList<Double> getCosine(int howMany) {
        ArrayList<Double> result = new ArrayList<Double>();
        double x = 0.0;
        for (int i = 0; i < howMany; i++) {
            x += 0.1;
            result.add(Math.cos(x));
        }

        return result;
    }
    public static ArrayList<DataPoint> getSineGV(int howMany) {

        ArrayList<DataPoint> result = new ArrayList<DataPoint>();
        int dummyX = -1;

        Iterator<Double> iterator = SampleData.getSine(howMany).iterator();
        // The result holds howMany + 11 points, e.g. howMany 5 gives x from 0 to 15 with values
        // from x 11; howMany 0 gives no points.
        while (iterator.hasNext()) {

            Double dummyY=null;
            dummyX++;
            // the leading points carry no value and consume no sample
            if (dummyX > 10) {
                dummyY = iterator.next();
            }
            //This should be a shiny new instance each time
            result.add(new DataPoint(Double.valueOf(dummyX), dummyY, SampleData.formatLabel(Double.valueOf(dummyX)), null , 0));


        }
        return result;
    }

    public static ArrayList<DataPoint> getCosineGV(int howMany) {

        ArrayList<DataPoint> result = new ArrayList<DataPoint>();
        int dummyX = -1;

        Iterator<Double> iterator = SampleData.getCosine(howMany).iterator();
        while (iterator.hasNext()) {

            Double dummyY=null;
            dummyX++;
            // the leading points carry no value and consume no sample
            if (dummyX > 10) {
                dummyY = iterator.next()/2;
            }
            //This should be a shiny new instance each time
            result.add(new DataPoint(Double.valueOf(2 * dummyX), dummyY, SampleData.formatLabel(2 * Double.valueOf(dummyX)), null , 0));


        }
        return result;
    }
    public static ArrayList<DataPoint> getCosineGV2(int howMany) {

        ArrayList<DataPoint> result = new ArrayList<DataPoint>();
        int dummyX = -1;

        // Gives one point per sample at half the counter, e.g. counter 130 gives x 65.0 with a
        // null value.
        for (Double dummyYD : SampleData.getCosine(howMany)) {

            Double dummyY=null;
            dummyX++;
            dummyY = dummyYD/2;
            if (dummyX < 50)
                dummyY = null;
            if (dummyX < 150 && dummyX > 120)
                dummyY = null;

            //This should be a shiny new instance each time
            result.add(new DataPoint(Double.valueOf(dummyX) / 2, dummyY, SampleData.formatLabel(Double.valueOf(dummyX) / 2), null , 0));


        }
        return result;
    }
}
