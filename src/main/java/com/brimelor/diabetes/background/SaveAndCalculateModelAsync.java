/*
 * Saves the model on a background thread in three counted steps. It first writes a dated automatic
 * backup and prunes older backups in the auto-backup subfolder, then saves the model under the
 * same backup filename resource. Constructing a task requests cancellation of the task passed in
 * as the last one. Progress is recorded by writing the step number into the manager's shared
 * currentIndex, which is set to -1 after a normal finish.
 */
package com.brimelor.diabetes.background;

import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AlphaAnimation;

import com.brimelor.diabetes.R;
import com.brimelor.diabetes.support.ModelFileManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class SaveAndCalculateModelAsync extends AsyncTask<Void, Void, Void> {
    SaveAndCalculateModelAsync mLastTask;
    ModelFileManager mModelManager;
    AlphaAnimation mFadeIn;
    AlphaAnimation mFadeOut;

    public SaveAndCalculateModelAsync(SaveAndCalculateModelAsync LastTask, ModelFileManager modelManager) {
        mLastTask = LastTask;
        mModelManager = modelManager;

        if (mLastTask != null) {
            mLastTask.cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        Integer itemAmount = 0;
        int itemsCount = 3;
        // Steps run 1, 2, 3 against itemsCount 3. onProgressUpdate is called directly here, not
        // through publishProgress, so it runs on the worker thread.
        this.onProgressUpdate(new Integer[]{++itemAmount, itemsCount});
        Date date = Calendar.getInstance().getTime();
        String filenameSaveDatabase = mModelManager.app.getResources().getString(R.string.filename_save_database_backup);
        try {
            mModelManager.createBackUp(filenameSaveDatabase, date, ModelFileManager.BackupType.autosd, false);
            mModelManager.deleteOldFilesStartingWith(mModelManager.getAutoBackupSubFolder(), 3, filenameSaveDatabase, mModelManager.getExtension());
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.onProgressUpdate(new Integer[]{++itemAmount, itemsCount});
        mModelManager.saveModel(filenameSaveDatabase);
        this.onProgressUpdate(new Integer[]{++itemAmount, itemsCount});
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onProgressUpdate(Integer... values) {
        mModelManager.currentIndex = values[0];
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        Log.w("RefreshSD onCancelled", "was cancelled");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // AsyncTask skips onPostExecute for a cancelled task, so a cancelled run leaves
        // currentIndex at its last step value.
        mModelManager.currentIndex = -1;
    }

    @Override
    protected void onCancelled() {
    }
}
