/*
 * Holds the graph's layout metrics and paints, scaled from density-independent defaults by the
 * display density in the constructor. When the series list changes, onGraphViewSeriesChanged hides
 * every y-label column. Then, for each series on an axis up to MAX_Y_AXIS_INDEX, it shows that
 * column, builds a number format, measures a sample label and the axis unit text, and sizes the
 * column. Afterwards it sets the x-label strip height from the most label rows any series needs.
 * generateDomainOffsetsAndMinScale turns x-label overhang into extra domain at each edge and sets
 * the smallest allowed x zoom.
 */
package com.android.graph;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.diabetesmodel.statistics.NumberUtils;
import com.android.utils.TextMeasureUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GraphLayoutManager implements GraphViewListeners.SeriesChangedListener{

	public static final int GRID_STYLE_SOLID = 0;
	public static final int GRID_STYLE_DASHED = 1;

	public enum LegendAlign {
		TOP, MIDDLE, BOTTOM
	};

	/**
	 * Per-axis lists hold MAX_Y_AXIS_INDEX + 1 slots, but the constructor fills measure paints
	 * only for indexes 0 and 1.
	 */
	public static 	int 	MAX_Y_AXIS_INDEX 				= 1;
	public static  	int 	DEFAULT_LABEL_COUNT 			= 10;
	public static 	float 	DEFAULT_TEXT_SIZE 				= 16f;
	public static 	float 	DEFAULT_DEMARCATION_WIDTH 		= 3f; 
	public static 	float 	DEFAULT_LABEL_TEXT_SIZE 		= 16f;
	public static 	float 	DEFAULT_TITLE_SIZE				= 25f;	
	public static 	float 	DEFAULT_LEGEND_TEXT_SIZE		= 18f;
	public static 	float	DEFAULT_FRAME_WIDTH				= 1.83f;
	public static 	float 	DEFAULT_Y_LABEL_SCALE			= 1.8f;
	public static 	float 	DEFAULT_TICK_MARK_LENGTH		= 5f;
	public static 	float	DEFAULT_LABEL_SPACING			= 6f;
	public static 	float	DEFAULT_MEASURE_SPACING			= 6f;
	public static 	float	DEFAULT_SEMI_AUTO_LOOKAROUND	= 1f;
	public static	float	DEFAULT_FAT_THUMB_FACTOR		= 0.2f;	

	float legendTextSize = 20f;
	float labelTextSize = 20f;
	float titleTextSize = 20f;
	float measureYTextSize = 20f;
	float upperBorder = 20f;
	float lowerBorder = 20f;
	float gridSpacingH = 20f; 
	float gridSpacingV = 20f;
	float horizontalLabelWidth = 50f;
	float legendShapeSize = 20f;
	int frameWidth = 1;

	/**
	 * The int argument is only the initial capacity, not the size. initSeriesLists adds the null
	 * slots that later set(index) calls need; without them set throws IndexOutOfBoundsException.
	 */
	ArrayList<Float>     yLabelHeights 	= new ArrayList<Float>(MAX_Y_AXIS_INDEX);	
	ArrayList<Float>   	 yLabelWidths 	= new ArrayList<Float>(MAX_Y_AXIS_INDEX);
	ArrayList<Float>   	 measureYWidths 	= new ArrayList<Float>(MAX_Y_AXIS_INDEX);
	ArrayList<Float>	 measureYHeights = new ArrayList<Float>(MAX_Y_AXIS_INDEX);
	ArrayList<String>	 measureYTexts  	= new ArrayList<String>(MAX_Y_AXIS_INDEX);
	private ArrayList<NumberFormat> numberFormatters = new ArrayList<NumberFormat>(MAX_Y_AXIS_INDEX); 
	ArrayList<Paint>  	 measureYPaints	= new ArrayList<Paint>(MAX_Y_AXIS_INDEX);

	Paint 		gridPaintV;
	Paint 		gridPaintH;
	Paint		framePaint;
	Paint 		labelPaint;
	LegendAlign legendAlign = LegendAlign.BOTTOM;
	Paint 		titlePaint;
	Paint 		legendPaint;
	Paint 		legendTextPaint;
	Paint 		graphPaint;

	/**
	 * Replaced by generateDomainOffsetsAndMinScale once x data and sizes are known.
	 */
	float 		minScaleX 					= 0.2f;
	float 		maxScaleX 					= 50f;
	float		semiAutoLimitsLookaround 	= 1f;
	float		tickMarkLength;
	private float 		measureDemarcation;
	public float 		verticalLabelsSpacing;
	public float 		horizontalLabelsSpacing;

	public XLabelLayout viewport = null;
	private float legendWidth;

	public Float 			density 			= null;
	GraphView 				graphView;	
	public DisplayMetrics 	metrics  			= null;

	// global series override
	boolean 	showPointsGlobal 	= true;
	boolean 	showLinesGlobal 	= true;
	int 		gridLineStyle 		= GRID_STYLE_DASHED;
	int         maximumHorizontalLabelRows = 3;
	/**
	 * Stays -1 until updateLowerBorder runs; after that it holds the row count clamped to
	 * maximumHorizontalLabelRows.
	 */
	int 		horizontalLabelRows = -1;
	Float	    fatThumbSizeFactor  = null;

	/**
	 * Offsets are in x domain units, not pixels.
	 */
	double leftDomainOffset = 0;
	double rightDomainOffset = 0;

	public boolean showFPS = false;
	public boolean showAnnotations = true; 

	public GraphLayoutManager(DisplayMetrics metrics, GraphView graphView) {
		this.viewport    = new XLabelLayout(graphView); 
		// Must run before the measureYPaints.set calls below, which replace existing slots.
		initSeriesLists();
		this.metrics     = metrics;
		this.density     = metrics.density;
		this.fatThumbSizeFactor      = DEFAULT_FAT_THUMB_FACTOR;
		graphPaint                   = new Paint();
		graphPaint.setAntiAlias(true);
		this.graphView   = graphView;				
		this.legendTextSize          = DEFAULT_LEGEND_TEXT_SIZE * density; 
		this.measureYTextSize        = DEFAULT_TEXT_SIZE * density;
		this.labelTextSize           = DEFAULT_LABEL_TEXT_SIZE 	* density;
		this.titleTextSize           = DEFAULT_TITLE_SIZE 			* density;	
		// Truncated to whole pixels: density 1.5 gives 2.745, so 2.
		this.frameWidth              = (int) (DEFAULT_FRAME_WIDTH * density);			
		// Room above the plot for the title: at density 2 this is 25 * 2 * 1.4 = 70 px.
		this.upperBorder             = this.titleTextSize * 1.4f;

		// horizontalLabelsSpacing is still 0 here because it is set further down, so the initial
		// border is labelTextSize * 1.1 alone, e.g. 35.2 px at density 2.
		updateLowerBorder(1); // update to force minimum border for at least one line of x labels
		this.semiAutoLimitsLookaround = DEFAULT_SEMI_AUTO_LOOKAROUND;
		this.legendShapeSize          = legendTextSize;		
		// Runs over both pre-filled slots; at density 2 each height becomes 32 * 1.8 = 57.6 px.
		for (int i = 0 ; i <  yLabelHeights.size() ; i++)
			yLabelHeights.set(i,  this.labelTextSize  * DEFAULT_Y_LABEL_SCALE);		
		this.tickMarkLength           = DEFAULT_TICK_MARK_LENGTH * density;
		this.measureDemarcation       = DEFAULT_DEMARCATION_WIDTH * density;
		this.verticalLabelsSpacing    = DEFAULT_LABEL_SPACING    * density;
		this.horizontalLabelsSpacing  = DEFAULT_MEASURE_SPACING    * density;

		gridPaintH = new Paint();
		gridPaintH.setStrokeWidth(0);

		gridPaintV = new Paint();
		gridPaintV.setStrokeWidth(0);

		framePaint = new Paint();
		framePaint.setStrokeWidth( getFrameWidth() );

		labelPaint = new Paint();
		labelPaint.setStrokeWidth(0);
		labelPaint.setTextSize(labelTextSize);

		titlePaint = new Paint();
		titlePaint.setTextSize(titleTextSize);

		measureYPaints.set(0,  new Paint());
		measureYPaints.get(0).setTextSize(measureYTextSize);

		measureYPaints.set(1,  new Paint());
		measureYPaints.get(1).setTextSize(measureYTextSize);

		legendPaint = new Paint();
		legendPaint.setARGB(180, 100, 100, 100);

		legendTextPaint = new Paint();
		legendTextPaint.setTextSize(legendTextSize);
		getMeasureYPaint(0).setColor(Color.LTGRAY);
		getMeasureYPaint(1).setColor(Color.LTGRAY);		
		getTitlePaint().setColor(Color.WHITE);
		getLabelPaint().setColor(Color.WHITE);
		getFramePaint().setColor(Color.LTGRAY);
		getGridPaintV().setColor(Color.DKGRAY);
		getGridPaintH().setColor(Color.DKGRAY);
		getLegendTextPaint().setARGB(180,200,200,200);

		// solid grid lines when hardware accelerated, dashed otherwise
		if (graphView.hardwareAccelerated) {setupGridLineStyle(GRID_STYLE_SOLID);}
		else {setupGridLineStyle(GRID_STYLE_DASHED);}
	}

	private void initSeriesLists() {
		// preinit list
		for(int i = 0 ; i < MAX_Y_AXIS_INDEX + 1 ; i++) {
			yLabelHeights.add(null);
			yLabelWidths.add(null);			
			measureYWidths.add(null);
			measureYHeights.add(null);
			measureYTexts.add(null);
			numberFormatters.add(null);
			measureYPaints.add(null);
		}

	}

	/**
	 * Clamps the rows to the maximum, then allows 1.1 label heights plus spacing per row: 2 rows
	 * at density 2 give 2 * (32 * 1.1 + 12) = 94.4 px.
	 */
	private void updateLowerBorder(int newLineCount) {    	
	   	horizontalLabelRows = Math.min(newLineCount, getMaximumHorizontalLabelRows());
    	lowerBorder = (float) (horizontalLabelRows * ((labelTextSize *1.1) + horizontalLabelsSpacing));
	}

	private void setMeasureYText(int yAxis, String mMeasureYText) {
		this.measureYTexts.set(yAxis, mMeasureYText);
	}

	private void setLegendWidth(int thisLegendWidth) {
		this.legendWidth = thisLegendWidth;
	}

	/**
	 * Needs the axis formatter from generateNumberformatter first. Labels without a leading sign
	 * get a space in its place, so "12" becomes " 12" and "-3.5" stays as it is. This keeps widths
	 * comparable with the "-"-prefixed sample that sizes the column.
	 */
	protected String formatYLabel(int yAxis, double value) {
		String someLabel = numberFormatters.get(yAxis).format(value);		
		if (someLabel.substring(0, 1).equals("-") || someLabel.substring(0, 1).equals("+")) return someLabel;
		else return " " + someLabel;	
	}

	/**
	 * Measures how far the first and last x labels stick out past the y-label columns and converts
	 * that to domain units. Example: 1000 px over x 0..100 gives 10 px per unit; a first-label
	 * half-width of 40 px against a 25 px left column overhangs 15 px, so leftDomainOffset is 1.5.
	 * Without label sizes both offsets are 0.
	 */
	public void generateDomainOffsetsAndMinScale() {
		//Right and left offsets 
		Double minX = graphView.getMinX(true,false, true);
		Double maxX = graphView.getMaxX(true,false, true);
		int areaWidth  = graphView.getGraphViewContentView().getWidth();
		int leftLabelWidth = (int) graphView.getVerLabelsView().get(0).getWidth();
		int rightLabelWidth = 0;
		// The right column width counts only when axis 1 has a non-dummy series; otherwise the
		// whole half-width of the last label counts as overhang.
		if (graphView.axisHasNonDummySeries(1)) {
			//when right Y axis is used
			rightLabelWidth = (int) graphView.getVerLabelsView().get(1).getWidth();
		}
		int leftOverhang = 0;
		int rightOverhang = 0;
		double pixPerUnit    = 1;   
		Integer[] labelSizes = viewport.getPixelHalfSizeX(); 
		if (labelSizes != null) {
			pixPerUnit = areaWidth / ( maxX - minX );
			leftOverhang  = labelSizes[0] - leftLabelWidth;
			rightOverhang = labelSizes[labelSizes.length -1] - rightLabelWidth;	
		}
		if (leftOverhang > 0)	leftDomainOffset = leftOverhang / pixPerUnit;
		else leftDomainOffset = 0;
		if (rightOverhang > 0) rightDomainOffset = rightOverhang / pixPerUnit;
		else rightDomainOffset = 0;

		//Minimal scale
		minScaleX = (float) (graphView.getViewportSizeOrig() / (graphView.getMaxX(true,true, true) - graphView.getMinX(true,true, true)));
		// For a positive value this steps the float down by one unit in the last place, leaving
		// minScaleX just below the exact ratio.
		minScaleX = Float.intBitsToFloat(Float.floatToIntBits((float) minScaleX) - 1);

	}


	/**
	 * Picks fraction digits from the scaled y range of the axis: under 0.1 gives 5, under 1 gives
	 * 3, under 20 gives 2, under 100 gives 1, and anything else 0. For example, a range of 0..50
	 * gives one digit. Axes above MAX_Y_AXIS_INDEX are ignored, and the format follows the default
	 * locale.
	 */
	protected void generateNumberformatter(int yAxis) {
		if (yAxis <= MAX_Y_AXIS_INDEX) {
			NumberFormat numberFormat = NumberFormat.getNumberInstance();

			double maxY = graphView.getMaxYScaled(yAxis,true,true);
			double minY = graphView.getMinYScaled(yAxis,true,true);

			if (maxY - minY < 0.1) {numberFormat.setMaximumFractionDigits(5);}
			else if (maxY - minY < 1) {numberFormat.setMaximumFractionDigits(3);}
			else if (maxY - minY < 20) {numberFormat.setMaximumFractionDigits(2);}
			else if (maxY - minY < 100) {numberFormat.setMaximumFractionDigits(1);}
			else 						{numberFormat.setMaximumFractionDigits(0); }	

			numberFormatters.set(yAxis, numberFormat); 					
		}
	}

	/**
	 * Twice the factor times the average dpi: 0.2 with 320 dpi on both axes gives 128 px.
	 */
	public int getFatThumbSizeInPixels() {
		return (int) (this.fatThumbSizeFactor * (metrics.xdpi + metrics.ydpi));
	}

	public Paint getFramePaint() {
		return framePaint;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public Paint getGraphPaint() {
		return graphPaint;
	}

	public int getGridLineStyle() {
		return gridLineStyle;	
	}

	public Paint getGridPaintH() {
		return gridPaintH;
	}

	public Paint getGridPaintV() {
		return gridPaintV;
	}

	public int getHorizontalLabelRows() {
		return horizontalLabelRows;
	}

	public Paint getLabelPaint() {
		return labelPaint;
	}

	public double getLeftDomainOffset() {
		return leftDomainOffset;
	}

	public LegendAlign getLegendAlign() {
		return legendAlign;
	}

	public Paint getLegendPaint() {
		return legendPaint;
	}

	public float getLegendShapeSize() {
		return legendShapeSize;
	}

	public Paint getLegendTextPaint() {
		return legendTextPaint;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public float getLegendWidth() {
		return legendWidth;
	}	

	public float getLowerBorder() {
		return lowerBorder;
	}

	public float getMaxScaleX() {
		return maxScaleX;
	}

	public int getMaximumHorizontalLabelRows() {
		return maximumHorizontalLabelRows;
	}

	public float getMeasureDemarcation() {
		return measureDemarcation;
	}

	public Paint getMeasureYPaint(int yAxis) {
		return measureYPaints.get(yAxis);
	}

	public String getMeasureYText(int yAxis) {
		return measureYTexts.get(yAxis);
	}

	public Float getMeasureYwidth(int yAxis) {
		return measureYWidths.get(yAxis);
	}

	public float getMinScaleX() {
		return minScaleX;
	}

	public double getRigthDomainOffset() {
		return rightDomainOffset;
	}

	public float getSemiAutoLimitsLookaround() {
		return semiAutoLimitsLookaround;
	}

	public float getTickMarkLength() {
		return tickMarkLength;
	}

	public Paint getTitlePaint() {
		return titlePaint;
	}

	public float getTitleTextSize() {
		return titleTextSize;
	}

	public float getUpperBorder() {
		return upperBorder;
	}

	public float getYLabelHeight(int yAxis) {
		return yLabelHeights.get(yAxis);
	}

	public float getYLabelWidth(int yAxis) {
		return yLabelWidths.get(yAxis);
	}

	public Float getmMeasureYheight(int yAxis) {
		return measureYHeights.get(yAxis);
	}

	public boolean isShowAnnotations() {
		return showAnnotations;
	}

	public boolean isShowFPS() {
		return showFPS;
	}

	public boolean isShowLinesGlobal() {
		return showLinesGlobal;
	}

	public boolean isShowPointsGlobal() {
		return showPointsGlobal;
	}

	@Override
	public void onGraphViewSeriesChanged(final List<GraphSeries> seriesList) {
		
		// Every y-label column starts hidden, and only axes that have a series are shown again
		// below, so an axis without series takes no room.
		for (int i = 0 ; i < graphView.getVerLabelsView().size(); i++) {
			graphView.getVerLabelsView().get(i).setVisibility(View.GONE);
		}

		int maxLegendWidth = -1;
		int maxHorizontalLines  = -1;    
		// Names the loop for the continue below; maxHorizontalLines and the legend width are
		// maxima over the series that pass the axis check.
		string:
			for (int i = 0 ; i < seriesList.size(); i++) {
				GraphSeries s = seriesList.get(i);

				// series on axes beyond the maximum index are skipped
				if (s.getYAxis() > GraphLayoutManager.MAX_Y_AXIS_INDEX) continue string;

				// Tracks the most label rows any series needs; it stays -1 when no series passes
				// the axis check.
				maxHorizontalLines      = (s.getHorizontalLabelRowCount() > maxHorizontalLines ? s.getHorizontalLabelRowCount() : maxHorizontalLines);                
				Rect sum = TextMeasureUtils.getStringDimensions(s.getLegendLabel(),getLegendTextPaint());
				// The legend width is recomputed only when a wider label appears: its width plus
				// 1.8 times its height, so 120 px by 20 px gives 156.
				if (sum.width() > maxLegendWidth) {
					maxLegendWidth = sum.width();
					setLegendWidth( (int) (sum.height() * 1.8) + maxLegendWidth );
				}
				int yAxis = s.getYAxis();
				String sName = s.getName();
				try {
					graphView.getVerLabelsView().get(yAxis).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// A failure to show the column is only logged.
					Log.e("internal error","");
				}
				generateNumberformatter(yAxis);
				// Keeps whichever rounded extreme has the longer string, so the sample label is as
				// wide as the widest integer part.
				String minYYString = NumberUtils.roundToDigits(this.graphView.getMaxYScaled(yAxis,true,true),0);
				String maxYYString = NumberUtils.roundToDigits(this.graphView.getMinYScaled(yAxis,true,true),0);
				if ( maxYYString.length() > minYYString.length()) {
					minYYString = maxYYString;
				} 	
				String frac = "";
				// frac is the text after "0." of 10^-d: d = 2 gives 0.01, so "01", while d = 0
				// gives 1.0, so "0", which counts as no fraction. Any exception leaves frac empty.
				try {
					frac = Double.toString(
							(1.0) /
							(java.lang.Math.pow(10, numberFormatters.get(yAxis).getMaximumFractionDigits()))
							);
					frac = frac.substring(2);
				} catch (Exception e) {
				}

				Rect writingSize;
				// The sample is "-" plus the integer part, a dot and frac, so with d = 2 and "250"
				// it measures "-250.01"; the minus reserves room for a sign.
				if (!frac.equals("0") && !frac.equals("")) 
					writingSize = TextMeasureUtils.getStringDimensions("-" + minYYString+"."+frac,getLabelPaint());
				else
					writingSize = TextMeasureUtils.getStringDimensions("-" + minYYString,getLabelPaint());
				yLabelWidths.set(yAxis, Float.valueOf(writingSize.width()));

				// A non-dummy series always sets the unit text of its axis, with later series
				// overwriting earlier ones. A dummy one sets it only when no non-dummy series
				// shares its axis. Texts persist across calls when nothing sets them.
				if (!s.isDummy()) {
					setMeasureYText(yAxis,s.getQuantityText());
				} else {
					boolean dummyOnly = true;
					for (int k = 0 ; k < seriesList.size(); k++) {
						GraphSeries ss = seriesList.get(k);	                		
						if (!ss.isDummy()) {
							if (ss.getYAxis() == yAxis) dummyOnly = false;
						}
					}
					if (dummyOnly) setMeasureYText(yAxis,s.getQuantityText());
				}

				if (this.measureYTexts.get(yAxis) != null) {			  				
					writingSize = TextMeasureUtils.getStringDimensions(this.measureYTexts.get(yAxis),getMeasureYPaint(yAxis));
					// Width and height are stored swapped, so the column width added below is the
					// height of the unit text.
					measureYWidths.set(yAxis, Float.valueOf((float) writingSize.height()));
					measureYHeights.set(yAxis, Float.valueOf(writingSize.width()));
				} else {
					// Without unit text the column gets no extra width for it.
					measureYWidths.set(yAxis, 0f);
					measureYHeights.set(yAxis, 0f);
				}

				// Column width is the y-label sample width plus the unit text height plus the
				// demarcation; the height fills the parent.
				graphView.getVerLabelsView().get(yAxis).setLayoutParams(
						new LinearLayout.LayoutParams((int)(getYLabelWidth(yAxis) 
								+ getMeasureYwidth(yAxis)
								+ getMeasureDemarcation()),LinearLayout.LayoutParams.MATCH_PARENT));   	                	                
			}
		// Rows take the largest count among the series, clamped by updateLowerBorder, and the
		// x-label strip gets that height in whole pixels.
		updateLowerBorder(maxHorizontalLines);
		graphView.horLabelsView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,(int) getLowerBorder()));
		graphView.screenshotRequested = true;
	}

	public void setGraphViewContentBackGround(Integer graphAreaBackground) {
		graphView.getGraphViewContentView().setBackgroundResource(graphAreaBackground);   		
	}

	public void setHorizontalLabelWidth(float horizontalLabelWidth) {
		this.horizontalLabelWidth = horizontalLabelWidth;
	}

	public void setIsShowLinesGlobal(boolean showLines) {
		showLinesGlobal = showLines;
	}

	public void setIsShowPointsGlobal(boolean showPoints) {
		showPointsGlobal = showPoints;
	}

	/**
	 * Always resets both grid paints to 1 dp strokes. Dashes are 2.5 dp on and 6 dp off with phase
	 * 1, e.g. 5 px and 12 px at density 2. An unknown style keeps the previous path effect.
	 */
	public void setupGridLineStyle(final int style) {
		final float dashPathIntervals = (float) (6 * density);
		final float dashPathIntervalPoints = (float) (2.5 * density);
		getGridPaintV().setStyle(Paint.Style.STROKE);
		getGridPaintH().setStyle(Paint.Style.STROKE);
		final PathEffect dashPath = new DashPathEffect(new float[] {dashPathIntervalPoints, dashPathIntervals }, 1);    			    			
		getGridPaintV().setStrokeWidth(1 * density);
		getGridPaintH().setStrokeWidth(1 * density);

		switch (style) {
		case GRID_STYLE_SOLID:
			getGridPaintV().setPathEffect(null);
			getGridPaintH().setPathEffect(null);
			break;
		case GRID_STYLE_DASHED:
			getGridPaintV().setPathEffect(dashPath);
			getGridPaintH().setPathEffect(dashPath);
			break;
		default:
			break;
		}
	}

}
