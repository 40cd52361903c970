/*
 * Drives the graph screens end to end on Robolectric. Entries are typed through the form at fixed
 * hours counted back from mNow, and graphs are opened from the menu by the start of their row
 * text. Each test then works the graph view's gestures, options menu or edit dialog. Assertions
 * read both the drawn GraphView (its series, points, viewport and conf) and the GraphEntity in the
 * model, so each test checks that one screen action reaches the stored graph and the drawing
 * alike. The private helpers at the end find rows, combobox items, dialogs and the colour picker.
 * Most of them call AppDriver.settle after each click before anything is read.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.graph.DataPoint;
import com.android.graph.GraphSeries;
import com.android.graph.GraphView;
import com.android.widgets.combobox.ComboBoxView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The graphs from the menu: the list of graphs, viewing a graph of the entries typed into the form,
 * its gestures and menu, and editing it.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreensTest {

	/**
	 * milliseconds in an hour; the hour-by-hour average puts its points at hour offsets in this
	 * unit, so 8 o'clock is 8 * HOUR_MS
	 */
	private static final long HOUR_MS = 3600000L;

	/**
	 * a fresh menu activity per test; every screen in these tests is reached from it
	 */
	private MenuActivity mMenu;
	/** the times of the entries count back from here, so that no midnight passes between them */
	private final Calendar mNow = Calendar.getInstance();

	@Before
	public void startApp() {
		// the series are computed in an AsyncTask: run it at once, so the tests wait for no thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mMenu = AppDriver.startMenu();
	}

	@Test
	public void listShowsTheSeededGraphsAndAPickedOneShowsTheEntries() {
		// three days back at 8 o'clock and one day back at 20 o'clock, so entryTime(0) is the 100
		// and entryTime(1) the 140
		enterGlucose("100", 3, 8);
		enterGlucose("140", 1, 20);
		GraphMainMenuActivity list = AppDriver.click(mMenu, R.id.menu_graphs_btn);
		assertTrue(rowTexts(list).containsAll(Arrays.asList("Blood Sugar - As entered",
				"Blood Sugar Daily Average - Daily average", "Blood Pressure Curve - As entered")));

		// the name prefix "Blood Sugar - " matches only the as-entered graph, not the daily
		// average one
		GraphViewWatchEditActivity view = pick(list, "Blood Sugar");
		GraphSeries series = series(view).get(0);
		assertEquals("Glucose", series.getName());
		assertPoints(series, entryTime(0), 100, entryTime(1), 140);
		// the viewport shows both
		GraphView graph = graphView(view);
		// the viewport must begin at or before the first entry and end at or after the last
		assertTrue(graph.getViewPortStart() <= entryTime(0)
				&& entryTime(1) <= graph.getViewPortStart() + graph.getViewPortSize());
	}

	@Test
	public void addsANewGraphWithTheDefaultsAndOpensItsEditDialog() {
		GraphMainMenuActivity list = AppDriver.click(mMenu, R.id.menu_graphs_btn);
		// the count before adding; the new graph is expected at index count, the end of the list
		int count = model().graphs().size();
		list.findViewById(R.id.add_btn_popup_cb).performClick();
		AppDriver.settle();
		AppDriver.<GraphViewWatchEditActivity>follow(list);
		AppDriver.settle();

		assertEquals(count + 1, model().graphs().size());
		GraphEntity graph = (GraphEntity) model().graphs().get(count);
		// a new graph starts as-entered, with points and lines, in the normal style
		assertEquals("AS_IS", graph.type().get());
		assertEquals("POINTS_AND_LINES", graph.pointsAndLines().get());
		assertEquals("NORMAL", graph.style().get());
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit.isShowing());
		((TextView) edit.findViewById(R.id.graph_name_et)).setText("Weekly");
		// typing the name writes straight into the entity, with no save button pressed
		assertEquals("Weekly", graph.name().get());
	}

	@Test
	public void editModeOpensAGraphInItsEditDialogAndDeletesAnother() {
		GraphMainMenuActivity list = AppDriver.click(mMenu, R.id.menu_graphs_btn);
		// in edit mode each row shows a delete button, and a row click opens the graph with its
		// edit dialog
		list.findViewById(R.id.combobox_popup_edit_btn).performClick();
		AppDriver.settle();

		clickRow(list, "Blood Pressure Curve", R.id.delete_btn_popup_row_cb);
		// the graph helper returns null once no graph of that name is left in the model
		assertNull(graph("Blood Pressure Curve"));
		assertFalse(rowTexts(list).contains("Blood Pressure Curve - As entered"));

		clickRow(list, "Blood Sugar", R.id.text_view_popup_row_cb);
		AppDriver.<GraphViewWatchEditActivity>follow(list);
		AppDriver.settle();
		assertEquals("Blood Sugar", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.graph_name_et))
				.getText().toString());
	}

	@Test
	public void pinchZoomsAndDragScrolls() {
		enterGlucose("100", 3, 8);
		enterGlucose("140", 1, 20);
		GraphViewWatchEditActivity view = open("Blood Sugar");
		GraphView graph = graphView(view);
		View content = graph.getGraphViewContentView();
		double size = graph.getViewPortSize();
		double start = graph.getViewPortStart();

		long t = SystemClock.uptimeMillis();
		// first finger down at x 100, second at 150, a gap of 50; moving them to 50 and 200 makes
		// the gap 150, three times as wide
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// the pointer index 1 is packed into the action bits, so the event is the second finger
		// going down
		content.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150));
		content.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 100, 150));
		content.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 50, 200));
		content.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 100, 0));
		// a threefold spread divides the viewport size by 3; the new start at start + size / 3
		// keeps the middle of the old range in the middle, within 1 ms
		assertEquals(size / 3, graph.getViewPortSize(), 1);
		double zoomedStart = graph.getViewPortStart();
		assertEquals(start + size / 3, zoomedStart, 1);

		// a slow drag to the right shows earlier times
		t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// a 50 px move over one second; the start moves back by 50 px in time units: with a 500 px
		// inner width and a 3600000 ms viewport that is 360000 ms
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 150, 100, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 150, 100, 0));
		AppDriver.settle();
		assertEquals(zoomedStart - 50 * graph.getViewPortSize() / graph.getGraphViewContentView().getInnerGraphWidth(),
				graph.getViewPortStart(), 1);

		// a long press zooms out again
		t = SystemClock.uptimeMillis();
		// settle runs while the finger is still down, so the long press fires before the up event
		// is sent
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		AppDriver.settle();
		content.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
		// the long press brings the viewport back to its size before the pinch
		assertEquals(size, graph.getViewPortSize(), 1);
	}

	@Test
	public void menuCyclesPointsAndLinesColoursAnnotationsAndFill() {
		enterGlucose("100", 3, 8);
		enterGlucose("140", 1, 20);
		GraphViewWatchEditActivity view = open("Blood Sugar");
		// the entity is read from the model, so each menu click is checked both there and in the
		// view's conf
		GraphEntity graph = graph("Blood Sugar");
		GraphView graphView = graphView(view);

		// from the seeded setting the first click gives points only and the second lines only
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_points_and_lines);
		assertEquals("POINTS_ONLY", graph.pointsAndLines().get());
		assertTrue(graphView.getConf().isShowPointsGlobal());
		assertFalse(graphView.getConf().isShowLinesGlobal());
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_points_and_lines);
		assertEquals("LINES_ONLY", graph.pointsAndLines().get());
		assertFalse(graphView.getConf().isShowPointsGlobal());

		// the seeded Blood Sugar graph is PRETTY
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_colors);
		// the style reaches the graph manager as well as the entity
		assertEquals("PERFORMANCE", graph.style().get());
		assertEquals("PERFORMANCE", graphView.getManager().mStyle);

		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_show_annotations);
		assertFalse(graph.isShowAnnotations().get());
		assertFalse(graphView.getConf().isShowAnnotations());

		// the fill item cycles: first the background paint is turned on, then the fill direction
		// becomes 3, then the paint is off again
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_fill);
		assertTrue(series(view).get(0).getStyle().isBackgroundPaint());
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_fill);
		assertEquals(3, series(view).get(0).getStyle().getFillDirection());
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_fill);
		assertFalse(series(view).get(0).getStyle().isBackgroundPaint());
		// menu changes mark the app as needing a save
		assertTrue(mMenu.getMyApp().isNeedToSave);
	}

	@Test
	public void pointsAreDrawnInTheHueOfTheirSeries() {
		enterGlucose("100", 3, 8);
		GraphSeries series = series(open("Blood Sugar")).get(0);
		float[] seriesHsl = new float[3];
		float[] pointHsl = new float[3];
		// the point may be lighter or darker than its series; only hue, within 2 degrees, and
		// saturation, within 0.05, must match
		android.support.v4.graphics.ColorUtils.colorToHSL(series.getStyle().getColor(), seriesHsl);
		android.support.v4.graphics.ColorUtils.colorToHSL(series.getDataPoints().get(0).getVertexPaint().getColor(), pointHsl);
		assertEquals(seriesHsl[0], pointHsl[0], 2f);
		assertEquals(seriesHsl[1], pointHsl[1], 0.05f);
	}

	@Test
	public void tapOnAPointOpensItsEntryInTheForm() throws InterruptedException {
		enterGlucose("100", 3, 8);
		enterGlucose("140", 1, 20);
		GraphViewWatchEditActivity view = open("Blood Sugar");
		GraphView graph = graphView(view);
		View content = graph.getGraphViewContentView();
		// the last and highest point is at the top right of the graph area
		float x = content.getWidth() - graph.getConf().getFrameWidth() - 2;
		float y = graph.getConf().getUpperBorder() + graph.getConf().getFrameWidth() + 2;
		long t = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.settle();
		// the graph finds the tapped point when it is drawn, then lets it grow and shrink in its own thread, a step
		// each frame: the test draws the frames as the screen would
		Canvas screen = new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888));
		// up to 1000 frames 10 ms apart, stopping as soon as an activity start is queued; the
		// sleep lets the graph's own animation thread take its steps
		for (int i = 0; i < 1000 && Shadows.shadowOf(view).peekNextStartedActivity() == null; i++) {
			content.draw(screen);
			Thread.sleep(10);
		}

		FormActivity form = AppDriver.<FormActivity>follow(view).get();
		// the form shows the tapped entry, 140, not the earlier 100
		assertEquals("140", AppDriver.valueFields(form).get(0).getText().toString());
	}

	@Test
	public void editDialogAddsANamedColouredSeriesOfASubCategoryAndContextAndDeletesOne() {
		// each entry gives three values in the order of the category's value fields
		enterBloodPressure(3, 8, "120", "80", "70");
		enterBloodPressure(1, 20, "130", "85", "75");
		GraphViewWatchEditActivity view = open("Blood Pressure Curve");
		Dialog edit = editDialog(view);
		ViewGroup rows = (ViewGroup) edit.findViewById(R.id.graph_series_wrapper);
		edit.findViewById(R.id.graph_add_series).performClick();
		AppDriver.settle();
		// the seeded graph has three series rows, so the added one is the fourth, at index 3
		View row = rows.getChildAt(3);
		choose(row, R.id.graph_series_category_spinner, "Blood Pressure");
		choose(row, R.id.graph_series_sub_category_spinner, "Diastolic-Blood Pressure");
		choose(row, R.id.graph_series_context_spinner, "After Dinner");
		((TextView) row.findViewById(R.id.graph_series_name_et)).setText("Evening");
		// the colour picked is returned so it can be checked on the series and on the stored
		// filter
		int color = pickColor(view, row);

		GraphSeries evening = series(view).get(3);
		assertEquals("Evening", evening.getName());
		assertEquals(color, evening.getStyle().getColor());
		// only the later entry passes the sub-category and context filters, giving one point with
		// its second value, 85
		assertPoints(evening, entryTime(1), 85);

		// deleting the first row drops its series and its filter, and the others keep their order
		rows.getChildAt(0).findViewById(R.id.graph_series_delete_btn).performClick();
		AppDriver.settle();
		assertEquals(Arrays.asList("Diastolic", "Pulse", "Evening"), seriesNames(view));
		GraphEntity graph = graph("Blood Pressure Curve");
		// three filters are left: two seeded ones and the new one, which is last
		assertEquals(3, graph.entryFilters().size());
		EntryFilterEntity filter = graph.entryFilters().get(2);
		assertEquals("Evening", filter.name().get());
		assertEquals(color, (int) filter.intColor());
	}

	@Test
	public void dataTypesComputeTheSeriesFromTheEntries() {
		// typed out of the order of time
		enterGlucose("150", 2, 8);
		// the entries are typed out of time order: 150 two days back first, then 100 and 140 three
		// days back at 8 and 20 o'clock
		enterGlucose("100", 3, 8);
		enterGlucose("140", 3, 20);
		GraphViewWatchEditActivity view = open("Blood Sugar");
		Dialog edit = editDialog(view);
		long day3 = startOfDay(3);
		long day2 = startOfDay(2);

		// daily average: day 3 holds 100 and 140, so (100 + 140) / 2 = 120 at its midnight; day 2
		// holds only 150; the points are in time order, so day 3 comes first
		chooseType(edit, "Daily average");
		assertPoints(series(view).get(0), day3, 120, day2, 150);
		// daily sum: 100 + 140 = 240 on day 3, and 150 on day 2
		chooseType(edit, "Daily sum");
		assertPoints(series(view).get(0), day3, 240, day2, 150);
		// hour by hour: 8 o'clock holds 150 and 100, so 125; 20 o'clock holds only 140; x is the
		// hour offset, not a date
		chooseType(edit, "Hour by hour average");
		assertPoints(series(view).get(0), 8 * HOUR_MS, 125, 20 * HOUR_MS, 140);
		// cumulative in time order: 100, then 100 + 140 = 240, then 240 + 150 = 390
		chooseType(edit, "Cumulative");
		assertPoints(series(view).get(0), entryTime(0), 100, entryTime(1), 240, entryTime(2), 390);
		assertEquals("CUMULATIVE", graph("Blood Sugar").type().get());
	}

	@Test
	public void dateRangeDefaultsToAllEntriesAndASetStartLeavesEarlierOnesOut() {
		enterGlucose("100", 3, 8);
		enterGlucose("140", 2, 20);
		enterGlucose("150", 1, 8);
		GraphViewWatchEditActivity view = open("Blood Sugar");
		Dialog edit = editDialog(view);

		// set: it starts as the default range, first to last entry, which keeps every entry
		edit.findViewById(R.id.start_end_date_default_change_btn).performClick();
		AppDriver.settle();
		assertEquals(entryTime(0), graph("Blood Sugar").startDate().get().getTime());
		assertEquals(3, series(view).get(0).getDataPoints().size());

		edit.findViewById(R.id.date_picker_from_btn).performClick();
		AppDriver.settle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// midnight two days back: the entry three days back falls before it and is left out
		Calendar from = time(2, 0);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(from.get(Calendar.YEAR),
				from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.button_positive).performClick();
		AppDriver.settle();
		assertPoints(series(view).get(0), entryTime(1), 140, entryTime(2), 150);

		// back to the default: all entries
		edit.findViewById(R.id.start_end_date_change_override_btn).performClick();
		AppDriver.settle();
		assertNull(graph("Blood Sugar").startDate().get());
		assertEquals(3, series(view).get(0).getDataPoints().size());
	}

	private ModelEntity model() {
		// the model held by the app; the tests read graphs and entry lists from it directly
		return mMenu.getMyApp().getModelManager().getModel();
	}

	/** the time of the entry list of that index, in the order of time */
	private long entryTime(int index) {
		return model().entryLists().get(index).time().get().getTime();
	}

	private GraphEntity graph(String name) {
		// the first graph whose name equals the given one; null when none does
		for (Object graph : model().graphs()) {
			if (name.equals(((GraphEntity) graph).name().get())) {
				return (GraphEntity) graph;
			}
		}
		return null;
	}

	private Calendar time(int daysAgo, int hour) {
		// a clone, so mNow stays fixed for every entry; its seconds and milliseconds are kept, so
		// all entries share them
		Calendar time = (Calendar) mNow.clone();
		time.add(Calendar.DAY_OF_MONTH, -daysAgo);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		return time;
	}

	private void enterGlucose(String value, int daysAgo, int hour) {
		// one Glucose entry at that hour the given number of days back
		AppDriver.enterEntry(mMenu, "Glucose", value, time(daysAgo, hour));
	}

	private void enterBloodPressure(int daysAgo, int hour, String... values) {
		// a new form from the menu; the time must be set before the category is added and values
		// typed
		FormActivity form = AppDriver.click(mMenu, R.id.menu_new_entry_btn);
		AppDriver.setTime(form, time(daysAgo, hour));
		AppDriver.addCategory(form, "Blood Pressure");
		for (int i = 0; i < values.length; i++) {
			// values go into the value fields in order, index 0 first
			AppDriver.typeValue(form, i, values[i]);
		}
		AppDriver.done(form);
	}

	private long startOfDay(int daysAgo) {
		// the hour and minute are already 0 from time(), and seconds and milliseconds are zeroed
		// here, giving midnight of that day
		Calendar day = time(daysAgo, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/** the points of a series as x, y pairs */
	private static void assertPoints(GraphSeries series, double... xy) {
		// the points flattened as x0, y0, x1, y1, so the list equality checks the count, the order
		// and the exact values
		List<Double> actual = new ArrayList<Double>();
		for (DataPoint point : series.getDataPoints()) {
			actual.add(point.x);
			actual.add(point.y);
		}
		List<Double> expected = new ArrayList<Double>();
		for (double value : xy) {
			expected.add(value);
		}
		assertEquals(expected, actual);
	}

	private static GraphView graphView(GraphViewWatchEditActivity view) {
		return (GraphView) view.findViewById(R.id.graphview);
	}

	private static List<GraphSeries> series(GraphViewWatchEditActivity view) {
		// false is passed as it stands
		return graphView(view).getGraphSeries(false);
	}

	private static List<String> seriesNames(GraphViewWatchEditActivity view) {
		List<String> names = new ArrayList<String>();
		for (GraphSeries series : series(view)) {
			names.add(series.getName());
		}
		return names;
	}

	private static ListView popupList(GraphMainMenuActivity list) {
		// the list of graph rows in the graph menu's popup
		return (ListView) list.findViewById(R.id.list_view_popup_cb);
	}

	private static List<String> rowTexts(GraphMainMenuActivity list) {
		List<String> texts = new ArrayList<String>();
		ListView rows = popupList(list);
		// only the child views are read, the rows the list has laid out
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_view_popup_row_cb)).getText().toString());
		}
		return texts;
	}

	/** clicks the view of that id in the row of the graph of that name */
	private static void clickRow(GraphMainMenuActivity list, String name, int viewId) {
		ListView rows = popupList(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// the " - " suffix makes the match exact: "Blood Sugar - " does not match "Blood Sugar
			// Daily Average - Daily average"
			if (((TextView) row.findViewById(R.id.text_view_popup_row_cb)).getText().toString().startsWith(name + " - ")) {
				// the row's text id means an item click on the whole row; any other id is clicked
				// as a view inside the row
				if (viewId == R.id.text_view_popup_row_cb) {
					rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
				} else {
					row.findViewById(viewId).performClick();
				}
				AppDriver.settle();
				return;
			}
		}
		// no laid-out row has that name
		throw new AssertionError("no graph " + name);
	}

	private static GraphViewWatchEditActivity pick(GraphMainMenuActivity list, String name) {
		// a row click starts the graph view activity, which follow takes from the list
		clickRow(list, name, R.id.text_view_popup_row_cb);
		GraphViewWatchEditActivity view = AppDriver.<GraphViewWatchEditActivity>follow(list).get();
		AppDriver.settle();
		return view;
	}

	private GraphViewWatchEditActivity open(String name) {
		// opens the graph list from the menu, then the graph of that name
		return pick(AppDriver.<GraphMainMenuActivity>click(mMenu, R.id.menu_graphs_btn), name);
	}

	private static Dialog editDialog(GraphViewWatchEditActivity view) {
		// the edit item opens the edit dialog, which is read as the latest dialog
		Shadows.shadowOf(view).clickMenuItem(R.id.graph_menu_edit);
		AppDriver.settle();
		return ShadowDialog.getLatestDialog();
	}

	private static void chooseType(Dialog edit, String type) {
		edit.findViewById(R.id.graph_type_btn).performClick();
		AppDriver.settle();
		// the types are offered in the latest alert dialog, matched by adapter item text, with the
		// position passed as the id
		ListView types = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			if (type.equals(types.getAdapter().getItem(i))) {
				types.performItemClick(types.getChildAt(i), i, i);
				AppDriver.settle();
				return;
			}
		}
		// no type in the list has that text
		throw new AssertionError("no type " + type);
	}

	/** checks the item of that name in the combobox of a series row */
	private static void choose(View row, int comboboxId, String item) {
		ComboBoxView combobox = (ComboBoxView) row.findViewById(comboboxId);
		// clicking the main text opens the combobox's list dialog
		combobox.getMainTextView().performClick();
		AppDriver.settle();
		// the dialog's list is read from the combobox's fields
		ListView items = combobox.mComboboxDialog.mListView;
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i).findViewById(R.id.text_view_popup_row_cb)).getText().toString())) {
				items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
				AppDriver.settle();
				// the item is checked first, then the dialog is cancelled; the series assertions
				// rely on the check staying after that
				combobox.mComboboxDialog.cancel();
				AppDriver.settle();
				return;
			}
		}
		// no row of the open list has that text
		throw new AssertionError("no item " + item);
	}

	/** picks a colour in the middle of the hue bar of the colour picker; returns it */
	private static int pickColor(GraphViewWatchEditActivity view, View row) {
		row.findViewById(R.id.graph_series_color_picker).performClick();
		AppDriver.settle();
		// the picker is found by its fragment tag and read as the AlertDialog it shows
		AlertDialog picker = (AlertDialog) ((DialogFragment) view.getSupportFragmentManager()
				.findFragmentByTag("color_picker_dialog")).getDialog();
		View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
		long t = SystemClock.uptimeMillis();
		// a tap at the middle of the hue bar; the new colour is read from the preview's background
		// before OK is pressed
		hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, hue.getHeight() / 2f, 0));
		hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, hue.getWidth() / 2f, hue.getHeight() / 2f, 0));
		int color = ((android.graphics.drawable.ColorDrawable) picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_newColor)
				.getBackground()).getColor();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		return color;
	}

	/** a move event of two fingers on a horizontal line */
	private static MotionEvent pinch(long downTime, int action, float x1, float x2) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// the first pointer keeps the default id 0 and the second gets 1, so the two are told
		// apart
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x1;
		coords[1].x = x2;
		// both fingers share y 100, so only the horizontal gap changes between events
		coords[0].y = coords[1].y = 100;
		// two pointers, the event time 500 ms after the down time, and x and y precision 1
		return MotionEvent.obtain(downTime, downTime + 500, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
