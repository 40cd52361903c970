/*
 * Drop-down adapter for context entities bound to a StringAttribute. Each row item stores the
 * entity's time modality and images. A new item is checked for duplicate names and given an
 * automatic time modality of 3. Editing an empty-named entry throws EmptyRenameException;
 * otherwise ContextEditActivity is started with request code 5. With manual debug enabled, the row
 * text also shows the probability model's average time for the entity.
 */
package com.brimelor.diabetes.adapters;

import android.content.Intent;
import android.util.Log;

import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.interfaces.EntityWithImage;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.editactivities.ContextEditActivity;

import java.util.List;

public class ComboboxContextAdapter extends ComboboxAdapter {

    public boolean mOrderModified = false;
	float mScreenCoverage = 0.78f;
	
	public ComboboxContextAdapter(MyActivity context, int rowLayoutResourceId, StringAttribute stringAttribute) {
        super.initialize(context, rowLayoutResourceId, stringAttribute);
    }
		
	@Override
	public void insert(ComboboxItem object, int index) {
    	Log.e("Orvin insert", "not used");
    }
	
	@Override
	public List<ImageEntity> getImages() {
        EntityWithImage entityWithImage = (EntityWithImage)mSmartString.getEntity();
		return entityWithImage.getImages();
	}
    
    @Override
    public ComboboxItem createComplexComboboxItemSpecific(StringAttribute stringAttribute, ComboboxItem comboboxItem) {
		// Both casts apply to the same entity, which must be a ContextEntity that also implements
		// EntityWithImage.
		ContextEntity contextEntity = (ContextEntity)((StringAttribute)stringAttribute).getEntity();
        EntityWithImage entityWithImage = (EntityWithImage)stringAttribute.getEntity();

		Double timeModality = contextEntity.timeModality().get();
		comboboxItem.addDbItem("time_modality_double", timeModality);
		comboboxItem.setImages(entityWithImage.getImages());

		return comboboxItem;
	}

    @Override
    public ComboboxItem externItemSpecificSetup(ComboboxItem comboboxItem, Intent intent)
            throws DuplicateException {
    	// A name used by another entry is refused with DuplicateException.
    	if (mSmartString.getOtherOrig(comboboxItem.getContextEntity().name().get())!=null)
    		throw new DuplicateException(); 
        // The default time modality is set automatically. No activity follows, since
        // hasExternItemSetup returns false.
        comboboxItem.getContextEntity().timeModality().setAutomatic(3.);
    	if (hasExternItemSetup()) {
    		intent.setClass(mContext, ContextEditActivity.class);
    		if (mContext instanceof MyActivity)
    			mContext.startActivityForResult(intent, 4);
    		else
    			mContext.startActivityForResult(intent, 4);
    	}
		return comboboxItem;															    	    
    }
    
    @Override
    protected String getComplexString(ComboboxItem item) {
    	// In debug mode the average time is appended with no separator, for example "Lunch" with
    	// 12.5 becomes "Lunch12.5". An entity missing from the map shows "0.0".
    	if (mContext.getMyApp().isManualDebugEnabled()) {
            Float avgTime = (Float) mContext.getModelManager().getModel()
                    .getProbabilityModel().getAvgTime().get(item.getEntityProxy().getFinalTarget());

            if (avgTime == null) {
                avgTime = 0f;
            }

            return ((String)item.getDbItem("field"))+Float.toString(avgTime);
    	} else {
    		return ((String)item.getDbItem("field"));
    	}
    }

    @Override
    protected int getExternEditRequestCode() {
    	return 5;
    }

    @Override
    protected int getExternAddRequestCode() {
    	return 4;
    }
    
    @Override
	protected float getScreenCoverage() {
		return mScreenCoverage;
	}
	
	@Override
	public Boolean hasExternItemSetup() {
		return false;
	}
			
	@Override
	public void setToEditModeAndCallExternSpecific(ComboboxItem item, Intent intent)
        throws EmptyRenameException {
    	// The empty-named entry cannot be renamed; the exception is thrown before any activity
    	// starts.
    	if (item.getName().equals(""))
    		throw new EmptyRenameException();
    	
		// Request code 5 matches getExternEditRequestCode.
		intent.setClass(mContext, ContextEditActivity.class);
		if (mContext instanceof MyActivity)
			mContext.startActivityForResult(intent, 5);
		else
			mContext.startActivityForResult(intent, 5);
    }
}
