package com.android.diabetesmodel.attribute;

/**
 * The base of the attribute wrappers.
 */

public abstract class BaseAttribute extends SmartStringFilter {

	public static class DuplicateValueException extends Exception {

		private static final long serialVersionUID = 1L;

	}

	/** whether setting the attribute to another entity also points the proxy's parent at it */
	protected Boolean changeProxyParent = true;

	/**
	 * Sets the value from its text.
	 * @return false when the text is not a value of this attribute
	 */
	public boolean setString(String value, Boolean updateManual) {
		return false;
	}
}
