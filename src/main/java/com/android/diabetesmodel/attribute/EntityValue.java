/*
 * A typed handle to one named attribute of an entity, reached through an EntityReference that is
 * resolved again on every read or write. get and getWithNull differ only in the flag passed to
 * getValue. setAutomatic writes to the entity and clears the manual flag on its final target.
 * setManual writes to the final target and sets the manual flag on the entity. Both then call
 * changedFrom and enforce the reference.
 */
package com.android.diabetesmodel.attribute;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityReference;

public abstract class EntityValue<T> extends BaseAttribute {
	protected EntityReference reference;
	public String attributeName;
	private Class<T> valueType;
	Boolean enabled = true;
	
	public EntityValue(Class<T> valueType, EntityReference reference, String attributeName) {
		super();
		// Rejecting a null reference here lets every later method dereference it without checks.
		if (reference == null) throw new RuntimeException("Bad entity reference");
		this.reference = reference;
		this.attributeName = attributeName;
		this.valueType = valueType;
		
	}
	
	public T get()
	{
		return 	getEntity().getValue(valueType, attributeName, false);	
	}
	
	public Entity getEntity()
	{
		return reference.get();
	}
	
	public T getWithNull()
	{
		return 	getEntity().getValue(valueType, attributeName, true);	
	}

	public Boolean isManual()
	{
		if (enabled)
		{
		}
			
		return reference.get().isManual(attributeName);
	}
		
	public void setAutomatic(T value)
	{
		Entity entity = reference.get();
		entity.setValue(valueType, attributeName, value);
		entity.getFinalTarget().setManual(attributeName, false);
		
		//changed from should be not manual change
		entity.changedFrom(attributeName, null, false);
		
		reference.enforce();
	}
	
	public void setManual(T value)
	{
		Entity entity = reference.get();
		entity.getFinalTarget().setValue(valueType, attributeName, value);
		entity.setManual(attributeName, true);
		
		//this entity has been changed manually from
		entity.changedFrom (attributeName, null, false);
		
		reference.enforce();
	}
	
	@Override
	public String toString()
	{
		return get().toString();
		
	}
	
}
