/*
 * Serves an icon picker to a two-way infinite list as a grid in which each category of loaded
 * icons becomes a separator entry followed by rows of as many icons as fit across the list.
 * ImageGrid flattens ImageManager's icons into one indexed entry list. getGrid picks the grid for
 * a filter, and the paging methods turn index ranges of its entries into MixedListItem objects
 * through createItem. Positions passed in as dst are indices into those entries.
 */
package com.brimelor.diabetes.support;

import static com.android.diabetesmodel.util.StringUtils.capitalize;
import static com.android.diabetesmodel.util.StringUtils.filterWordBeginning;

import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.datapoints.IconInfo;
import com.android.widgets.TwoWayInfiniteAdapter;
import com.android.widgets.TwoWayMultiListItemManager;
import com.brimelor.diabetes.MyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class IconPickerManager extends TwoWayMultiListItemManager<String, MixedListItem> {

	private int layoutId;
	Integer iconSizeDp = 50;
	Integer cellSizeDp = 60;

	/**
	 * Entries tagged 0 are separators holding the capitalized category name; entries tagged 1 are
	 * rows holding a sub-list of icons.
	 */
	private class ImageGrid {
		public String filter;
		public TreeMap<String, List<IconInfo>> imagesByCategory;
		public Integer cellSize, iconSize, columns, listWidth;
		ArrayList<Pair< Integer, Object>> entries = new ArrayList<Pair<Integer, Object>>();

		public ImageGrid(TwoWayInfiniteAdapter adapter, String imgCategory) {

			filter = imgCategory;
			imagesByCategory = imageManager.getLoadedImages(ImageEntity.Types.icon);
			listWidth = adapter.getListViewWidth();
			cellSize = dpToPx(cellSizeDp);
			iconSize = dpToPx(iconSizeDp);
			// The list must be at least one cell wide, since columns is used as a divisor below;
			// e.g. 1080 px with 120 px cells gives 9 columns.
			columns = listWidth / cellSize;

			// one separator row per category, followed by rows of up to "columns" icons
			for (String category : imagesByCategory.keySet()) {

				List<IconInfo> imgs = filterWordBeginning(imagesByCategory.get(category), imgCategory);
				if (imgs.size() > 0) {
					entries.add(new Pair<Integer, Object>(0, capitalize(imgs.get(0).categoryName)));
				}
				// A full row is emitted each time the count reaches a multiple of columns, and the
				// check after the loop adds the remainder: 7 icons in 3 columns give rows 0-3, 3-6
				// and 6-7.
				for (int i = 0; i < imgs.size(); i++) {
					if ((i + 1) % columns == 0) {
						entries.add(new Pair<Integer, Object>(1, imgs.subList(i + 1 - columns, i + 1)));
					}
				}
				if (imgs.size() % columns != 0) {
					entries.add(new Pair<Integer, Object>(1, imgs.subList(imgs.size() - imgs.size() % columns, imgs.size())));
				}
			}
		}

	}

	ImageGrid currentGrid = null;

	ImageManager imageManager;


	public IconPickerManager(MyActivity context, int listItemId,  ImageManager imageManager) {
		super(context, listItemId);
		this.imageManager = imageManager;
		this.layoutId = listItemId;
		// Must be set here because every ImageGrid reads it through dpToPx.
		this.displayMetrics = mContext.getResources().getDisplayMetrics();
	}

	@Override
	public int getFirstItemToShow(TwoWayInfiniteAdapter adapter, ArrayList<MixedListItem> list, Long dst) {
		// dst indexes the current or a new unfiltered grid; the matching built item is found with
		// amI, and -1 means none matched.
		Pair<Integer, Object> x = getGrid(adapter, null).entries.get(DateUtils.safeLongToInt(dst));
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).amI(x)) {
				return i;
			}
		}
		return -1;
	}

	private MixedListItem createItem(ImageGrid grid, long l) {
		MixedListItem item = null;
		Pair<Integer, Object> x = grid.entries.get((int) l);

		// Rows also need pixel sizes and the column count to lay out icons; any other tag leaves
		// item null.
		switch ((int) x.first) {
		case 1:
			item = new MixedListItem(mContext, x, this.imageManager, l, grid.cellSize, grid.iconSize, grid.columns);
			break;
		case 0:
			item = new MixedListItem(mContext, x, l);
			break;
		}
		return item;
	}

	/**
	 * Returns the current image grid if its filter matches, otherwise builds a
	 * new one.
	 */
	ImageGrid getGrid(TwoWayInfiniteAdapter adapter, String filter) {
		ImageGrid grid;
		// A null filter reuses the current grid or builds one with an empty filter; a given filter
		// rebuilds unless the current grid has the same filter.
		if (filter == null) {
			if (currentGrid != null) {
				grid = currentGrid;
			} else {
				grid = new ImageGrid(adapter, "");
			}
		} else {
			if (currentGrid == null || !currentGrid.filter.equals(filter)) {
				grid = new ImageGrid(adapter, filter);
			} else
				grid = currentGrid;

		}
		return grid;

	}

	@Override
	public ArrayList<MixedListItem> getItemsAboveExclusiveToShow(TwoWayInfiniteAdapter adapter, Long dst, String filter, String limit, Integer distance) {
		long min;
		ArrayList<MixedListItem> list = new ArrayList<MixedListItem>();
		// limit, not filter, selects the grid.
		ImageGrid grid = getGrid(adapter, limit);

		if (dst > 0) {
			// Up to distance entries ending just before dst: dst 5 and distance 3 give indices 2,
			// 3 and 4.
			min = Math.max(dst - distance, 0);

			for (long l = min; l < dst; l++) {
				list.add(createItem(grid, l));
			}
		}
		return list;
	}

	@Override
	public ArrayList<MixedListItem> getItemsBelowExclusiveToShow(TwoWayInfiniteAdapter adapter, Long dst, String filter, String limit, Integer distance, String orderBy) {
		return getItemsBelowInclusiveToShow(adapter, dst + ORDER, filter, limit, distance, orderBy);
	}

	@Override
	public ArrayList<MixedListItem> getItemsBelowInclusiveToShow(TwoWayInfiniteAdapter adapter, Long dst, String filter, String limit, Integer distance, String orderBy) {
		ArrayList<MixedListItem> list = new ArrayList<MixedListItem>();
		ImageGrid grid = getGrid(adapter, limit);
		long max;
		if (dst < grid.entries.size()) {
			// With 10 entries, dst 8 and distance 5 give indices 8 and 9; a dst past the end gives
			// an empty list.
			max = Math.min(dst + distance, grid.entries.size());
			for (long l = dst; l < max; l++) {
				list.add(createItem(grid, l));
			}
		}
		return list;
	}

	
	@Override
	public String getLastSeparatorString(ArrayList<MixedListItem> list) {
		if(list == null)return null;
		// Scans backwards so the separator nearest the end wins; null when there is none.
		for (int i = list.size() - 1; i > -1; i--) {
			MixedListItem item = list.get(i);
			if (item.isMyType(0))
				return item.getSeparator().getSeparatorText();
		}
		return null;
	}

	private final int dpToPx(int dp) {
		// The result is truncated, so at density 1.5 the 50 dp icon becomes 75 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	private DisplayMetrics displayMetrics;

}
