/*
 * Drives a multi-select combobox over a SmartEntityList. Each row records whether its entry is
 * selected, its images and, when parent display is on, the parent's name. Tapping a row toggles
 * membership, and setAll and desetAll change many entries at once. Every change refilters with the
 * current prefix and returns a summary of the selection for the combobox to display.
 * getAllSelectedStringForGraph builds a shorter, length-capped summary.
 */
package com.brimelor.diabetes.adapters;

import android.content.Intent;
import android.util.Log;
import android.widget.Filter;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class ComboboxSmartEntityListAdapter extends ComboboxAdapter {
	private boolean mIsSorting = false;

	String mAllSelectedKey;
	int mRowHeightInDp = 45;
	float mScreenCoverage = 0.74f;

	public ComboboxSmartEntityListAdapter(MyActivity context, int resource, SmartEntityList allSmartEntityList) throws InstantiationException, IllegalAccessException {
		// The "all selected" label is looked up by resource name at runtime and must exist in the
		// package's string resources.
		int resId = context.getResources().getIdentifier("key_all_is_selected", "string", context.getPackageName());
		mAllSelectedKey = context.getResources().getString(resId);
		super.initialize(context, resource, allSmartEntityList);
	}

	private String getAllSelectedString() {

		String result = "";
		List<StringAttribute> selected = this.mAllSmartEntityList.getSelected();
		// Requiring a non-zero original count keeps an empty list from being reported as fully
		// selected. Example: options A, B, C with A and C selected give "A,C", all three give the
		// label, and none gives null.
		if ((getOriginalCount() != 0) && selected.size() >= this.getOriginalCount())
			result = mAllSelectedKey;
		else {
			for (StringAttribute option : selected) {
				String aliasToShow = mCombobox.getAliasTable().getAllias(option.get());

				if (result.equals(""))
					result += aliasToShow;
				else
					result += "," + aliasToShow;
			}
			if (selected.isEmpty()) {
				result = null;
			}
		}
		return result;
	}

	@Override
	public String add(ComboboxItem editComboboxItem) {
		Log.e("Rovin insert", "addManual not used");
		return null;
	}

	@Override
	public ComboboxItem createComplexComboboxItemSpecific(StringAttribute smartString, ComboboxItem newItem) {
		newItem.addDbItem("ischecked_boolean", smartString.contains());
		// parent_field is only stored while parent display is on; getComplexString turns it into a
		// "-parent" suffix.
		if (mCombobox.mIsParentShown)
			newItem.addDbItem("parent_field", ((AttributeEntity) smartString.getEntity()).getParent().name().get());

		// A row is still returned without images if fetching them throws.
		try {
			newItem.setImages(((AttributeEntity)smartString.getEntity()).getImages());
		} catch (Exception e) {
			
		}

		return newItem;
	}

	@Override
	public String desetAll() {
		// Removes each entry returned by getSuggestions, then refilters so the checked flags are
		// rebuilt.
		for (StringAttribute target : this.mAllSmartEntityList.getSuggestions())
			target.remove();
		this.getFilter().filter(mPrefix);

		return mCombobox.getAliasTable().getAllias(getAllSelectedString());
	}

	@Override
	public void enforceFilter() {
		mAllSmartEntityList.enforceFilter();
		// Refilters with an empty prefix rather than mPrefix, so the whole list is shown after the
		// list's filter is enforced.
		this.getFilter().filter("");
	}

	@Override
	protected ComboboxItem externItemSpecificSetup(ComboboxItem editComboboxItem, Intent addExternIntent) {
		return null;
	}

	@Override
	public ArrayList<ComboboxItem> getAllSelectedItems() {
		ArrayList<ComboboxItem> result = new ArrayList<ComboboxItem>();
		List<StringAttribute> strings = this.mAllSmartEntityList.getSelectedSorted();
		for (StringAttribute s : strings)
			result.add(createComplexComboboxItem(s, null));
		return result;
	}

	public String getAllSelectedStringForGraph(int maxLength, ComboboxSmartEntityListAdapter other) {

		String result = "";
		List<StringAttribute> selected = this.mAllSmartEntityList.getSelected();
		Boolean tooLarge = false;

		// Entries with an empty value are shown by their parent's name. Example with maxLength 10
		// and Breakfast, Lunch, Dinner: "Breakfast,Lunch" (15 characters) stops the loop before
		// Dinner, is cut to "Breakfast.." and gets "+", giving "Breakfast..+".
		for (StringAttribute pupil : selected) {
			String aliasToShow = "";
			if (pupil.get().equals("")) {
				aliasToShow = ((AttributeEntity) pupil.getEntity()).getParent().name().get();
			}
			else
				aliasToShow = mCombobox.getAliasTable().getAllias(pupil.get());
			if (result.length() >= maxLength) {
				tooLarge = true;
				break;
			}
			if (result.equals(""))
				result += aliasToShow;
			else
				result += "," + aliasToShow;
		}
		if (result.length() > maxLength)
			result = result.substring(0, maxLength - 1) + "..";
		if (tooLarge)
			result = result + "+";
		// With an empty result it falls back to the other adapter's summary, passing null so the
		// fallback goes at most one level deep.
		if ((other != null && result.equals("")))
			return other.getAllSelectedStringForGraph(maxLength, null);
		return result;
	}

	@Override
	protected String getComplexString(ComboboxItem item) {
		String parent = (String) item.getDbItem("parent_field");
		if (parent != null)
			parent = "-" + parent;
		else
			parent = "";
		String name = (String) item.getDbItem("field");
		name = mCombobox.getAliasTable().getAllias(name);
		return name + parent;
	}

	@Override
	public int getContainsCount() {
		return this.mAllSmartEntityList.getSelected().size();
	}

	@Override
	protected int getExternAddRequestCode() {
		return 0;
	}

	@Override
	protected int getExternEditRequestCode() {
		return 0;
	}

	/**
	 * Returns the cached filter, creating it on first use.
	 */
	@Override
	public Filter getFilter() {
		// The filter works over mAllSmartEntityList.
		if (mFilter == null) {
			mFilter = new ArrayFilter(mAllSmartEntityList);

		}
		return mFilter;
	}

	@Override
	protected float getScreenCoverage() {
		return mScreenCoverage;
	}

	@Override
	public String getSmartObjectString() {
		return getAllSelectedString();
	}

	@Override
	public String getStringToShow() {
		return mCombobox.getAliasTable().getAllias(getSmartObjectString());
	}

	@Override
	public Boolean hasMultipleSelect() {
		return true;
	}

	@Override
	public void insert(ComboboxItem unit, int i) {
		Log.e("Rovin insert", "insert not used");

	}

	@Override
	public Long modifyField(ComboboxItem object) {
		return null;
	}

	public void modifyField(ComboboxItem object, ComboboxItem updated) {
		Log.e("Rovin insert", "modifyField not used");

	}

	@Override
	public void remove(long id) throws ObjectNotFound {
		// Removal only hides the entry.
		this.hideItem(id);
	}

	@Override
	public String set(int position) {
		ComboboxItem object = mData.get(position);
		return set(object);
	}

	@Override
	public String set(ComboboxItem object) {

		// The checked flag was captured when the row was built, so refiltering afterwards is what
		// rebuilds rows with the new state.
		if ((Boolean) object.getDbItem("ischecked_boolean"))
			((StringAttribute) object.getDbItem("smart_string")).remove();
		else
			((StringAttribute) object.getDbItem("smart_string")).add();

		this.getFilter().filter(mPrefix);

		return mCombobox.getAliasTable().getAllias(getAllSelectedString());
	}

	@Override
	public String setAll() {

		List<StringAttribute> strings = null;

		if (mFilterMode == 1)
			strings = mAllSmartEntityList.getAllAlpha("", true, false);
		else
			strings = mAllSmartEntityList.getAllAlpha("", true, false);

		// Adds every entry returned by getAllAlpha("", true, false), then refilters and returns
		// the new summary.
		for (StringAttribute s : strings)
			s.add();
		this.getFilter().filter(mPrefix);

		return mCombobox.getAliasTable().getAllias(getAllSelectedString());
	}

	public void setShowParent(Boolean parentMode) {
		// Only valid after a combobox has bound to this adapter, because the flag lives on the
		// combobox.
		if (mCombobox == null)
			throw new RuntimeException("combobox has not yet bound to this adapter");
		mCombobox.mIsParentShown = parentMode;
	}

	@Override
	protected void setToEditModeAndCallExternSpecific(ComboboxItem object, Intent taskInfoIntent) {

	}
}
