package com.brimelor.diabetes.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.datapoints.FileUtils;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.background.SaveAndCalculateModelAsync;
import com.brimelor.diabetes.background.ToolbarProgressAsync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

public class ModelFileManager {
    public ProgressBar progressBar;
    public MyApplication app;
    static Calendar dateCalendar;
    /**
     * The name of the file containing the database
     */
    protected String modelFileName;
    protected String backupExtension = "bin";

    SaveAndCalculateModelAsync saveTask;

    protected ModelEntity model = null; // database

    File backupFolder = null;
    File autoBackupSubFolder = null;
    File tempFolder = null;
    ToolbarProgressAsync toolbarProgressTask;
    public int currentIndex = -1;



    public ModelFileManager(MyApplication globalApp, String fileName) {
        app = globalApp;
        modelFileName = fileName;
        dateCalendar = Calendar.getInstance();
    }

    private void copyFileContents(File sourceFile, File destFile) throws
            IOException {
        FileInputStream fis = new FileInputStream(sourceFile);
        FileOutputStream fos = new FileOutputStream(destFile);
        copyFile(fis, fos);
    }

    public static String createSeparatorText(Long time) {
        Calendar calendar = Calendar.getInstance();
        DateFormat shortFormat = DateFormat
                .getDateInstance(DateFormat.LONG);
        calendar.setTimeInMillis(time);
        String dateStr = shortFormat.format(calendar.getTime());
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayNames = symbols.getWeekdays();
        String dowS = dayNames[calendar.get(Calendar.DAY_OF_WEEK)];

        return dowS + ", " + dateStr;
    }

    public static String createSeparatorText(Date date) {
        dateCalendar.setTime(date);
        return createSeparatorText(dateCalendar.getTimeInMillis());
    }

    /**
     * Colors the container of the entry according to its target high/low state.
     *
     * @return true if the value is not a clear value
     */
    public boolean colorTextOrContainerHighLow(LinearLayout viewHolder, EntryEntity entry) {
        return colorTextOrContainerHighLow(viewHolder, getModel().quantityManager().getTargetHighLow(entry), false);
    }

    /**
     * Colors the text view or the container (foreground and/or background) according to the high/low state.
     *
     * @param viewHolder       a LinearLayout or a TextView
     * @param hiLoState        the high/low state of the value
     * @param ignoreBackground color the text instead of the background of a single text view
     * @return true if the value is not a clear value
     */
    public boolean colorTextOrContainerHighLow(Object viewHolder, int hiLoState,
            boolean ignoreBackground) {

        // the UI can be a LinearLayout or just a TextView
        // if a Linear Layout then cover both cases
        TextView tv = null;
        TextView measureTV = null;
        LinearLayout lo = null;
        if (viewHolder instanceof LinearLayout) {
            lo = (LinearLayout) viewHolder;
            try {
                tv = (TextView) lo.findViewById(R.id.value_tv);
            } catch (ClassCastException e) {
                tv = null;
            }
            try {
                // this is used for measure
                measureTV = (TextView) lo.findViewById(R.id.measure_tv);
            } catch (ClassCastException e) {
                measureTV = null;
            }
        } else if (viewHolder instanceof TextView) {
            // there is only a tv in this case
            tv = (TextView) viewHolder;
        } else {
            throw new RuntimeException("only tv or lo accepted");
        }

        int color = -1;
        boolean isNotClearValue = true;
        switch (hiLoState) {
            case -666:
            case 0:
                isNotClearValue = false;
                color = getColor(R.color.transparent);
                break;

            case 70: {
                color = getColor(R.color.hightop_value);
                break;
            }

            case 60: {
                color = getColor(R.color.high_value);
                break;
            }


            case 50: {
                color = getColor(R.color.normal_value);
                break;
            }

            case 40: {
                color = getColor(R.color.low_value);
                break;
            }

            case 30: {
                color = getColor(R.color.lowtop_value);
                break;
            }

        }
        if (color != -1) {
            if (ignoreBackground && lo == null) {
                tv.setTextColor(color);
            } else if (lo != null) {
                lo.setBackgroundColor(color);
            } else {
                tv.setBackgroundColor(color);
            }
        }
        boolean isHighLowValue = true;
        if (isNotClearValue && !ignoreBackground) {
            if (tv != null) {
                tv.setTextColor(getColor(R.color.white));
            }
            if (measureTV != null) {
                measureTV.setTextColor(getColor(R.color.white));
            }
        } else {
            isHighLowValue = isNotClearValue;
        }
        return isHighLowValue;

    }

    protected void copyFile(FileInputStream fis, FileOutputStream fos) throws IOException {
        FileChannel src = fis.getChannel();
        FileChannel dst = fos.getChannel();
        src.transferTo(0, src.size(), dst);
        fis.close();
        fos.close();
    }

    /**
     * @return the file the copy was created into
     * @throws IOException
     */
    public synchronized File createBackUp(String name, /*For SimpleDateFormat */ Date date, BackupType typeEnum, boolean doForceSave) throws IOException {
        Log.d("Sam ModelManager", "about to create backup " + name);

        // sync to it in case it is pending
        if (doForceSave) {
            saveModel(null);
        }

        // copy files (one place to another)
        File source = new File(app.getFilesDir(), modelFileName);
        if (!source.exists()) {
            IOException ex = new FileNotFoundException();
            throw ex;
        }
        File backupFile = getBackupFile(name, date, typeEnum);
        // Create backup location as needed.
        FileUtils.createFileIfNotExist(backupFile);
        copyFileContents(source, backupFile);

        Log.d("Sam ModelManager", "created backup " + name);
        return backupFile;
    }

    /**
     * Delete oldest files starting with name so that there should be maxNumberToKeep remained
     *
     * @param folder
     * @param maxNumberToKeep
     * @return number of files deleted
     */
    public synchronized int deleteOldFilesStartingWith(File folder, int maxNumberToKeep, String name, String fileEtension) {
        int count = 0;
        if (maxNumberToKeep >= 0) {
            File[] files = getFilesStartingWith(folder, name, fileEtension, null);
            if (files != null) {
                Arrays.sort(files);
                int numOfFilesMayNotBeDeleted = files.length - maxNumberToKeep;
                if (numOfFilesMayNotBeDeleted < 0) {
                    numOfFilesMayNotBeDeleted = 0;
                }
                for (int i = 0; i < numOfFilesMayNotBeDeleted; i++) {
                    if (files[i].delete()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * This folder always exists
     */
    public synchronized File getAutoBackupSubFolder() {
        if (!autoBackupSubFolder.exists()) {
            try {
                autoBackupSubFolder.mkdirs();
            } catch (Exception e) {
                Log.e("Sam ModelManager", "mAutoBackupSubFolder problem");
            }
        }
        return autoBackupSubFolder;
    }

    public File getBackupFile(String name, /*For SimpleDateFormat */ Date date, BackupType typeEnum) {
        File backupFile;
        String dateAsFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
        switch (typeEnum) {
            case usersd:
                backupFile = new File(backupFolder, name + "." + backupExtension);
                break;
            case autosd:
                backupFile = new File(autoBackupSubFolder, name + "_" + dateAsFileName + "." + backupExtension);
                break;
            case system:
            default:
                backupFile = new File(app.getFilesDir(), name + "_" + dateAsFileName + "." + backupExtension);
                break;
        }
        return backupFile;
    }

    /**
     * This folder always exists
     */
    public synchronized File getBackupFolder() {
        if (!backupFolder.exists()) {
            try {
                backupFolder.mkdirs();
            } catch (Exception e) {
                Log.e("Sam ModelManager", "getBackupFolder problem");
            }
        }
        return backupFolder;
    }

    public int getColor(int resource) {
        return app.getResources().getColor(resource);
    }

    public String getExtension() {
        return backupExtension;
    }

    /**
     * List the last files with the given name start and extension
     *
     * @param name          - name
     * @param backupsToShow - maximum backups to show. All backups will be listed when null
     * @return the files or null if there are none
     */
    public File[] getFilesStartingWith(File folder, final String name, final String fileEtension, Integer backupsToShow) {
        File[] list = folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String file) {
                return file.startsWith(name) && file.endsWith(fileEtension);
            }
        });

        if (backupsToShow == null && list != null) {
            backupsToShow = list.length;
        }

        File[] ret = null;
        if (list != null && list.length != 0) {
            Arrays.sort(list);
            ret = Arrays.copyOfRange(list, Math.max(list.length - backupsToShow, 0), list.length);
        }
        return ret;
    }

    public ModelEntity getModel() {
        return model;
    }

    /**
     * This folder always exists
     */
    public File getTempFolder() {
        if (!tempFolder.exists()) {
            try {
                tempFolder.mkdirs();
            } catch (Exception e) {
                Log.e("Sam ModelManager", "mTempFolder problem");
            }
        }
        return tempFolder;
    }

    /**
     * @param resourceId - SharedPreference string id
     * @return true if preference is set then clear it
     */
    protected boolean isSharedPreferenceSet(int resourceId) {
        SharedPreferences pref = app.getSharedPreferences();
        boolean prefBackupRestored = pref.getBoolean(
                app.getResources().getString(resourceId), false);
        // clear after reading it
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(
                app.getResources().getString(resourceId), false);
        edit.commit();
        return prefBackupRestored;
    }

    /**
     * Tries to save the model several times until it succeeds
     */
    public synchronized void saveModel(String caller) {
        boolean saved = false;
        int n = -1;
        while (!saved && n < 10) {
            n++;
            Log.w("Sam ModelManager", "Modell will be saved #" + Integer.toString(n));
            saved = saveModelCore();
            if (saved) {
                Log.w("Sam ModelManager", "saved #" + Integer.toString(n));
            } else {
                Log.w("Sam ModelManager", "not saved #" + Integer.toString(n));
            }
        }
    }

    public synchronized void saveModelAndDoStuffAsyncIfNeeded(String caller) {
        if (app.isNeedToSave) {
            Log.w("", "saveModelAndDoStuffAsyncIfNeeded runs " + caller);
            app.getStatisticsAppManager().writeAsync();
            saveTask = new SaveAndCalculateModelAsync(saveTask, this);
            saveTask.execute();
        }
    }

    /**
     * Saves the model into the model file through a temporary file
     *
     * @return - true if saved
     */
    public synchronized boolean saveModelCore() {
        boolean saved = false;
        app.isNeedToSave = false;
        // to prevent losing data in case exception happens here - always keep a previously saved status
        File tempFileName = new File("temp_" + modelFileName);
        FileOutputStream fos = null;
        IOException ioEx = null;
        ConcurrentModificationException conEx = null;
        Exception otherEx = null;
        IOException copyEx = null;
        try {
            fos = app.openFileOutput(tempFileName.toString(),
                    Context.MODE_PRIVATE);
            model.Serialize(fos);
        } catch (IOException e) {
            ioEx = e;
            e.printStackTrace();
            Log.e("saveModel", "handled IOe");
        } catch (ConcurrentModificationException e) {
            conEx = e;
            e.printStackTrace();
            Log.e("saveModel", "handled concurent");
        } catch (Exception e) {
            otherEx = e;
            otherEx.printStackTrace();
            Log.e("saveModel", "handled other");
        } finally {
            if (ioEx == null && conEx == null && otherEx == null) {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    // it worked - now copy it to model file name
                    FileInputStream fis = app.openFileInput(tempFileName.toString());
                    FileOutputStream fos2 = app.openFileOutput(modelFileName,
                            Context.MODE_PRIVATE);
                    copyFile(fis, fos2);
                } catch (IOException e) {
                    copyEx = e;
                    e.printStackTrace();
                    Log.e("saveModel", "problem at last save handled concurent");
                }
            }
        }
        saved = ioEx == null && conEx == null && otherEx == null && copyEx == null;

        return saved;
    }


    /**
     * Emails the last two crash and save database backups
     */
    public void sendUsTheLastFewCrashDatabases() {
        File[] sourceFiles1 = getFilesStartingWith(getAutoBackupSubFolder(), app.getResources().getString(R.string.filename_crash_database_backup), getExtension(), 2);
        File[] sourceFiles2 = getFilesStartingWith(getAutoBackupSubFolder(), app.getResources().getString(R.string.filename_save_database_backup), getExtension(), 2);
        List<File> sourceFiles = new ArrayList<File>();
        if (sourceFiles1 != null) {
            sourceFiles.addAll(Arrays.asList(sourceFiles1));
        }
        if (sourceFiles2 != null) {
            sourceFiles.addAll(Arrays.asList(sourceFiles2));
        }
        app.getEmailLocalManager().sendEmail(6,
                sourceFiles, null);
    }

    public enum BackupType {
        usersd, autosd, system
    }
}
