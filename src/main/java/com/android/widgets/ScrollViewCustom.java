/*
 * A ScrollView that leaves mostly horizontal drags to its children, always returns itself from
 * findFocus, and passes size changes on to an optional listener. During each gesture,
 * onInterceptTouchEvent adds up the absolute x and y movement since ACTION_DOWN in the shared
 * distance and last-position fields. While x movement leads, it does not intercept; otherwise the
 * ScrollView decides. onSizeChanged runs the superclass first, then the listener set through
 * setOnBaseWindowSizeChangedListener.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.input.InputListener;

public class ScrollViewCustom extends ScrollView {
	private static final boolean IS_TOUCH_DEBUGGING = false;
	private InputListener.OnBaseWindowSizeChangedListener onBaseWindowSizeChangedListener = null;
	
	/**
	 * Reset on every ACTION_DOWN, so the distances always cover the current gesture only.
	 */
	private float xDistance, yDistance, lastX, lastY;

	@Override
	public View findFocus() { // this fires first on exit form view
		return this;
	}

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) { 
		// mostly horizontal drags are not intercepted, so child views can handle them
		boolean result = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0  ;
			lastX = event.getX();
			lastY = event.getY();
			result = super.onInterceptTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = event.getX();
			final float curY = event.getY();
			// Absolute values keep back-and-forth motion from cancelling out: moves of (+6,+2)
			// then (-5,+3) give x 11 and y 5, so the drag stays with the children.
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;

			// Ties, such as a first move with no motion (0 and 0), go to the ScrollView.
			if (xDistance > yDistance) {
				result = false;
			} else {
				result = super.onInterceptTouchEvent(event);
			}
			break;
		default:
			result = super.onInterceptTouchEvent(event);
		}

		return result;
	}

	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// With no listener set, a size change goes no further than the superclass.
		if (onBaseWindowSizeChangedListener != null) {
			onBaseWindowSizeChangedListener.onBaseWindowSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{   
		return super.onTouchEvent(event);
	}

	public void setOnBaseWindowSizeChangedListener(InputListener.OnBaseWindowSizeChangedListener onBaseWindowSizeChangedListener) {
		this.onBaseWindowSizeChangedListener = onBaseWindowSizeChangedListener;
	}
}
