/*
 * Abstract base for list rows of several view types: each row keeps its activity, a model
 * position, a view-type count and a boxed ordering value, and subclasses build its View in
 * getView. Type and height start at -1 until set.
 */
package com.android.widgets;

import android.view.LayoutInflater;
import android.view.View;

import com.brimelor.diabetes.MyActivity;

public abstract class TwoWayMultiListItem {
	public int VIEW_TYPE_COUNT = -1;
	/**
	 * Stays -1 unless a subclass or caller assigns it; isMyType and getMyType read this field.
	 */
	public int mMyType = -1;
	protected MyActivity mContext;

	protected Object mModelPosition;
	protected Long mOrderingValue;

	public long lastseenAtTop = -1; // -1 means we haven't been at the top yet

	private int mHeightInPixels = -1;
	
	public int getHeightInPixels() {
		return mHeightInPixels;
	}

	public Object getModelPosition () {
		return mModelPosition;
	}

	public int getMyType() {
		return mMyType;
	}

	public long getOrderingValue () {
		// Unboxes mOrderingValue, so a row built with a null ordering value throws
		// NullPointerException here.
		return mOrderingValue;
	}

	public boolean isMyType (int type) {
		return mMyType == type;
	}

	public abstract View getView (View convertView, LayoutInflater inflater, TwoWayInfiniteAdapter adapter, int positionInAdapter);

	public TwoWayMultiListItem(MyActivity context, Object modelPosition, int viewTypeCount, Long orderingValue) {
		mModelPosition = modelPosition;
		VIEW_TYPE_COUNT = viewTypeCount;
		mOrderingValue = orderingValue;
		mContext = context;
	}

	protected void setHeightInPixels(int heightInPixels) {
		mHeightInPixels = heightInPixels;
	}
}
