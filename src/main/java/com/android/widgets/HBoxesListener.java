package com.android.widgets;

import com.android.diabetesmodel.attribute.StringAttribute;

/**
 * The HBoxesWidget has a listener for click event on the tiles/boxes. 
 */
public interface HBoxesListener {
	/**
	 * Called after every tile click on a HBoxesView
	 * 
	 * @param ss
	 *            string attribute of the clicked tile
	 * @return true if the event was consumed.
	 */
	boolean onHBoxClick(StringAttribute ss);
}
