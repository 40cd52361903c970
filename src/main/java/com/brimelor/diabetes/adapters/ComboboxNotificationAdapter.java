/*
 * Drop-down adapter for notification entities bound to a StringAttribute. Each row item stores the
 * description, trigger time and persistency. Item ids are list positions, and removing an item
 * only hides it. A new notification starts non-persistent and opens NotificationEditActivity with
 * code 1. Edits use code 0 and refuse the reserved "none" entry. Row text is the alias, the
 * trigger time in minutes and the description, or just the alias for "None".
 */
package com.brimelor.diabetes.adapters;

import android.content.Intent;
import android.util.Log;

import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.editactivities.NotificationEditActivity;

import java.math.BigDecimal;

public class ComboboxNotificationAdapter extends ComboboxAdapter {

    /**
     * Set in the constructor to match getExternEditRequestCode (0) and getExternAddRequestCode
     * (1).
     */
    private final int ExternRename;
    private final int ExternAdd;

    public boolean mOrderModified = false;
    public String mMinuteString = "m";
	float mScreenCoverage = 0.78f;
	
	public ComboboxNotificationAdapter(MyActivity context, int rowLayoutResourceId, StringAttribute stringAttribute) {
        super.initialize(context, rowLayoutResourceId, stringAttribute);
        ExternAdd = 1;
        ExternRename = 0;
    }

    @Override
    protected int getExternEditRequestCode() {
       	return 0;
    }

    @Override
    protected int getExternAddRequestCode() {
       	return 1;
    }

    /**
     * The position itself serves as the id, so ids shift whenever the list order changes.
     */
    @Override
    public long getItemId(int position) {
       	return position;
    }

    @Override
    public int getPosition(ComboboxItem field) {
        return mData.indexOf(field);
    }

	@Override
	public void insert(ComboboxItem object, int index) {
    	Log.e("Orvin insert", "not used");
    }

    /**
     * The entry is hidden through hideItem rather than deleted from the model.
     */
    @Override
    public void remove(long index) throws ObjectNotFound {
        hideItem(index);
    }

    @Override
    public ComboboxItem createComplexComboboxItemSpecific(StringAttribute stringAttribute, ComboboxItem comboboxItem) {
       	NotificationEntity notificationEntity = (NotificationEntity)stringAttribute.getEntity();

        String desc = notificationEntity.description().get();
        comboboxItem.addDbItem("description_string", desc  );
        comboboxItem.addDbItem("triggermillis_double", notificationEntity.triggerTimeMillis().get());
        comboboxItem.addDbItem("insistent", ((NotificationEntity) notificationEntity).persistency().get());
        return comboboxItem;
    }

    @Override
    public ComboboxItem externItemSpecificSetup(ComboboxItem comboboxItem, Intent intent) {
        ((NotificationEntity) comboboxItem.getEntityProxy()).persistency().setAutomatic(false);

        if (hasExternItemSetup()) {
            intent.setClass(mContext, NotificationEditActivity.class);
            if (mContext instanceof MyActivity)
                mContext.startActivityForResult(intent, ExternAdd);
            else
                mContext.startActivityForResult(intent, ExternAdd);
        }
        // Returns null after starting the activity with ExternAdd.
        return null;
    }

    @Override
	public String add(ComboboxItem field) {
    	// Binds by name with a null hash, then copies the item's first-level data into that
    	// entity. Returns the row text built from the item.
    	mSmartString.setToHashEntityOrCreateNewManual(null, field.getEntityProxy().name().get());
        final NotificationEntity localEntity = (NotificationEntity)mSmartString.getEntity();

        ((EntityProxy)mSmartString.getEntity()).getFinalTarget().Level1CopyFrom(field.getEntityProxy());

		getFilter().filter(mPrefix);
		return getComplexString(field);

    }

    @Override
	public String set(int position) {
        ComboboxItem selectedComboboxItem = (ComboboxItem)getItem(position);
        StringAttribute stringAttribute = (StringAttribute)selectedComboboxItem.getDbItem("smart_string");
        // Binds the smart string to the entity stored in the item under "smart_string". The
        // returned flag is only logged.
        boolean needToCreateNew = mSmartString.setToEntityOrCreateNew(stringAttribute.getEntity(), null, true);
		Log.d("UI TO MODEL "+mCombobox.getPrompt()+" ComboboxNotification set()","mSmartString.setToEntityOrCreateNew(object.toString()) :"+((String)mSmartString.get())+","+selectedComboboxItem.toString());
		Log.d("Orvin set","new created: "+Boolean.toString(needToCreateNew)+" name: "+selectedComboboxItem.toString());
		return getComplexString(selectedComboboxItem);
	}

    @Override
    public String set(long uid) {
        // Binds by uid instead of position and builds the text from the bound entity.
        mSmartString.setToHashEntityOrCreateNewAutomatic(uid, null);
        return getComplexString((NotificationEntity)mSmartString.getEntity());
    }

    @Override
    public Boolean hasExternItemSetup() {
        return true;
    }

    protected String getComplexString(NotificationEntity entity) {
        String notificationName = entity.name().get();
        String prompt = (String)mCombobox.getAliasTable().getAllias(notificationName);
        Double triggerTimeMillis = entity.triggerTimeMillis().get();
        // trigger time in minutes, rounded to one decimal
		BigDecimal b2 = new BigDecimal(triggerTimeMillis/6000.0);
        // Rounding works in tenths of a minute. For 150000 ms: 150000 / 6000 = 25, then 25 / 10 =
        // 2.5. For 95000 ms: 15.83 rounds to 16, which gives 1.6.
        b2 = b2.setScale(0, BigDecimal.ROUND_HALF_UP);
        b2=b2.divide(new BigDecimal(10));

        // "None", in any case, shows only its alias. Any other name shows, for example, "Alias,
        // (2.5m): description".
        if (!notificationName.equalsIgnoreCase("None"))
            return prompt + ", (" + b2.toString() + mMinuteString + "): " + ((String)entity.description().get());
        else
            return prompt;
    }

    @Override
    protected String getComplexString(ComboboxItem item) {
		return getComplexString((NotificationEntity)item.getEntityProxy());
    }

    @Override
	protected float getScreenCoverage() {
		return mScreenCoverage;
	}

    @Override
    public String getStringToShow() {
        // Builds a fresh item from the current smart string, with a null item argument, and
        // formats it.
        return getComplexString(createComplexComboboxItem(mSmartString, null));
    }

    @Override
    public void setToEditModeAndCallExternSpecific(ComboboxItem comboboxItem, Intent intent)
            throws ReservedWordException {

    	String field = ((String)comboboxItem.getDbItem("field"));
        // This compares against the localized notification_none string, not the literal "None"
        // that getComplexString checks.
        if (field.equals(mContext.getResources().getString(R.string.notification_none)))
            throw new ReservedWordException(R.string.notification_edit_none);

    	intent.setClass(mContext, NotificationEditActivity.class);
    	if (mContext instanceof MyActivity)
    		mContext.startActivityForResult(intent, ExternRename);
    	else
    		mContext.startActivityForResult(intent, ExternRename);
    }

}
