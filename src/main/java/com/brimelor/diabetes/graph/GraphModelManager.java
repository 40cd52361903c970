package com.brimelor.diabetes.graph;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Pair;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryFilterConverter;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.datapoints.ConvertedSeries;
import com.android.diabetesmodel.datapoints.EntryTag;
import com.android.diabetesmodel.statistics.NumberUtils;
import com.android.graph.AnimationThread;
import com.android.graph.DataPoint;
import com.android.graph.GraphLayoutManager;
import com.android.graph.GraphSeries;
import com.android.graph.GraphView;
import com.android.graph.SeriesStyle;
import com.android.graph.TableBuilder;
import com.android.graph.TableData;
import com.android.widgets.StartEndDateWithDefault;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.background.RefreshSeriesDataFromModelAsync;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Links a graph of the model (GraphEntity) with the GraphView showing it: computes the series of its entry
 * filters for its data type, and keeps the title, the series colours, the date range and the display settings.
 */
public class GraphModelManager implements StartEndDateWithDefault.StartEndDateProvider,
		StartEndDateWithDefault.StartEndDateListener {

	private static final long HOUR_MS = 3600000L;
	private static final long DAY_MS = 24 * HOUR_MS;

	/** translations of GraphEntity.GraphDataTypes, in the order of the enum */
	private static final int[] TYPE_NAME_IDS = { R.string.graph_type_as_is, R.string.graph_type_daily_average,
			R.string.graph_type_hour_by_hour_average, R.string.graph_type_daily_sum, R.string.graph_type_hour_by_hour,
			R.string.graph_type_mixed, R.string.graph_type_cumulative };

	private static final int[] PALETTE_IDS = { R.color.chart_palette1, R.color.chart_palette2, R.color.chart_palette3,
			R.color.chart_palette4, R.color.chart_palette5, R.color.chart_palette6, R.color.chart_palette7 };

	private final MyActivity mActivity;
	private GraphEntity mGraph;
	private GraphView mGraphView;
	private RefreshSeriesDataFromModelAsync mRefreshTask = null;
	private boolean mIsForceAllPending = false;

	/** Formats the x labels of the points: time, day and year as far as the data type has them. */
	private static class Labeler {
		private final GraphEntity.GraphDataTypes mType;
		private final java.text.DateFormat mTimeFormat;
		private final String mDayPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "dMMM");

		Labeler(GraphEntity.GraphDataTypes type, Context context) {
			mType = type;
			mTimeFormat = DateFormat.getTimeFormat(context);
		}

		String label(Date time) {
			String clock = mTimeFormat.format(time);
			if (isHourType(mType)) {
				return clock;
			}
			String day = DateFormat.format(mDayPattern, time) + "\n" + DateFormat.format("yyyy", time);
			return isDailyType(mType) ? day : clock + "\n" + day;
		}
	}

	/** Only for the translations. */
	public GraphModelManager(MyActivity activity) {
		mActivity = activity;
	}

	public GraphModelManager(MyActivity activity, GraphEntity graph, GraphView graphView) {
		this(activity);
		mGraph = graph;
		mGraphView = graphView;
	}

	public static GraphEntity.GraphDataTypes getDefaultDataType() {
		return GraphEntity.GraphDataTypes.AS_IS;
	}

	public static Boolean getDefaultIsContinousDomain() {
		return true;
	}

	/**
	 * Matches on toString. A null or unknown name gives defaultValue.
	 */
	private static <T extends Enum<T>> T parse(Class<T> enumType, String name, T defaultValue) {
		for (T value : enumType.getEnumConstants()) {
			if (value.toString().equals(name)) {
				return value;
			}
		}
		return defaultValue;
	}

	private static boolean isHourType(GraphEntity.GraphDataTypes type) {
		return type == GraphEntity.GraphDataTypes.HOUR_BY_HOUR || type == GraphEntity.GraphDataTypes.HOUR_BY_HOUR_AVERAGE;
	}

	private static boolean isDailyType(GraphEntity.GraphDataTypes type) {
		return type == GraphEntity.GraphDataTypes.DAILY_AVERAGE || type == GraphEntity.GraphDataTypes.DAILY_SUM;
	}

	private static EntryFilterEntity getEntryFilter(GraphEntity graph, Long origId) {
		for (EntryFilterEntity filter : graph.entryFilters()) {
			if (filter.getOrigId().equals(origId)) {
				return filter;
			}
		}
		return null;
	}

	/**
	 * The data type a series of the graph is computed with. In a MIXED graph each entry filter has its own type
	 * (its "type" field, AS_IS when not set); a null origId gives the type of the x axis.
	 */
	private static GraphEntity.GraphDataTypes getDataType(GraphEntity graph, Long origId) {
		// An unknown or unset graph type gives AS_IS. In a MIXED graph, a filter that is not found
		// or has no valid type also gives AS_IS.
		GraphEntity.GraphDataTypes type = parse(GraphEntity.GraphDataTypes.class, graph.type().get(), getDefaultDataType());
		if (type == GraphEntity.GraphDataTypes.MIXED && origId != null) {
			EntryFilterEntity filter = getEntryFilter(graph, origId);
			type = filter == null ? null : parse(GraphEntity.GraphDataTypes.class,
					filter.getValue(String.class, "type", false), null);
		}
		// MIXED is never returned, so callers handle only the concrete types.
		return type == null || type == GraphEntity.GraphDataTypes.MIXED ? GraphEntity.GraphDataTypes.AS_IS : type;
	}

	/** The x of a time: the time, its day, its time of the day or its hour of the day, by the data type. */
	private static double getX(GraphEntity.GraphDataTypes type, long timeMs) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(timeMs);
		// Time of the day in local ms. Example: 14:30 gives 52,200,000.
		long timeOfDay = time.get(Calendar.HOUR_OF_DAY) * HOUR_MS + time.get(Calendar.MINUTE) * 60000L
				+ time.get(Calendar.SECOND) * 1000L + time.get(Calendar.MILLISECOND);
		if (type == GraphEntity.GraphDataTypes.HOUR_BY_HOUR) {
			return timeOfDay;
		} else if (type == GraphEntity.GraphDataTypes.HOUR_BY_HOUR_AVERAGE) {
			// Minutes are dropped, so 14:05 and 14:59 share x 50,400,000 and are averaged
			// together.
			return time.get(Calendar.HOUR_OF_DAY) * HOUR_MS;
		} else if (isDailyType(type)) {
			// Local midnight, so all values of one day share a single x and a single group.
			return startOfDay(time).getTimeInMillis();
		}
		return timeMs;
	}

	private static Calendar startOfDay(Calendar time) {
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}

	/** A time for an x value, to label it. */
	private static Date getTimeOfX(GraphEntity.GraphDataTypes type, double x) {
		// Hour types hold a time of the day, so it is placed on today's midnight to be formatted.
		if (!isHourType(type)) {
			return new Date((long) x);
		}
		Calendar time = startOfDay(Calendar.getInstance());
		// Relies on the lenient Calendar to roll milliseconds into hours: x = 50,400,000 gives
		// 14:00 today. Only the clock time is used for the label.
		time.set(Calendar.MILLISECOND, (int) x);
		return time.getTime();
	}

	/**
	 * Computes the points to plot from the converted values of an entry filter, by the data type:
	 * AS_IS every value at its time, HOUR_BY_HOUR every value at its time of the day, CUMULATIVE the running total
	 * at the time of each value (these points keep their entry as tag), DAILY_AVERAGE / DAILY_SUM the average / sum
	 * of each day, HOUR_BY_HOUR_AVERAGE the average of each hour of the day over the days.
	 * Values that could not be converted (NaN) are left out.
	 */
	public static GraphSeries convertToGraphViewSeries(ConvertedSeries convertedSeries, SeriesStyle style,
			GraphEntity graph, GraphView graphView, Long origId) {
		GraphEntity.GraphDataTypes type = getDataType(graph, origId);
		Labeler labeler = new Labeler(type, graphView.getContext());
		ArrayList<DataPoint> points = new ArrayList<DataPoint>();
		boolean isCumulative = type == GraphEntity.GraphDataTypes.CUMULATIVE;
		if (type == GraphEntity.GraphDataTypes.AS_IS || type == GraphEntity.GraphDataTypes.HOUR_BY_HOUR || isCumulative) {
			double total = 0;
			for (EntryFilterConverter.DataPointContainer point : convertedSeries) {
				// Null and NaN values are skipped and add nothing to the running total.
				if (point.value == null || point.value.isNaN()) {
					continue;
				}
				total += point.value;
				// For cumulative series, values 2, 3 and 1 give y values 2, 5 and 6.
				double y = isCumulative ? total : point.value;
				points.add(new DataPoint(getX(type, point.time), y, labeler.label(new Date(point.time)),
						new EntryTag(point.entry, point.entryList),
						isCumulative ? 0 : convertedSeries.getHighLowForHomogenSeries(y)));
			}
		} else {
			// the values grouped by day or by hour of the day
			TreeMap<Double, ArrayList<Double>> groups = new TreeMap<Double, ArrayList<Double>>();
			for (EntryFilterConverter.DataPointContainer point : convertedSeries) {
				if (point.value == null || point.value.isNaN()) {
					continue;
				}
				double x = getX(type, point.time);
				// The TreeMap keeps the groups sorted by x, so the points are added in order of x.
				if (!groups.containsKey(x)) {
					groups.put(x, new ArrayList<Double>());
				}
				groups.get(x).add(point.value);
			}
			boolean isSum = type == GraphEntity.GraphDataTypes.DAILY_SUM;
			for (Map.Entry<Double, ArrayList<Double>> group : groups.entrySet()) {
				double y = 0;
				if (isSum) {
					for (Double value : group.getValue()) {
						y += value;
					}
				} else {
					y = NumberUtils.average(group.getValue().toArray(new Double[0]));
				}
				// Grouped points carry no entry tag, so getDataTables names their column by the
				// data type. Sums get high/low 0, as running totals do.
				points.add(new DataPoint(group.getKey(), y, labeler.label(getTimeOfX(type, group.getKey())), null,
						isSum ? 0 : convertedSeries.getHighLowForHomogenSeries(y)));
			}
		}
		GraphSeries series = new GraphSeries(graphView, 0, style, points, origId, true);
		// points and lines follow the setting of the graph
		series.setIsShowPoints(null);
		series.setIsShowLines(null);
		return series;
	}

	/**
	 * Points of a dummy series (not drawn) that give an axis its x range and labels: one a day from the day of first
	 * to last, or one an hour over a day for the hour by hour types; in the middle of minY and maxY.
	 * Empty when the axis has no data.
	 */
	public ArrayList<DataPoint> generateDummyData(GraphEntity graph, Date first, Date last, Double minY, Double maxY) {
		ArrayList<DataPoint> points = new ArrayList<DataPoint>();
		if (first == null || last == null || minY == null || maxY == null) {
			return points;
		}
		GraphEntity.GraphDataTypes type = getDataType(graph, null);
		Labeler labeler = new Labeler(type, mActivity);
		double y = (minY + maxY) / 2;
		if (isHourType(type)) {
			// x runs from 0 to DAY_MS inclusive, which gives 25 points. The last one, at 24:00, is
			// labelled as midnight.
			for (long x = 0; x <= DAY_MS; x += HOUR_MS) {
				points.add(new DataPoint((double) x, y, labeler.label(getTimeOfX(type, x)), null, 0));
			}
		} else {
			Calendar day = Calendar.getInstance();
			day.setTime(first);
			startOfDay(day);
			// Always adds at least one point, even when last is before first. The loop ends with
			// the first midnight at or after last, so a last at 10:00 also adds the next day's
			// midnight.
			while (true) {
				points.add(new DataPoint((double) day.getTimeInMillis(), y, labeler.label(day.getTime()), null, 0));
				if (!day.getTime().before(last)) {
					break;
				}
				// Adding a calendar day keeps every point at midnight across daylight saving
				// changes, where adding DAY_MS would drift by an hour.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return points;
	}

	/**
	 * Starts computing the series in the background (RefreshSeriesDataFromModelAsync, which calls back
	 * refreshGraph). Only the changed entry filters are computed unless forceAll; a null viewport shows the
	 * default one.
	 */
	public void refreshSeriesDataFromModel(Boolean forceAll, Double vpStart, Double vpSize, Boolean changeOriginal) {
		setEntryFilterColor();
		// a replaced task that had to compute all series hands this on
		if (mRefreshTask != null && mRefreshTask.getStatus() != AsyncTask.Status.FINISHED && mIsForceAllPending) {
			forceAll = true;
		}
		// Remembered so that a call replacing this task before it finishes still computes all
		// series.
		mIsForceAllPending = forceAll;
		// the task works on a copy of the graph, so that series can be added or removed meanwhile
		GraphEntity graphClone = (GraphEntity) mGraph.getProxyParent().createProxyFor(
				(EntityData) mGraph.getFinalTarget().level1clone(), mGraph.getProxyParentAttributeName(), mGraph.isRoot());
		mRefreshTask = new RefreshSeriesDataFromModelAsync(getOverrideStartEndDates(), graphClone, mGraphView, forceAll,
				mActivity.getResources().getDisplayMetrics().density, vpStart, vpSize, changeOriginal, mRefreshTask, this);
		mRefreshTask.execute();
	}

	public void cancelRefresh() {
		if (mRefreshTask != null) {
			mRefreshTask.cancel(true);
		}
	}

	/**
	 * Called when the series are computed: they count as refreshed, the settings of the graph are applied and the
	 * viewport is set (by default the last week, month or day, by the data type, up to globalMaxX).
	 */
	public void refreshGraph(GraphEntity graph, GraphView graphView, Double vpStart, Double vpSize, Boolean changeOriginal,
			Double globalMaxX) {
		for (EntryFilterEntity filter : graph.entryFilters()) {
			// Clears each filter's change flag, so the next refresh without forceAll skips the
			// filters that were just computed.
			filter.isChanged().setAutomatic(false);
		}
		applyGraphSettings();
		if (vpStart == null || vpSize == null) {
			GraphEntity.GraphDataTypes type = getDataType(graph, null);
			// Hour types show one day, daily types 31 days and the others 7 days, all ending at
			// globalMaxX. globalMaxX must not be null when no viewport is given, or unboxing
			// throws.
			vpSize = (double) (isHourType(type) ? DAY_MS : isDailyType(type) ? 31 * DAY_MS : 7 * DAY_MS);
			vpStart = globalMaxX - vpSize;
		}
		// A null changeOriginal counts as true.
		graphView.setViewPort(vpStart, vpSize, changeOriginal == null || changeOriginal);
		graphView.redraw(false);
	}

	/** Resets the view to the graph: no series yet, the display settings of the graph. */
	public void reset() {
		mGraphView.removeAllSeries();
		applyGraphSettings();
	}

	private void applyGraphSettings() {
		GraphLayoutManager conf = mGraphView.getConf();
		GraphEntity.PointAndLines pointsAndLines = getPointsAndLines();
		conf.setIsShowPointsGlobal(pointsAndLines != GraphEntity.PointAndLines.LINES_ONLY);
		conf.setIsShowLinesGlobal(pointsAndLines != GraphEntity.PointAndLines.POINTS_ONLY);
		conf.showAnnotations = mGraph.isShowAnnotations().get();
		getGraphViewManager().applyColorSetting(getStyle().toString());
	}

	private GraphEntity.PointAndLines getPointsAndLines() {
		return parse(GraphEntity.PointAndLines.class, mGraph.pointsAndLines().get(),
				GraphEntity.PointAndLines.POINTS_AND_LINES);
	}

	private GraphEntity.Style getStyle() {
		return parse(GraphEntity.Style.class, mGraph.style().get(), GraphEntity.Style.NORMAL);
	}

	/** The graph has been changed by the user and needs to be saved. */
	private void setChanged() {
		mActivity.getMyApp().isNeedToSave = true;
	}

	public GraphEntity getGraph() {
		return mGraph;
	}

	public GraphView getGraphView() {
		return mGraphView;
	}

	public GraphViewManager getGraphViewManager() {
		return mGraphView.getManager();
	}

	public String getTranslation(String typeName) {
		return mActivity.getString(TYPE_NAME_IDS[parse(GraphEntity.GraphDataTypes.class, typeName,
				getDefaultDataType()).ordinal()]);
	}

	/** Stands between the name and the data type in a graph title. */
	public String getTitleConnector() {
		return mActivity.getString(R.string.graph_title_connector);
	}

	public List<String> getGraphDataTypesTranslated() {
		List<String> translations = new ArrayList<String>();
		for (GraphEntity.GraphDataTypes type : GraphEntity.GraphDataTypes.values()) {
			translations.add(getTranslation(type.toString()));
		}
		return translations;
	}

	/** Sets the data type by its translation and recomputes all series. */
	public void setType(String translatedType) {
		for (GraphEntity.GraphDataTypes type : GraphEntity.GraphDataTypes.values()) {
			// A translation that matches no type leaves the type unchanged, but all series are
			// still recomputed.
			if (getTranslation(type.toString()).equals(translatedType)) {
				mGraph.type().setManual(type.toString());
			}
		}
		setTitle(false);
		refreshSeriesDataFromModel(true, null, null, null);
	}

	/** Shows "name - data type" as the title of the graph; after the first time the graph counts as changed. */
	public void setTitle(boolean initial) {
		mGraphView.setTitle(mGraph.name().get() + getTitleConnector() + getTranslation(mGraph.type().get()));
		if (!initial) {
			setChanged();
		}
	}

	/** Gives the entry filters without a colour the first colour of the palette that no other filter has. */
	public void setEntryFilterColor() {
		List<Double> usedColors = new ArrayList<Double>();
		for (EntryFilterEntity filter : mGraph.entryFilters()) {
			usedColors.add(filter.color().get());
		}
		int index = 0;
		for (EntryFilterEntity filter : mGraph.entryFilters()) {
			Double color = filter.color().get();
			// Both null and -1 mean the filter has no colour yet.
			if (color == null || color == -1) {
				Double newColor = null;
				for (int i = 0; i < PALETTE_IDS.length && newColor == null; i++) {
					// Colours are kept as Double, so contains compares the boxed values of the int
					// colour.
					double paletteColor = mActivity.getResources().getColor(PALETTE_IDS[i]);
					if (!usedColors.contains(paletteColor)) {
						newColor = paletteColor;
					}
				}
				if (newColor == null) {
					// Once all seven palette colours are in use, the colour is taken by the
					// filter's position, so colours repeat.
					newColor = (double) mActivity.getResources().getColor(PALETTE_IDS[index % PALETTE_IDS.length]);
				}
				filter.color().setAutomatic(newColor);
				// Added here so that two filters without a colour in the same pass do not get the
				// same one.
				usedColors.add(newColor);
				setChanged();
			}
			index++;
		}
	}

	private static String getNames(Iterable<AttributeEntity> attributes) {
		StringBuilder names = new StringBuilder();
		for (AttributeEntity attribute : attributes) {
			names.append(names.length() == 0 ? "" : ", ").append(attribute.name().get());
		}
		return names.toString();
	}

	/**
	 * The report tables: one a series, of its points in the viewport. A row is the x label of a point, the columns are
	 * "All" and the context of the entry (or the data type for computed points).
	 */
	public ArrayList<TableData> getDataTables(final String csvDecimalPoint) {
		final String typeName = getTranslation(mGraph.type().get());
		TableBuilder builder = new TableBuilder(mGraphView, new TableBuilder.TableAdapter() {
			@Override
			public String getRowLabel(DataPoint d) {
				StringBuilder label = new StringBuilder();
				for (String line : d.labels) {
					label.append(label.length() == 0 ? "" : " ").append(line);
				}
				return label.toString();
			}

			@Override
			public String getcolumnName(DataPoint d) {
				if (d.getTag() instanceof EntryTag) {
					return ((EntryTag) d.getTag()).getEntryList().getContext().name().get();
				}
				return typeName;
			}

			@Override
			public String getData(DataPoint d) {
				return NumberUtils.roundToDigits(d.y, 2).replace(".", csvDecimalPoint);
			}
		});
		ArrayList<TableData> tables = new ArrayList<TableData>();
		// the builder leaves out points on the borders, which the graph shows (a daily point is on the first day's start)
		double left = Math.nextDown(mGraphView.getViewPortStart());
		double right = Math.nextUp(mGraphView.getViewPortStart() + mGraphView.getViewPortSize());
		for (GraphSeries series : mGraphView.getGraphSeries(false)) { // false: the non dummy series
			EntryFilterEntity filter = getEntryFilter(mGraph, series.getUID());
			if (filter != null) {
				tables.add(builder.createTable(series, left, right, getNames(filter.getMainAttributes()),
						getNames(filter.getSubAttributes())));
			}
		}
		return tables;
	}

	/** Shrinks back the point that was tapped. */
	public void cancelPointSizeGrowingAnimation() {
		mGraphView.animationStop(AnimationThread.POINT_SIZE_GROWING_ANIMATION);
		mGraphView.redraw(true);
	}

	/** Cycles points and lines, points only, lines only. */
	public void nextPointsAndLines() {
		GraphEntity.PointAndLines[] values = GraphEntity.PointAndLines.values();
		// Wraps from the last value back to the first.
		mGraph.pointsAndLines().setManual(values[(getPointsAndLines().ordinal() + 1) % values.length].toString());
		setChanged();
		applyGraphSettings();
	}

	/** Cycles the colour settings (GraphEntity.Style). */
	public void nextColorSetting() {
		GraphEntity.Style[] values = GraphEntity.Style.values();
		mGraph.style().setManual(values[(getStyle().ordinal() + 1) % values.length].toString());
		setChanged();
		applyGraphSettings();
	}

	/** Shows or hides the context icons. */
	public void nextAnnotation() {
		mGraph.isShowAnnotations().setManual(!mGraph.isShowAnnotations().get());
		setChanged();
		applyGraphSettings();
	}

	// StartEndDateWithDefault: the date range of the graph (its start and end date; none means all)

	@Override
	public void setOverrideStartEndDates(Pair<Date, Date> startEndDates) {
		// A null pair clears both dates, so the graph covers all data.
		mGraph.startDate().setManual(startEndDates == null ? null : startEndDates.first);
		mGraph.endDate().setManual(startEndDates == null ? null : startEndDates.second);
		setChanged();
		refreshSeriesDataFromModel(true, null, null, null);
	}

	@Override
	public Pair<Date, Date> getOverrideStartEndDates() {
		return new Pair<Date, Date>(mGraph.startDate().get(), mGraph.endDate().get());
	}

	/** From the first to the last entry list (today when there is none). */
	@Override
	public Pair<Date, Date> getDefaultStartEndDates() {
		Date[] dates = mGraph.getModel().getFirstEntryListDate();
		// Each end that has no entry list falls back to now.
		for (int i = 0; i < 2; i++) {
			if (dates[i] == null) {
				dates[i] = new Date();
			}
		}
		return new Pair<Date, Date>(dates[0], dates[1]);
	}

	@Override
	public void onDefaultToggled(boolean isDefault) {
		// Turning the default on clears the range. Turning it off pins the current default dates
		// as a manual range. Either way all series are recomputed.
		setOverrideStartEndDates(isDefault ? null : getDefaultStartEndDates());
	}
}
