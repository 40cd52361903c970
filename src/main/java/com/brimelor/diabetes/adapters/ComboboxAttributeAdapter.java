/*
 * Drop-down adapter for attribute entities bound to a StringAttribute. Each row item carries the
 * entity's images and a reference back to this adapter. Adding an item rejects names already used
 * by another entry. Before an edit, the empty-named child subattribute is chosen, a clone of it is
 * saved in the item, quantity probabilities are loaded, and AttributeEditActivity is started.
 * After the edit, modifyFieldSpecific copies that saved clone back into the empty child. add then
 * stores the item's data in the model entity of that name.
 */
package com.brimelor.diabetes.adapters;

import android.content.Intent;
import android.util.Log;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.interfaces.EntityWithImage;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.editactivities.AttributeEditActivity;

import java.util.List;

public class ComboboxAttributeAdapter extends ComboboxAdapter {

    public boolean mOrderModified = false;
	/**
	 * Fraction of the screen the list may cover, handed out by getScreenCoverage.
	 */
	float mScreenCoverage = 0.78f;
	
	public ComboboxAttributeAdapter(MyActivity context, int rowLayoutResourceId, StringAttribute stringAttribute) {
        super.initialize(context, rowLayoutResourceId, stringAttribute);
    }
	
	/**
	 * Positional insertion does nothing here except log an error.
	 */
	@Override
	public void insert(ComboboxItem field, int index) {
    	Log.e("Orvin insert", "not used");
    }
	
	@Override
	public List<ImageEntity> getImages() {
        // The current entity must implement EntityWithImage, or the cast throws
        // ClassCastException.
        EntityWithImage entityWithImage = (EntityWithImage)mSmartString.getEntity();
		return entityWithImage.getImages();
	}
    
    @Override
    public ComboboxItem createComplexComboboxItemSpecific(StringAttribute stringAttribute, ComboboxItem comboboxItem) {
		AttributeEntity attributeEntity = (AttributeEntity)stringAttribute.getEntity();
		comboboxItem.setImages(attributeEntity.getImages());
		// The item keeps a reference to this adapter under this key.
		comboboxItem.addDbItem("adapter_comboboxadapter", this);
		return comboboxItem;
	}

    @Override
    public ComboboxItem externItemSpecificSetup(ComboboxItem comboboxItem, Intent intent)
            throws DuplicateException {
    	// A name already held by another entry is refused with DuplicateException before anything
    	// else happens.
    	if (mSmartString.getOtherOrig(comboboxItem.getAttributeEntity().name().get())!=null)
    		throw new DuplicateException(); 
		        	    	
    	comboboxItem.getAttributeEntity();
    	
    	// hasExternItemSetup returns false in this class, so no activity is started and the item
    	// is returned unchanged.
    	if (hasExternItemSetup()) {
    		intent.setClass(mContext, AttributeEditActivity.class);
    		if (mContext instanceof MyActivity)
    			mContext.startActivityForResult(intent, 9);
    		else
    			mContext.startActivityForResult(intent, 9);
    	}
		return comboboxItem;															    	    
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
	
	/**
	 * Runs only for a top-level attribute whose item got a clone in
	 * setToEditModeAndCallExternSpecific. The clone's first-level data is copied back into the
	 * empty-named child.
	 */
	@Override
    public void modifyFieldSpecific(ComboboxItem comboboxItem) {
		AttributeEntity attributeEntity = (AttributeEntity)comboboxItem.getEntityProxy();
    	if (attributeEntity.getParent() == null && comboboxItem.mEmptyAttributeEntityClone !=null) {	
	    	AttributeEntity emptySubattribute = (AttributeEntity)attributeEntity.getSmartEntityList("children").findByStringAttribute("name", "");
			emptySubattribute.getFinalTarget().Level1CopyFrom(comboboxItem.mEmptyAttributeEntityClone.getFinalTarget());		
    	}
	}
			
	@Override
	public void setToEditModeAndCallExternSpecific(ComboboxItem item, Intent intent) {
    	// A blank-named item shows the alias registered for the empty string.
    	if (item.getName().equals(""))
    		item.setEmptyAlias(mCombobox.mAliases.getAllias(""));

        AttributeEntity selectedAttributeEntity = (AttributeEntity)item.getEntityProxy();
        AttributeEntity empty;

		// For a top-level attribute, the edit targets its empty-named child instead. If no such
		// child exists, the child named "Unfiled" is renamed to "" and used.
		if (selectedAttributeEntity.getParent() == null) {
			empty = (AttributeEntity)selectedAttributeEntity.getSmartEntityList("children").findByStringAttribute("name", "");
            if (empty == null) { //try find Unfiled if empty is not available
                empty = (AttributeEntity)selectedAttributeEntity.getSmartEntityList("children").findByStringAttribute("name", "Unfiled");
                empty.setValue(String.class, "name", "");
            }

            // The underlying data is cloned and wrapped in a proxy with the same parent, attribute
            // name and root flag. modifyFieldSpecific can later copy it back over the child.
            EntityData tempClone = (EntityData)empty.getFinalTarget().clone();
			AttributeEntity tempCloneWrapper = (AttributeEntity)empty.getProxyParent().createProxyFor(tempClone, empty.getProxyParentAttributeName(), empty.isRoot());
	    	item.setEmptySubattributeClone(tempCloneWrapper);
	    	selectedAttributeEntity = empty;
		} else {
			// For a subattribute, the empty-named sibling must exist under the same parent.
			empty = (AttributeEntity)selectedAttributeEntity.getParent().getSmartEntityList("children").findByStringAttribute("name", "");
		}
		
    	if (empty == null) {
            Log.e("setToEditMCallExtSpec", "emptySubattribute should always exist");
			throw new RuntimeException("ups");
		}
    	
    	// For a top-level attribute, selectedAttributeEntity is now the empty child, so its parent
    	// is the attribute the user picked.
    	item.addPossibleQuantities(mContext.getModelManager().getModel().getQuantitiesWithProbabilities(selectedAttributeEntity.getParent(), selectedAttributeEntity), 0.00001);
    	
		intent.setClass(mContext, AttributeEditActivity.class);
		if (mContext instanceof MyActivity)
			mContext.startActivityForResult(intent, 10);
		else
			mContext.startActivityForResult(intent, 10);
    }
			
	/**
	 * Selects or creates the model entity by the item's name, then copies the item's first-level
	 * data into it. Children listed before the copy get blank names and are re-added if missing.
	 * The list is re-filtered, and the alias of the resulting name is returned.
	 */
	@Override
	public String add(ComboboxItem field) {
    	mSmartString.setToOrCreateNewManual(field.getEntityProxy().name().get());
        final AttributeEntity localEntity = (AttributeEntity)mSmartString.getEntity();
        
        final AttributeEntity existingLocalEntity = (AttributeEntity)field.getEntityProxy();  
    	final List<Entity> localEntityChildren = localEntity.getManyEntities("children");
    	localEntity.getFinalTarget().Level1CopyFrom(field.getEntityProxy());

        for (Entity entity: localEntityChildren) {
            entity.setValue(String.class, "name", "");
            localEntity.addToManyEntitiesIfNew("children", entity.getFinalTarget());
        }
        
		getFilter().filter(mPrefix);
		return ((String)mCombobox.getAliasTable().getAllias(localEntity.name().get()));  
	}
	
}
