/*
 * Boolean row expression that compares several columns with a list of reference values, paired by
 * index, under one of three modes: exact equality for all, strictly greater for all, or at least
 * equal for any. When a checked column is absent or null it returns null instead of a verdict.
 */
package com.android.diabetesmodel.relation.expressions;

import com.android.diabetesmodel.relation.IterativeGroupRelation;

import java.util.List;
import java.util.Map;

public class ColumnsMatcher extends IterativeGroupRelation.Expression<Boolean> {

    public static final int ALL_ABOVE = 1;

    public static final int ANY_ABOVE = 2;

    public static final int ALL_MATCH = 3;

    private int mode;

    private final List values;

    private final List<String> columns;

    public ColumnsMatcher(List<String> columns, List values, int mode) {
        super("ColumnsMatcher");
        this.columns = columns;
        this.values = values;
        this.mode = mode;
    }

    @Override
    public Boolean get(Map<String, Object> row) {
        // Columns are visited in list order, so a null in an earlier column returns null even when
        // a later column would have settled an ANY_ABOVE match. values must hold at least as many
        // entries as columns.
        for (int i = 0; i < columns.size(); i++) {
            Object colContent = row.get(columns.get(i));

            if (colContent == null)
                return null;

            switch (mode) {
                case ALL_MATCH:
                    if (!values.get(i).equals(colContent))
                        return false;
                    break;
                case ALL_ABOVE:
                    // The threshold test is strict here: with value 5 and column 5 this returns
                    // false, while ANY_ABOVE below counts 5 as a hit. Both modes cast to Integer,
                    // so other number types throw ClassCastException.
                    if ((Integer)values.get(i) >= (Integer)colContent)
                        return false;
                    break;
                case ANY_ABOVE:
                    if ((Integer)values.get(i) <= (Integer)colContent)
                        return true;
                    break;
            }

        }
        // Reached only when no column decided early. An empty column list gives true for ALL_ABOVE
        // and ALL_MATCH and false for ANY_ABOVE, and an unknown mode falls through to null.
        switch (mode) {
            case ALL_ABOVE:
            case ALL_MATCH:
                return true;
            case ANY_ABOVE:
                return false;
        }
            return null;

    }
}
