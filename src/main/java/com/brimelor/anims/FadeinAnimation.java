/*
 * Fades a view from fully transparent to fully opaque. It acts as its own listener so it can
 * report whether it is running and make an attached view visible when it starts.
 */
package com.brimelor.anims;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeinAnimation extends AlphaAnimation implements Animation.AnimationListener
{
	
	Boolean mIsRunning = false;
	
	View mView;
	
	public FadeinAnimation() 
	{
		super(0f, 1f);
		// Registering itself keeps mIsRunning updated; setting another listener later would
		// replace this one.
		this.setAnimationListener(this);
	}
	
	public Boolean isRunning()
	{
		return mIsRunning;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		mIsRunning = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
		mIsRunning = true;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		if(mView != null)
		{
			mView.setVisibility(View.VISIBLE);
		}
		mIsRunning = true;
	}

	public void setView(View v)
	{
		mView = v;
	}
	
}
