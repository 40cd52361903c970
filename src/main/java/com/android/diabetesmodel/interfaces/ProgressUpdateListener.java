/*
 * Progress callback reporting items done out of the total, plus a cancellation check.
 */
package com.android.diabetesmodel.interfaces;

public interface ProgressUpdateListener {
    boolean isCancelledAlready();
    void onProgressUpdated(final Integer itemsDone, final Integer itemsTotal);
}
