/*
 * Callback taking which side of a view was clicked, plus an untyped argument.
 */
package com.android.widgets;

public interface DrawableClickListener 
{
    public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
    public void onClick(DrawablePosition target,Object argBndl);
}
