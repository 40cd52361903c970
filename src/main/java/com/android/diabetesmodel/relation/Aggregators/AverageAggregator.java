/*
 * Averages numbers fed row by row into aggregate and reports the mean from get as a one-entry map
 * under "value". Each number comes from the expression if one was given, otherwise from the row's
 * "value" entry. Null, NaN or non-Double inputs are left out of both the sum and the count.
 * newInstance gives an empty aggregator with the same name and expression.
 */
package com.android.diabetesmodel.relation.Aggregators;

import com.android.diabetesmodel.relation.IterativeGroupRelation;

import java.util.HashMap;
import java.util.Map;

public class AverageAggregator extends IterativeGroupRelation.AggregatorFunction{

    private IterativeGroupRelation.Expression<Double> expression;
    private int mCount = 0;
    private double mSum = 0;
    private int mTotal = 0;

    public AverageAggregator() {
        super("average");
    }

    public AverageAggregator(String name, IterativeGroupRelation.Expression expression) {
        super(name);
        this.expression = expression;
    }

    @Override
    public void aggregate(Map<String, Object> value) {
        mCount++;
        Double x = null;
        if (expression != null){
            if (expression.get(value) != null && !expression.get(value).isNaN()){
                x = expression.get(value);
            }
        } else {
            if (value.get("value") != null && value.get("value") instanceof Double){
                x = (Double) value.get("value");
            }
        }

        if (x != null && !x.isNaN()){
            mSum += x;
        } else {
            mCount--;
        }

    }

    @Override
    public void clear() {
        mCount = 0;
        mSum = 0;
    }

    @Override
    public HashMap<String, Object> get() {
        HashMap<String, Object> out = new HashMap<>();
        try {
            // Inputs 2.0, 4.0 and NaN give 6.0/2 = 3.0; with nothing counted this is 0.0/0, which
            // is NaN.
            out.put("value", mSum/mCount);
        } catch (Exception e){
            out.put("value", Double.NaN);
        }
        return out;
    }

    @Override
    public IterativeGroupRelation.AggregatorFunction newInstance() {
        return new AverageAggregator(this.mName, this.expression);
    }
}
