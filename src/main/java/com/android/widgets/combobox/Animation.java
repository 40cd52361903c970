/*
 * Declares what a view animation exposes: advancing by elapsed time, recording when drawing last
 * finished, activation and cancellation, a name, a single-instance flag, and applying itself to a
 * View.
 */
package com.android.widgets.combobox;

import android.view.View;

public interface Animation {

    public abstract void update(long timeElapsed);

    public abstract void setLastTimeDrawingFinished();

    public abstract long getLastTimeDrawingFinished();

    public abstract boolean isActive();

    public abstract void activate();

    public abstract void cancel();

    public abstract String getName();

    public abstract boolean onlyOneInstanceOfMe();

    public abstract void transformView(View view);
}
