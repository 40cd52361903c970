/*
 * Collects string cells keyed by row label and column name and serves them as rows. addData
 * records each value, adding new column and row labels in first-seen order; in numbering mode a
 * repeat of the same row id and column is filed under a new numbered row label. Iteration yields a
 * header row then one array per row label, each built on demand by buildRow, and getHtmlTable
 * renders those rows as an HTML table.
 */
package com.android.graph;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class TableData implements Iterable<String[]> {
    public enum TableMode {
        numbering
    }

    private TableMode mode;
    String name = "";
    /**
     * Keyed by (row label, column); a key holds at most one value.
     */
    HashMap<Pair<String, String>, String> cells;
    ArrayList<String> rowLabels;
    /**
     * Number of values seen per (row id, column), which picks the suffix for repeats.
     */
    HashMap<Pair<String, String>, Integer> cellCounts;
    /**
     * Appended once per new (row id, column) pair, so a row id added under several columns appears
     * several times.
     */
    ArrayList<String> distinctRowLabels;
    ArrayList<String> columnNames;
    String metaString1 = "";
    String metaString2 = "";
    String headerTitle = "";

    public TableData(TableMode mode, String name, String metaString1, String metaString2, String headerTitle ) {
        this.cells = new HashMap<Pair<String, String>, String>();
        this.rowLabels = new ArrayList<String>();
        this.distinctRowLabels = new ArrayList<String>();
        this.cellCounts = new HashMap<Pair<String, String>, Integer>();
        this.columnNames = new ArrayList<String>();
        this.mode = mode;
        this.name = name;
        this.metaString1 = metaString1;
        this.metaString2 = metaString2;
        this.headerTitle = headerTitle;
    }
    public String getMetaString1() {
        return metaString1;
    }
    public String getMetaString2() {
        return metaString2;
    }
    //Create an iterator that goes through the rows
    private class RowIterator implements Iterator<String[]> {
        int rowCount;
        int cursor = 0;
        private final TableData table;
        public RowIterator(TableData table) {
            rowCount = 0;
            this.table = table;
            // One header row plus one per row label; the count is fixed here, so labels added
            // later are not reached.
            rowCount = this.table.rowLabels.size() + 1;
        }
        @Override
        public void remove() {
        }

        @Override
        public boolean hasNext() {
            return cursor < rowCount;
        }

        @Override
        public String[] next() {
            if (!hasNext()) throw new NoSuchElementException();
            String[] result = table.buildRow(cursor);
            cursor++;
            return result;

        }
    }
    private String[] buildRow(int rowNumber) {
        String [] result;
        // Valid indexes run from 0 to rowLabels.size(), index 0 being the header.
        if (rowNumber > rowLabels.size() - 1 + 1 || rowNumber < 0) {
            throw new RuntimeException();
        }
        //Special case for first row
        if (rowNumber == 0) {
            ArrayList<String> partialList = new ArrayList<String>();
            // Empty top-left cell, so the header lines up with the row-label column.
            partialList.add("");
            partialList.addAll(columnNames);
            Object [] columnHeadings = partialList.toArray();
            result = Arrays.copyOf(columnHeadings, columnHeadings.length, String[].class);
        } else {
            ArrayList<String> partialList = new ArrayList<String>();
            String rowTag = rowLabels.get(rowNumber - 1);
            partialList.add(rowTag);
            Pair<String, String> cellPair;
            for (String columnName : columnNames) {
                cellPair = new Pair<String, String>(rowTag, columnName);
                // Columns with no value for this row give an empty string, so every data row has
                // columnNames.size() + 1 entries.
                if (cells.get(cellPair) != null) {
                    partialList.add(cells.get(cellPair));
                } else {
                    partialList.add("");
                }
            }
            Object [] rowArray = partialList.toArray();
            result = Arrays.copyOf(rowArray, rowArray.length, String[].class);
        }

        return result;

    }
    public void addData(String column, String rowId, String data) {
        if (columnNames.indexOf(column) == -1) columnNames.add(column);
        //update counts

        Pair<String, String> cellId = new Pair<String, String>(rowId, column);
        // Example in numbering mode: addData("c","r","x") then addData("c","r","y") gives count 2,
        // so "y" is stored under row "r_2"; rowLabels becomes [r, r_2] and buildRow(2) returns
        // ["r_2", "y"].
        Integer currentCount = cellCounts.get(cellId);
        String rowLabel = rowId;
        if (currentCount == null) {
            cellCounts.put(cellId, 1);
            //These are to keep track of unique entries
            distinctRowLabels.add(rowId);
            // A row id seen earlier under another column already has its label.
            if (rowLabels.indexOf(rowId) == -1) {
                rowLabels.add(rowId);
            }
        } else {
            currentCount += 1;
            cellCounts.put(cellId, currentCount);
            switch (this.mode) {
                case numbering:
                    rowLabel = rowId + "_" + Integer.toString(currentCount);
                    if (rowLabels.indexOf(rowLabel) == -1) {
                        rowLabels.add(rowLabel);
                    }
                    break;
            }
        }
        //primary key for the cell is the row label of this entry
        Pair<String, String> primaryKey = new Pair<String, String>(rowLabel, column);
        if (cells.get(primaryKey) == null) {
            cells.put(primaryKey, data);
        } else {
            // Reached when the label and column already hold a value, such as a direct row id
            // "r_2" added after a numbered "r_2" was made for the same column.
            throw new RuntimeException();
        }

    }
    public String getName() {
        return name;
    }
    //TODO Should the row labels be strings or strings with x dimensions
    public String getHtmlTable() {
        StringBuilder sbTable = new StringBuilder();
        sbTable.append("<table>");
        sbTable.append("\n");
        sbTable.append("<tr>");
        // The header row is written here from headerTitle and columnNames, so the iterator's own
        // header row is skipped below.
        sbTable.append("<th>" + this.headerTitle + "</th>");
        sbTable.append("\n");
        for (String colName : columnNames) {
            sbTable.append("<th>");
            sbTable.append(colName);
            sbTable.append("</th>");
            sbTable.append("\n");
        }
        sbTable.append("</tr>");
        sbTable.append("\n");
        // Stays false only until the iterator's header row has gone by.
        boolean skipFirstRow = false;
        // Alternates per data row, starting with class "odd" on the first one.
        boolean needsLeftBorder = true;
        for (String[] row : this) {
            if (skipFirstRow) {
                if (needsLeftBorder) {
                    sbTable.append("<tr class=\"odd\">");
                } else {
                    sbTable.append("<tr>");
                }
                for (int x = 0; x < row.length; x++) {
                    sbTable.append("<td>");
                    sbTable.append(row[x]);
                    sbTable.append("</td>");
                    sbTable.append("\n");
                }
                sbTable.append("</tr>");
                sbTable.append("\n");
                needsLeftBorder = !needsLeftBorder;
            } else {
                skipFirstRow = true;
            }
        }

        sbTable.append("</table>");
        sbTable.append("\n");

        return sbTable.toString();
    }


    @Override
    public Iterator<String[]> iterator() {

        return new RowIterator(this);
    }

}
