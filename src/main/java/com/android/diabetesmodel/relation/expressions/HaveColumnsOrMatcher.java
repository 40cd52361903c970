/*
 * Row expression that scans the given column names in order and answers true at the first one
 * whose value in the row is non-null; otherwise, including for an empty list, it answers false.
 */
package com.android.diabetesmodel.relation.expressions;

import com.android.diabetesmodel.relation.IterativeGroupRelation;

import java.util.List;
import java.util.Map;

/**
 * True if at least one of the columns is not null.
 */
public class HaveColumnsOrMatcher extends IterativeGroupRelation.Expression<Boolean> {

    private int mode;

    private final List<String> columns;

    public HaveColumnsOrMatcher(List<String> columns) {
        super("ColumnsMatcher");
        this.columns = columns;
    }

    @Override
    public Boolean get(Map<String, Object> row) {
        for (int i = 0; i < columns.size(); i++) {
            // A column holding an explicit null counts the same as a missing key, because Map.get
            // returns null for both.
            Object colContent = row.get(columns.get(i));

            if (colContent != null){
                return true;
            }
        }
        return false;
    }

}
