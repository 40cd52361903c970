package com.android.widgets.combobox;

public interface ComboboboxListener
{
		/**
		* Notifies the listener that the combobox dialog is being opened
		* @param cBoxViewTemp the {@link ComboBoxView} in question
		*/
		boolean onComboboxDialogOpen(ComboBoxView cBoxViewTemp);

		/**
		* Notifies the listener that the combobox dialog is being closed
		* @param cBoxViewTemp the {@link ComboBoxView} in question
		*/
		boolean onComboboxDialogClosed(ComboBoxView cBoxViewTemp);

	enum OnDialogClosedRequests
	{
		openKeyboard,
		closeKeyboard
	}
}
