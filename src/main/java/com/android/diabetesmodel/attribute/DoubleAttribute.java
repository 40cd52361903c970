/*
 * Parses text, possibly an expression, into a Double and stores it as this attribute's manual or
 * automatic value.
 */
package com.android.diabetesmodel.attribute;

import com.android.diabetesmodel.EntityReference;
import com.android.diabetesmodel.datapoints.MathParser;

public class DoubleAttribute extends EntityValue<Double>{


	public DoubleAttribute(EntityReference reference, String attributeName) {
		super(Double.class, reference, attributeName);
	}

	@Override
	public boolean setString(String value, Boolean updateManual) {
		boolean result = true;
		if (value.equals("")) {
			// A null updateManual keeps the attribute's current manual state; an empty string
			// clears the value.
			if ((updateManual !=null && updateManual) || (updateManual==null && isManual())) {
				setManual(null);
			} else
				setAutomatic(null);
		} else
			try {
				Double val = MathParser.processEquation(value);
				if ((updateManual !=null && updateManual) || (updateManual==null && isManual()))
					setManual(val);
				else
					setAutomatic(val);
			} catch (java.lang.IllegalArgumentException e) {
				// An unparseable string returns false without storing anything.
				result = false;
			}
		return result;
	}
}
