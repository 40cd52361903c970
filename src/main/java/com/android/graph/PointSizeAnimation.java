/*
 * Animates a selected point's size: starting from 1, it grows by growthFactor each frame until
 * both sizes exceed 1.5 times minSize, then shrinks back to minSize, passing each size to a
 * SizeChangeListener. When shrinking ends, the selection listener is notified and the animation
 * reports itself inactive. activate restarts the cycle and cancel resets the size to 1.
 */
package com.android.graph;

import android.util.Log;

public class PointSizeAnimation implements Animation2 {

	private final String animationName = "point_size_growing_animation";
	private boolean active;
	private float pointSizeX;
	private float pointSizeY;
	private float growthFactor=1.1f;
	private SizeChangeListener listener;
	private long lastTimeDrawingFinished;
	private float minSize = 3;
	private Boolean shrinking=false;
	private GraphView.PointSelectedListener animationListener;

	public PointSizeAnimation(SizeChangeListener points, GraphView.PointSelectedListener listener) {
		this.listener = points;
		this.animationListener = listener;
	}

	public void setListener(SizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void activate() {
		Log.d(animationName, "activated");
		lastTimeDrawingFinished = System.currentTimeMillis();
		pointSizeX = 1;
		pointSizeY = 1;
		shrinking = false;
		active = true;
	}

	@Override
	public void update(GraphCallbacks graphView, long dt) {
		// The exponent counts elapsed frame intervals plus one, so a late frame grows or shrinks
		// the point by several steps at once.
		float growthFactorExp = (float)Math.pow(growthFactor, dt/AnimationThread.FRAME_INTERVAL+1);
		if (shrinking == false) {
			pointSizeX *= growthFactorExp;
			pointSizeY *= growthFactorExp;
		}
		else {
			pointSizeX *= 1/growthFactorExp;
			pointSizeY *= 1/growthFactorExp;
			// Clamping at minSize lets the stop check below be met exactly.
			pointSizeX = Math.max(pointSizeX, minSize);
			pointSizeY = Math.max(pointSizeX, minSize);
		}
		if (listener != null) {
			listener.onChange(pointSizeX, pointSizeY);
		}
		if (Math.abs(pointSizeX) > minSize*1.5 && Math.abs(pointSizeY) > minSize*1.5) {
			shrinking = true;
		}
		if (Math.abs(pointSizeX) <=minSize && Math.abs(pointSizeY) <= minSize && shrinking == true) {
			// The listener must be a DataPoint here, since it is cast to one.
			animationListener.onDataPointSelectedAnimationStopped((DataPoint)listener);
			active = false;
		}
		else {
			active=true;
		}
		if (active==false) {
			Log.d(animationName, "deactivated");
		}
	}

	@Override
	public boolean onlyOneInstanceOfMe() {
		return true;
	}

	@Override
	public String getName() {
		return animationName;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void cancel() {
		listener.onChange(1, 1);
		Log.d(animationName, "cancelled");
		active = false;
	}

	@Override
	public long getLastTimeDrawingFinished() {
		return lastTimeDrawingFinished;
	}

	@Override
	public void setLastTimeDrawingFinished() {
		this.lastTimeDrawingFinished = System.currentTimeMillis();

	}

}
