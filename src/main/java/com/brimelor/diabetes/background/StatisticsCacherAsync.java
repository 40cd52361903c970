/*
 * Runs StatisticsCacheManager.writeToCacheSync on a background thread, then notifies an optional
 * listener on the UI thread when it returns. A cancelled task only logs a warning and never
 * reaches the listener.
 */
package com.brimelor.diabetes.background;

import android.os.AsyncTask;
import android.util.Log;

import com.brimelor.diabetes.support.StatisticsCacheManager;

public class StatisticsCacherAsync extends AsyncTask<Void, Void, Void> {
    private StatisticsCacheManager.StatisticsCacheFinishedListener statisticsCacheFinishedListener;
    private StatisticsCacheManager statisticsAppManager;


    public StatisticsCacherAsync(StatisticsCacheManager statisticsAppManager, StatisticsCacheManager.StatisticsCacheFinishedListener sWriteCacheListener) {
        this.statisticsAppManager = statisticsAppManager;
        this.statisticsCacheFinishedListener = sWriteCacheListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        statisticsAppManager.writeToCacheSync();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        Log.w("RefreshSD onCancelled", "was cancelled");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The listener may be null, and then completion goes unreported.
        if (statisticsCacheFinishedListener != null) {
            statisticsCacheFinishedListener.onStatisticsCacheFinished();
        }
    }

    @Override
    protected void onCancelled() {
    }
}
