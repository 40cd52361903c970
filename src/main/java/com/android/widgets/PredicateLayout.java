/*
 * Flows children left to right in rows, starting a new row when the next child would pass the
 * right edge. onMeasure sizes each visible child, by default capped at 45% of the screen width,
 * and stores the tallest child plus its params height in line_height. onLayout replays the same
 * wrapping with those measured sizes and line_height, so it relies on onMeasure running first.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brimelor.diabetes.R;

public class PredicateLayout extends ViewGroup {
	private int mMaxWidth = -1;
	/**
	 * When set through setMeasureAndMaxWidth, this callback replaces the built-in sizing for every
	 * visible child; it must leave the child measured, since its measured size is read right
	 * after.
	 */
	public interface MeasureAndGetMaxWidth {
	    public void measureAndSet(View child);
	}
	private MeasureAndGetMaxWidth mMeasureAndMaxWidth;
	
	public PredicateLayout(Context context) {
		super(context);
		setMaxWidth((int) (this.getContext().getResources().getDisplayMetrics().widthPixels*.45f));
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxWidth((int) (this.getContext().getResources().getDisplayMetrics().widthPixels*.45f));
	}


	/**
	 * Caps a child at the max width, widened by the layout width of a visible icon_cb descendant,
	 * and lets it grow to the full row width when it ends the row.
	 */
	private void measureChildCustom(View child, View child_next, int width, int height, int hormoved) {
	    if (mMeasureAndMaxWidth!=null)
		mMeasureAndMaxWidth.measureAndSet(child);
	    else {
		final int mMaxWidth2 = mMaxWidth ;
		int measuredwidth = mMaxWidth2;
		if (child.findViewById(R.id.icon_cb)!=null) {
		    final View testView = child.findViewById(R.id.icon_cb);
		    if (testView.getVisibility() == View.VISIBLE)
			measuredwidth += testView.getLayoutParams().width;
		}

		child.measure(MeasureSpec.makeMeasureSpec(Math.min(width, measuredwidth) , MeasureSpec.AT_MOST), 
			MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
		if (child_next!=null)
		{
		    child_next.measure(MeasureSpec.makeMeasureSpec(Math.min(width, measuredwidth) , MeasureSpec.AT_MOST), 
			    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
		    // With width 300, hormoved 0, a 130-pixel child and a 180-pixel next child, only 170
		    // remains, so the child is remeasured up to 300 and fills its row.
		    if (width-hormoved-child.getMeasuredWidth()<child_next.getMeasuredWidth()) // if not will fit, extend
			child.measure(MeasureSpec.makeMeasureSpec(width , MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
		}
		else
		    child.measure(MeasureSpec.makeMeasureSpec(width , MeasureSpec.AT_MOST), 
			    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
	    }
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// LayoutParams here is ViewGroup.LayoutParams, so any non-null params pass.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Default params give a 1-pixel gap after the child and 1 pixel of extra row height.
		return new ViewGroup.LayoutParams(1, 1);
	}
	
	private int line_height;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.v("onLayout", "called");
 
		final int childCount = getChildCount();
		final int width = r - l;
		int hormoved = this.getPaddingLeft();

		int vertmoved = this.getPaddingTop();
		
 		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
 			if (child.getVisibility() != View.GONE)
 			{
 	 			final LayoutParams childParams = child.getLayoutParams();
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				if (hormoved + childWidth > width)
	 			{
	 				hormoved = this.getPaddingLeft();
	 				vertmoved += line_height;
	 			}
 				child.layout(hormoved, vertmoved, hormoved + childWidth, vertmoved + childHeight);
 				hormoved += childParams.width + childWidth ;
 			}
 		}
 		Log.v("onLayout", "called finished");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Width mode must not be UNSPECIFIED, since the spec size is used as the row width.
	    assert(View.MeasureSpec.getMode(  widthMeasureSpec)!=0);
		Log.v("onMeasure", "called");

		final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec)  - this.getPaddingTop() - this.getPaddingBottom();
 		
 		final int count = getChildCount();
		int hormoved = this.getPaddingLeft();
		int vertmoved = this.getPaddingTop();
 		// Tracked across all rows, so every row advances by the tallest child's height.
 		line_height = 0;
		View child_next = null;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (i < count-1)
			{
			    child_next = getChildAt(i+1);
			    if (child_next.getVisibility()== View.GONE)
				child_next = null;
			}
			else child_next = null;
			if (child.getVisibility() != View.GONE)
			{
			    measureChildCustom(child, child_next, widthSize, heightSize, hormoved);

 				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				final int childWidth = child.getMeasuredWidth();
				line_height = Math.max(line_height, child.getMeasuredHeight() + lp.height);

				// With 10 pixels of left padding and width 300, a 200-pixel child ends at 211 with
				// default params; a 120-pixel next child would reach 331, so it starts a new row.
				if (hormoved + childWidth > widthSize)
				{
					hormoved = this.getPaddingLeft();
					vertmoved += line_height ;
				}
				hormoved += lp.width + childWidth ;
			}
		}
		
		// Unspecified height reports the content height; at-most takes the smaller of content and
		// limit; otherwise the spec size less vertical padding is kept.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
		    heightSize = vertmoved + line_height ;
		}
		else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
		    if (vertmoved + line_height  < heightSize)
			heightSize = vertmoved + line_height ;

		setMeasuredDimension(widthSize, heightSize);
 		Log.v("onMeasure", "called finished");
 	}
	
	public void setMaxWidth(int width)
	{
	    mMaxWidth = width;
	}
	
	public void setMeasureAndMaxWidth(MeasureAndGetMaxWidth met)
	{
	    mMeasureAndMaxWidth = met;
	}
}
