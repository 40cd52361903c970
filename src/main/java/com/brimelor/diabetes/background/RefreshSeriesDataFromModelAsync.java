/*
 * Rebuilds a GraphView's series from a cloned graph entity on a background thread. For each entry
 * filter it either adds a placeholder series that carries only the filter's original id, or
 * converts the filter's data in the date range into a styled series. It then syncs the whole list
 * with the view, works out per-axis Y ranges and the X date span, and adds or removes dummy series
 * on axes 0 and 1. A progress dialog opens in onPreExecute, is updated during the work and closes
 * when the task finishes or is cancelled, and onPostExecute calls refreshGraph unless the task was
 * cancelled.
 */
package com.brimelor.diabetes.background;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.util.Pair;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.datapoints.ConvertedSeries;
import com.android.graph.DataPoint;
import com.android.graph.GraphLayoutManager;
import com.android.graph.GraphSeries;
import com.android.graph.GraphView;
import com.android.graph.SeriesStyle;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.graph.GraphModelManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RefreshSeriesDataFromModelAsync extends AsyncTask<Void, Void, Void> {
    /**
     * The first date is the range start and the second is the range end, both passed to the series
     * conversion.
     */
    Pair<Date, Date> mStartEndDates;
    GraphEntity mGraphClone;
    Float mDensity;
	GraphView mGraphView;
    private ProgressDialog mProgressDialog;
	Double mViewPortStart;
	Double mViewPortSize;
	/**
	 * When true, every filter is converted again even if it is unchanged; the constructor always
	 * overwrites this default.
	 */
	Boolean mForceAll = true;	
	Boolean mChangeOriginal;	
	private GraphModelManager mGraphModelManager;
	/**
	 * The earlier task this one replaces; a non-null value means that task is cancelled in the
	 * constructor and no progress dialog is opened here.
	 */
	RefreshSeriesDataFromModelAsync mLastTask;
	
	/**
	 * Filled in doInBackground with one entry per axis index, holding a {min, max} pair of scaled
	 * Y values, or two nulls when the axis has no data; the constructor argument only sets the
	 * initial capacity.
	 */
	ArrayList<Double[]> minMaxValueY = new ArrayList<Double[]>(GraphLayoutManager.MAX_Y_AXIS_INDEX);
	ArrayList<Date[]> firstLastDate = new ArrayList<Date[]>(GraphLayoutManager.MAX_Y_AXIS_INDEX);
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative; both starting
	 * values are overwritten from the view after the sync.
	 */
	Double globalMaxX = Double.MIN_VALUE;
    Double globalMinX = Double.MAX_VALUE;
    
	/**
	 * These names are the keys under which the dummy series are overwritten in or removed from the
	 * view.
	 */
	String AXIS1DUMMY = "dummy1";
	String AXIS2DUMMY = "dummy2";
	
	
	
	public RefreshSeriesDataFromModelAsync(Pair<Date, Date> startEndDates, GraphEntity graphClone, 
	        GraphView graphView, Boolean forceAll, 
	        Float density, Double viewPortStart, Double viewPortSize, Boolean changeOriginal,
	        RefreshSeriesDataFromModelAsync mLastTask,
	        GraphModelManager gmm) {
	    mStartEndDates = startEndDates;
	    mGraphClone = graphClone;
	    mForceAll = forceAll;
	    mDensity = density;
	    mGraphView = graphView;
	    mViewPortStart = viewPortStart;
	    mViewPortSize = viewPortSize;
	    mChangeOriginal = changeOriginal;
	    this.mLastTask = mLastTask;
	    mGraphModelManager = gmm;
	    	    
	    // cancel(true) marks the earlier task as cancelled, so its isCancelled checks end its
	    // filter loop.
	    if (this.mLastTask != null) {
	        this.mLastTask.cancel(true);
	    }
	}
	
	@Override	
	protected Void doInBackground(Void... params) {
	    
        List<GraphSeries> seriesToSyncWithGV = new ArrayList<GraphSeries>();
        
        SmartEntityList<EntryFilterEntity> filters = mGraphClone.entryFilters();
        
        //here we init the progress counter
        Integer totalProgressCount = filters.size()*4;
        // Progress starts at 1 and rises twice for each converted filter and once at the end; for
        // example, 3 converted filters give a maximum of 12 and end at 1+6+1 = 8.
        Integer currentProgressCount = 1;
        // This is a direct call rather than publishProgress, so it runs on the background thread.
        this.onProgressUpdate(currentProgressCount.toString(), totalProgressCount.toString());
        
        for (Entity ententyTmp : filters) {
            final EntryFilterEntity filter = (EntryFilterEntity) ententyTmp;
            
            int fixir = filters.indexOf(filter);
            
            
            
            //check if we have to change anything or keep refreshed
            if (filter.isChanged().get() == false && mForceAll == false) {                
                GraphSeries origSeries = new GraphSeries(mGraphView, null, null, null, filter.getOrigId(), false);
                //we will add a non-updated series
                seriesToSyncWithGV.add(origSeries); 
                continue;
            }
                    
            
            // The style uses the screen density and the filter's own color.
            SeriesStyle style = new SeriesStyle(mDensity, 
                    filter.intColor(), 
                    2.5f, 10f);
            
            ConvertedSeries convertedSeries;     
            
            Log.d("started", "getConvertedModifiedSeries");
            // Converts the filter's entries that fall between the start and end dates.
            convertedSeries = mGraphClone.getConvertedModifiedGraphViewSeries(filter, mStartEndDates.first, mStartEndDates.second);
            Log.d("ended", "getConvertedModifiedSeries");
            //update progress counter and cancelled, see prev progress counter
            this.onProgressUpdate((++currentProgressCount).toString(), totalProgressCount.toString());
            // Cancellation is checked after each costly step; break only leaves the loop, so the
            // sync and the dummy steps below still run.
            if (isCancelled()) break;
            
            Log.d("STARTED", "convertToGraphViewSeries");
            /***** here we will get the big thing (the real points to plot) *********/
            GraphSeries convertedGVSeries = GraphModelManager.convertToGraphViewSeries(
                    convertedSeries, 
                    style,
                    mGraphClone, 
                    mGraphView,
                    filter.getOrigId());
            Log.d("ENDED", "convertToGraphViewSeries");
            
            //update progress counter and cancelled, see prev progress counter
            this.onProgressUpdate((++currentProgressCount).toString(), totalProgressCount.toString()); 
            if (isCancelled()) break;
       
            // The series quantity is the filter's quantity name, or an empty string when the
            // filter has none.
            if (filter.getQuantity() != null) {
                convertedGVSeries.setQuantity(filter.getQuantity().name().get());
            } else {
                convertedGVSeries.setQuantity("");
            }
            
            /******* NAME *****/
            String legendText = "";
            legendText = filter.name().get();

            convertedGVSeries.setLineMaxXDistanceX(8.64E08); //ten days
            convertedGVSeries.getStyle().setupFill(-1);
            convertedGVSeries.setName(legendText);
            seriesToSyncWithGV.add(convertedGVSeries);
          
        }
        
        
        // The whole list of placeholders and new series goes to the view in one call.
        mGraphView.syncWithGraphViewSeries(seriesToSyncWithGV);
        
        Calendar cal = Calendar.getInstance();
        
        // The X extents are read back from the view after the sync, as milliseconds held in
        // doubles.
        globalMaxX = mGraphView.getMaxX(true, false, false);
        globalMinX = mGraphView.getMinX(true, false, false);
        
        // The loop runs MAX_Y_AXIS_INDEX + 1 times so that each list position equals its axis
        // index; the code below reads positions 0 and 1.
        for (int ii = 0; ii < GraphLayoutManager.MAX_Y_AXIS_INDEX + 1; ii++) {

            Double[] tmpValues = {null, null};
            Date[] dates = {null, null};
            // An axis counts as having data when its minimum Y is below Double.MAX_VALUE and
            // globalMinX is nonzero; otherwise its value and date pairs stay null.
            if (Double.MAX_VALUE > mGraphView.getMinY(ii, true, false) 
                    && (globalMinX != 0 || globalMinX != 0)) {
                tmpValues[0] = mGraphView.getMinYScaled(ii, true, false);
                tmpValues[1] = mGraphView.getMaxYScaled(ii, true, false);
                
                // The double milliseconds are cut to a long and turned into Dates through the
                // Calendar.
                cal.setTimeInMillis(new Double(globalMinX).longValue());
                dates[0] = cal.getTime();
                cal.setTimeInMillis(new Double(globalMaxX).longValue());
                dates[1] = cal.getTime();
            }
            
            // Exactly one pair is added per axis, even when the pair is null, so the indices stay
            // aligned.
            minMaxValueY.add(tmpValues);
            firstLastDate.add(dates);
        }
        
        
        //dummyData
        
            SeriesStyle styleDummy1 = new SeriesStyle(mDensity, 0xffffff00, 2.5f, 10f);
            ArrayList<DataPoint> rawDataDummy1 = 
                        mGraphModelManager.generateDummyData(mGraphClone,
                                firstLastDate.get(0)[0], 
                                firstLastDate.get(0)[1],
                                minMaxValueY.get(0)[0],
                                minMaxValueY.get(0)[1]);
            
            GraphSeries dummySeries1 = null; 
            try {               
                dummySeries1 = new GraphSeries(mGraphView, 0, styleDummy1, rawDataDummy1, -1l, true);
            } catch (Exception exc) {
                Log.e("", exc.getMessage());
            }
            
            dummySeries1.setLineMaxXDistanceX(8.64E08); //ten days
            dummySeries1.getStyle().setupFill(3);
            dummySeries1.setName(AXIS1DUMMY);
            dummySeries1.setQuantity(null);
            dummySeries1.setIsDummy(true);
            // A dummy series can widen the global X range that onPostExecute passes to
            // refreshGraph.
            if (dummySeries1.getMaxX() != null && dummySeries1.getMaxX() > globalMaxX) { 
                globalMaxX = dummySeries1.getMaxX();
            }
            if (dummySeries1.getMaxX() != null && dummySeries1.getMinX() < globalMinX) { 
                globalMinX = dummySeries1.getMinX();
            }
            
            // Dummy data replaces the series under its key; an empty result removes any earlier
            // dummy series.
            if (rawDataDummy1.size() > 0) {
                mGraphView.overwriteSeries(dummySeries1, AXIS1DUMMY);
                Log.d("GraphModelManager", "dummy1 needed");
            } else {
                mGraphView.removeSeries(AXIS1DUMMY);
                Log.d("GraphModelManager", "dummy1 not needed");
            }
            
            SeriesStyle styleDummy2 = new SeriesStyle(mDensity, 0xffffff00, 2.5f, 10f);
            ArrayList<DataPoint> rawDataDummy2 = new ArrayList<DataPoint>(); 
            // The axis 1 dummy gets data only when a real series sits on axis 1; otherwise the
            // list stays empty and the series is removed below.
            if (mGraphView.axisHasNonDummySeries(1)) {
                //only if other series were on this axis
            
                rawDataDummy2 = 
                        mGraphModelManager.generateDummyData(mGraphClone,
                                firstLastDate.get(1)[0], 
                                firstLastDate.get(1)[1],
                                minMaxValueY.get(1)[0],
                                minMaxValueY.get(1)[1]);
            }
            GraphSeries dummySeries2 = null;
            try {
                dummySeries2 = new GraphSeries(mGraphView, 1, styleDummy2, rawDataDummy2, -2l, true);
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }
            
            dummySeries2.setLineMaxXDistanceX(8.64E08); //ten days
            dummySeries2.getStyle().setupFill(3);
            dummySeries2.setName(AXIS2DUMMY);
            dummySeries2.setQuantity(null);
            dummySeries2.setIsDummy(true);
            if (dummySeries2.getMaxX() != null && dummySeries2.getMaxX() > globalMaxX) { 
                globalMaxX = dummySeries2.getMaxX();
            }
            if (dummySeries2.getMaxX() != null && dummySeries2.getMinX() < globalMinX) { 
                globalMinX = dummySeries2.getMinX();
            }
            
            if (rawDataDummy2.size() > 0) {
                mGraphView.overwriteSeries(dummySeries2, AXIS2DUMMY);
                Log.d("GraphModelManager", "dummy1 needed");
            } else {
                mGraphView.removeSeries(AXIS2DUMMY);
                Log.d("GraphModelManager", "dummy1 not needed");
            }
                    
            //we are done!
            this.onProgressUpdate((++currentProgressCount).toString(), totalProgressCount.toString());
        
            return null;
	}
	
    @Override	
    protected void onCancelled() {
        try{
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }catch(Exception e){Log.e("RefreshSeriesData", "mProgressDialog could not be dismissed");};
        
    }
    
    @Override
    protected void onCancelled(Void params) {
        super.onCancelled(params);
        Log.w("RefreshSD onCancelled", "was cancelled");
        
    }
    
    
	@Override	
	protected void onPostExecute(Void params) {
	    //the background work has finished, close the progress if it is showing
	    try{
	        if (mProgressDialog != null && mProgressDialog.isShowing())
	            mProgressDialog.dismiss();
	    }catch(Exception e){Log.e("RefreshSeriesData ", 
	    "onPostExecute mProgressDialog could not be dismissed");};
	    
	    
	    try{
	        if (!this.isCancelled()) {
	            // The global maximum X passed here includes any widening by the dummy series.
	            mGraphModelManager.refreshGraph(mGraphClone, mGraphView, mViewPortStart, 
	                    mViewPortSize, mChangeOriginal, globalMaxX);
	        } else {
	            Log.w("RefreshSD onPostExecute", "was cancelled");
	        }
	        
    	}catch(Exception e){Log.e("RefreshSeriesData", "postexecute problem");};
    	
	    }
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();
		
		// When this task replaced an earlier one, mProgressDialog stays null, so onProgressUpdate
		// does nothing for this task.
		if (mGraphView != null && mGraphView.context != null 
		        && mLastTask == null) {
		    //only open progress when no earlier task was replaced
    		mProgressDialog = new ProgressDialog(mGraphView.context);
    		// The horizontal style makes the setProgress and setMax values show as a bar.
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		mProgressDialog.show();
    		mProgressDialog.setMessage(Html.fromHtml("<big>"+mGraphView.context.getResources().
    		        getString(R.string.graphview_loading)+"</big>"));
		}

    }
	
	
	/**
	 * values[0] is the current count and values[1] is the maximum, both as decimal strings; they
	 * are applied only while the dialog is showing.
	 */
	protected void onProgressUpdate(String... values) {
	    if (mProgressDialog != null) {    	    	  
	        if (mProgressDialog.isShowing()) {
	            mProgressDialog.setProgress(Integer.parseInt(values[0]));
	            mProgressDialog.setMax(Integer.parseInt(values[1]));	        
	        }
	    }
	}
}
