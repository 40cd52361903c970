/*
 * Saves the model with a null filename on a background thread, then waits through two one-second
 * pauses, counting four steps. Constructing a task requests cancellation of the task passed in as
 * the last one. The progress and post-execute hooks are empty, so the step counts reach nothing
 * outside this class.
 */
package com.brimelor.diabetes.background;

import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AlphaAnimation;

import com.brimelor.diabetes.support.ModelFileManager;

public class ToolbarProgressAsync extends AsyncTask<Void, Void, Void> {
    ToolbarProgressAsync mLastTask;
    ModelFileManager mModelManager;
    AlphaAnimation mFadeIn;
    AlphaAnimation mFadeOut;

    public ToolbarProgressAsync(ToolbarProgressAsync LastTask, ModelFileManager modelManager) {
        mLastTask = LastTask;
        mModelManager = modelManager;

        if (mLastTask != null) {
            mLastTask.cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        Integer itemAmount = 0;
        int itemsCount = 4;
        this.onProgressUpdate(new Integer[]{++itemAmount, itemsCount});
        // Passes null where SaveAndCalculateModelAsync passes the backup filename resource.
        mModelManager.saveModel(null);
        this.onProgressUpdate(new Integer[]{++itemAmount, itemsCount});
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.onProgressUpdate(new Integer[]{++itemAmount, itemsCount});
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.onProgressUpdate(new Integer[]{++itemAmount, itemsCount});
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
    }

    @Override
    protected void onCancelled() {
    }
}
