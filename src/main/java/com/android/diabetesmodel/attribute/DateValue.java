/*
 * Typed EntityValue that reads and writes a Date attribute of a referenced entity.
 */
package com.android.diabetesmodel.attribute;

import com.android.diabetesmodel.EntityReference;

import java.util.Date;

public class DateValue extends EntityValue<Date>
{
	
	
	public DateValue(EntityReference reference, String attributeName) {
		super(Date.class, reference, attributeName);
	}
}
