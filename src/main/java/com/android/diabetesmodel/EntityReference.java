/*
 * Describes an entity as a start entity plus up to two attribute names to follow, with fallback
 * entities used when that path resolves to null. get returns the path result or a fallback, and
 * enforce writes the fallbacks back into the attributes so that the path resolves again.
 */
package com.android.diabetesmodel;

public class EntityReference {
	private Entity mOriginal;
	private String mAttribute1;
	private String mAttribute2;
	
	private Entity mGetFallback1;
	private Entity mGetFallback2;

	public EntityReference(
		Entity original, 
		String attribute1, //attribute in original that reference to an entity to follow
		String attribute2//attribute in entity to follow in attribute1. If null, then just get attibute1
	) {
		mOriginal = original;
		mAttribute1 = attribute1;
		mAttribute2 = attribute2;
		getWithoutFallback();
	}
	
	public EntityReference setGetFallback(Entity fallback1, Entity fallback2){
		mGetFallback1 = fallback1;
		mGetFallback2 = fallback2;
		return this;
	}
	
	public Entity getWithoutFallback(){
		Entity getOriginal = mOriginal;
		if (getOriginal != null && mAttribute1 != null) {
			getOriginal = getOriginal.getEntityProxy(mAttribute1);
		}
		if (getOriginal != null && mAttribute2 != null) {
			getOriginal = getOriginal.getEntityProxy(mAttribute2);
		}
		return getOriginal;
	}
	
	/**
	 * Fallback2 is tried before fallback1, so for a two-step path the deeper entity is preferred.
	 */
	public Entity get(){
		Entity getOriginal = getWithoutFallback();
		
		if (getOriginal == null) {
			getOriginal = mGetFallback2;
		}
		if (getOriginal == null) {
			getOriginal = mGetFallback1;
		}
		
		return getOriginal;
	}
	
	/**
	 * Runs only when the path is broken and a first fallback exists. With a second attribute,
	 * fallback1 is reattached to the start entity and fallback2 is set on it.
	 */
	public void enforce(){
		if (getWithoutFallback() == null && mGetFallback1 != null) {
			if (mAttribute2 != null) {
				System.out.println("Enforcing2");
				mOriginal.setEntityAttribute(mAttribute1, mGetFallback1);
				mGetFallback1.setEntityAttribute(mAttribute2, mGetFallback2);
			} else {
				System.out.println("Enforcing1");
				mOriginal.setEntityAttribute(mAttribute1, mGetFallback1);
			}
		}
	}
	
	@Override
	public String toString(){
		return "<EntityReference original: " + mOriginal +
				", a1: " + mAttribute1 +
				", a2: " + mAttribute2 + ">";
	}
}
