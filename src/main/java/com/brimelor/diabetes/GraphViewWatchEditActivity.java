/*
 * Shows one graph, chosen by an id passed in the intent, and lets the user zoom and scroll it
 * horizontally, tap points to edit their entries, change series filters in an edit dialog, cycle
 * display settings and export a report. GraphModelManager owns the GraphView and rebuilds its
 * series from the model, and this activity mostly forwards view, menu and dialog callbacks to it.
 * Export takes two steps: the report menu item asks the view for a screenshot, then
 * normalScreenShotDone turns that bitmap plus the CSV tables into extras for ShowReportActivity.
 * Tapping a tagged point opens the entry form, and onActivityResult reloads the series while
 * keeping the current viewport.
 */
package com.brimelor.diabetes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.datapoints.EntryTag;
import com.android.graph.DataPoint;
import com.android.graph.GraphView;
import com.android.graph.TableData;
import com.android.utils.ResolutionUtils;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.adapters.ComboboxSmartEntityListAdapter;
import com.brimelor.diabetes.graph.GraphEditComboBoxTag;
import com.brimelor.diabetes.graph.GraphEditDialog;
import com.brimelor.diabetes.graph.GraphModelManager;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphViewWatchEditActivity extends MyActivity implements GraphView.PointSelectedListener,GraphView.ScreenShotListener {

	public static final int reportDone = 1;

	/**
	 * Intent extra that picks the start mode; START_MODE_EDIT opens the edit dialog as soon as the
	 * activity is created, and a missing extra counts as START_MODE_VIEW.
	 */
	public static final String START_MODE_KEY = "START_MODE_KEY";
	public static final int START_MODE_EDIT = 110;
	public static final int START_MODE_VIEW = 111;
	/**
	 * The dialog id and the request code are both 1, but managed dialog ids and activity request
	 * codes are separate namespaces, so they cannot clash.
	 */
	private final int EDIT_DIALOG_ID = 1;
	private final int EDIT_FORM_REQUEST_CODE = 1;
	/**
	 * Length limit passed to getAllSelectedStringForGraph when an automatic legend name is built
	 * from the selected categories.
	 */
	private final int MAX_LEGEND_LENGTH = 14;
	private final int mProgressDialogExportingStringID = R.string.graph_progress_dialog_exporting;
	private String mProgressDialogExportingString = null;
	public ProgressDialog mProgressDialogExporting = null;
	GraphModelManager mGraphModelManager;
	ModelEntity mModel;
	private GraphEditDialog mGraphEditDialog = null;
	Boolean mIsDialogShowing = false;
	private Calendar mCalendar;
	public enum ReportFileType{
		PNG,
		htm;
	}

	/**
	 * input params: item [GraphEntity]
	 */
	Intent mInput;
	/**
	 * Resolved from the app by the intent's id; its entity proxy is the GraphEntity being shown.
	 */
	ComboboxItem mComboboxItemIn;
	int mRequestCode;

	/**
	 * GraphView calls this with the bitmap requested by the report menu action; the bitmap, the
	 * graph name and the tables built with the user's CSV decimal point go to exportSingleGraph.
	 */
	@Override
	public void normalScreenShotDone(Bitmap bitmap) {
		String csvDecimalPoint = getMyApp().getCsvDecimalPoint();
		String graphName = mGraphModelManager.getGraph().name().get();
		ArrayList<TableData> tableData = mGraphModelManager.getDataTables(csvDecimalPoint);
		Intent intent;
		String extra;
		// The export writes to external storage, so without mounted media only a warning toast is
		// shown.
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {

			ArrayList<Pair<String/*Table Name*/, String/*CSV*/>> listTables =
					getModelManager().exportSingleGraph(   bitmap , graphName /*fileName*/ , tableData);

			intent = new Intent(this, ShowReportActivity.class);

			ArrayList<String> listTablesString = new ArrayList<String>();

			// Pairs keyed "intent_report_table" are collected into one list, and every other pair
			// becomes a string extra named by its key. For example, two table pairs and one
			// ("title", x) pair give a two-item list plus one extra.
			for (Pair<String,String> p: listTables) {
				extra = p.first.toString();

				if( extra.equals("intent_report_table") ) {
					listTablesString.add((String) p.second );
				}
				else {
					intent.putExtra(extra, (String) p.second );
				}
			}

			// The table list needs putStringArrayList, so it travels in a Bundle merged into the
			// intent.
			Bundle extras = new Bundle();
			extras.putStringArrayList("intent_report_table", listTablesString);
			intent.putExtras(extras);

			intent.putExtra("intent_report_max_counter", 0);
			startActivity(intent);
		}
		else {
			getToastManager().showToast(getResources().getString(R.string.report_no_sdcard_warning) , 3);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the entry form started by editForm are handled here.
		if (requestCode == EDIT_FORM_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Long DateOfFormEntered = data.getLongExtra("key_intent_formactivity_time_long", -1L);
				mToastManager.showToast(getResources().getString(R.string.graph_data_edited), 1);				
				// The viewport is read before the refresh and passed back in, so the graph stays
				// at the same position after the edited data reload.
				Double startPoint = mGraphModelManager.getGraphView().getViewPortStart();
				Double viewPortSize = mGraphModelManager.getGraphView().getViewPortSize();
				mGraphModelManager.refreshSeriesDataFromModel(true, startPoint, viewPortSize,false);
			} else if (resultCode == RESULT_CANCELED) {
			
				// No entry changed, so only the point-growing animation started by the tap needs
				// stopping.
				mGraphModelManager.cancelPointSizeGrowingAnimation();
				Log.d("Zsolt onActivityResult", "result cancelled");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The combobox item found under this id must carry a GraphEntity, or the cast below
        // throws.
        mInput = getIntent();
        Long ID = mInput.getLongExtra("item_dropbox_long", -1L);
        mComboboxItemIn = getMyApp().getIntentCombobox(ID);
        GraphEntity graphIn = (GraphEntity) mComboboxItemIn.getEntityProxy();

		mModel = getMyApp().getModelManager().getModel();
		mCalendar = Calendar.getInstance();
		setContentView(R.layout.graph_view_watch_activity);

		initToolbar();

		GraphView graphView = (GraphView) findViewById(R.id.graphview);
		graphView.setImageManager(getMyApp().getImageManager());
		graphView.setPointSelectedListener(this);
		graphView.setScreenShotListener(this);
		// Only horizontal zoom is enabled, so the value axis keeps its scale.
		graphView.setScalable(true, /*NO vertical Scaling*/false);
		graphView.setScrollable(true);
		graphView.getConf().setupGridLineStyle(1);

		// The manager is built only after the view is configured, and it takes over both the view
		// and the graph entity.
		mGraphModelManager = new GraphModelManager(this, graphIn,graphView);
		mGraphModelManager.setTitle(true);

		

		// Request codes 6 and 7 open the edit dialog on start, just as START_MODE_EDIT does
		// further down.
		mRequestCode = mInput.getIntExtra("request_code", -1);
		switch (mRequestCode) {
		case 6: {
			showDialog(EDIT_DIALOG_ID);
		}
			break;
		case 7: {
			showDialog(EDIT_DIALOG_ID);
		}
			break;
		}

		
		// The manager is reset before the first full refresh; no viewport start or size is passed
		// because there is none to keep yet.
		mGraphModelManager.reset();

		mGraphModelManager.refreshSeriesDataFromModel(true,null,null,null);
		
		
		// The progress dialog is built once here and only shown and dismissed by the report menu
		// action.
		mProgressDialogExportingString = getResources().getString(mProgressDialogExportingStringID);
	    mProgressDialogExporting = new ProgressDialog(this);
  	    mProgressDialogExporting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  	    mProgressDialogExporting.setMessage(mProgressDialogExportingString);		
	    int mode = getIntent().getIntExtra(GraphViewWatchEditActivity.START_MODE_KEY, GraphViewWatchEditActivity.START_MODE_VIEW);
		if (mode == GraphViewWatchEditActivity.START_MODE_EDIT) {
			this.showDialog(EDIT_DIALOG_ID);
		}


	}

	/**
	 * With managed dialogs this runs the first time an id is shown, so one GraphEditDialog is
	 * reused and onPrepareDialog re-initializes it before each display.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case EDIT_DIALOG_ID:
			mGraphEditDialog = new GraphEditDialog(this,mGraphModelManager);	
			dialog = mGraphEditDialog;

			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.graph_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs when the tap animation on a point ends. A point tagged with an EntryTag opens its entry
	 * form, unless the model holds a draft, in which case only a toast is shown. A point without a
	 * tag just has its animation cancelled.
	 */
	@Override
	public void onDataPointSelectedAnimationStopped(DataPoint point) {
		EntryTag et;
		if (point.getTag() != null) {
			et = (EntryTag) point.getTag();
			if (mModelManager.getModel().hasDraft() == true) {
				// The toast is posted with runOnUiThread, so it is shown on the UI thread
				// whichever thread calls this listener.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getToastManager()
								.showToast(getResources().getString(R.string.graph_draft_exists),3);
					}
				});
			} else {
				editForm(et,false,false,null);
			}
			Log.d("Zsolt GrapVIewWatchEdit","datapoint animation stopped for: "+ point.y.toString());
		} else {
			mGraphModelManager.cancelPointSizeGrowingAnimation();
			
		}

	}

	/**
	 * Handles a new value in a filter combobox of the edit dialog. Only views tagged with
	 * GraphEditComboBoxTag are handled: the filter is marked changed, the adapter that holds the
	 * current selection is chosen, and the legend and series are refreshed.
	 */
	@Override
	public void onNewValueEntered(View view) {
		super.onNewValueEntered(view);
		ComboBoxView cbv = (ComboBoxView) view;
		String result = cbv.getString();

		// The new EntryFilter value is an Entity inside the cbv (maybe) so many
		// object are just the same! (or should be :) )
		Object tag = view.getTag();
		if (tag instanceof GraphEditComboBoxTag) {
			GraphEditComboBoxTag gecbt = (GraphEditComboBoxTag) tag;
			EntryFilterEntity entryFilter = gecbt.getEntryFilter();
			entryFilter.isChanged().setAutomatic(true);
			Log.d("Zsolt GraphEditDialog","EntryFilter with color: "+entryFilter.color().get().toString()+" changed");
			ComboboxSmartEntityListAdapter categories = (ComboboxSmartEntityListAdapter) gecbt.getSerieContainer().getCategoriesCb().getAdapter();

			ComboboxSmartEntityListAdapter listAdapter;
			switch (gecbt.getType()) {
			case main:
				ComboBoxView subsCbv = gecbt.getSerieContainer().getSubCategoriesCb();
				// After a main-category change, the subcategory list is filtered again before its
				// selection is read for the legend.
				subsCbv.getAdapter().enforceFilter();
				listAdapter = (ComboboxSmartEntityListAdapter) subsCbv.getAdapter();
				break;

			case sub:

				listAdapter = (ComboboxSmartEntityListAdapter) ((ComboBoxView)view).getAdapter();
				break;
			default:

				listAdapter = (ComboboxSmartEntityListAdapter) ((ComboBoxView)view).getAdapter();
			}


			// This assures that only the Legend Name is set to automatic mode,
			// if the user didn't manually give a name for it
			if (!entryFilter.name().isManual()) {
				// The legend text is built from the selected items, capped at MAX_LEGEND_LENGTH,
				// with the categories adapter supplying the main-category context.
				entryFilter.name().setAutomatic(listAdapter.getAllSelectedStringForGraph(MAX_LEGEND_LENGTH,categories));
			}

			// This refresh passes false as the first argument, unlike the full refreshes in
			// onCreate and after an edit.
			mGraphModelManager.refreshSeriesDataFromModel(false,null,null,null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.graph_menu_edit:
			showDialog(EDIT_DIALOG_ID);
			result = true;
			break;
		case R.id.graph_menu_create_report:
			// Both runnables go to the same main-thread Handler: the progress dialog is shown
			// after 10 ms and the capture runs after 500 ms, so the dialog is on screen before the
			// capture work starts.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressDialogExporting.show();
				}
			}, 10);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// The current style is saved and the PRETTY style applied for the capture,
					// then the saved style is put back so the on-screen look is unchanged.
					String previousStyle = mGraphModelManager.getGraphViewManager().mStyle;
					mGraphModelManager.getGraphViewManager().applyColorSetting(GraphEntity.Style.PRETTY.toString());
					String reportSizeString = (String) GraphViewWatchEditActivity.this.getResources().getText(R.string.graph_screenshot_original);
					// The resolution string resource is parsed into width at index 0 and height at
					// index 1.
					int screenshot_size[] = ResolutionUtils.parseResolutionString(reportSizeString);
					mGraphModelManager.getGraphView().requestScreenShot(screenshot_size[0],screenshot_size[1]);

					mGraphModelManager.getGraphViewManager().applyColorSetting(previousStyle);

					mProgressDialogExporting.dismiss();
				}
			}, 500);

			result= true;
			break;
		// Each of these items advances the manager to its next display setting and reports the
		// item as handled.
		case R.id.graph_menu_points_and_lines:
			mGraphModelManager.nextPointsAndLines();
			result= true;
			break;
		case R.id.graph_menu_colors:
			mGraphModelManager.nextColorSetting();
			result= true;
			break;

		case R.id.graph_menu_show_annotations:
			mGraphModelManager.nextAnnotation();
			result= true;
			break;
		case R.id.graph_menu_fill:
			mGraphModelManager.getGraphViewManager().nextFillType();
			result= true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Each time a dialog is about to show, the flag is set, and the edit dialog is
		// re-initialized from the manager's current state.
		mIsDialogShowing = true;
		switch (id) {
		case EDIT_DIALOG_ID:
			GraphEditDialog att = (GraphEditDialog) dialog;
			att.initialize();
		}

		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The graph view's own state is read back from the same Bundle that onSaveInstanceState
		// filled.
		mGraphModelManager.getGraphView().loadState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setToolbarTitle(getResources().getString(R.string.graph_title));
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		mGraphModelManager.getGraphView().saveState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A pending series refresh is cancelled once the activity is no longer visible.
		mGraphModelManager.cancelRefresh();
	}

}
