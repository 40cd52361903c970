/*
 * Builds table data from a graph series, keeping only points strictly between two x borders and
 * letting an adapter supply each point's column, row label and cell text.
 */
package com.android.graph;

public class TableBuilder {
    public interface TableAdapter {
        String getRowLabel(DataPoint d);
        String getcolumnName(DataPoint d);
        String getData(DataPoint d);
    }
    GraphView graphView;
    TableAdapter adapter;
    public TableBuilder(GraphView graphView, TableAdapter adapter) {
        this.graphView = graphView;
        this.adapter = adapter;
    }
    /**
     * Each kept point is added twice, once under the "All" column and once under its own column; a
     * point exactly on either border is excluded.
     */
    public TableData createTable(GraphSeries series, Double leftBorder, Double rightBorder, String metaString1, String metaString2) {

        TableData table = new TableData(TableData.TableMode.numbering, series.getName(), metaString1, metaString2, series.getQuantityText());

        for (DataPoint point : series.getDataPoints()) {
            if (point.x > leftBorder && point.x < rightBorder) {
                String columnName = adapter.getcolumnName(point);
                String rowLabel = adapter.getRowLabel(point);
                String data = adapter.getData(point);
                table.addData("All", rowLabel, data);
                table.addData(columnName, rowLabel, data);
            }
        }

        return table;
    }
}
