/*
 * Declares an empty class with no fields or methods.
 */
package com.android.widgets;

public class HBoxesWithArrows {

}
