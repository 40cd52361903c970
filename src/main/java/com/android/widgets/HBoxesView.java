/*
 * Hosts a HorizontalListView of tiles and supplies what HBoxesAdapter needs to draw them: tile
 * size in pixels, text scale, tile layout id and an alias table for display text. Both
 * constructors end in initialize, which inflates h_boxes, resolves the tile layout and fixes the
 * tile size. It also registers this view for the list's edge callbacks, which show or hide the
 * arrows. setAdapter ties adapter and view together and starts the first filter run; refresh
 * expects an adapter to have been set already.
 */
package com.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.utils.StringUtils;
import com.android.utils.StringUtils.AliasTable;
import com.brimelor.anims.FadeinAnimation;
import com.brimelor.anims.FadeoutAnimation;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

import java.util.ArrayList;

/**
 * Implements a horizontal list view of tiles. This widget doesn't store its
 * selected state and all click events are handled in the listener.
 */
public class HBoxesView extends RelativeLayout implements WidgetsListener.FocusableOnEnd,
		HorizontalListViewListener {

	HorizontalListView mHorizontalListView;

	private RelativeLayout.LayoutParams params1;

	/*
	 * Ui
	 */
	private RelativeLayout mTopRelativeLayout;
	private FadeoutAnimation fadeOutRight;
	private FadeinAnimation fadeInLeft;
	private FadeoutAnimation fadeOutLeft;
	private FadeinAnimation fadeInRight;
	/**
	 * Duration in ms shared by the four fade animations.
	 */
	private static int ANIM_DURATION = 3000;

	/**
	 * Layout resource id of a single tile.
	 */
	public Integer mTileLoId = null;

	/**
	 * Default tile layout name, replaced by the tile_widget attribute before initialize resolves
	 * it.
	 */
	private String mTileLo = "h_boxes_tile";

	/**
	 * initialize overwrites these defaults with setTileSize(75, 60), so tiles start 75 dp wide and
	 * 60 dp high.
	 */
	private Integer mHeightDp = 60;
	private Integer mWidthDp = 80;

	ImageView mLeftArrow = null;
	ImageView mRightArrow = null;
	
	/**
	 * Maps stored field values to the text shown on tiles; XML attributes and addAlias fill it.
	 */
	public AliasTable mAliases = new AliasTable();

	private MyActivity mContext;

	private LinearLayout mFocusGrabberEnd;

	private DisplayMetrics mMetrics;

	public HBoxesView(Context context) {
		super(context);
		// The cast requires the context to be a MyActivity.
		initialize((MyActivity) context);
	}

	public HBoxesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HBoxesView);

		// getIndexCount counts only attributes actually set in XML, so only those are visited.
		final int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.HBoxesView_alias________________:
				mAliases.put("", a.getString(attr));
				break;
			case R.styleable.HBoxesView_alias_nullnullnullnull:
				String data = a.getString(attr);
				try {
					mAliases.put("null", data);
				} catch (Exception e) {
					Log.e("ComboboxView",
							"there is problem with ComboBoxView_other_alias separator");
				}
				break;
			// The value is split on "|" into key and shown text; a value without the separator
			// fails at get(1), and the error is only logged.
			case R.styleable.HBoxesView_other_alias:
				ArrayList<String> data2 = StringUtils.separate(
						a.getString(attr), "|");
				try {
					mAliases.put(data2.get(0), data2.get(1));
				} catch (Exception e) {
					Log.e("ComboboxView",
							"there is problem with ComboBoxView_other_alias separator");
				}
				break;
			case R.styleable.HBoxesView_tile_widget:
				mTileLo = a.getString(attr);
				break;
			}
		}
		// The TypedArray is recycled after reading, and initialize runs afterwards, so the
		// tile_widget value is already in mTileLo.
		a.recycle();
		initialize((MyActivity) context);

	}

	/**
	 * Initialize the ui.
	 * 
	 * @param myActivity
	 */
	private void initialize(MyActivity myActivity) {
		this.mContext = myActivity;
		// The height is fixed at 60 dp, converted to pixels by the activity.
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, myActivity.getDpInPixel(60)));

		mTopRelativeLayout = (RelativeLayout) LayoutInflater
				.from(this.mContext).inflate(R.layout.h_boxes, this, true);

		mHorizontalListView = (HorizontalListView) mTopRelativeLayout
				.findViewById(R.id.horizontal_list_view);

		/*
		 * Setting the height/width of the elements.
		 */
		setTileSize(75, 60);

		// Resolves a "package:layout/name" string; getIdentifier returns 0 when no layout of that
		// name exists.
		mTileLoId = myActivity.getResources().getIdentifier(
				myActivity.getPackageName() + ":layout/" + mTileLo, null, null);

		mMetrics = this.mContext.getResources().getDisplayMetrics();

		/*
		 * Arrow initialization
		 */
		setArrows(
				(ImageView) mTopRelativeLayout.findViewById(R.id.arrow_left_img),
				(ImageView) mTopRelativeLayout.findViewById(R.id.arrow_right_img));

		

		mFocusGrabberEnd = (LinearLayout) mTopRelativeLayout
				.findViewById(R.id.form_focus_grabber_end);

		

		// Each fade keeps its end state after finishing; fades in decelerate and fades out
		// accelerate.
		fadeInLeft = new FadeinAnimation();
		fadeInLeft.setInterpolator(new DecelerateInterpolator());
		fadeInLeft.setFillEnabled(true);
		fadeInLeft.setFillAfter(true);
		fadeInLeft.setDuration(ANIM_DURATION);

		fadeInRight = new FadeinAnimation();
		fadeInRight.setInterpolator(new DecelerateInterpolator());
		fadeInRight.setFillEnabled(true);
		fadeInRight.setFillAfter(true);
		fadeInRight.setDuration(ANIM_DURATION);

		fadeOutRight = new FadeoutAnimation();
		fadeOutRight.setInterpolator(new AccelerateInterpolator());
		fadeOutRight.setFillEnabled(true);
		fadeOutRight.setFillAfter(true);
		fadeOutRight.setDuration(ANIM_DURATION);

		fadeOutLeft = new FadeoutAnimation();
		fadeOutLeft.setInterpolator(new AccelerateInterpolator());
		fadeOutLeft.setFillEnabled(true);
		fadeOutLeft.setFillAfter(true);
		fadeOutLeft.setDuration(ANIM_DURATION);

		// Re-applies the current sizes, which are still 75 x 60 at this point.
		setTileSize(mWidthDp, mHeightDp);

		// Registers this view for the four edge callbacks below.
		mHorizontalListView.setCallbacks(this);
	}

	/**
	 * Add alias to the combobox.
	 * 
	 * @param interSet
	 *            - the natural representation of the value
	 * @param nickName
	 *            - human readable-ui representation
	 */
	public void addAlias(String interSet, String nickName) {
		mAliases.put(interSet, nickName);
	}

	/**
	 * Get the current adapter of the view.
	 */
	public HBoxesAdapter getAdapter() {
		return (HBoxesAdapter) mHorizontalListView.getAdapter();
	}

	/**
	 * Returns the alias table of the view.
	 */
	public AliasTable getAliasTable() {
		return mAliases;
	}

	@Override
	public View getFocusEndView() {
		return this.mFocusGrabberEnd;
	}

	public float getScaleFactor() {
		return mContext.getTextScaleFact();
	}

	public int[] getTileHeightAndWidthScaledInDp() {
		// Both entries use the activity's text scale factor and are truncated to int; index 0 is
		// height and index 1 is width. At 1.25, 60 x 75 dp gives 75 and 93.
		int[] size = new int[] { (int) (mHeightDp * getScaleFactor()),
				(int) (mWidthDp * mContext.getTextScaleFact()) };
		return size;
	}

	/**
	 * All the sizes are in dp. For the listviews it is important to have the
	 * sizes in px.
	 */
	public final int[] getTileHeightAndWidthScaledinPx() {
		// The values are scaled in dp and truncated, then converted with the display metrics and
		// truncated again: 60 dp at density 1.5 becomes 90 px.
		int[] szes = getTileHeightAndWidthScaledInDp();
		int[] dp1 = new int[] {
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						szes[0], mMetrics),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						szes[1], mMetrics) };
		return dp1;
	}

	public RelativeLayout getTopWrapper() {
		return mTopRelativeLayout;
	}

	@Override
	public void onLeftSideLeft() {
		// Each arrow shows while its side can still be scrolled and hides once that edge is
		// reached.
		mLeftArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLeftSideReached() {
		mLeftArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onRightSideLeft() {
		mRightArrow.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRightSideReached() {
		mRightArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Re-runs the filter of the adapter.
	 */
	public void refresh() {
		// Unlike requerryAndJumpTo, this does not check for a missing adapter.
		mHorizontalListView.mAdapter.refresh();

	}

	public void requerryAndJumpTo() {
		if (mHorizontalListView.mAdapter != null) {
			mHorizontalListView.mAdapter.getFilter().filter("");
		}
	}

	@Override
	public void requestFocusEnd() {
		mFocusGrabberEnd.requestFocus();
	}

	/**
	 * Set the hboxesadapter for the view.
	 * 
	 * @param hboxesAdapter
	 */
	public void setAdapter(HBoxesAdapter hboxesAdapter) {
		// Must be set first: getView and getStringToShow read sizes and aliases through this
		// reference.
		hboxesAdapter.mHBoxesView = this;
		hboxesAdapter.mFilterMode = HBoxesAdapter.SUGGESTION;
		mHorizontalListView.setAdapter(hboxesAdapter);
		mHorizontalListView.setOnItemClickListener(hboxesAdapter);
		// Starts the first filter run, so tiles appear without a separate refresh call.
		this.requerryAndJumpTo();
	}

	/**
	 * Sets the arrows that show whether the list can be scrolled further.
	 * 
	 * @param leftArrow
	 * @param rightArrow
	 */
	public void setArrows(ImageView leftArrow, ImageView rightArrow) {
		mLeftArrow = leftArrow;
		mRightArrow = rightArrow;
	}

	public void setFocusGrabberEndListener(OnFocusChangeListener onFocusChangeListener) {
		// Focusable in touch mode too, so requestFocusEnd can move focus here while the screen is
		// being touched.
		this.mFocusGrabberEnd.setFocusable(true);
		this.mFocusGrabberEnd.setFocusableInTouchMode(true);
		this.mFocusGrabberEnd.setOnFocusChangeListener(onFocusChangeListener);
	}

	/**
	 * Sets the Tile Size in 'dp`s
	 */
	public void setTileSize(int width, int height) {
		// Values are in dp. They apply only to tiles inflated afterwards, since getView sizes
		// layouts only when it creates a new row.
		mWidthDp = width;
		mHeightDp = height;
	}

	/**
	 * Sets the background color of the list from a color resource.
	 * 
	 * @param viewTransparentAware
	 */
	public void setTransparentBg(int viewTransparentAware) {
		// Takes a color resource id, not a color value.
		mHorizontalListView.setBackgroundColor(mContext.getResources()
				.getColor(viewTransparentAware));
		mHorizontalListView.setDrawingCacheBackgroundColor(0);
		mHorizontalListView.setPadding(0, 0, 0, 0);

	}
	
	
}
