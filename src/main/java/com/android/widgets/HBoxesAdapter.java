/*
 * Turns smart-string suggestions into tiles for a horizontal list and routes tile clicks to a
 * listener. A refresh runs ArrayFilter, whose performFiltering asks the SmartStringLister for
 * suggestions and wraps each one as a ComboboxItem through createComplexComboboxItem.
 * publishResults then swaps the new list into mData and notifies the list. getView sizes each tile
 * from the owning HBoxesView, so mHBoxesView must be set before any tile is built or any text is
 * looked up; HBoxesView.setAdapter sets it. Clicks read the item back from the icon's tag and pass
 * its smart string to mCallback, and ids queued by performItemClickByOrigId are clicked on the
 * next notifyDataSetChanged.
 */
package com.android.widgets;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.attribute.StringAttribute.StringSuggestion;
import com.android.diabetesmodel.interfaces.SmartStringLister;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Used in the HBoxesView widget. Displays smart strings as tiles through a
 * ListAdapter.
 */
public class HBoxesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener, Filterable {

	/**
	 * Base text size in dp; getView converts it to pixels and then multiplies it by the view's
	 * scale factor.
	 */
	public static final int TEXT_SIZE_DP = 15;
	public static final int SUGGESTION = 0;
	public static final int ALPHA = 1;

	/**
	 * Chooses the branch taken in performFiltering; HBoxesView.setAdapter sets it to SUGGESTION.
	 */
	public int mFilterMode = 0;

	private boolean mIsEmptyIncludedAlpha = true;
	private boolean mIsHiddenIncludedAlpha = true;
	/**
	 * These two flags are passed to getSuggestions on every filter run.
	 */
	private boolean mIsEmptyIncludedSuggest = true;
	private boolean mIsHiddenIncludedSuggest = true;

	private int mLastFilterMode = -1;
	/**
	 * publishResults replaces this with a new list rather than changing it in place, so a
	 * reference taken before a refresh goes stale.
	 */
	public ArrayList<ComboboxItem> mData = new ArrayList<ComboboxItem>();
	SmartStringLister mSmartStringLister;
	HBoxesListener mCallback;
	boolean mIsSorting = false;

	private ArrayFilter mFilter;
	public HBoxesView mHBoxesView = null;
	
	private LayoutInflater mInflater;
	protected MyActivity mContext;
	protected WidgetsListener.OnClickedListener mOnClickedListener;
	
	public HBoxesAdapter(MyActivity myActivity,
			SmartStringLister smartStringLister, HBoxesListener callback) {
		mContext = myActivity;
		mInflater = (LayoutInflater) myActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSmartStringLister = smartStringLister;
		mCallback = callback;
	}

	/**
	 * Original UIDs waiting to be clicked once the data set next changes; performItemClickByOrigId
	 * fills it and notifyDataSetChanged empties it.
	 */
	ArrayList<Long> origIdsToClickOn = new ArrayList<Long>();
	
	/**
	 * Does nothing when no callback is set; otherwise it hands the item's smart string to
	 * onHBoxClick.
	 */
	void clickOnComboboxItem(ComboboxItem it){
		if(this.mCallback!=null){
			this.mCallback.onHBoxClick(it.getSmartString());
		}
	}

	/**
	 * Creates a ComboboxItem from the string attribute
	 */
	public ComboboxItem createComplexComboboxItem(StringAttribute ss,
			Double probability) {
		// Stores the attribute, its entity, the probability, the final target's UID and the smart
		// entity list ids. The hidden state comes from the final target, and "tostring" is
		// computed after the other entries are stored.
		ComboboxItem item = new ComboboxItem(ss.get());
		Entity e = ss.getEntity();
		item.addDbItem("smart_string", ss);
		item.setEntityProxy((EntityProxy) e);
		item.addDbItem("probability", probability);
		item.addID(e.getFinalTarget().getUID());
		item.addIDs(ss.getSmartEntityList());
		item.mIsHidden = e.getFinalTarget().hidden();
		item.addDbItem("tostring", getComplexString(item));
		item.setImages(((AttributeEntity) ss.getEntity()).getImages());
		return item;
	}

	/**
	 * Returns the value stored under "field"; createComplexComboboxItem stores this result under
	 * "tostring".
	 */
	protected String getComplexString(ComboboxItem item) {
		return (String) item.getDbItem("field");
	}

	/**
	 * Uses the AliasTable of the view to get the string shown by the
	 * widget.
	 * 
	 * @param ci
	 * @return String shown in the ui
	 */
	public String getStringToShow(ComboboxItem ci) {
		// Maps the item's "field" value through the view's AliasTable, so an alias added with
		// HBoxesView.addAlias changes the tile text.
		String finalString = mHBoxesView.getAliasTable().getAllias(
				(String) ci.getDbItem("field"));
		return finalString;
	}

	@Override
	public int getCount() {
		int retval = 0;
		try {
			retval = mData.size();
		} catch (Exception e) {
			Log.d("Robin", " getCount Unexplained Crash");
		}
		return retval;
	}

	/**
	 * Inherited Method.
	 */
	@Override
	public Filter getFilter() {
		// Created on first use and then reused, so every refresh goes through the same filter
		// instance.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// -1 is returned when the lookup throws, for example for a position outside mData.
		long retval = -1;
		try {
			retval = mData.get(position).getID();
		} catch (Exception e) {
		}
		return retval;
	}

	public int getTileWidth() {
		// Index 1 of the size array is the width in pixels; index 0 is the height.
		return mHBoxesView.getTileHeightAndWidthScaledinPx()[1];
	}

	/**
	 * Caches the tile's container, icon and text views in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static public class ViewHolder_Popup {
		public RelativeLayout linlayout;
		public ImageView icon = null;
		public TextView text = null;
	}
	
	int mGetViewCount = 0;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ComboboxItem ci = mData.get(position);

		@SuppressWarnings("unused")
		long id = ci.getID();
		
		boolean isManualDebugEnabled = ((MyApplication) mContext.getApplicationContext()).isManualDebugEnabled();
		long time=isManualDebugEnabled? System.currentTimeMillis():0;
		
		ViewHolder_Popup holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mHBoxesView.mTileLoId, parent,
					false);

			holder = new ViewHolder_Popup();

			holder.linlayout = (RelativeLayout) convertView
					.findViewById(R.id.form_tile_container);
			holder.icon = (ImageView) holder.linlayout
					.findViewById(R.id.icon_tile);
			holder.text = (TextView) holder.linlayout.findViewById(R.id.text_tv);

			// scale the layout for all element accordingly.
			ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
			// The icon is a square of 95% of the tile height: a 60 dp tile at density 2 and scale
			// 1 is 120 px high, so the icon is 114 px.
			lp.height = (int) (mHBoxesView.getTileHeightAndWidthScaledinPx()[0] * .95);
			lp.width = (int) (mHBoxesView.getTileHeightAndWidthScaledinPx()[0] * .95);
			holder.icon.setVisibility(View.VISIBLE);

			// The container gets the full tile size, e.g. 150 x 120 px for 75 x 60 dp at density
			// 2, and the text gets 95% of the width, 142 px.
			holder.linlayout.setLayoutParams(
					new RelativeLayout.LayoutParams(getTileWidth(), mHBoxesView.getTileHeightAndWidthScaledinPx()[0]));
			lp = holder.text.getLayoutParams();
			lp.width = (int) (getTileWidth() * .95);
			holder.text.setLayoutParams(lp);
			// 15 dp is converted to pixels first and then scaled, so at density 2 and scale 1.2
			// the text is 36 px.
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							TEXT_SIZE_DP, mContext.getResources()
									.getDisplayMetrics()) * mHBoxesView.getScaleFactor());
			holder.text.bringToFront();
			// Storing the holder lets the else branch reuse the row without inflating it again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder_Popup) convertView.getTag();
		}

		// This runs for new and recycled rows alike, so a recycled row shows the current item's
		// text and image.
		holder.text.setText(getStringToShow(ci));

		// onItemClick reads the clicked item from this tag, not from the position.
		holder.icon.setTag(ci);
		// The image is requested at 90% of the tile height.
		mContext.getMyApp().getImageManager().setIcon(holder.icon,ci.getImages(), (int) (mHBoxesView.getTileHeightAndWidthScaledinPx()[0]*.9) ,false,false);

		// mGetViewCount counts only while manual debug is enabled.
		if(((MyApplication) mContext.getApplicationContext()).isManualDebugEnabled()){
			mGetViewCount++;
		}
		
		return convertView;
	}

	/**
	 * Inherited method. Clicks the items whose original id was queued by
	 * performItemClickByOrigId, then clears the queue.
	 */
	@Override
	public void notifyDataSetChanged() {
		// super runs first, so observers are notified before any queued click reaches the
		// callback.
		super.notifyDataSetChanged();
		
		for (ComboboxItem it : mData){
			// Each item whose final target's original UID is queued is clicked, so every matching
			// item fires once per data change.
			long idOrig = it.getEntityProxy().getFinalTarget().getUIDorig();
			if(origIdsToClickOn.contains(idOrig)){
				clickOnComboboxItem(it);
			}
		}
		// Cleared even when nothing matched, so a queued id is tried on only one data change.
		origIdsToClickOn.clear();
	}

	/*
	 * Callbacks
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long clickedItemId) {
		// Views without a ComboboxItem tag are ignored, and the pressed state is reset in either
		// case.
		View icon = view.findViewById(R.id.icon_tile);
		if (icon.getTag() != null && icon.getTag() instanceof ComboboxItem) {
			ComboboxItem ci = (ComboboxItem) icon.getTag();
			Log.d("HAdapter onClick",ci.getName() + Boolean.toString(view.isPressed()));
			clickOnComboboxItem(ci);
		}
		view.setPressed(false);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long clickedItemId) {
		View icon = view.findViewById(R.id.icon_tile);
		Log.d("HAdapter onLongClick", "happened");
		if (icon.getTag() != null && icon.getTag() instanceof ComboboxItem) {
			ComboboxItem ci = (ComboboxItem) icon.getTag();
			Log.d("HAdapter onLongClick",ci.getName() + Boolean.toString(view.isPressed()));
			view.setPressed(false);
		}

		// Returning true consumes the long click.
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long selectedItemId) {
		Log.d("HAdapter onItemSelected", "happened");
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		Log.d("HAdapter ", "onNothingSelected happened");
	}

	/**
	 * -1 is never queued. The id waits through refreshes with empty results, because those call
	 * notifyDataSetInvalidated instead of notifyDataSetChanged.
	 */
	public void performItemClickByOrigId(long idorig) {
		if(idorig!=-1){
			origIdsToClickOn.add(idorig);
		}		
	}

	public void refresh() {
		// Runs the filter with an empty prefix; the work happens in ArrayFilter and the result
		// arrives through publishResults.
		getFilter().filter("");
	}

	public void setCallback(HBoxesListener callback) {
		this.mCallback = callback;

	}

	public void setIsHiddenIncludedSuggest(
			boolean isHiddenIncludedInSuggestOnly) {
		this.mIsHiddenIncludedSuggest = isHiddenIncludedInSuggestOnly;
	}

	public void setmIsSorting(boolean mIsSorting) {
		this.mIsSorting = mIsSorting;
	}

	/**
	 * <p>
	 * Filter that builds the adapter's items from the suggestions of the
	 * smart string lister.
	 * </p>
	 */
	public class ArrayFilter extends Filter {

		/**
		 * android.widget.Filter runs this off the UI thread, so it builds a new list instead of
		 * touching mData.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			Filter.FilterResults filterResults = new Filter.FilterResults();

			// mark the adapter as sorting while the results are built
			HBoxesAdapter.this.setmIsSorting(true);
			prefix.toString().toLowerCase();

			List<StringSuggestion> suggestions = null;

			ArrayList<ComboboxItem> items = new ArrayList<ComboboxItem>();

			// ALPHA has no break, so it logs and then falls through to the suggestion query; both
			// modes produce the same items.
			switch (HBoxesAdapter.this.mFilterMode) {
			case ALPHA: {
				Log.e("Robin HorizontalAdapter", "getAllAlpha not implemented");
			}
			case SUGGESTION: {
				try {
					suggestions = HBoxesAdapter.this.mSmartStringLister
							.getSuggestions((String) prefix,
									HBoxesAdapter.this.mIsEmptyIncludedSuggest,
									HBoxesAdapter.this.mIsHiddenIncludedSuggest);
				} catch (Exception e) {
					Log.e("Robin HorizontalAdapter",
							"no mSmartString or no getSuggestions");
				}
				break;
			}
			}

			mLastFilterMode = mFilterMode;
			// Each suggestion becomes one item, in the lister's order, with its probability stored
			// on the item.
			for (StringSuggestion st : suggestions) {
				StringAttribute ss = st.getSs();
				items.add(createComplexComboboxItem(ss, st.getProbability()));
			}

			filterResults.values = items;
			filterResults.count = items.size();

			return filterResults;

		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread, where the adapter's list is replaced as a whole.
			HBoxesAdapter.this.mData = (ArrayList<ComboboxItem>) results.values;

			HBoxesAdapter.this.setmIsSorting(false);
			// An empty result calls notifyDataSetInvalidated, which this class does not override,
			// so queued clicks stay queued until a non-empty result arrives.
			if (results.count > 0) {
				HBoxesAdapter.this.notifyDataSetChanged();
			} else {
				HBoxesAdapter.this.notifyDataSetInvalidated();
			}

		}

	}

}
