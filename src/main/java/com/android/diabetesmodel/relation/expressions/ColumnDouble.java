/*
 * Expression that reads one named column from a row map and returns it as a Double; the column
 * name is also passed to the superclass constructor.
 */
package com.android.diabetesmodel.relation.expressions;

import com.android.diabetesmodel.relation.IterativeGroupRelation;

import java.util.Map;

public class ColumnDouble extends IterativeGroupRelation.Expression<Double> {

    private String mColumn;

    public ColumnDouble(String column) {
        super(column);
        mColumn = column;
    }

    @Override
    public Double get(Map<String, Object> row) {
        // A missing column yields null, and a value of another boxed type such as Integer throws
        // ClassCastException.
        return (Double) row.get(mColumn);
    }

}
