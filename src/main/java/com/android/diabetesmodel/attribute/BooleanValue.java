/*
 * Typed EntityValue that reads and writes a Boolean attribute of a referenced entity.
 */
package com.android.diabetesmodel.attribute;

import com.android.diabetesmodel.EntityReference;

public class BooleanValue extends EntityValue<Boolean>
{
	
	
	public BooleanValue(EntityReference reference, String attributeName) {
		super(Boolean.class, reference, attributeName);
	}
}
