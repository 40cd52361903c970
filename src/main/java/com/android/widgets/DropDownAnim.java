/*
 * Animates a view's layout height between an original and a target height, setting the height on
 * each frame and requesting a new layout. With down true the height moves from the original to the
 * target; otherwise it moves from the target back to the original.
 */
package com.android.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropDownAnim extends Animation
{
	int mTargetHeight;
   	int mOriginalHeight;
    View mView;
    boolean mDown;

    public DropDownAnim(View view, int targetHeight, int originalHeight, boolean down, int duration)
    {
        setDuration(duration);
        mView = view;
        mTargetHeight = targetHeight;
        mDown = down;
        mOriginalHeight = originalHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        int newHeight;
        if (mDown)
        {
            // Example: original 0, target 200 and interpolatedTime 0.25 give 50 when going down
            // and 150 when going up.
            newHeight = (int) ((mTargetHeight - mOriginalHeight) * interpolatedTime) + mOriginalHeight;
        } 
        else 
        {
            newHeight = (int) ((mTargetHeight - mOriginalHeight) * (1-interpolatedTime)) + mOriginalHeight;
        }
        
        mView.getLayoutParams().height = newHeight;
        mView.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
