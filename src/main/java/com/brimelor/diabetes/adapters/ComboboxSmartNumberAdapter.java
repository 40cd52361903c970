/*
 * Backs a combobox that edits a single DoubleAttribute. A row's name is parsed as the value
 * through setString, and a name that does not parse raises WrongFormulaException. Rows are added,
 * inserted and removed in mOriginalData under mLock when that list is non-null, and in mData
 * otherwise, then refiltered with mPrefix. getSmartObjectString reports the raw double, and
 * getStringToShow rounds it to four digits.
 */
package com.brimelor.diabetes.adapters;

import android.content.Intent;
import android.util.Log;
import android.widget.Filter;

import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.statistics.NumberUtils;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.MyActivity;

public class ComboboxSmartNumberAdapter extends ComboboxAdapter {
	
	
	private ArrayFilter mFilter;
	
	private boolean mIsSorting = false;
	private final int suggestion = 0;
	private final int alpha = 1;
	
	public boolean mOrderModified = false;
	
	float mScreenCoverage = 0.8f;
	
	private class ArrayFilter extends Filter {
		
		
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			return null;
		}
		
		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
		
		}
		
	}
	
	
	public ComboboxSmartNumberAdapter(MyActivity context, int resource,
			DoubleAttribute doubleAttribute) {
		super();
		
		super.initialize(context, resource, doubleAttribute);
	}

	
	@Override
	public String add(ComboboxItem editComboboxItem) throws WrongFormulaException {
		// The value is applied first, and the row is stored only if the text parsed, so a rejected
		// formula leaves the list unchanged.
		if (mSmartNumber.setString(editComboboxItem.getName(), mIsManual)) {
			editComboboxItem.addDbItem("smart_string", mSmartNumber);
			if (mOriginalData != null)
			{
				synchronized (mLock)
				{
					mOriginalData.add(editComboboxItem);
				}
			}
			else
				mData.add(editComboboxItem);
		} else {
			throw new WrongFormulaException();
		}
		return editComboboxItem.getName();
}

	
	@Override
	protected ComboboxItem externItemSpecificSetup(ComboboxItem editComboboxItem, Intent addExternIntent) {

		return editComboboxItem;
	}

	public boolean isManual(){
		return true;
	}

	@Override
	public ComboboxItem createComplexComboboxItemSpecific(StringAttribute smartString, ComboboxItem newItem) {
		return null;
	}
	
	@Override
	protected String getComplexString(ComboboxItem item) {
		return null;
	}
	
	
	@Override
	public void insert(ComboboxItem unit, int i) {
		// Inserts at index i in whichever list add would use.
		if (mOriginalData != null)
		{
			synchronized (mLock)
			{
				mOriginalData.add(i, unit);
			}
		}
		else
			mData.add(i, unit);
		
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	@Override
	protected int getExternAddRequestCode() {
		return 0;
	}

	@Override
	protected int getExternEditRequestCode() {
		return 0;
	}

	@Override
	public String set(int position) throws WrongFormulaException {
		
		ComboboxItem temp = (ComboboxItem)getItem(position);
		
		// Choosing a row re-parses its name into the attribute and returns the name on success.
		if (mSmartNumber.setString((String)temp.getName(), mIsManual))
		{
			return temp.getName();
			
		}
		else
		{
			throw new WrongFormulaException();
		}
	}
	
	@Override
	public String getSmartObjectString(){
		return Double.toString(mSmartNumber.get());
		
	}
	
	@Override
	public String getStringToShow(){
		// Example: 2.345678 is shown as NumberUtils.roundToDigits(2.345678, 4), while
		// getSmartObjectString keeps the full Double.toString form.
		return NumberUtils.roundToDigits(mSmartNumber.get(),4);
	}

	@Override
	protected float getScreenCoverage() {
		return mScreenCoverage;
	}

	@Override
	protected void setToEditModeAndCallExternSpecific(ComboboxItem editComboboxItem,
			Intent editIntent) {
		return ;
	}
	
	public void remove(ComboboxItem object) {
		
		((StringAttribute)object.getDbItem("smart_string")).hide();
		if (mOriginalData != null)
		{
			synchronized (mLock)
			{
				mOriginalData.remove(object);
			}
		}
		else
			mData.remove(object);
		
		getFilter().filter(mPrefix);

		
	}
	
	/**
	 * Renames the row's attribute, where a duplicate name only prints a stack trace, then sets
	 * "field" on the list entry that indexOf finds equal to object. It returns null rather than an
	 * id.
	 */
	public Long modifyField(ComboboxItem object, ComboboxItem edittedListItem) {
		
		// modify the data in the list
		try
		{
			((StringAttribute)object.getDbItem("smart_string")).rename(edittedListItem.getName(), true);
		}
		catch (StringAttribute.DuplicateValueException e)
		{
			e.printStackTrace();
		}
		
		Log.d("Rovin modifyField", object.toString() + " changed to " + edittedListItem.getName());
		
		// update the field name of the edited item in the data
		if (mOriginalData != null)
		{
			synchronized (mLock)
			{
				((ComboboxItem)mOriginalData.get(mOriginalData.indexOf(object))).addDbItem("field",edittedListItem.getName());
			}
		}
		else
		{
			((ComboboxItem)mData.get(mData.indexOf(object))).addDbItem("field", edittedListItem.getName());
		}
		getFilter().filter(mPrefix);

		
		return null;
		
	}
	
	
	
}
