/*
 * Builds an HTML report by replacing three marker strings in a template: one with a Base64-encoded
 * image, one with a list of table names and one with a section per table. The constructor encodes
 * the image right away. createReport then does the three substitutions in order and returns the
 * result.
 */
package com.brimelor.diabetes.support;

import android.util.Base64;

import com.android.graph.TableData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ReportBuilder
{
    private static final String IMAGE_PLACEHOLDER = "dasjoiahjonhzg3879a";
    private static final String LIST_PLACEHOLDER = "dasjodgsfgdsashzg3879a";
    private static final String CHART_PLACEHOLDER = "dasjodgsfgdsashzg32579a";

    /**
     * createReport overwrites this field, so a second call finds no markers and returns the same
     * text unchanged.
     */
    private String template = null;
    private String encodedImage = null;
    private String title = null;

    private ArrayList<TableData> graphs = null;

    public ReportBuilder(String template, ByteArrayOutputStream image, ArrayList<TableData> graphs, String title)
    {
        this.template = template;
        this.graphs = graphs;
        // Base64.DEFAULT breaks the output into lines of 76 characters.
        this.encodedImage = Base64.encodeToString(image.toByteArray(), Base64.DEFAULT);
        this.title = title;
    }

    /**
     * @return template
     */
    public String createReport()
    {


        // Only the first occurrence is replaced.
        template = template.replaceFirst(IMAGE_PLACEHOLDER, encodedImage);

        StringBuilder sb = new StringBuilder();
        // Adds one list item per table; an empty list makes the marker disappear.
        for (TableData table : graphs)
        {
            sb.append("<li>");
            sb.append("<a href=\"#\">&nbsp;")
                    .append(table.getName())
                    .append("&nbsp;</a>");
            sb.append("</li>");
            sb.append("\n");
        }


        template = template.replaceFirst(LIST_PLACEHOLDER, sb.toString());

        StringBuilder tb = new StringBuilder();
        // Uses the same order as the name list, so two tables give two links and two matching
        // sections.
        for (TableData table : graphs)
        {
            tb.append("<div>");
            tb.append("<h2>");
            tb.append(table.getMetaString1());
            tb.append("</h2>");
            tb.append("\n");
            tb.append("<h3>");
            tb.append(table.getMetaString2());
            tb.append("</h3>");
            tb.append("\n");
            tb.append(table.getHtmlTable());
            tb.append("</div>");
            tb.append("\n");
        }
        template = template.replaceFirst(CHART_PLACEHOLDER, tb.toString());

        return template;
    }

}
