/*
 * Turns the quantity entities behind a StringAttribute into combobox rows. Each row carries a
 * multiplier and a reference name and is shown as "name, reference X multiplier". Adding and
 * editing both go to QuantityEditActivity through startActivityForResult, with request codes 2 and
 * 3, which match getExternAddRequestCode and getExternEditRequestCode. modifyField writes an
 * edited clone back onto the original entity. When the reference changed, it also re-points and
 * rescales every quantity defined relative to the edited one, then refilters the list.
 */
package com.brimelor.diabetes.adapters;

import android.content.Intent;
import android.util.Log;

import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.statistics.NumberUtils;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.editactivities.QuantityEditActivity;

public class ComboboxQuantityAdapter extends ComboboxAdapter {

	public boolean mOrderModified = false;
	float mScreenCoverage = 0.78f;
	/**
	 * Marks "no reference": getComplexString shows only the alias for it, new quantities start
	 * with it, and an item whose name equals it cannot be edited.
	 */
	private final String noQuantity = "";

	public ComboboxQuantityAdapter(MyActivity context, int resource, StringAttribute measureQuantity) {
		super();
		super.initialize(context, resource, measureQuantity);
	}

	@Override
	public ComboboxItem createComplexComboboxItemSpecific(StringAttribute smartString, ComboboxItem newItem) {
		QuantityEntity quantityEntity = (QuantityEntity) smartString.getEntity();
		// A missing multiplier means the quantity is its own unit (1.0), while any exception while
		// reading it stores 0.0 instead.
		try {
			if (quantityEntity.multiplier() != null) {
				newItem.addDbItem("multiplier", quantityEntity.multiplier().get());
			} else
				newItem.addDbItem("multiplier", 1.0);
		} catch (Exception e1) {
			newItem.addDbItem("multiplier", 0.0);
		}
		if (quantityEntity.ref() != null)
			newItem.addDbItem("reference", quantityEntity.ref().name().get());
		else
			newItem.addDbItem("reference", noQuantity);

		return newItem;
	}

	@Override
	public ComboboxItem externItemSpecificSetup(ComboboxItem editComboboxItem, Intent addExternIntent) throws DuplicateException {
		// A non-null hit means another entry already uses this name, so the editor is never opened
		// for a duplicate.
		Object o = mSmartString.getOtherOrig(editComboboxItem.getQuantityEntity().name().get());
		if (o != null) {

			throw new DuplicateException();
		}

		addExternIntent.setClass(mContext, QuantityEditActivity.class);
		// A new quantity starts as a standalone unit: multiplier 1.0 and no reference.
		editComboboxItem.getQuantityEntity().multiplier().setAutomatic(1.0);
		editComboboxItem.getQuantityEntity().ref().name().setToOrCreateNewManual(noQuantity);

		if (mContext instanceof MyActivity)
			mContext.startActivityForResult(addExternIntent, 2);
		else
			mContext.startActivityForResult(addExternIntent, 2);

		// The created quantity comes back through the activity result for request code 2, so no
		// item is returned here.
		return null;
	}

	@Override
	public String set(int position) {

		ComboboxItem item = (ComboboxItem) getItem(position);
		StringAttribute smartStringToAdd = (StringAttribute) item.getDbItem("smart_string");

		// Points mSmartString at the chosen item's entity; the returned new-or-existing flag is
		// only logged.
		Boolean isNew = mSmartString.setToEntityOrCreateNew(smartStringToAdd.getEntity(), null, true);
		Log.d("UI TO MODEL " + mCombobox.getPrompt() + " ComboboxMeasure set()", "mSmartString.setToEntityOrCreateNew(object.getName()) :"
				+ (String) mSmartString.get() + "," + item.getName());
		Log.d("Rovin set", "new created: " + Boolean.toString(isNew) + " name: " + item.getName());

		return item.getName();
	}

	@Override
	protected int getExternAddRequestCode() {
		return 2;
	}

	@Override
	protected int getExternEditRequestCode() {
		return 3;
	}

	@Override
	protected String getComplexString(ComboboxItem item) {
		String name = (String) item.getDbItem("field");
		name = mCombobox.getAliasTable().getAllias(name);
		Double multiplier = (Double) item.getDbItem("multiplier");
		String refName = (String) item.getDbItem("reference");
		// Example: field "slice" with reference "gram" and multiplier 30.0 gives "slice, gram X "
		// followed by NumberUtils.roundToDigits(30.0, 5).
		if (refName.equals(noQuantity))
			return name;
		else
			return name + ", " + refName + " X " + NumberUtils.roundToDigits(multiplier, 5);
	}

	@Override
	protected float getScreenCoverage() {
		return mScreenCoverage;
	}

	@Override
	public Boolean hasExternItemSetup() {
		return true;
	}

	@Override
	public void setToEditModeAndCallExternSpecific(ComboboxItem item, Intent editIntent) throws EmptyRenameException {
		// A row whose name is the no-reference marker is refused before any activity is started.
		if (item.getName().equals(noQuantity))
			throw new EmptyRenameException();

		editIntent.setClass(mContext, QuantityEditActivity.class);
		if (mContext instanceof MyActivity)
			mContext.startActivityForResult(editIntent, 3);
		else
			mContext.startActivityForResult(editIntent, 3);
	}

	@Override
	public void insert(ComboboxItem unit, int i) {
		Log.e("Rovin insert", "not used");

	}

	@Override
	public String set(long id) {
		return null;
	}

	@Override
	public Long modifyField(ComboboxItem object) {
		QuantityEntity origQuantityEntity = (QuantityEntity) object.getEntityProxy();
		QuantityEntity updatedQuantityEntity = (QuantityEntity) object.getEntityProxyClone();

		try {
			// Both names are read before Level1CopyFrom, because that copy overwrites the original
			// and the old reference would otherwise be lost for the comparison.
			String origRef = new String(origQuantityEntity.ref().name().get());
			String updatedRef = new String(updatedQuantityEntity.ref().name().get());
			Double updatedMultiplier = new Double(updatedQuantityEntity.multiplier().get().doubleValue());

			origQuantityEntity.getFinalTarget().Level1CopyFrom(updatedQuantityEntity.getFinalTarget());
			if (!origRef.equals(updatedRef)) {
				// Quantities whose reference is the edited quantity itself are re-pointed to its
				// new reference, with multipliers chained. Example: mug = 1.5 cup, and cup is
				// edited to 250 gram, so mug becomes gram with multiplier 1.5 * 250 = 375.
				for (StringAttribute measureQuantity : mSmartString.getAllAlpha("", true, true)) {
					QuantityEntity quantityEntity = (QuantityEntity) measureQuantity.getEntity();
					if (quantityEntity.ref().getFinalTarget() == origQuantityEntity.getFinalTarget()) {
						// update the reference on every quantity that has the old reference
						quantityEntity.ref().name().setToOrCreateNewAutomatic(updatedRef);
						Double multiplier = quantityEntity.multiplier().get();
						quantityEntity.multiplier().setAutomatic(multiplier * updatedMultiplier);
					}
				}
			}
		}
		finally {
			// Refiltering sits in finally, so the list is rebuilt even when reading or copying
			// throws.
			getFilter().filter(mPrefix);
		}
		return origQuantityEntity.getFinalTarget().getUID();
	}

}
