/*
 * Checked exception that carries an int string resource id instead of message text.
 */
package com.brimelor.diabetes.support;

public class StringResourceException extends Exception {
	/**
	 * Stays -1 when the no-argument constructor is used.
	 */
	int mStringResourceId = -1;

	public StringResourceException() {
	}

	public StringResourceException(int stringResourceId) {
		mStringResourceId = stringResourceId;
	}

	public int getStringResourceId() {
		return mStringResourceId;
	}
}
