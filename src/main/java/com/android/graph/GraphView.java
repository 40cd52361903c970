/*
 * Draws a scrollable, zoomable chart with several y axes: a vertical LinearLayout holds a row of
 * left y-label view, plot content view and right y-label view, with an x-label view below it. On
 * each draw the content view reads the shared viewport (viewPortStart, viewPortSize, scaleX) and
 * per-axis y limits from the outer class, asks each series' renderer to draw its points near the
 * window, and tests a pending single tap against the hit rectangles the renderers return. Gesture
 * callbacks shift or rescale the viewport, clamp it to the data's x range and request a redraw. Y
 * limits come from manual bounds, cached semi-auto bounds, or bounds recomputed on every draw, and
 * every redraw clears the formatted y-label cache. Series changes reach the layout manager and
 * other listeners through notifyGraphViewSeriesChangedListeners, which also redraws.
 */
package com.android.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.datapoints.EntryTag;
import com.brimelor.diabetes.graph.GraphViewManager;
import com.brimelor.diabetes.support.ImageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The GraphCallbacks overrides below (moves, scale, taps, animations, redraw, waitForDraw) are the
 * entry points through which gestures change the viewport and the axis mode.
 */
public class GraphView extends LinearLayout implements GraphCallbacks {
	private static final String TAG = "GRAPHVIEW";

	/*
	 * Y-axis limits modes
	 */
	public static final int MODE_MANUAL = 1; // derive axis limits from minY
												// maxY of the axis, use
												// default values if not defined
	public static final int MODE_SEMI_AUTO = 2; // use axis min and max defined
												// by lookaround, cache the
												// result
	public static final int MODE_AUTO = 3; // draw new axis limits with each
											// refresh with given lookaround

	private Double viewPortSize;
	/**
	 * Left x of the visible window in data units; together with viewPortSize it gives the interval
	 * used for point selection, clamping and label positions. A size of 0 makes getMinX and
	 * getMaxX fall back to the data range.
	 */
	private Double viewPortStart;
	/**
	 * Width at scale 1: onScale divides it by the scale factor and onLongTap restores it;
	 * setViewPort caps it at the data's x span.
	 */
	Double viewportSizeOrig;// viewport size stored by setViewPort
	private String title;

	// formatted y axis labels per axis, generated on draw
	private ArrayList<String[]> labelCache = new ArrayList<String[]>(
			GraphLayoutManager.MAX_Y_AXIS_INDEX);
	/**
	 * One slot per axis index up to MAX_Y_AXIS_INDEX; init creates the views for index 0 (left)
	 * and 1 (right).
	 */
	private ArrayList<VerLabelsView> verLabelsViews = new ArrayList<GraphView.VerLabelsView>(
			GraphLayoutManager.MAX_Y_AXIS_INDEX);
	/**
	 * Set through setManualYAxisBounds; in manual mode a null entry means the limit is computed
	 * from data, and computeMaxY also falls back to it when the axis has no points.
	 */
	private ArrayList<Double> manualMaxY = new ArrayList<Double>(
			GraphLayoutManager.MAX_Y_AXIS_INDEX);
	private ArrayList<Double> manualMinY = new ArrayList<Double>(
			GraphLayoutManager.MAX_Y_AXIS_INDEX);
	/**
	 * Semi-auto limits, filled on first read by setupSemiAutoLimits and cleared only by
	 * toggleSemiAutoMode, so they stay fixed while the user scrolls.
	 */
	private ArrayList<Double> semiAutoMaxY = new ArrayList<Double>(
			GraphLayoutManager.MAX_Y_AXIS_INDEX);
	private ArrayList<Double> semiAutoMinY = new ArrayList<Double>(
			GraphLayoutManager.MAX_Y_AXIS_INDEX);
	private boolean scrollable;
	private boolean scalable = true;
	@SuppressWarnings("unused")
	private boolean scalableY = false;
	/**
	 * Starts in manual mode; a double tap flips between manual and semi-auto.
	 */
	private int yAxisLimitsMode = MODE_MANUAL;
	private boolean showLegend = true;

	/**
	 * Zoom factor relative to viewportSizeOrig; after onScale viewPortSize equals viewportSizeOrig
	 * / scaleX. Passed to the label and annotation lookups.
	 */
	private Float scaleX = 1f;

	// released after each draw of the content view
	private final Semaphore drawSemaphore = new Semaphore(0);

	public boolean hardwareAccelerated;
	GraphViewContentView graphViewContentView;
	HorLabelsView horLabelsView;
	protected LinearLayout layout;
	/**
	 * Layout and style manager; init also registers it as the first series-changed listener.
	 */
	GraphLayoutManager conf;
	GraphViewManager manager;
	/**
	 * Every series, dummy ones and ones on axes above MAX_Y_AXIS_INDEX included; a series'
	 * position here is the index used by the per-series lists built while drawing.
	 */
	private ArrayList<GraphSeries> series = null;
	ArrayList<GraphViewListeners.SeriesChangedListener> listeners = new ArrayList<GraphViewListeners.SeriesChangedListener>();
	public Context context;
	GraphTouchHandler graphTouchHandler;
	ImageManager imageManager;
	float density;
	/**
	 * Set by dispatchBitmap and requestScreenShot; while true, each layout of the content view
	 * rebuilds conf's viewport data from the series.
	 */
	public Boolean screenshotRequested = false;

	// variables deferring single tap
	private boolean singleTapPending = false;
	/**
	 * Tap position, compared directly with the hit rectangles the renderers return during the next
	 * content draw.
	 */
	private float singleTapX;
	private float singleTapY;
	/**
	 * Handed to the PointSizeAnimation started for a selected point; may be null.
	 */
	private PointSelectedListener userPointSelectedListener = null;
	private ScreenShotListener scrShtLstnr = null;
	// ANIMATION
	private AnimationThread mAnimationThread;

	/**
	 * Both constructors build the same child hierarchy through init.
	 */
	public GraphView(Context context) {
		super(context);
		init(context);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * computes the max Y of the series on the given axis, i.e. gets the non
	 * scaled values
	 */
	private double computeMaxY(int yAxisIndex, Float lookaround,
			boolean includeDummy, boolean includeInvisible) {
		// collect the points of the series on this axis
		ArrayList<List<DataPoint>> data = new ArrayList<List<DataPoint>>(
				this.series.size());
		// One list per series keeps indices aligned with the series list; series on other axes get
		// an empty list, which computeSeriesVisibility counts as visible, and the axis test below
		// filters them out.
		for (int i = 0; i < this.series.size(); i++) {
			if (this.series.get(i).getYAxis() == yAxisIndex)
				data.add(i, getPointsInViewport(i, lookaround));
			else
				data.add(i, new ArrayList<DataPoint>());
		}
		boolean[] isVisible = computeSeriesVisibility(data);

		Double largest = null;
		// The condition reduces to: include the series when includeDummy is set or the series is
		// not dummy, when it sits on this axis, and when it is visible or includeInvisible is set.
		for (int i = 0; i < this.series.size(); i++) {
			// do not include dummy or invisible series if not requested
			if ((!this.series.get(i).isDummy() && !includeDummy || includeDummy)
					&& this.series.get(i).getYAxis() == yAxisIndex
					&& (isVisible[i] || includeInvisible)) {
				for (int j = 0; j < data.get(i).size(); j++) {
					// Points with a null y are ignored.
					if (data.get(i).get(j).y != null
							&& (largest == null || data.get(i).get(j).y > largest))
						largest = data.get(i).get(j).y;
				}
			}
		}
		// No usable point: the manual max for this axis is used, else 1.0. With computeMinY's 0.1
		// fallback an empty axis with no manual bounds gets the range 0.1 to 1.0.
		if (largest == null) {
			if (manualMaxY.get(yAxisIndex) != null)
				return manualMaxY.get(yAxisIndex);
			// if the there is no series to display on the axis, draw a dummy
			// axis
			else
				largest = 1.0;
		}
		return largest;
	}

	/**
	 * The index counts only non-dummy series and is mapped to the position in the full list, which
	 * is returned so the caller can reinsert there. Example: series [dummy, A, B] with index 1
	 * removes B and returns 2. An out-of-range index removes nothing and returns -1.
	 */
	@Deprecated
	private int removeSeriesAt(int index) {
		int retInt = -1;
		GraphSeries seriesToDel = null;
		if (getNonDummySeries().size() - 1 >= index && index > -1)
			seriesToDel = getNonDummySeries().get(index);
		if (seriesToDel != null) {
			retInt = series.indexOf(seriesToDel);
			series.remove(seriesToDel);

		}
		return retInt;
	}

	/**
	 * Returns where serie stood before removal, or -1 when it was not in the list.
	 */
	private int removeSeriesAndGetIndex(GraphSeries serie) {
		int retInt = -1;
		retInt = series.indexOf(serie);
		if (!series.remove(serie))
			retInt = -1;

		return retInt;
	}

	/**
	 * searches for the first series that has the quantity text the same and
	 * thereby deducts the axis.
	 * 
	 * @param quantityText
	 * @return the axis of that series, else the first free axis, else -1
	 */
	private int findYAxisForQuantity(String quantityText) {
		int retInt = -1;
		HashSet<Integer> yAxises = new HashSet<Integer>();
		// Series with a null quantity text are skipped, and their axes are not counted as used.
		for (GraphSeries series : this.series) {
			if (series.getQuantityText() == null)
				continue;
			if (series.getQuantityText().equals(quantityText)) {
				return series.getYAxis();
			}
			yAxises.add(series.getYAxis());
		}
		// non existing quantity so find an empty Yaxis
		for (int i = 0; i < GraphLayoutManager.DEFAULT_LABEL_COUNT; i++)
			if (!yAxises.contains(i)) {
				// Only axes below DEFAULT_LABEL_COUNT are candidates; when all are taken, -1 is
				// returned and the overwriteSeries overloads then do not add the series.
				retInt = i;
				break;
			}
		return retInt;
	}

	/**
	 * 
	 * @param seriesIndex
	 * @param lookaround
	 *            when null, returns only the in viewport points, else the value
	 *            is the % of left or right additional points besides the
	 *            viewport
	 * @return
	 */
	private List<DataPoint> getPointsInViewport(int seriesIndex,
			Float lookaround) {
		List<DataPoint> retVal = new ArrayList<DataPoint>();
		Double tmpLeft;
		Double tmpWidth;
		// Example with a lookaround: start 10, size 20, lookaround 0.5 gives left 0 and width 40,
		// so the window is [0, 40]. Callers passing Float.MAX_VALUE get a window wide enough to
		// take in every x.
		if (lookaround == null) {
			tmpLeft = viewPortStart;
			tmpWidth = viewPortSize;
		} else {
			tmpLeft = viewPortStart - (viewPortSize) * lookaround;
			tmpWidth = (viewPortSize) + (viewPortSize) * lookaround * 2;
		}
		// get datapoints
		ArrayList<DataPoint> viewDatas = series.get(seriesIndex).getDataPoints();
		// start- and endindices in values for iteration
		int start = -1, end = -1, firstAvail = -1;
		// index of the first point right of the viewport
		int beyond = -1;
		// an empty viewport returns all points
		if (tmpLeft == 0 && tmpWidth == 0)
			return viewDatas;
		// iterate until found first value of viewport
		for (int i = 0; i < viewDatas.size(); i++) {
			// Points with a null y are skipped completely, so start, end and beyond only ever
			// point at points that have a y value.
			if (viewDatas.get(i).y == null)
				continue;
			if (firstAvail == -1)
				firstAvail = i;
			// Relies on points sorted by ascending x: start ends on the last point left of the
			// window, end on the last point inside it, and the loop stops at the first point past
			// the right edge. One neighbour on each side of the window is therefore kept.
			if (viewDatas.get(i).x < tmpLeft) {
				start = i;
			} else if (viewDatas.get(i).x > tmpLeft + tmpWidth) {
				beyond = i;
				break;
			} else {
				end = i;
			}
		}
		// as i start from -1 or initialized with the min, i need to make sure
		// it starts on an index that is set on a value, not null
		start = Math.max(start, firstAvail);
		// Worked example: x values 0, 5, 10, 15, 20 and window [7, 12] give start 1 (x 5), end 2
		// (x 10) and beyond 3 (x 15); end becomes 3, then 4, and subList(1, 4) returns x 5, 10 and
		// 15. If every point lies left of the window, only the last point is returned.
		end = Math.max(Math.max(beyond, end), start);
		start = start == -1 ? end : start;
		// the data from the end should also be taken
		end++;
		// With no point that has a y value, start and end are both -1, so subList(-1, 0) throws
		// and the empty list is returned. The result is an ArrayList subList view backed by the
		// series' own point list.
		try {
			retVal = viewDatas.subList(start, end);
		} catch (Exception ex) {
			// invalid bounds return an empty list
		}
		return retVal;
	}

	/**
	 * Fills every per-axis list with MAX_Y_AXIS_INDEX + 1 nulls so set(index) works, since the
	 * constructor capacity creates no elements; init runs this first for that reason.
	 */
	private void initLabelCaches() {
		// Y AXIS
		for (int i = 0; i < GraphLayoutManager.MAX_Y_AXIS_INDEX + 1; i++) {
			labelCache.add(null);
			verLabelsViews.add(null);
			manualMaxY.add(null);
			manualMinY.add(null);
			semiAutoMaxY.add(null);
			semiAutoMinY.add(null);
		}
	}

	private void init(Context context) {
		initLabelCaches();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutParams);

		this.setOrientation(LinearLayout.VERTICAL);
		// row holding the y labels and the content
		layout = new LinearLayout(context);
		// Zero height with weight 1 makes the row of y labels and content take the vertical space
		// left by the x-label view.
		LayoutParams paramms = new LayoutParams(LayoutParams.MATCH_PARENT, 0,
				1.0f);
		layout.setLayoutParams(paramms);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(layout);
		// retrieve metrics data
		this.density = context.getResources().getDisplayMetrics().density;
		// set the conf
		this.conf = new GraphLayoutManager(context.getResources()
				.getDisplayMetrics(), this);
		this.manager = new GraphViewManager(this);
		// conf is the first listener, so it sees every series change before any later listener.
		listeners.add(conf);
		// The list must exist before setViewPort below, because clamping reads the series.
		series = new ArrayList<GraphSeries>();
		// Child order in the row is left labels, content, right labels: axis 0 is drawn on the
		// left, axis 1 on the right.
		verLabelsViews.set(0, new VerLabelsView(context, 0));
		layout.addView(verLabelsViews.get(0));
		graphViewContentView = new GraphViewContentView(context);
		// Zero width with weight 1 gives the content view all the width the two label views leave.
		layout.addView(graphViewContentView, new LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f));
		verLabelsViews.set(1, new VerLabelsView(context, 1));
		layout.addView(verLabelsViews.get(1));
		horLabelsView = new HorLabelsView(context);
		this.addView(horLabelsView);
		this.context = context;
		if (graphTouchHandler == null)
			graphTouchHandler = new GraphTouchHandler(this);
		// With no series the data range is 0 to 0, so clamping turns the window [0, 1] into start
		// 0 and size 0 and viewportSizeOrig becomes 0, until setViewPort is called again once
		// there is data.
		setViewPort(0d, 1d,true);
		setTitle("");
		redraw(false);
	}

	/***
	 * invalidates labels to be recalculated upon change configurations.
	 * Note: has to be called before reseting the viewport
	 * 
	 * @param isAsync
	 */
	private synchronized void invalidateLabels(Boolean isAsync) {
		// Nulling each entry makes the content view's onDraw format the y labels again from the
		// current limits.
		for (int yAxis = labelCache.size() - 1; yAxis > -1; yAxis--) {
			labelCache.set(yAxis, null);
		}
		// postInvalidate is used for calls from other threads, invalidate for calls on the UI
		// thread.
		for (int i = 0; i < verLabelsViews.size(); i++)
			if (isAsync)
				verLabelsViews.get(i).postInvalidate();
			else
				verLabelsViews.get(i).invalidate();

	}

	private void handleSingleTap(
			ArrayList<List<DataPoint>> dataSeriesPerYaxis,
			ArrayList<Integer[][]> clickCoordinatesPerSeries) {
		// Cleared first so the tap is handled once, even when no point is found.
		singleTapPending = false;
		Integer selectedSeriesIndex = null;
		Integer selectedPointIndex = null;
		boolean hit = false;
		boolean hitApprox = false;
		// broad phase to find the nearest point thumb
		long start = System.currentTimeMillis();
		// Exact pass: each rectangle is [left, top, right, bottom] in pixels, and a hit must lie
		// strictly inside it. The break leaves only the inner loop, so when several series are hit
		// the one with the lowest index is kept.
		for (int i = clickCoordinatesPerSeries.size() - 1; i > -1; i--) {
			Integer[][] clickCoordinates = clickCoordinatesPerSeries.get(i);
			if (clickCoordinates != null)
				for (int j = clickCoordinates.length - 1; j > -1; j--) {
					// A null left edge marks a point without a rectangle.
					if (clickCoordinates[j][0] == null)
						continue;
					if (singleTapX > clickCoordinates[j][0]
							&& singleTapX < clickCoordinates[j][2]
							&& singleTapY > clickCoordinates[j][1]
							&& singleTapY < clickCoordinates[j][3]) {
						selectedSeriesIndex = i;
						selectedPointIndex = j;
						hit = true;
						break;
					}
				}
		}
		// deeper phase to explore for the nearest points with each series
		Long nearestDist = Long.MAX_VALUE;
		Long calculatedDist = null;
		// The fat-thumb size squared, so squared distances can be compared without a square root.
		// Example: a 48 px thumb gives 2304; a centre 30 px right and 40 px below the tap is 2500
		// away and is rejected.
		Long approxDist = (long) (conf.getFatThumbSizeInPixels() * conf
				.getFatThumbSizeInPixels());
		// Runs only without an exact hit: the rectangle centre nearest the tap within the thumb
		// radius wins; on equal distance the first one found, from the higher series index, is
		// kept.
		if (!hit) {
			for (int i = clickCoordinatesPerSeries.size() - 1; i > -1; i--) {
				Integer[][] clickCoordinates = clickCoordinatesPerSeries.get(i);
				if (clickCoordinates != null) {
					for (int j = clickCoordinates.length - 1; j > -1; j--) {
						if (clickCoordinates[j][0] == null)
							continue;
						int centerXValue = (clickCoordinates[j][0] + clickCoordinates[j][2]) / 2;
						int centerYValue = (clickCoordinates[j][1] + clickCoordinates[j][3]) / 2;
						// Casting to long before squaring keeps large pixel differences from
						// overflowing int.
						calculatedDist = ((long) centerXValue - (long) singleTapX)
								* ((long) centerXValue - (long) singleTapX)
								+ ((long) centerYValue - (long) singleTapY)
								* ((long) centerYValue - (long) singleTapY);
						if (calculatedDist < nearestDist
								&& calculatedDist < approxDist) {
							nearestDist = calculatedDist;
							selectedSeriesIndex = i;
							selectedPointIndex = j;
							hitApprox = true;
						}

					}
				}
			}
		}

		// The selected indices address dataSeriesPerYaxis, whose list i holds series i's points in
		// the same order as clickCoordinatesPerSeries.
		if (hitApprox || hit) {
			try {
				// Any exception here, for example when no animation thread exists yet because the
				// view was never attached, is caught and only logged.
				DataPoint dataPoint = dataSeriesPerYaxis
						.get(selectedSeriesIndex).get(selectedPointIndex);
				Double x = dataPoint.x;
				mAnimationThread.play(new PointSizeAnimation(dataPoint,
						userPointSelectedListener));
				Log.d("SUCCESS got point",
						"series: "
								+ Integer.toString(selectedSeriesIndex) + " Value x:"
								+ Double.toString(x)
								+ "took: "
								+ Long.toString(System.currentTimeMillis()
										- start));
			} catch (Exception ex) {
				Log.d("handleDeferredSingleTap", "point not found:((");

			}

		}

	}

	/**
	 * Bounds are strict: a point exactly on a viewport edge, or a point without x, counts as not
	 * visible.
	 */
	private boolean isPointVisible(DataPoint point) {
		boolean retVal = false;
		if (point.hasX)
			retVal = point.x > viewPortStart
					&& point.x < viewPortStart + viewPortSize;
		return retVal;
	}

	/***
	 * prevents scrolling off the screen
	 */
	private boolean clampViewport(boolean withOffset) {
		boolean shifted = false;
		// The limits include dummy series; withOffset widens them by the configured left and right
		// domain offsets.
		double minD = getMinX(true, withOffset, true);
		if (viewPortStart < minD) {
			viewPortStart = minD;
			shifted = true;
		}
		double maxD = getMaxX(true, withOffset, true);
		// Right overflow: shift left by the overflow, or, if that would pass the left limit, pin
		// the start and shrink the size to the whole span. Example with data 0 to 100: start 90,
		// size 30 shifts to start 70; start 5, size 120 becomes start 0, size 100.
		if (viewPortStart + viewPortSize - maxD > 0) {
			double shiftedLeft = viewPortStart + viewPortSize - maxD;
			if (viewPortStart - shiftedLeft > minD)
				viewPortStart -= shiftedLeft;
			else {
				viewPortStart = minD;
				viewPortSize = maxD - viewPortStart;
			}
			shifted = true;
		}
		// True tells gesture callers that an edge was hit, so onDeltaMoveGesture stops a running
		// fling.
		return shifted;
	}

	private String[] formatYLabels(int yAxis, float contentHeight) {
		Double minY_sc, maxY_sc;
		String[] retVal;
		// Label count is the content height over axis 0's label height; labelLNo + 1 strings cover
		// both ends. Example: height 300 and label height 50 give 6 intervals and 7 labels, with
		// the max at index 0 and the min at index 6.
		int labelLNo = (int) (contentHeight / conf.getYLabelHeight(0));
		retVal = new String[labelLNo + 1];
		minY_sc = getMinYScaled(yAxis, false, true);
		maxY_sc = getMaxYScaled(yAxis, false, true);
		// If either limit is null the array stays full of nulls and the label view draws only tick
		// marks.
		if (minY_sc != null && maxY_sc != null)
			for (int i = 0; i <= labelLNo; i++) {
				retVal[labelLNo - i] = conf.formatYLabel(yAxis, minY_sc
						+ ((maxY_sc - minY_sc) * i / labelLNo));
			}
		return retVal;
	}

	/***
	 * 
	 * @param dataSeriesPerYaxis
	 * @return for each dataset in the series it checks if the series should be
	 *         visible
	 */
	private boolean[] computeSeriesVisibility(
			ArrayList<List<DataPoint>> dataSeriesPerYaxis) {
		boolean[] isVisible = new boolean[series.size()];
		for (int i = 0; i < series.size(); i++) {
			// In semi-auto mode every series counts as visible.
			if (yAxisLimitsMode == MODE_SEMI_AUTO) {
				isVisible[i] = true;
				continue;
			}
			// The maximum line gap comes from the parent series of the first point; a series with
			// no points uses Double.MAX_VALUE.
			Double _maxDist = dataSeriesPerYaxis.get(i).size() > 0 ? dataSeriesPerYaxis
					.get(i).get(0).getParent().getLineMaxXDistanceX()
					: Double.valueOf(Double.MAX_VALUE);
			DataPoint toLeft, toRight;
			// Because getPointsInViewport keeps one neighbour on each side, two points can both
			// lie outside the window with a line crossing it; such a series counts as visible when
			// their x gap is under the series' maximum line distance. Lists with zero or three or
			// more points count as visible.
			switch (dataSeriesPerYaxis.get(i).size()) {
			case 1:
				// a single point is visible only if it lies in the viewport
				if (isPointVisible(dataSeriesPerYaxis.get(i).get(0)) == true)
					isVisible[i] = true;
				else
					isVisible[i] = false;
				break;
			case 2:
				toLeft = dataSeriesPerYaxis.get(i).get(0);
				toRight = dataSeriesPerYaxis.get(i).get(1);
				if (isPointVisible(toLeft) || isPointVisible(toRight))
					isVisible[i] = true;
				// see whether the distance between the two points is less
				// than _maxDist
				else if (Math.abs(toLeft.x - toRight.x) < _maxDist)
					isVisible[i] = true;
				else
					isVisible[i] = false;

				break;
			default:
				// any other number of points is treated as visible
				isVisible[i] = true;
				break;
			}
		}
		return isVisible;
	}

	/**
	 * computes the min Y of the series on the given axis, i.e. gets the non
	 * scaled values
	 */
	private double computeMinY(int yAxisIndex, Float lookaround,
			boolean includeDummy, boolean includeInvisible) {
		// collect the points of the series on this axis
		ArrayList<List<DataPoint>> data = new ArrayList<List<DataPoint>>(
				this.series.size());
		// Same collection as in computeMaxY; the variable named largest holds the running minimum
		// here.
		for (int i = 0; i < this.series.size(); i++) {
			if (this.series.get(i).getYAxis() == yAxisIndex)
				data.add(i, getPointsInViewport(i, lookaround));
			else
				data.add(i, new ArrayList<DataPoint>());
		}
		boolean[] isVisible = computeSeriesVisibility(data);

		Double largest = null;
		for (int i = 0; i < this.series.size(); i++) {
			// do not include dummy or invisible series if not requested
			if ((!this.series.get(i).isDummy() && !includeDummy || includeDummy)
					&& this.series.get(i).getYAxis() == yAxisIndex
					&& (isVisible[i] || includeInvisible)) {
				for (int j = 0; j < data.get(i).size(); j++) {
					if (data.get(i).get(j).y != null
							&& (largest == null || data.get(i).get(j).y < largest))
						largest = data.get(i).get(j).y;
				}
			}
		}
		// An axis without points falls back to its manual min, else 0.1.
		if (largest == null) {
			if (manualMinY.get(yAxisIndex) != null)
				return manualMinY.get(yAxisIndex);
			else
				largest = 0.1;
		}
		return largest;
	}

	/**
	 * Cached semi-auto limits are cleared on each toggle so entering semi-auto computes them from
	 * the current viewport. Semi-auto goes to manual and any other mode goes to semi-auto, so the
	 * toggle never selects auto.
	 */
	private void toggleSemiAutoMode() {
		for (int i = 0; i < GraphLayoutManager.MAX_Y_AXIS_INDEX + 1; i++) {
			this.semiAutoMaxY.set(i, null);
			this.semiAutoMinY.set(i, null);
		}
		if (this.yAxisLimitsMode == GraphView.MODE_SEMI_AUTO)
			yAxisLimitsMode = MODE_MANUAL;
		else
			yAxisLimitsMode = MODE_SEMI_AUTO;
		redraw(true);
	}

	private void setupSemiAutoLimits(int yAxis) {
		// Uses the configured lookaround, so points a fraction of the viewport beyond each edge
		// also shape the limits; dummy and invisible series are left out.
		double maxCompute = computeMaxY(yAxis,
				(float) this.conf.getSemiAutoLimitsLookaround(), false, false);
		double minCompute = computeMinY(yAxis,
				(float) this.conf.getSemiAutoLimitsLookaround(), false, false);
		// The 0.001 floor keeps a flat series from giving equal max and min, which would make the
		// content view skip that axis.
		Double areaOfManualYAxis = Math.abs((maxCompute - minCompute));
		Double maxY;
		Double minY;

		// to avoid flat lines on zero values
		areaOfManualYAxis = areaOfManualYAxis > 0.001 ? areaOfManualYAxis
				: 0.001;
		// add a margin of 2.5% of the range on both sides
		if (maxCompute >= minCompute) {
			// Example: min 80 and max 180 give a range of 100, a margin of 2.5, and limits 77.5
			// and 182.5.
			maxY = maxCompute + Math.abs(areaOfManualYAxis) * 0.025;
			minY = minCompute - Math.abs(areaOfManualYAxis) * 0.025;
		} else {
			maxY = maxCompute - Math.abs(areaOfManualYAxis) * 0.025;
			minY = minCompute + Math.abs(areaOfManualYAxis) * 0.025;

		}

		// Each side is written only while empty; getMaxY and getMinY each call this when their own
		// side is null.
		if (this.semiAutoMinY.get(yAxis) == null)
			this.semiAutoMinY.set(yAxis, minY);

		if (this.semiAutoMaxY.get(yAxis) == null)
			this.semiAutoMaxY.set(yAxis, maxY);

	}

	/**
	 * Adds @GraphViewSeries series to the currently already exiting graph series
	 * @param series
	 */
	public void addSeries(GraphSeries series,Boolean notifySeriesChanged) {
		// A null name is only logged and the series is still added.
		if (series.getName() == null) {
			Log.e("overwriteSeries", "name cannot be null");
		}
		this.series.add(series);
		if(this.getViewportSizeOrig() == null)
			Log.e("GraphViewError","first set original viewportsize before adding series");
		// Without notification, conf and the other listeners only see the new series on the next
		// notify or manualrefreshSeries.
		if(notifySeriesChanged)
			this.notifyGraphViewSeriesChangedListeners();
	}

	@Override
	public void animationStart(Animation2 animation) {
		// Animations are dropped before the view is first attached, since the thread is created in
		// onAttachedToWindow.
		if (mAnimationThread != null) {
			Log.d("", "Fling Animation start");
			mAnimationThread.play(animation);
		}
	}

	@Override
	public void animationStop(String animationName) {
		if (mAnimationThread != null) {
			Log.d("", "Fling Animation stop");
			mAnimationThread.cancelName(animationName);
		}
	}

	public boolean axisHasNonDummySeries(int yAxis) {
		boolean retVal = false;
		for (int i = 0; i < this.series.size(); i++) {
			if (this.series.get(i).getYAxis() == yAxis
					&& !this.series.get(i).isDummy()) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	protected void dispatchBitmap(View view, int canvasWidth, int canvasHeight) {
		// Measures and lays out at exactly the requested size before drawing into a new ARGB_8888
		// bitmap, which goes to the screenshot listener if one is set. The flag is set before
		// layout so the content view's onLayout rebuilds conf's viewport data.
		view.measure(MeasureSpec.makeMeasureSpec(canvasWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(canvasHeight,
				MeasureSpec.EXACTLY));
		this.screenshotRequested = true;
		view.layout(0, 0, canvasWidth, canvasHeight);
		Bitmap bmp = Bitmap.createBitmap(canvasWidth, canvasHeight,
				Bitmap.Config.ARGB_8888);
		Canvas bitmapHolder = new Canvas(bmp);
		view.draw(bitmapHolder);
		if (scrShtLstnr != null)
			scrShtLstnr.normalScreenShotDone(bmp);
	}

	/**
	 * Treats the value as epoch milliseconds; any fraction is truncated.
	 */
	public Date double2date(double dateInt) {
		Calendar instance2 = Calendar.getInstance();
		instance2.setTimeInMillis((long) dateInt);
		return instance2.getTime();
	}

	/***
	 * Draws the legend on the graphview
	 */
	protected void drawLegend(Canvas canvas, float height, float width) {
		// 30% of the shape size, used as the gap around and between legend rows.
		float shapeSize = 0.3f * this.conf.getLegendShapeSize();

		// rect
		float padding1 = height * 0.1f;
		float round10dp = 10f * density;
		float legendMargin = 0.05f * width;
		// One shape plus gap per row and a trailing gap. Example: shape 20 gives a gap of 6, and
		// three series give (20 + 6) * 3 + 6 = 84.
		float legendHeight = (this.conf.getLegendShapeSize() + shapeSize)
				* this.getVisibleNonDummySeries().size() + shapeSize;
		// Right-aligned, with a margin of 5% of the width.
		float legendLeft = width - conf.getLegendWidth() - legendMargin;

		GraphLayoutManager.LegendAlign align = conf.getLegendAlign();
		// TOP keeps the 10% top offset, MIDDLE centres the box, and any other value anchors it to
		// the bottom with the same 10% gap.
		switch (align) {
		case TOP:
			break;
		case MIDDLE:
			padding1 = height / 2 - legendHeight / 2;
			break;
		default:
			padding1 = height - legendHeight - padding1;
			break;
		}
		float legendWidth = this.conf.getLegendWidth();
		RectF legendBodyRectF2 = new RectF(legendLeft, padding1, legendLeft
				+ legendWidth, padding1 + legendHeight);
		canvas.drawRoundRect(legendBodyRectF2, round10dp, round10dp,
				conf.getLegendPaint());

		// text
		int visibleSeries = -1;
		int textColor2 = 0;
		// Same skip rule as getVisibleNonDummySeries, so the rows drawn match the height computed
		// above.
		for (int i = 0; i < this.series.size(); i++) {
			// dont draw dummy series and series on invisible axises
			if (this.series.get(i).isDummy()
					|| this.series.get(i).getYAxis() > GraphLayoutManager.MAX_Y_AXIS_INDEX)
				continue;
			visibleSeries++;
			// The text paint's colour is saved, set to the series colour for the square, and
			// restored before the label text is drawn.
			textColor2 = this.conf.getLegendTextPaint().getColor();
			this.conf.getLegendTextPaint().setColor(
					this.series.get(i).getStyle().color);
			// shape
			RectF rect = new RectF(legendLeft + shapeSize, padding1
					+ shapeSize + (visibleSeries)
					* (this.conf.getLegendShapeSize() + shapeSize), legendLeft
					+ shapeSize + this.conf.getLegendShapeSize(), (visibleSeries + 1)
					* (this.conf.getLegendShapeSize() + shapeSize)
					+ padding1);
			canvas.drawRect(rect, conf.getLegendTextPaint());
			// legend text
			if (this.series.get(i).getLegendLabel() != null) {
				this.conf.getLegendTextPaint().setColor(textColor2);
				this.conf.getLegendTextPaint().setTextAlign(Paint.Align.LEFT);
				canvas.drawText(
						this.series.get(i).getLegendLabel(),
						legendLeft + shapeSize + this.conf.getLegendShapeSize() + shapeSize,
						padding1 + this.conf.getLegendShapeSize()
								+ (visibleSeries)
								* (this.conf.getLegendShapeSize() + shapeSize),
						conf.getLegendTextPaint());
			}
		}
	}

	// getters and setters
	public GraphLayoutManager getConf() {
		return conf;
	}

	@Override
	public float getGraphScaleX() {
		return scaleX;
	}

	public GraphSeries getGraphSeries(Boolean nonDummy, Integer seriesIndex) {
		return getGraphSeries(nonDummy).get(seriesIndex);
	}

	public List<GraphSeries> getGraphSeries(Boolean nonDummy) {
		List<GraphSeries> retVal;
		if (nonDummy)
			retVal = series;
		else {
			retVal = new ArrayList<GraphSeries>();
			for (GraphSeries serie : series) {
				if (!serie.isDummy())
					retVal.add(serie);
			}
		}
		return retVal;
	}

	public GraphViewContentView getGraphViewContentView() {
		return graphViewContentView;
	}

	public HorLabelsView getHorLabelsView() {
		return horLabelsView;
	}

	public GraphLayoutManager.LegendAlign getLegendAlign() {
		return this.conf.legendAlign;
	}

	public GraphViewManager getManager() {
		return manager;
	}

	/***
	 * returns the absolute max X value
	 * 
	 * @return
	 */
	public double getMaxX(boolean ignoreViewport, boolean withOffset,
			boolean includeDummy) {
		Double largest;
		// A non-zero viewport gives its right edge as is, without the domain offset.
		if (!ignoreViewport && viewPortSize != 0) {
			largest = (viewPortStart + viewPortSize);
		} else {
			// if no values, return default value
			largest = Double.MIN_VALUE;
			boolean found = false;
			// else compute from series
			if (series.size() > 0) {
				for (int i = 0; i < series.size(); i++) {
					// Skips dummy series unless includeDummy is set, and series on axes above
					// MAX_Y_AXIS_INDEX.
					if (!(includeDummy || !series.get(i).isDummy())
							|| series.get(i).getYAxis() > GraphLayoutManager.MAX_Y_AXIS_INDEX)
						continue;
					ArrayList<DataPoint> values = series.get(i)
							.getDataPoints();
					if (values.size() <= 0)
						continue;
					// Takes the last point's x, relying on points sorted by ascending x.
					DataPoint last = values.get(values.size() - 1);
					largest = Math.max(largest, last.x);
					found = true;
				}
			}
			// The found flag turns the case with no usable series into 0.0.
			if (!found)
				largest = 0.0;
			if (withOffset)
				largest += getConf().getRigthDomainOffset();
		}
		return largest;
	}

	/**
	 * Returns the max Y of the axis according to the y axis limits mode. The
	 * semi auto limits are cached.
	 */
	public Double getMaxY(int yAxisIndex, boolean noCaching,
			boolean includeDummy) {
		Double retVal = null;
		// noCaching bypasses the mode, looks at all points through a Float.MAX_VALUE lookaround,
		// and also counts invisible series, because noCaching is passed as includeInvisible.
		if (noCaching) {
			retVal = computeMaxY(yAxisIndex, Float.MAX_VALUE, includeDummy,
					noCaching);
		} else
			switch (this.yAxisLimitsMode) {
			case MODE_MANUAL:
				retVal = this.manualMaxY.get(yAxisIndex);
				if (retVal == null)
					retVal = computeMaxY(yAxisIndex, Float.MAX_VALUE,
							includeDummy, noCaching);
				break;
			// Auto uses only the points in the window plus their edge neighbours, so the limits
			// follow scrolling.
			case MODE_AUTO:
				retVal = this.computeMaxY(yAxisIndex, null, includeDummy,
						noCaching);
				break;
			case MODE_SEMI_AUTO:
				if (this.semiAutoMaxY.get(yAxisIndex) == null)
					setupSemiAutoLimits(yAxisIndex);
				retVal = this.semiAutoMaxY.get(yAxisIndex);
				break;
			// An unknown mode returns null.
			default:
				break;
			}
		return retVal;
	}

	/**
	 * Returns the max Y of the axis widened by 1% of its range per axis index.
	 */
	public Double getMaxYScaled(int yAxisIndex, boolean noCaching,
			boolean includeDummy) {
		// Axis i's range is widened upward by i percent, leaving axis 0 unchanged. Example: axis 1
		// with min 0 and max 200 gives 202.
		Double maxY = getMaxY(yAxisIndex, noCaching, includeDummy)//
				, minY = getMinY(yAxisIndex, noCaching, includeDummy);
		//
		Double retVal = maxY + (maxY - minY)
				* (0.01 * yAxisIndex);
		return retVal;
	}

	/***
	 * returns the absolute min X value
	 * 
	 * @return
	 */
	public double getMinX(boolean ignoreViewport, boolean withOffset,
			boolean includeDummy) {
		Double smallest;
		// Mirror of getMaxX: viewport start without offset, else the smallest first x among the
		// counted series minus the left domain offset.
		if (!ignoreViewport && viewPortSize != 0) {
			smallest = viewPortStart;
		} else {
			// if no values, return default value
			smallest = Double.MAX_VALUE;
			boolean found = false;
			// else compute from series
			if (series.size() > 0) {
				for (int i = 0; i < series.size(); i++) {
					if (!(includeDummy || !series.get(i).isDummy())
							|| series.get(i).getYAxis() > GraphLayoutManager.MAX_Y_AXIS_INDEX)
						continue;
					ArrayList<DataPoint> values = series.get(i)
							.getDataPoints();
					if (values.size() <= 0)
						continue;
					// Takes the first point's x, relying on points sorted by ascending x.
					DataPoint last = values.get(0);
					smallest = Math.min(smallest, last.x);
					found = true;
				}
			} else
				smallest = Double.MAX_VALUE;
			if (!found)
				smallest = 0.0;
			if (withOffset)
				smallest -= getConf().getLeftDomainOffset();
		}

		return smallest;
	}

	/**
	 * Returns the min Y of the axis according to the y axis limits mode. The
	 * semi auto limits are cached.
	 */
	public Double getMinY(int yAxisIndex, boolean noCaching,
			boolean includeDummy) {
		Double retVal = null;

		if (noCaching) {
			retVal = computeMinY(yAxisIndex, Float.MAX_VALUE, includeDummy,
					noCaching);
		} else
			switch (this.yAxisLimitsMode) {
			case MODE_MANUAL:
				retVal = this.manualMinY.get(yAxisIndex);
				if (retVal == null)
					retVal = computeMinY(yAxisIndex, Float.MAX_VALUE,
							includeDummy, noCaching);
				break;
			case MODE_AUTO:
				retVal = this.computeMinY(yAxisIndex, null, includeDummy,
						noCaching);
				break;
			case MODE_SEMI_AUTO:
				if (this.semiAutoMinY.get(yAxisIndex) == null)
					setupSemiAutoLimits(yAxisIndex);
				retVal = this.semiAutoMinY.get(yAxisIndex);
				break;
			default:
				break;
			}
		return retVal;
	}

	/**
	 * Returns the min Y of the axis widened by 1% of its range per axis index.
	 */
	public Double getMinYScaled(int yAxisIndex, boolean noCaching,
			boolean includeDummy) {
		Double maxY = getMaxY(yAxisIndex, noCaching, includeDummy)//
		, minY = getMinY(yAxisIndex, noCaching, includeDummy);
		//
		Double retVal = minY
				- (maxY - minY)
				* (0.01 * yAxisIndex);
		return retVal;
	}

	/***
	 * returns the non dummy series
	 * 
	 * @return
	 */
	List<GraphSeries> getNonDummySeries() {
		// A new list on each call, so removing from it does not change the series.
		List<GraphSeries> retVal = new ArrayList<GraphSeries>();
		for (GraphSeries series : this.series) {
			if (!series.isDummy())
				retVal.add(series);
		}
		return retVal;
	}

	public ArrayList<VerLabelsView> getVerLabelsView() {
		return verLabelsViews;
	}

	public Double getViewPortSize() {
		return viewPortSize;
	}

	public Double getViewPortStart() {
		return viewPortStart;
	}
	
	public Double getViewportSizeOrig() {
		return viewportSizeOrig;
	}

	/**
	 * Means not dummy and on an axis index up to MAX_Y_AXIS_INDEX; position in the viewport is not
	 * considered.
	 */
	List<GraphSeries> getVisibleNonDummySeries() {
		List<GraphSeries> retVal = new ArrayList<GraphSeries>();
		for (GraphSeries series : series) {
			if (!series.isDummy() && series.getYAxis() <= GraphLayoutManager.MAX_Y_AXIS_INDEX)
				retVal.add(series);
		}
		return retVal;
	}

	// other

	public boolean isScrollable() {
		return scrollable;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void loadState(Bundle savedInstanceState) {
		// Restores the values saveState writes under the same keys; a missing key keeps the
		// current value. No redraw or listener notification follows.
		if (savedInstanceState != null) {
			viewPortStart = savedInstanceState.getDouble(
					"mViewportStartX", viewPortStart);
			viewPortSize = savedInstanceState.getDouble(
					"mViewportSizeX", viewPortSize);
			scaleX = savedInstanceState.getFloat("mScaleX", scaleX);
			Log.d("debug", "debug");

		}
	}

	public void manualrefreshSeries() {
		this.notifyGraphViewSeriesChangedListeners();
	}

	public void notifyGraphViewSeriesChangedListeners() {
		// Each listener gets the live series list, conf first; the synchronous redraw at the end
		// means this must run on the UI thread.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onGraphViewSeriesChanged(series);
		}
		Log.d("GraphView", "the expensive notifyGraphViewSeriesChangedListeners ran");
		redraw(false);
	}

	@Override
	protected void onAttachedToWindow() {
		// A new animation thread for each attach; onDetachedFromWindow finishes it.
		mAnimationThread = new AnimationThread(this, "GraphViewAnimator");
		mAnimationThread.start();
		super.onAttachedToWindow();
	}

	@Override
	public void onDeltaMoveGesture(float moveX, float moveY) {
		// A zero-size viewport ignores drags. Pixels become data units: a 100 px drag on a 500 px
		// plot with size 20 moves the start by 4, toward smaller x for a drag to the right.
		if (viewPortSize != 0) {
			viewPortStart -= moveX * viewPortSize
					/ graphViewContentView.getInnerGraphWidth();
			// critical edge case detection
			if (clampViewport(true))
				stopFling();
			redraw(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimationThread != null) {
			mAnimationThread.finish();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onDoubleTap() {
		toggleSemiAutoMode();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void onLongTap() {
		// Resets zoom around the current centre, then clamps. Example: start 40, size 10 and
		// original size 50 give centre 45 and new start 20.
		double currCent = (viewPortStart + viewPortStart + viewPortSize) / 2;
		viewPortSize = getViewportSizeOrig();
		viewPortStart = currCent - viewPortSize / 2;
		clampViewport(true);
		scaleX = 1.0f;
		redraw(false);
	}

	@Override
	public void onScale(float scale, float focusX) {
		if (scalable) {
			// The scale is clamped to conf's min and max and stored in scaleX only when scalable
			// is set.
			scale = Math.min(conf.getMaxScaleX(), scale);
			scale = Math.max(conf.getMinScaleX(), scale);
			scaleX = scale;
		}
		// Zooms about the viewport centre, not focusX. Example: scale 2 with original size 40
		// gives size 20 around the old centre.
		double currCent = viewPortStart + (viewPortSize / 2);
		viewPortSize = getViewportSizeOrig() / scale;
		viewPortStart = currCent - viewPortSize / 2;
		clampViewport(true);
		redraw(false);
	}

	@Override
	public void onSingleTapConfirmed(float x, float y) {
		// Only records the tap: the pending flag goes to each renderer's drawSeries on the next
		// draw, and handleSingleTap tests the rectangles they return.
		this.singleTapPending = true;
		singleTapX = x;
		singleTapY = y;
		Log.d("onSingleTapConfirmed", "x:" + Float.toString(x) + " y:"
				+ Float.toString(y));
		redraw(false);
	}

	/**
	 * Replaces the non-dummy series at that index and picks the axis by quantity; when no axis is
	 * free the new series is not added, although the old one has already been removed.
	 */
	@Deprecated
	public void overwriteSeries(GraphSeries series, int replaceIndex) {
		if (series.getName() == null) {
			Log.e("overwriteSeries", "name cannot be null");
		}
		replaceIndex = this.removeSeriesAt(replaceIndex);

		// replace by new series at the same spot

		int replaceyAxis = findYAxisForQuantity(series.getQuantityText());
		series.setYAxis(replaceyAxis);
		if (replaceyAxis != -1) {
			if (replaceIndex > -1)
				this.series.add(replaceIndex, series);
			else
				this.series.add(series);
		}
	}

	public void overwriteSeries(GraphSeries serie, GraphSeries oldSeries) {
		if (serie.getName() == null) {
			Log.e("overwriteSeries", "name cannot be null");
		}

		// The old series is removed before the axis search, so its axis only counts as taken if a
		// remaining series still uses it; the new series takes the old list position when found.
		int replaceIndex = this.removeSeriesAndGetIndex(oldSeries);
		// replace by new series at the same spot

		int replaceyAxis = findYAxisForQuantity(serie.getQuantityText());
		serie.setYAxis(replaceyAxis);
		if (replaceyAxis != -1) {
			if (replaceIndex > -1)
				this.series.add(replaceIndex, serie);
			else
				this.series.add(serie);
		}
	}

	public void overwriteSeries(GraphSeries newSerie, String oldSerieUid) {
		if (newSerie.getName() == null) {
			Log.e("overwriteSeries", "name cannot be null");
		}

		// Matches by name, and the last match wins. Unlike the other overloads, the axis is not
		// reassigned; an exception during the search, such as one from a null name, is logged and
		// the index found so far is used.
		int index = -1;
		try {
			for (GraphSeries serie : this.series) {
				index = serie.getName().equals(oldSerieUid) ? series
						.indexOf(serie) : index;
			}
		} catch (Exception ex) {
			Log.e("", ex.toString());
		}
		if (index > -1) {
			series.remove(index);
			series.add(index, newSerie);
		} else {
			series.add(newSerie);
		}
	}

	@Override
	public void redraw(Boolean async) {
		// The async branch posts its invalidations so it can run off the UI thread; both branches
		// clear the y-label cache.
		if (async) {
			invalidateLabels(async);
			this.horLabelsView.postInvalidate();
			postInvalidate();
		} else {
			invalidateLabels(false);
			this.horLabelsView.invalidate();
			invalidate();
		}
	}

	public void removeAllSeries() {
		// Swaps in a new empty list without notifying listeners or redrawing.
		series = new ArrayList<GraphSeries>();
	}

	public void removeSeries(GraphSeries serie) {
		this.series.remove(serie);
		this.notifyGraphViewSeriesChangedListeners();
	}

	public void removeSeries(String serieUid) {
		// Removes only the last series with this name, without notification.
		int index = -1;

		for (GraphSeries serie : this.series)
			index = serie.getName().equals(serieUid) ? series.indexOf(serie)
					: index;
		if (index > -1) {
			series.remove(index);
		}
	}

	public synchronized void requestScreenShot(int x, int y) {
		// Draws into the bitmap at x by y first, then requests layout and a redraw so the
		// on-screen view is laid out again at its own size.
		dispatchBitmap(this, x, y);
		screenshotRequested = true;
		this.requestLayout();
		redraw(false);
	}

	public void saveState(Bundle outState) {
		// Keys match those read by loadState.
		outState.putDouble("mViewportStartX", viewPortStart);
		outState.putDouble("mViewportSizeX", viewPortSize);
		outState.putFloat("mScaleX", scaleX);
	}

	public void setHardwareAccelerationEnabled(boolean hardwareAccelerated) {
		// Layer types need API level 11; older devices only log.
		if (Build.VERSION.SDK_INT >= 11) {
			if (hardwareAccelerated) {
				this.hardwareAccelerated = true;
				setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				this.hardwareAccelerated = true;
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} else
			Log.e(TAG,
					"Cannot enable/disable hardware acceleration for devices below API level 11.");
	}

	public void setImageManager(ImageManager iconManager) {
		this.imageManager = iconManager;
	}

	// for fixed graph
	public void setManualYAxisBounds(int yAxis, double maxY, double minY) {
		// Also switches to manual mode; cached semi-auto values stay until the next toggle, and
		// nothing is redrawn here.
		this.manualMaxY.set(yAxis, maxY);
		this.manualMinY.set(yAxis, minY);
		yAxisLimitsMode = MODE_MANUAL;
	}

	public void setPointSelectedListener(
			PointSelectedListener pointSelectedListener) {
		this.userPointSelectedListener = pointSelectedListener;
	}

	// for zooming and scrolling
	public void setScalable(boolean scalable, boolean scalableY) {
		// Scrolling is switched on here whatever the arguments are.
		this.scalable = scalable;
		this.scalableY = scalableY;
		setScrollable(true);
	}

	public void setScreenShotListener(ScreenShotListener screenShotListener) {
		this.scrShtLstnr = screenShotListener;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setTitle(String title) {
		// A null title is ignored; any other title triggers a redraw.
		if (title == null)
			return;
		else {
			this.title = title;
			redraw(false);
		}
	}

	/***
	 * Sets and clamps the viewport and stores the original viewport size,
	 * limited to the x range of the data.
	 * @param resetScale
	 *            , if true the scale will be 1
	 */
	public void setViewPort(Double start, Double size, Boolean resetScale) {
		viewPortStart = start;
		viewPortSize = size;
		// Clamped without domain offsets, unlike gesture clamping.
		clampViewport(false);
		if(resetScale) {
			scaleX = 1.0f;
			// The original size is capped at the data's x span, dummy series included. Example:
			// data 0 to 100 with start 0 and size 150 clamps to size 100, and the original size
			// becomes 100.
			viewportSizeOrig = Math.min(viewPortSize, getMaxX(true, false, true)-getMinX(true, false, true));
			if (this.series != null && this.series.size() != 0)
				this.notifyGraphViewSeriesChangedListeners();
		} else {
			viewportSizeOrig = Math.min(viewPortSize, getMaxX(true, false, true)-getMinX(true, false, true));
			scaleX = (float) (getViewportSizeOrig() / viewPortSize);
			if (this.series != null && this.series.size() != 0)
				this.notifyGraphViewSeriesChangedListeners();
		}
	}

	/***
	 * @param mode
	 *            one of MODE_MANUAL, MODE_SEMI_AUTO, MODE_AUTO
	 */
	public void setYAxisLimitsMode(int mode) {
		// Does not clear the semi-auto caches or redraw.
		this.yAxisLimitsMode = mode;
	}

	/**
	 * Shifts the axis to the left if there are no dataseries on the left of the
	 * axis, and swaps an axis whose first series has an empty quantity with the
	 * highest used axis.
	 */
	public void shiftNonDummyAxises() {
		// Groups non-dummy series by axis index; dummy series keep their axes.
		HashMap<Integer, ArrayList<GraphSeries>> axises = new HashMap<Integer, ArrayList<GraphSeries>>();
		for (int i = 0; i < this.series.size(); i++) {
			if (!this.series.get(i).isDummy()) {
				Integer axisInt = this.series.get(i).getYAxis();
				ArrayList<GraphSeries> currAxises = axises.get(axisInt);
				if (currAxises == null)
					currAxises = new ArrayList<GraphSeries>();
				currAxises.add(this.series.get(i));
				axises.put(axisInt, currAxises);
			}
		}
		// A live view of the map's keys, so moves done below are seen by later iterations.
		Set<Integer> axisList = axises.keySet();
		// Each free slot below DEFAULT_LABEL_COUNT receives the next used higher axis, packing
		// axes to the left. Example with used axes {1, 2} and at least three slots: axis 1 moves
		// to 0, leaving slot 1 free, then axis 2 moves to 1.
		for (int i = 0; i < GraphLayoutManager.DEFAULT_LABEL_COUNT; i++)
			// if some space appeared for the axis to be drawn
			if (axisList.contains(i) == false) {
				for (int j = i + 1; j < GraphLayoutManager.DEFAULT_LABEL_COUNT; j++)
					if (axisList.contains(j) == true) {
						ArrayList<GraphSeries> tmp = axises.get(j);
						Integer series_cnt = 0;
						for (GraphSeries series : tmp) {
							series.setYAxis(i);
							series_cnt++;
						}
						Log.d("shiftNonDummyAxises", "axis: "
								+ Integer.toString(j)
								+ "moved to:Integer.toString(j-1)");
						axises.put(i, tmp);
						axises.remove(j);
						break;
					}
			} else { // swap an axis with empty quantity with the highest axis
				ArrayList<GraphSeries> tmp = axises.get(i);
				// When an axis's first series has an empty quantity text, its series trade axes
				// with those on the highest used axis; the map itself is not updated after this
				// swap.
				if ("".equals(tmp.get(0).getQuantityText())) {
					Integer max = Collections.max(axises.keySet());
					if (i != max) {
						for (GraphSeries series : axises.get(max)) {
							series.setYAxis(i);
						}
						for (GraphSeries series : tmp) {
							series.setYAxis(max);
						}
					}
				}
			}
	}

	@Override
	public void stopFling() {
		// Cancels the animation registered under the name fling_animation.
		animationStop("fling_animation");
	}

	/**
	 * Syncs the non dummy series with the given list: series flagged for update
	 * replace the old series with the same UID or are added, old series missing
	 * from the list are removed, then the axises are shifted.
	 * 
	 * @param _seriesList
	 */
	public synchronized void syncWithGraphViewSeries(
			List<GraphSeries> _seriesList) {
		if(this.getViewportSizeOrig() == null)
			Log.e("GraphViewError","first set original viewportsize before adding series");
		// get old series
		List<GraphSeries> seriesList_old = getNonDummySeries();

		// mapping for searching old series by id faster
		HashMap<Long, GraphSeries> oldSeriesById = new HashMap<Long, GraphSeries>();
		// Keyed by UID; with duplicate UIDs the last series wins.
		for (GraphSeries seriesOld : seriesList_old) {
			oldSeriesById.put(seriesOld.getUID(), seriesOld);
		}

		// mapping for searching new series by id faster
		HashMap<Long, GraphSeries> newSeriesById = new HashMap<Long, GraphSeries>();
		for (GraphSeries newSeries : _seriesList) {
			newSeriesById.put(newSeries.getUID(), newSeries);

			// Only series flagged isUpdateMe are inserted or replaced. An unflagged series whose
			// UID is new is not added, while an unflagged one with a known UID keeps its old
			// series in place.
			if (newSeries.isUpdateMe())
				if (oldSeriesById.containsKey(newSeries.getUID())) {
					this.overwriteSeries(newSeries,
							oldSeriesById.get(newSeries.getUID()));
				} else {
					// A new UID goes through the deprecated overload; its removeSeriesAt(-1)
					// removes nothing, so the series is appended if an axis is free.
					this.overwriteSeries(newSeries, -1);
				}
		}

		// remove series no longer present
		for (GraphSeries seriesOld : seriesList_old) {
			if (newSeriesById.containsKey(seriesOld.getUID()) == false) {
				this.series.remove(seriesOld);
			}
		}
		for (int i = 0; i < this.series.size(); i++) {
			Log.d("syncWithGraphViewSeries", this.series.get(i).getName()
					+ " axis: " + Integer.toString(this.series.get(i).getYAxis()));
		}
		// Axes are packed after removals; listeners are not notified here.
		this.shiftNonDummyAxises();
	}

	// additional Commands
	@Override
	public boolean waitForDraw(long msWaitDuration) throws InterruptedException {
		boolean retVal;
		System.currentTimeMillis();
		// Waits up to msWaitDuration for the permit released at the end of each content draw and
		// returns false on timeout. At most one permit builds up, so a draw finished before the
		// call satisfies it at once.
		retVal = this.drawSemaphore.tryAcquire(msWaitDuration,
				TimeUnit.MILLISECONDS);
		return retVal;
	}

	/***
	 * View drawing the grid, the series, the legend, the frame and the title
	 * of the graph.
	 */
	public class GraphViewContentView extends View {
		private final int LAYER_GRID = 1;
		private final int LAYER_FRAME = 2;
		// modifiable variables
		float upperBorder = conf.getUpperBorder();
		float graphHeight = 0;
		int frameWidth = conf.getFrameWidth();
		/**
		 * Gap in pixels between the top border and the top of the vertical grid lines.
		 */
		int labelGap = 1;
		// graph dimensions
		float viewWidth = 0;
		float innerGraphHeight = 0;
		private float innerGraphWidth = 0;
		// graph drawing bounds
		float innerGraphLeft = frameWidth;

		public GraphViewContentView(Context context) {
			super(context);
			this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}

		private void drawLayer(Canvas c, int layer) {
			switch (layer) {
			case LAYER_GRID:
				// doesn't draw the last one
				if (labelCache.get(0) != null) {
					// Horizontal lines follow axis 0's labels: n labels give n - 1 intervals, and
					// the loop draws the top line down to the second lowest, leaving the bottom
					// edge to the frame. Example: 7 labels over 300 px put a line every 50 px.
					int verLabelsMax = labelCache.get(0).length - 1;
					for (int i = 0; i < labelCache.get(0).length - 1; i++) {
						float y = (innerGraphHeight / verLabelsMax * i)
								+ upperBorder;
						// draw horizontal
						c.drawLine(innerGraphLeft, y, viewWidth - frameWidth, y,
								conf.getGridPaintH());
					}
				}
				// draw vertical
				ArrayList<Double> labelXValues = conf.viewport
						.getNonNullLabelXValues(viewPortStart, viewPortStart
								+ viewPortSize, scaleX);
				// Uses the same x-to-pixel mapping as the series. Example: minX 0, maxX 100, width
				// 400 and left 2 put x 25 at pixel 102.
				double maxX = getMaxX(false, true, true);
				double minX = getMinX(false, true, true);
				double diffX = maxX - minX;
				ArrayList<Point> labelCoordinates = new ArrayList<Point>();
				for (int i = 0; i < labelXValues.size(); i++) {
					float xToDraw = (float) (((labelXValues.get(i) - minX) / diffX)
							* innerGraphWidth + innerGraphLeft);
					// draw
					c.drawLine(xToDraw, graphHeight - frameWidth, xToDraw,
							upperBorder + labelGap, conf.getGridPaintV());
					// The top of each grid line is the anchor for an annotation icon.
					labelCoordinates.add(new Point(Math.round(xToDraw), Math
							.round(upperBorder + labelGap)));
				}
				drawAnnotations(c, labelCoordinates);
				break;
			case LAYER_FRAME:
				// --draw the frame
				conf.getFramePaint().setStrokeWidth(frameWidth + 1);
				// draw horizontal
				float yOfFrameEnd = innerGraphHeight + upperBorder + frameWidth
						+ 1;
				c.drawLine(0, yOfFrameEnd, viewWidth, yOfFrameEnd,
						conf.getFramePaint());
				// draw left
				float xOfFrameLeft = ((frameWidth / 2) + 1);
				conf.getLabelPaint().setTextAlign(Paint.Align.LEFT);
				c.drawLine(xOfFrameLeft, graphHeight - frameWidth,
						xOfFrameLeft, upperBorder - conf.density * 5,
						conf.getFramePaint());
				// draw right
				conf.getLabelPaint().setTextAlign(Paint.Align.RIGHT);
				float xOfFrameRight = innerGraphWidth + frameWidth + 1;
				c.drawLine(xOfFrameRight, graphHeight - frameWidth,
						xOfFrameRight, upperBorder - conf.density * 5,
						conf.getFramePaint());
				break;
			}
		}

		void drawAnnotations(Canvas canvas, ArrayList<Point> points) {
			// Datapoint i is drawn at points.get(i), so both lists come from viewport queries over
			// the same window and scale and rely on matching order.
			if (conf.isShowAnnotations()) {
				// get visible datapoints
				ArrayList<DataPoint> visibleDatapoints = conf.viewport
						.getNonNullXDatapoints(viewPortStart, viewPortStart
								+ viewPortSize, scaleX);
				for (int i = 0; i < visibleDatapoints.size(); i++) {
					// draw icon points
					Object tag = visibleDatapoints.get(i).getTag();
					if (tag != null && tag instanceof EntryTag) {
						EntryListEntity entry = ((EntryTag) tag)
								.getEntryList();
						if (entry != null) {
							ImageEntity iconEntity = entry.getContext()
									.getIcon();
							// Icon size is 40 dp converted to pixels with conf's display metrics.
							int size = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 40,
									conf.metrics);
							if (imageManager != null && iconEntity != null)
								imageManager.drawIcon(canvas,
										points.get(i), iconEntity, size,
										false, false);
						}
					}

				}
			}
		}

		public float getInnerGraphWidth() {
			return innerGraphWidth;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Per-axis lists are sized by the label views and filled with nulls; axes whose label
			// view is not visible keep null limits.
			ArrayList<Double> maxY = new ArrayList<Double>(
					verLabelsViews.size() - 1);
			ArrayList<Double> minY = new ArrayList<Double>(
					verLabelsViews.size() - 1);
			ArrayList<Double> diffY = new ArrayList<Double>(
					verLabelsViews.size() - 1);
			for (int i = 0; i < verLabelsViews.size(); i++) {
				maxY.add(null);
				minY.add(null);
				diffY.add(null);
			}
			// With a non-empty viewport these are its edges; with size 0 they are the data range
			// plus domain offsets.
			double maxX = getMaxX(false, true, true);
			double minX = getMinX(false, true, true);
			double diffX = maxX - minX;
			float left = innerGraphLeft;
			float titleTextSize = conf.getTitleTextSize();
			for (int i = 0; i < verLabelsViews.size(); i++) {
				// Label views start GONE, so an axis gets limits only after its label view has
				// been made visible.
				if (verLabelsViews.get(i).getVisibility() == View.VISIBLE) {
					maxY.set(i, getMaxYScaled(i, false, true));
					minY.set(i, getMinYScaled(i, false, true));
					diffY.set(i, (maxY.get(i) - minY.get(i)));
					// Labels are formatted only after redraw has cleared the cache.
					if (labelCache.get(i) == null) {
						labelCache.set(i,
								formatYLabels(i, innerGraphHeight));
					}
				}
			}
			ArrayList<List<DataPoint>> dataSeriesPerYaxis = new ArrayList<List<DataPoint>>(
					series.size());
			for (int i = 0; i < series.size(); i++) {
				// No lookaround: each list is the window's points plus one neighbour on each side.
				dataSeriesPerYaxis.add(getPointsInViewport(i, null));
			}
			drawLayer(canvas, LAYER_GRID);

			ArrayList<Integer[][]> clickCoordinatesPerSeries = new ArrayList<Integer[][]>(
					GraphView.this.series.size());// per series
			// Entry i ends up holding series i's hit rectangles when a tap is pending.
			for (int i = 0; i < series.size(); i++) {
				int valuesSerieAxis = series.get(i).getYAxis();
				clickCoordinatesPerSeries.add(null);
				// Skips axes beyond MAX_Y_AXIS_INDEX and axes whose two limits are equal,
				// including both being null.
				if (valuesSerieAxis > GraphLayoutManager.MAX_Y_AXIS_INDEX
						|| Objects.equals(maxY.get(valuesSerieAxis), minY.get(valuesSerieAxis)))
					continue;
				List<DataPoint> values = dataSeriesPerYaxis.get(i);
				BaseSeriesRenderer parent;
				// The renderer comes from the first point's parent series, so a series with no
				// points in the window draws nothing.
				parent = values.size() > 0 ? values.get(0).getParent()
						.getRenderer() : null;
				Integer _clickCoordinates[][] = null;
				if (parent != null) {
					// Draw area is the inner width minus 2 px; its top is the upper border plus
					// the frame width.
					_clickCoordinates = parent.drawSeries(canvas,
							values,
							// drawn graph size
							innerGraphWidth - 2, innerGraphHeight, upperBorder
									+ frameWidth, minX, minY
									.get(valuesSerieAxis), diffX, diffY
									.get(valuesSerieAxis), left,
							singleTapPending);
				}
				if (singleTapPending)
					clickCoordinatesPerSeries.add(i, _clickCoordinates);
			}
			// Runs after every series is drawn, so rectangles for all series are available.
			if (singleTapPending)
				handleSingleTap(dataSeriesPerYaxis,
						clickCoordinatesPerSeries);

			// Legend goes over the series and the frame over the legend, because later drawing
			// covers earlier drawing.
			if (showLegend)
				drawLegend(canvas, graphHeight, viewWidth);

			drawLayer(canvas, LAYER_FRAME);

			// draw graph title
			conf.getTitlePaint().setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, (innerGraphWidth / 2) + innerGraphLeft,
					upperBorder - titleTextSize / 2, conf.getTitlePaint());
			if(conf.isShowFPS())
				FrameTimer.drawOnMe(canvas);
			// Releasing only when no permit is free caps the count at one for waitForDraw.
			if (drawSemaphore.availablePermits() <= 0)
				drawSemaphore.release();		
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			graphHeight = this.getHeight();
			viewWidth = this.getWidth();
			// Inner height excludes the top border and two frame widths; inner width excludes two
			// frame widths.
			innerGraphHeight = this.graphHeight - upperBorder - frameWidth * 2;
			innerGraphWidth = this.viewWidth - frameWidth * 2;
			if (series.size() == 0) {
			}
			//
			if (screenshotRequested) {
				conf.viewport.reInitialize();
				if (series.size() > 0) {
					try {
						conf.viewport.addData(series);
						conf.generateDomainOffsetsAndMinScale();
						conf.viewport.generateZoomLevelNonEmptyX();
					} catch (IndexOutOfBoundsException ex) {
						Log.e(TAG, "IndexOutOfBoundsException GraphView onLayout");
					}
				}
			}
			//
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// All touches on the plot go to the shared touch handler, whose result is returned.
			return graphTouchHandler.onTouch(this, event);
		}

	}

	/**
	 * Draws x tick marks and labels below the plot, using the same x-to-pixel mapping as the
	 * content view.
	 */
	public class HorLabelsView extends View {
		public HorLabelsView(Context context) {
			super(context);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			this.setLayoutParams(lp);
			this.setVisibility(VISIBLE);
			this.setBackgroundColor(android.R.color.black);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Shifted by the left label view's width because this view spans the full width below
			// the label row.
			float leftSpare = verLabelsViews.get(0).getWidth();
			// iterate on the x axis and draw label

			Double zeroX = new Double(viewPortStart);
			Double sizeX = new Double(viewPortSize);
			Float scaleX_i = new Float(scaleX);
			ArrayList<Double> labelXValues = conf.viewport
					.getNonNullLabelXValues(zeroX, zeroX + sizeX, scaleX_i);
			ArrayList<String[]> labelXvalues_f = conf.viewport
					.getNonNullXLabels(zeroX, zeroX + sizeX, scaleX_i);
			float innerWidth = getGraphViewContentView().innerGraphWidth;
			float left = getGraphViewContentView().innerGraphLeft;
			double maxX = getMaxX(false, true, true);
			double minX = getMinX(false, true, true);
			double diffX = maxX - minX;
			for (int i = 0; i < labelXValues.size(); i++) {
				float drawHere = (float) (((labelXValues.get(i) - minX) / diffX)
						* innerWidth + left + leftSpare);
				// draw label
				canvas.drawLine(drawHere, 0, drawHere,
						conf.getTickMarkLength() / 2.0f, conf.getFramePaint());
				conf.getLabelPaint().setTextAlign(Paint.Align.CENTER);
				try {
					// A label point can have several lines; line j sits one text size lower per
					// line, plus the configured spacing.
					for (int j = 0; j < labelXvalues_f.get(i).length; j++) {
						Float textOffset = conf.getLabelPaint().getTextSize()
								* (j + 1);
						// get the vertical offset from 0
						textOffset += getConf().horizontalLabelsSpacing * j;
						if (labelXvalues_f.get(i)[j] == null)
							continue;
						// lower lines are drawn only when they differ from
						// the previous label
						if (j > 0 && i > 0) {
							if (!labelXvalues_f.get(i - 1)[j]
									.equals(labelXvalues_f.get(i)[j])) {
								canvas.drawText(labelXvalues_f.get(i)[j],
										drawHere,
										textOffset + conf.getTickMarkLength()
												/ 2.0f, conf.getLabelPaint());
							}
						} else {
							canvas.drawText(labelXvalues_f.get(i)[j],
									drawHere, textOffset
											+ conf.getTickMarkLength() / 2.0f,
									conf.getLabelPaint());
						}
					}// end of for each horizontal label of same point
				} catch (Exception ex) {
					Log.e("debug me", "debug");
				}
			}// end of for each datapoint
		}

		@Override
		protected void onLayout(boolean changed, int left, int top,
				int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	/**
	 * Draws one y axis: label texts, tick marks and the rotated axis title; side 0 is the left
	 * axis and 1 the right.
	 */
	public class VerLabelsView extends View {
		int axisIndex = 0;

		public VerLabelsView(Context gV, int side) {
			super(gV);
			this.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT));
			// Starts GONE with zero width; the content view only draws series on axes whose label
			// view is visible.
			this.setVisibility(GONE);
			this.setBackgroundColor(android.R.color.black);
			axisIndex = side;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The upper border serves as the y origin, matching the content view's grid lines.
			float leftSpare = conf.getUpperBorder();
			float left = 0;
			float lowerBorder = conf.getLowerBorder();
			float height = this.getHeight();
			float width = this.getWidth();
			Float ver_labels_left = null, ver_labels_top = null, ver_labels_y2 = null;
			Float padding = null;
			Integer rotationAngle = null;
			// Formats this axis's labels again on every draw, whether or not the cache is filled.
			labelCache.set(axisIndex,
					formatYLabels(axisIndex, graphViewContentView.innerGraphHeight));
			switch (axisIndex) {
			// Left axis: tick marks sit at the right edge, next to the plot.
			case 0: // left axis
				padding = conf.getMeasureYwidth(axisIndex) - 6.0f;
				ver_labels_left = width;
				ver_labels_top = (conf.getMeasureYwidth(axisIndex)) * 0.75f;
				rotationAngle = -90;
				// signum(-90) is -1, so y2 is height / 2 plus half the measured height.
				ver_labels_y2 = height / 2
						- conf.getmMeasureYheight(axisIndex) / 2.0f
						* Math.signum(rotationAngle);
				break;
			// Right axis: tick marks sit at the left edge, next to the plot.
			case 1: // right axis
				padding = 0f;
				ver_labels_left = 0f;
				ver_labels_top = this.getWidth() - 0.25f
						* conf.getMeasureYwidth(axisIndex);
				rotationAngle = -90;
				ver_labels_y2 = height / 2
						- conf.getmMeasureYheight(axisIndex) / 2.0f
						* Math.signum(rotationAngle);
				break;
			default:
				break;
			}

			// iterate on each vertical label to print
			try {
				// draw labels
				conf.getLabelPaint().setTextAlign(Paint.Align.LEFT);
				// Any exception here, such as a null cache entry, skips the remaining labels of
				// this axis and is only logged.
				int verLabelsMax = labelCache.get(axisIndex).length - 1;
				for (int i = 0; i < labelCache.get(axisIndex).length; i++) {
					float y = (graphViewContentView.innerGraphHeight
							/ verLabelsMax * i) + leftSpare;
					String valueToRender = labelCache.get(axisIndex)[i];
					if (valueToRender != null) {
						float outright = left + padding + conf.getMeasureDemarcation();
						canvas.drawText(valueToRender, outright, y,
								conf.getLabelPaint());
					}
					// tick mark
					canvas.drawLine(ver_labels_left
							- conf.getTickMarkLength() / 2.0f, y,
							conf.getTickMarkLength() / 2.0f
									+ ver_labels_left, y, conf.getFramePaint());
				}
			} catch (Exception ex) {
				Log.d("GraphView", "Vertical Labels Problem for"
						+ Integer.toString(axisIndex));
			}
			// print the axis value
			canvas.save();
			// The canvas rotates about the title anchor; the title is drawn only when conf has
			// text for this axis.
			if (conf.getMeasureYText(axisIndex) != null) {
				canvas.rotate(rotationAngle, ver_labels_top, ver_labels_y2);
				canvas.drawText(conf.getMeasureYText(axisIndex), ver_labels_top,
						ver_labels_y2, conf.getMeasureYPaint(axisIndex));
			}
		}
	}

	/**
	 * An interface for listening and interacting with the screenshot call
	 * result
	 */
	public interface ScreenShotListener {
		/**
		 * Called from dispatchBitmap with the rendered bitmap, on the thread that asked for the
		 * screenshot.
		 */
		public void normalScreenShotDone(Bitmap img);
	}

	public interface PointSelectedListener {
		/**
		 * The listener set here is passed to the PointSizeAnimation started when a tapped point is
		 * selected.
		 */
		public void onDataPointSelectedAnimationStopped(DataPoint selectedPoint);
	}

}
