package com.brimelor.diabetes.graph;

import android.graphics.Color;

import com.android.diabetesmodel.GraphEntity;
import com.android.graph.GraphLayoutManager;
import com.android.graph.GraphSeries;
import com.android.graph.GraphView;
import com.android.graph.SeriesStyle;

/**
 * Applies the look of a graph to its GraphView: the colour setting (a GraphEntity.Style) and the fill under the series.
 */
public class GraphViewManager {

	/** the fills cycled through: none, down to the bottom, down to zero */
	private static final int[] FILLS = { -1, SeriesStyle.FILL_TO_BOTTOM, SeriesStyle.FILL_TO_ZERO };

	private final GraphView mGraphView;
	/** the name of the GraphEntity.Style applied last */
	public String mStyle = GraphEntity.Style.NORMAL.toString();
	private int mFill = 0;

	/** The graph's paints (white title and labels, light frame) are made for a dark background. */
	public GraphViewManager(GraphView graphView) {
		mGraphView = graphView;
		mGraphView.setBackgroundColor(Color.BLACK);
	}

	/**
	 * NORMAL: plain lines and points; PRETTY: shadows under lines and points (drawn in a software layer, which
	 * shadows need); PERFORMANCE: plain, with solid grid lines.
	 */
	public void applyColorSetting(String styleName) {
		GraphEntity.Style style = GraphEntity.Style.valueOf(styleName);
		mStyle = styleName;
		mGraphView.setHardwareAccelerationEnabled(style != GraphEntity.Style.PRETTY);
		mGraphView.getConf().setupGridLineStyle(style == GraphEntity.Style.PERFORMANCE
				? GraphLayoutManager.GRID_STYLE_SOLID : GraphLayoutManager.GRID_STYLE_DASHED);
		applyToSeries();
	}

	/** Cycles the fill under the series: none, to the bottom, to zero. */
	public void nextFillType() {
		mFill = (mFill + 1) % FILLS.length;
		applyToSeries();
	}

	private void applyToSeries() {
		boolean isShadow = GraphEntity.Style.valueOf(mStyle) == GraphEntity.Style.PRETTY;
		for (GraphSeries series : mGraphView.getGraphSeries(false)) { // false: the non dummy series
			series.setShadows(isShadow, isShadow);
			series.getStyle().setupFill(FILLS[mFill]);
		}
		mGraphView.redraw(false);
	}
}
