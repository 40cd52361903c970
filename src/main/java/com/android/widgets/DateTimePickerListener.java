/*
 * Callback for DateTimePickerDialog that receives the chosen date and time, and the dialog's
 * closing.
 */
package com.android.widgets;

public interface DateTimePickerListener {

	void onDateTimeSet(DateTimePickerDialog dateTimeDialog, Integer dateType,
			int year, int monthOfYear, int dayOfMonth, int hourOfDay,
			int minute);
	boolean onDateTimeDialogClosed(DateTimePickerDialog dTD);

}
