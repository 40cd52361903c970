/*
 * Counts rows like a counting aggregator but divides the count by the number of days between the
 * earliest and latest "entryDate" seen. That gives a per-day rate or, with isPercent, that rate as
 * a percentage of the rows seen. aggregate widens the date range and updates the counts on each
 * row, and get turns them into the rate.
 */
package com.android.diabetesmodel.relation.Aggregators;

import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.relation.IterativeGroupRelation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CountDayAverage extends IterativeGroupRelation.AggregatorFunction{
    private int mCount = 0;
    private int mTotal = 0;
    private final boolean isPercent;
    /**
     * Min starts from the +30000 day shift and max from the -30000 shift, so an entryDate lying
     * between them replaces both.
     */
    Date minDate = DateUtils.changeByDays(30000);
    Date maxDate = DateUtils.changeByDays(-30000);
    private IterativeGroupRelation.Expression<Boolean> expression;

    public CountDayAverage() {
        super("count");
        isPercent = false;
    }

    public CountDayAverage(String name, boolean isPercent, IterativeGroupRelation.Expression expression) {
        super(name);
        this.isPercent = isPercent;
        this.expression = expression;
    }


    @Override
    public void aggregate(Map<String, Object> o) {
        mTotal += 1;
        if (o.get("entryDate") != null){
            Date oDate = (Date)o.get("entryDate");
            if (oDate.before(minDate)){
                minDate = oDate;
            }
            if (oDate.after(maxDate)){
                maxDate = oDate;
            }
        }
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
        double timeDiffMillis = Double.NaN;
        if (DateUtils.isDateNormal(maxDate) && DateUtils.isDateNormal(minDate)){
            // Span in days, floored at 1; if either bound fails isDateNormal it stays NaN and so
            // does the result. Seven counted rows over 3.5 days give 2.0 per day, or with ten rows
            // in total 7/3.5/10*100 = 20.0.
            timeDiffMillis = Math.max((maxDate.getTime() - minDate.getTime()) / (1000.0 * 60 * 60 * 24), 1);
        }

        if (!isPercent){
            map.put("value", (mCount)/timeDiffMillis);
        } else {
            map.put("value",1.0*mCount/timeDiffMillis/mTotal*100);
        }
        return map;
    }

    @Override
    public IterativeGroupRelation.AggregatorFunction newInstance() {
        return new CountDayAverage(this.mName, this.isPercent, this.expression);
    }
}
