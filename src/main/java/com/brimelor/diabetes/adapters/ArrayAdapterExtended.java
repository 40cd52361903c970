/*
 * Adapts an ArrayAdapter so each row shows text and, for Pair items, an icon image from the pair's
 * second value. getView inflates the text layout only when no row is recycled, caches the child
 * views in a ViewHolder kept as the row's tag, and reuses that holder when the list hands back an
 * old row.
 */
package com.brimelor.diabetes.adapters;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArrayAdapterExtended<T> extends ArrayAdapter<T> {
	
	/**
	 * Caches looked-up child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv;
		ImageView  iv;
		LinearLayout wrapper;
	}
	
	public int mFieldId = -1;
	protected LayoutInflater mInflater = null;
		
	private int mTextResource;
	private int mIconResource;
	private Context mContext;
	
	public ArrayAdapterExtended(Context context, int tvResource, int iconResource, int textViewResourceId, T[] objects) {
		super(context, tvResource, textViewResourceId, objects);
		mFieldId = textViewResourceId;
		mContext = context;
		mTextResource = tvResource;
		mIconResource = iconResource;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = mInflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			try {
				// A field id of 0 means the inflated layout is itself the TextView; no icon is
				// looked up then, so iv stays null.
				if (mFieldId == 0) {
					holder.tv = (TextView)convertView;
				} else {
					holder.tv = (TextView)convertView.findViewById(mFieldId);
					holder.iv = (ImageView)convertView.findViewById(mIconResource);
				}
			} catch (ClassCastException e) {
				Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
				throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
			}		
			convertView.setTag(holder);
		} else {
			// Works only because every recycled row was inflated above and tagged with a
			// ViewHolder.
			holder = (ViewHolder)convertView.getTag();
		}
		
		T item = getItem(position);
		if (item instanceof CharSequence) {
			holder.tv.setText((CharSequence)item);
		} else if (item instanceof Pair) {
			// The pair's first value must be a String; its second is an image resource id, skipped
			// when null or when the row has no icon view.
			holder.tv.setText((String)((Pair)item).first);
			if ((Integer)((Pair)item).second != null && holder.iv != null) {
				holder.iv.setImageResource((Integer)((Pair)item).second);
			}
		} else {
			// Any other item shows its toString(), so a null item throws here.
			holder.tv.setText(item.toString());
		}
		
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mTextResource);
	}
}
