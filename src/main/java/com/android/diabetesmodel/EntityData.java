package com.android.diabetesmodel;

import com.android.diabetesmodel.datapoints.UidManager;

import io.protostuff.Tag;

public class EntityData extends Entity {

	//Originally created UID, to track it as the same item.
	@Tag(10)
	public Long mUIDhighOrig = null;
	//UID set later on top of the original one; the original UID is kept.
	@Tag(11)
	public Long mUIDhighOverride = null;

	public EntityData() {
	}
	
	private EntityData(Class<? extends EntityProxy> proxyClass, Long uid) {
		super(proxyClass);		
		mUIDhighOrig = uid;
	}

	public static EntityData create(Class<? extends EntityProxy> proxyClass, Long uid) {
		EntityData ed = new EntityData(proxyClass, uid);
		UidManager.addToIndex(ed);
		return ed;
	}

	public static EntityData create(Class<? extends EntityProxy> proxyClass) {
		return create(proxyClass, UidManager.getNextId());
	}

	/**
	 * Creates a new object, keeping the original UID of the given one and giving it a new override UID.
	 * @param proxyClass
	 * @param orig
	 * @return
	 */
	public static EntityData createClone(Class<? extends EntityProxy> proxyClass, Entity orig) {
		EntityData ed = create(proxyClass, ((EntityData)orig).getUIDorig());
		//Set the new instance to a new UID for itself
		ed.setUID(UidManager.getNextId());
		ed.Level1CopyFrom(orig);
		return ed;
	}
	public Long getUID() {
		return mUIDhighOverride == null ? mUIDhighOrig : mUIDhighOverride;
	}
	
	public Long getUIDorig() {
		return mUIDhighOrig;
	}
	public Long getUIDoverride() {
		return mUIDhighOverride;
	}

	/**
	 * Sets the override UID value. The code registers it in the UID index with the new value.
	 * @param value
	 */
	public void setUID(Long value) {
		if (mUIDhighOrig == null) {
			//Setting for the first time
			this.mUIDhighOrig = value;
		} else {
			//Overriding
			this.mUIDhighOverride = value;
		}
		UidManager.addToIndex(this);
	}
	
}
