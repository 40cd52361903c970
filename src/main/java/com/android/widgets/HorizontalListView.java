/*
 * Lays out every adapter item as a child in one row and shifts the row left by mCurrentX, which is
 * kept within 0..mMaxX. Drags, flings and data changes only update this state and call
 * requestLayout. onLayout then rebuilds the children if needed, measures them, clamps the offset,
 * positions them and reports edge changes. A running fling keeps going by posting another layout
 * pass after each one until the Scroller finishes. Taps are matched to a child by its hit
 * rectangle and passed on as item clicks.
 */
package com.android.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontally scrolling list of the adapter's views (the category tiles of {@link HBoxesView}).
 * It lays out all items in a row, scrolls and flings them, passes taps on as item clicks and tells its
 * {@link HorizontalListViewListener} when the scrolling reaches or leaves either end.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	HBoxesAdapter mAdapter;
	private HorizontalListViewListener mCallbacks;
	/**
	 * Scroll offset in pixels from the start of the row.
	 */
	private int mCurrentX = 0;
	/**
	 * How far the row can scroll: the row's width minus the inner width, never below 0, recomputed
	 * in each layout.
	 */
	private int mMaxX = 0;
	private boolean mIsDataChanged = false;
	/**
	 * Last edge state reported; null until the first report, so the first layout with callbacks
	 * sends both edge states.
	 */
	private Boolean mIsLeftReached = null;
	private Boolean mIsRightReached = null;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mIsDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mCurrentX = 0;
			mIsDataChanged = true;
			requestLayout();
		}
	};

	/**
	 * Posted after a layout while a fling runs, so each pass advances the scroller one step.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the previous x minus the current x, so dragging the finger 30 px to
				// the left adds 30 and shows items further right.
				mCurrentX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling has negative velocity but must
				// raise the offset; the range is 0..mMaxX horizontally and 0 vertically.
				mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect hit = new Rect();
				// Every adapter item has a child in the same order, so the child index is also the
				// adapter position.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(hit);
					if (hit.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setCallbacks(HorizontalListViewListener callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * @param adapter an {@link HBoxesAdapter}
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = (HBoxesAdapter) adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		mCurrentX = 0;
		mIsDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first; the gesture detector then sees every event, even one a
		// child consumed, so dragging over a tile still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mIsDataChanged) {
			// Children are rebuilt from scratch without recycled views; items without layout
			// params get wrap-content width and the full height.
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mIsDataChanged = false;
		}

		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
			rowWidth += child.getMeasuredWidth();
		}
		// Example: child widths 120, 150 and 200 make a 470 px row; a 300 px view with 10 px
		// padding on each side shows 280 px, so mMaxX is 190. A row narrower than the inner width
		// gives 0.
		mMaxX = Math.max(0, rowWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));

		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		// Example: with mMaxX 190, an offset of -40 becomes 0 and 230 becomes 190; leaving the
		// range also ends the fling.
		if (mCurrentX < 0 || mCurrentX > mMaxX) {
			mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
			mScroller.forceFinished(true);
		}

		int x = getPaddingLeft() - mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		notifyEdges();

		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	/**
	 * Tells the callbacks when the scrolling reached or left either end.
	 */
	private void notifyEdges() {
		if (mCallbacks == null) {
			return;
		}
		boolean isLeftReached = mCurrentX <= 0;
		// Callbacks fire only on the first report or a change. When mMaxX is 0 the offset is at
		// both edges, so both "reached" callbacks fire.
		if (mIsLeftReached == null || mIsLeftReached != isLeftReached) {
			mIsLeftReached = isLeftReached;
			if (isLeftReached) {
				mCallbacks.onLeftSideReached();
			} else {
				mCallbacks.onLeftSideLeft();
			}
		}
		boolean isRightReached = mCurrentX >= mMaxX;
		if (mIsRightReached == null || mIsRightReached != isRightReached) {
			mIsRightReached = isRightReached;
			if (isRightReached) {
				mCallbacks.onRightSideReached();
			} else {
				mCallbacks.onRightSideLeft();
			}
		}
	}
}
