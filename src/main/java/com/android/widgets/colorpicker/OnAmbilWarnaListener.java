/*
 * Callbacks reporting that the color dialog was cancelled or confirmed with a color.
 */
package com.android.widgets.colorpicker;

public interface OnAmbilWarnaListener {
    void onCancel(AmbilWarnaDialogFragment dialogFragment);
    void onOk(AmbilWarnaDialogFragment dialogFragment, int color);
}
