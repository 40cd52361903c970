package com.android.widgets.combobox;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class AbsolulteAlphaAnimation extends AlphaAnimation {

    /**
     * Constructor to use when building an AlphaAnimation from code.
     *
     * @param fromAlpha Starting alpha value for the animation, where 1.0 means
     *        fully opaque and 0.0 means fully transparent.
     * @param toAlpha Ending alpha value for the animation.
     */
    public AbsolulteAlphaAnimation(float fromAlpha, float toAlpha) {
        super(fromAlpha, toAlpha);
    }

    /**
     * Changes the alpha property of the supplied {@link android.view.animation.Transformation}
     */
    @Override
    protected void applyTransformation(float fractionCompleted, Transformation t) {
        super.applyTransformation(fractionCompleted, t);
    }
}
