/*
 * Abstract click listener with no members; subclasses must implement onClick.
 */
package com.brimelor.diabetes.interfaces;

import android.view.View;

public abstract class NagScreenHandler implements View.OnClickListener
{

}
