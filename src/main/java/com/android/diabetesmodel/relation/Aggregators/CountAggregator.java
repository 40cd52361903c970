/*
 * Counts rows fed through aggregate: all of them, or with an expression only those for which it
 * returns true. get reports under "value" either the raw count or that count as a percentage of
 * the rows seen. Rows where the expression returns null are left out of both the count and the
 * total.
 */
package com.android.diabetesmodel.relation.Aggregators;

import com.android.diabetesmodel.relation.IterativeGroupRelation;

import java.util.HashMap;
import java.util.Map;

public class CountAggregator extends IterativeGroupRelation.AggregatorFunction{
    private int mCount = 0;
    private int mTotal = 0;
    private final boolean isPercent;
    private IterativeGroupRelation.Expression<Boolean> expression;

    public CountAggregator() {
        super("count");
        isPercent = false;
    }

    public CountAggregator(String name, boolean isPercent, IterativeGroupRelation.Expression expression) {
        super(name);
        this.isPercent = isPercent;
        this.expression = expression;
    }


    @Override
    public void aggregate(Map<String, Object> o) {
        mTotal += 1;
        if (expression != null){
            if (expression.get(o) == null){
                mTotal -= 1;
            } else if (expression.get(o)){
                mCount += 1;
            }
        } else {
            mCount += 1;
        }
    }

    @Override
    public void clear() {
        mCount = 0;
        mTotal = 0;
    }

    @Override
    public HashMap<String, Object> get() {
        HashMap<String, Object> map = new HashMap<>();
        if (!isPercent){
            map.put("value", mCount);
        } else {
            // Three true rows out of four non-null rows give 3/4*100 = 75.0; with no rows this is
            // 0.0/0, which is NaN.
            map.put("value",1.0*mCount/mTotal*100);
        }
        return map;
    }

    @Override
    public IterativeGroupRelation.AggregatorFunction newInstance() {
        return new CountAggregator(this.mName, this.isPercent, this.expression);
    }
}
