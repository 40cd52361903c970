/*
 * Tracks the largest number fed through aggregate and reports it from get under "value". Each
 * number is taken from the expression if one was given, or else from a Double under the row's
 * "value" key. Null and NaN inputs are ignored, and clear restores the starting sentinel.
 */
package com.android.diabetesmodel.relation.Aggregators;

import com.android.diabetesmodel.relation.IterativeGroupRelation;

import java.util.HashMap;
import java.util.Map;

public class MaxAggregator extends IterativeGroupRelation.AggregatorFunction{

    private IterativeGroupRelation.Expression<Double> expression;
    /**
     * Sentinel meaning nothing seen yet; any real input above it replaces it.
     */
    double INITIAL_VALUE = - Double.MAX_VALUE;
    private double mMax = INITIAL_VALUE;

    public MaxAggregator() {
        super("min");
    }

    public MaxAggregator(String name, IterativeGroupRelation.Expression expression) {
        super(name);
        this.expression = expression;
    }

    @Override
    public void aggregate(Map<String, Object> value) {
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
            if (x > mMax){
                mMax = x;
            }
        }
    }

    @Override
    public void clear() {
        mMax = INITIAL_VALUE;
    }

    @Override
    public HashMap<String, Object> get() {
        HashMap<String, Object> out = new HashMap<>();
        // An untouched sentinel means no usable input and is reported as NaN; e.g. inputs 5.0 and
        // 9.0 give 9.0, and no inputs give NaN.
        if (mMax != INITIAL_VALUE){
            out.put("value", mMax);
        } else {
            out.put("value", Double.NaN);
        }
        return out;
    }

    @Override
    public IterativeGroupRelation.AggregatorFunction newInstance() {
        return new MaxAggregator(this.mName, this.expression);
    }
}
