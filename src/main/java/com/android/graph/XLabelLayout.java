/*
 * Merges the data points of several series into one ascending list of distinct labelled x
 * positions, then decides for each label the zoom level at which it first appears and, where a
 * tagged neighbour pushes it out, the level at which it disappears again. addData builds the
 * parallel per-label arrays and measures each label, and computeLayout turns label widths into
 * half-sizes in a scaled integer pixel unit. generateZoomLevelNonEmptyX turns x gaps into
 * cumulative distances at minimum zoom, then raises the zoom in 5% steps, and at each step
 * computeZoomLevels gives a level to the labels that no longer overlap their neighbours. The
 * getNonNull queries return the labels inside an x range whose level has been reached and not yet
 * hidden. reInitialize must run before addData, which appends to lists it creates, and addData
 * must run before generateZoomLevelNonEmptyX.
 */
package com.android.graph;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.android.utils.Comparators;
import com.android.utils.TextMeasureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents x label information in a single datastructure.
 * This datastructure allows to retrieve x labels depending on the current viewport width of the graph.
 */
public class XLabelLayout {

	/**
	 * Subtracted from the viewport minimum in getLabelRange, so an x that lies just below minValue
	 * through rounding is still included.
	 */
	public static double epsilon = 1e-08;

	/**
	 * Label index i is shared by xValues, hasTag, labels, labelWidths, dataPoints and the
	 * per-label lists below.
	 */
	Double xValues[] = null;
	ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();
	/**
	 * True when the label's data point has a non-null tag; in an overlap a tagged label can
	 * displace an untagged one.
	 */
	Boolean hasTag[] = null;
	String labels[][] = null;
	int labelWidths[] = null;
	Boolean valid = true;
	/**
	 * For each label index, the series that have a point at that x; entry k pairs with entry k of
	 * labelValueIndices, which holds that point's index within its series.
	 */
	ArrayList<ArrayList<Integer>> seriesIndicesPerLabel = null;
	ArrayList<ArrayList<Integer>> labelValueIndices = null;
	GraphView graphView = null;
	/**
	 * Label half-widths multiplied by pixelScale.
	 */
	Integer pixelHalfSizes[];
	/**
	 * Smallest zoom at which label i is shown; null means no step between minimum and maximum zoom
	 * gave it room. zoomLevelsHidden holds the zoom from which a tagged neighbour hides it.
	 */
	Float zoomLevels[] = null;
	Float zoomLevelsHidden[] = null;
	/**
	 * Cumulative position of each label at minimum zoom in scaled pixels; the first is 0.
	 */
	Long zoomedDistances[];
	/**
	 * Lower-triangular caches indexed [larger index][smaller index], filled on first use.
	 */
	Long zoomedOutDistanceCache[][] = null;
	Long totalWidthCache[][] = null;
	
	/**
	 * Fixed-point factor, at least 64, so integer sums keep sub-pixel detail; 100 labels over 400
	 * px give 100000/400 = 250.
	 */
	Long pixelScale;
	Long scaledSpacing; // spacing in pixel with the pixel scale
	

	public XLabelLayout(GraphView graphView) {
		this.graphView = graphView;
	}
	
	/**
	 * Returns the first index after currIndex whose zoom level is already set, or -1 when there is
	 * none.
	 */
	private int nextNonNullIndex(Float array[], int currIndex) {
		for (int i=currIndex+1; i<array.length; i++) {
			if (array[i] != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Minimum centre distance at which two labels do not overlap: both half-widths plus the
	 * spacing. index1 must not be smaller than index2, because row index1 has only index1+1
	 * entries.
	 */
	private long getCachedSpacing(int index1, int index2) {
		if (totalWidthCache[index1][index2] == null) {
			totalWidthCache[index1][index2] = pixelHalfSizes[index1] + pixelHalfSizes[index2] + scaledSpacing;
		}
		return totalWidthCache[index1][index2];
	}

	private void computeLayout() {
		zoomedDistances = new Long[xValues.length];
		pixelHalfSizes = new Integer[xValues.length];

		Float width = graphView.getGraphViewContentView().getInnerGraphWidth();
		// With 250 as the scale, a label 30 px wide gets a half-size of 15*250 = 3750.
		pixelScale = Math.max(64, (long)((xValues.length*1000)/width));

		scaledSpacing = (long)graphView.getConf().verticalLabelsSpacing*pixelScale;

		if (xValues.length > 0) {
			// Only the first position is set here; generateZoomLevelNonEmptyX fills in the rest.
			zoomedDistances[0] = 0L;
		}
		for (int i=0; i<xValues.length; i++) {
			Float halfSize = (float)labelWidths[i]/2;
			pixelHalfSizes[i] = (int)(halfSize*pixelScale);
		}

	}

	/**
	 * A single left-to-right pass for one zoom step; distances measured at minimum zoom are scaled
	 * by the ratio of this zoom to the minimum.
	 */
	private void computeZoomLevels(Float zoomLevel) {
		Float currZoomFactor = zoomLevel/graphView.getConf().getMinScaleX();
		// leftIndex -1 means no visible label to the left yet; -2 on the right means not yet
		// searched, and -1 after a search means nothing follows, which stops further searches.
		int leftIndex = -1;
		int rightIndex = -2;
		int rightVisible = -2;
		for (int i=0; i<zoomLevels.length; i++) {
			// The right neighbour, the next label that already has a level, is looked up again
			// only once i has moved past it.
			if (i > rightIndex && rightIndex != -1) {
				rightIndex = nextNonNullIndex(zoomLevels, i);
			}
			if (i > rightVisible && rightVisible != -1) {
				rightVisible = nextVisibleIndex(zoomLevels, i);
			}
			// Only labels without a level are tested; a label that already has one becomes the new
			// left neighbour.
			if (zoomLevels[i] == null) {
				// For example, at zoom factor 2 a gap of 3000 becomes 6000; with half-sizes of
				// 3750 and a spacing of 1250 the required 8750 is not reached, so the labels
				// overlap.
				Long distLeftZoomed = (long)(getZoomedOutDistance(i, leftIndex)*currZoomFactor);
				Long spacingWithLeft = getCachedSpacing(i, leftIndex);
				Long distRightZoomed = (long)(getZoomedOutDistance(rightIndex, i)*currZoomFactor);
				Long spacingWithRight = getCachedSpacing(rightIndex, i);
				Boolean leftOverlap = false;
				if ((leftIndex != -1 && distLeftZoomed <= spacingWithLeft)) {
					leftOverlap = true;
				}
				Boolean rightOverlap = false;
				if ((rightIndex != -1 && distRightZoomed <= spacingWithRight)) {
					rightOverlap = true;
				}
				// No overlap on either side: the label appears from this zoom on.
				if (leftOverlap == false && rightOverlap == false) {
					zoomLevels[i] = zoomLevel;
					leftIndex = i;
				}
				else if (leftOverlap == true && rightOverlap == false) {
					if (hasTag[i] == true && hasTag[leftIndex] == false) {
						zoomLevels[i] = zoomLevel;
						if (zoomLevelsHidden[leftIndex] == null) {
							zoomLevelsHidden[leftIndex] = zoomLevel;
						}
						leftIndex = i;
					}
				}
				else if (leftOverlap == false && rightOverlap == true) {
					if (hasTag[i] == true) {
						// When no such tagged label exists, Long.MAX_VALUE makes the check pass.
						Long distRightZoomedVisible = rightVisible == -1 ? Long.MAX_VALUE : (long)(getZoomedOutDistance(rightVisible, i)*currZoomFactor);
						Long spacingWithRightVisible = rightVisible == -1 ? 0L : getCachedSpacing(rightVisible, i);
						if (distRightZoomedVisible > spacingWithRightVisible) {
							zoomLevels[i] = zoomLevel;
							if (zoomLevelsHidden[rightIndex] == null) {
								zoomLevelsHidden[rightIndex] = zoomLevel;
							}
							leftIndex = i;
						}
					}
				}
				else if (leftOverlap == true && rightOverlap == true) {
					if (hasTag[i] == true) {
						Long distRightZoomedVisible = rightVisible == -1 ? Long.MAX_VALUE : (long)(getZoomedOutDistance(rightVisible, i)*currZoomFactor);
						Long spacingWithRightVisible = rightVisible == -1 ? 0L : getCachedSpacing(rightVisible, i);
						if (hasTag[leftIndex] == false && distRightZoomedVisible > spacingWithRightVisible) {
							zoomLevels[i] = zoomLevel;
							if (zoomLevelsHidden[rightIndex] == null) {
								zoomLevelsHidden[rightIndex] = zoomLevel;
							}
							if (zoomLevelsHidden[leftIndex] == null) {
								zoomLevelsHidden[leftIndex] = zoomLevel;
							}
							leftIndex = i;
						}
					}
				}
			}
			else {
				leftIndex = i;
			}
		}
	}

	/**
	 * Like nextNonNullIndex, but it also requires a tag.
	 */
	private int nextVisibleIndex(Float array[], int currIndex) {
		for (int i=currIndex+1; i<array.length; i++) {
			if (array[i] != null && hasTag[i] == true) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Distance between two labels at minimum zoom, taken from the cumulative positions; a label's
	 * distance to itself is 0.
	 */
	private long getZoomedOutDistance(int index1, int index2) {
		if (zoomedOutDistanceCache[index1][index2] == null) {
			if (index1 == index2) {
				zoomedOutDistanceCache[index1][index2] = 0L;
			}
			else {
				zoomedOutDistanceCache[index1][index2] = Math.abs(zoomedDistances[index1]-zoomedDistances[index2]);
			}
		}
		return zoomedOutDistanceCache[index1][index2];
	}

	/**
	 * Computes the label corresponding to the viewport of the graph.
	 * @param minValue smallest x value of the viewport
	 * @param maxValue largest x value of the viewport
	 * @return two element array containing the index of the start label and end label. Note that since
	 * the ranges are inclusive, the end label index may be smaller than the start label. In this case
	 * the viewport does not contain any relevant data.
	 */
	int[] getLabelRange(Double minValue, Double maxValue, Float zoomLevel) {
		// {1, 0} is a range with start after end, so callers see it as empty.
		if (minValue == null || maxValue == null || zoomLevel == null || xValues == null) {
			int ret[] = {1, 0};
			return ret;
		}
		
		// With xValues {1,2,3} and minValue 1.5 the search returns -2, so startIndex is the
		// insertion point 1.
		int startIndex = Arrays.binarySearch(xValues, minValue-epsilon, Comparators.DOUBLE_COMPARATOR);
		if (startIndex < 0) {
			startIndex = (startIndex*-1) - 1;
		}

		// With maxValue 2.5 the search returns -3, so endIndex = 3-2 = 1, the last x below the
		// maximum; an exact match keeps its own index.
		int endIndex = Arrays.binarySearch(xValues, maxValue, Comparators.DOUBLE_COMPARATOR);
		if (endIndex < 0) {
			endIndex = (endIndex*-1) - 2;
		}

		int ret[] = {startIndex, endIndex};
		return ret;
	}


	/**
	 * Merges a series of points with multiple labels into the existing label set.
	 * @param series
	 */
	public void addData(List<GraphSeries> series) {
		// reserve space for x labels and datapoints
		Integer numPoints = 0;
		// The total point count is an upper bound on the label count; the arrays are trimmed after
		// the merge.
		for (int i=0; i<series.size(); i++) {
			GraphSeries gs = series.get(i);
			numPoints += gs.getDataPoints().size();
		}
		xValues = new Double[numPoints];
		hasTag = new Boolean[numPoints];
		labels = new String[numPoints][graphView.getConf().getHorizontalLabelRows()];
		labelWidths = new int[numPoints];


		// current index in each series not yet done
		// -1 if the series has no data at all
		int[] currIndices = new int[series.size()];
		// number of data points in each series
		int[] numData = new int[series.size()];
		// flag if series on that position is done
		boolean[] done = new boolean[series.size()];

		// initialize
		for (int i=0; i<series.size(); i++) {
			// A series without points starts as done, so the merge never reads from it.
			numData[i] = series.get(i).dataPoints.size();
			if (numData[i]>0) {
				currIndices[i] = 0;
				done[i] = false;
			} else {
				currIndices[i] = -1;
				done[i] = true;
			}
		}

		// merge
		Boolean isEnd = numPoints == 0;
		Integer seriesMin = 0;
		Integer labelCounter = -1;
		Double lastVisitedX = null;
		Paint labelPaint = graphView.getConf().getLabelPaint();
		while (!isEnd) {
			isEnd = true;
			Double currXTemp = Double.MAX_VALUE;

			// get smallest x
			for (int i=0; i<series.size(); i++) {
				// Picks the not-done series with the smallest current x; because the test is
				// strict, a tie goes to the lowest series index.
				Double curX = currIndices[i]!=-1 ? series.get(i).dataPoints.get(currIndices[i]).x : Double.MAX_VALUE;
				if (!done[i] && curX < currXTemp) {
					currXTemp = curX;
					seriesMin = i;
				}
			}

			String[] visitedLabels = new String[graphView.getConf().getHorizontalLabelRows()];
			DataPoint seriesMinDP = series.get(seriesMin).dataPoints.get(currIndices[seriesMin]);
			if (seriesMinDP.labels != null) {
				for (int j=0; j<seriesMinDP.labels.length; j++) {
					visitedLabels[j] = seriesMinDP.labels[j];
				}
			} else {
				// A point with a null labels array adds no label.
				visitedLabels = null;
			}
			if (visitedLabels != null) {
				currXTemp = seriesMinDP.x;
				// An x within 1e-6 of the last labelled x joins that label instead of starting a
				// new one.
				if (lastVisitedX == null || (Math.abs(lastVisitedX - currXTemp) > 1e-6)) {
					// new x value
					labelCounter++;
					xValues[labelCounter] = currXTemp;
					hasTag[labelCounter] = (seriesMinDP.getTag() != null) ? true : false;
					dataPoints.add(seriesMinDP);
					// compute the longest string and the rectangle
					int maxLen = -1;
					int maxLenIndex = -1;
					for (int j=0; j<visitedLabels.length; j++) {
						labels[labelCounter][j] = visitedLabels[j];
						if (visitedLabels[j] != null && visitedLabels[j].length() > maxLen) {
							maxLen = visitedLabels[j].length();
							maxLenIndex = j;
						}
					}
					// The measured row is the one with the most characters, which is not always
					// the widest in pixels.
					Rect r = TextMeasureUtils.getStringDimensions(visitedLabels[maxLenIndex], labelPaint);
					labelWidths[labelCounter] = r.width();

					// labelCounter equals the list size here, because reInitialize leaves the
					// lists empty and each new label adds one entry.
					seriesIndicesPerLabel.add(labelCounter, new ArrayList<Integer>());
					seriesIndicesPerLabel.get(labelCounter).add(seriesMin);

					labelValueIndices.add(labelCounter, new ArrayList<Integer>());
					labelValueIndices.get(labelCounter).add(currIndices[seriesMin]);
				}
				else {
					seriesIndicesPerLabel.get(labelCounter).add(seriesMin);
					labelValueIndices.get(labelCounter).add(currIndices[seriesMin]);
					currXTemp=lastVisitedX;
				}
			}
			else {
				// points without labels do not change the last visited x value
				currXTemp=lastVisitedX;
			}


			// next item in this series
			if (currIndices[seriesMin] < numData[seriesMin]-1) {
				currIndices[seriesMin]++;
			} else {
				done[seriesMin] = true;
			}

			// is end?
			for (int i=0; i<currIndices.length; i++) {
				if (!done[i]) {
					isEnd = false;
					break;
				}
			}
			// lastVisitedX moves only to labelled x values, so unlabelled points between two equal
			// labelled x values do not split the label.
			lastVisitedX = currXTemp;
		}

		// Trims the arrays to the labels actually created; when no point had labels this is length
		// 0.
		xValues = Arrays.copyOf(xValues, labelCounter+1);
		hasTag = Arrays.copyOf(hasTag, labelCounter+1);
		String[][] trimmedLabels = new String[labelCounter+1][graphView.getConf().getHorizontalLabelRows()];
		for (int i=0; i<trimmedLabels.length; i++) {
			for (int j=0; j<graphView.getConf().getHorizontalLabelRows(); j++) {
				trimmedLabels[i][j] = this.labels[i][j];
			}
		}
		labels = trimmedLabels;
		labelWidths = Arrays.copyOf(labelWidths, labelCounter+1);

		computeLayout();

	}

	protected void generateZoomLevelNonEmptyX() {
		graphView.screenshotRequested = false;
		long t1 = System.currentTimeMillis();

		// Gap in pixels at minimum zoom = gap / viewPortX * width * pixelScale; a gap of 1 with
		// viewPortX 10, width 400 and scale 250 gives 10000.
		Double viewPortX = graphView.getViewportSizeOrig() / graphView.getConf().getMinScaleX();
		Float width = graphView.getGraphViewContentView().getInnerGraphWidth();
		zoomedDistances[0] = 0L;
		for (int i=0; i<xValues.length; i++) {
			if (i>0) {
				Double prev = xValues[i-1];
				Double next = xValues[i];
				Long zoomedOutDistance = (long)(((next-prev)/viewPortX)*width*pixelScale);
				zoomedDistances[i] = zoomedDistances[i-1] + zoomedOutDistance;
			}
		}

		// Each row has length i+1, matching the [larger][smaller] indexing used by the caches.
		zoomedOutDistanceCache = new Long[xValues.length][];
		for (int i=0; i<zoomedOutDistanceCache.length; i++) {
			zoomedOutDistanceCache[i] = new Long[i+1];
		}

		Log.d("DONE IN", "generateZoomLevelNonEmptyX ZoomedOutDistanceM creation done in " + Long.toString(System.currentTimeMillis()-t1));
		t1 = System.currentTimeMillis();
		totalWidthCache = new Long[xValues.length][];
		for (int i=0; i<totalWidthCache.length; i++) {
			totalWidthCache[i] = new Long[i+1];
		}


		zoomLevels = new Float[xValues.length];
		zoomLevelsHidden = new Float[xValues.length];
		Float currZoomLevel = graphView.getConf().getMinScaleX();
		// The first and last labels get the minimum level up front, so the pass never retests them
		// and they bound the first and last neighbour searches.
		zoomLevels[0]=currZoomLevel;
		zoomLevels[zoomLevels.length-1]=currZoomLevel;
		Log.d("DONE IN", "generateZoomLevelNonEmptyX TotalWidthM creation done in " + Long.toString(System.currentTimeMillis()-t1));
		t1 = System.currentTimeMillis();
		int levelCount = 0;
		// Levels are assigned in rising order, so each label keeps the first zoom at which it
		// fits; from minimum 1 to maximum 2 this takes 15 steps.
		while (currZoomLevel < graphView.getConf().getMaxScaleX()) {
			levelCount++;
			computeZoomLevels(currZoomLevel);
			currZoomLevel *=  1.05f;
			
		}
		Log.d("DONE IN", "generateZoomLevelNonEmptyX zoomlevelstepping done in " + Long.toString(System.currentTimeMillis()-t1) + " levelCount " + Integer.toString(levelCount));
		Log.d("Finished", "generateZoomLevelNonEmptyX");

	}

	public ArrayList<Double> getNonNullLabelXValues(Double minValue, Double maxValue, Float zoomLevel) {
		ArrayList<Double> labels = new ArrayList<Double>();
		int labelRange[] = getLabelRange(minValue, maxValue, zoomLevel);
		if (labelRange[0] <= labelRange[1]) {
			for (int i=labelRange[0]; i<labelRange[1]+1; i++) {
				// A label is returned when its level has been reached and it is not hidden at or
				// below this zoom.
				if (zoomLevels[i] != null && zoomLevels[i] <= zoomLevel) {
					if (zoomLevelsHidden[i] == null || zoomLevelsHidden[i] > zoomLevel) {
						labels.add(xValues[i]);
					}
				}
			}
		}
		return labels;
	}

	public ArrayList<DataPoint> getNonNullXDatapoints(Double minValue, Double maxValue, Float zoomLevel) {
		ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();
		int labelRange[] = getLabelRange(minValue, maxValue, zoomLevel);
		if (labelRange[0] <= labelRange[1]) {
			for (int i=labelRange[0]; i<labelRange[1]+1; i++) {
				if (zoomLevels[i] != null && zoomLevels[i] <= zoomLevel) {
					if (zoomLevelsHidden[i] == null || zoomLevelsHidden[i] > zoomLevel) {
						// this.dataPoints has one entry per label, so label index i selects that
						// label's first point.
						dataPoints.add(this.dataPoints.get(i));
					}
				}
			}
		}
		return dataPoints;
	}

	public ArrayList<String[]> getNonNullXLabels(Double minValue, Double maxValue, Float zoomLevel) {
		ArrayList<String[]> labels = new ArrayList<String[]>();
		int labelRange[] = getLabelRange(minValue, maxValue, zoomLevel);
		if (labelRange[0] <= labelRange[1]) {
			for (int i=labelRange[0]; i<labelRange[1]+1; i++) {
				if (zoomLevels[i] != null && zoomLevels[i] <= zoomLevel) {
					if (zoomLevelsHidden[i] == null || zoomLevelsHidden[i] > zoomLevel) {
						// The rows are copied, so changes made by the caller do not reach the
						// stored labels.
						String [] currLabels = new String[graphView.getConf().getHorizontalLabelRows()];
						for (int j=0; j<graphView.getConf().getHorizontalLabelRows(); j++) {
							currLabels[j] = this.labels[i][j];
						}
						labels.add(currLabels);
					}
				}
			}
		}
		return labels;
	}

	public Integer[] getPixelHalfSizeX() {
		Integer[] ret = null;
		if (pixelHalfSizes == null) {
			ret =  null;
		} else {
			ret = pixelHalfSizes.clone();
			for (int i=0; i<ret.length; i++) {
				// Divides by the scale back to whole pixels, truncating; 3750/250 gives 15.
				ret[i] =(int)(ret[i]/pixelScale);
			}
		}
		
		return ret;
	}


	/**
	 * Reinitializes the datastructure. Call this before this data structure is used the first time.
	 * This method can also be called if the data structure needs to be emptied for some reason.
	 */
	public void reInitialize() {
		// Fields not reset here, such as pixelHalfSizes, zoomedDistances and pixelScale, are
		// replaced by the next addData and computeLayout.
		xValues = null;
		dataPoints.clear();
		labels = null;
		labelWidths = null;
		valid = true;
		// New empty lists are needed because addData inserts each new label at an index equal to
		// the current list size.
		seriesIndicesPerLabel = new ArrayList<ArrayList<Integer>>();
		labelValueIndices = new ArrayList<ArrayList<Integer>>();
		zoomLevels = null;
		zoomLevelsHidden = null;
		zoomedOutDistanceCache = null;
		totalWidthCache = null;


		scaledSpacing = null;
	}

}
