package com.android.widgets.colorpicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The colour picker as a support DialogFragment: it shows the dialog of yuku's AmbilWarna library and
 * hands its OK and cancel on to an {@link OnAmbilWarnaListener}.
 */
public class AmbilWarnaDialogFragment extends DialogFragment {

	private static final String KEY_COLOR = "color";

	private OnAmbilWarnaListener mListener;

	public static AmbilWarnaDialogFragment newInstance(int color) {
		AmbilWarnaDialogFragment fragment = new AmbilWarnaDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_COLOR, color);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnAmbilWarnaListener(OnAmbilWarnaListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AmbilWarnaDialog(getActivity(), getArguments().getInt(KEY_COLOR), new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				if (mListener != null) {
					mListener.onOk(AmbilWarnaDialogFragment.this, color);
				}
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
				if (mListener != null) {
					mListener.onCancel(AmbilWarnaDialogFragment.this);
				}
			}
		}).getDialog();
	}

	/**
	 * Back or a touch outside: the fragment, not the library, is the dialog's cancel listener.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onCancel(this);
		}
	}
}
