/*
 * Runs either a backup load or a data import on a background thread while a horizontal progress
 * dialog tracks it, then shows the outcome as a toast. The first task parameter picks the mode,
 * and the rest are positional messages, paths and a retention count. Result code 1 hides the
 * warning view, and code 3 passes the result's restore path to loadBackUp. Cancelling the dialog
 * cancels the task, which shows the cancel toast and reloads the import's backup path if one was
 * given. The importer reports progress through onProgressUpdated, which publishes it to the
 * dialog.
 */
package com.brimelor.diabetes.background;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.diabetesmodel.ImporterExporter;
import com.android.diabetesmodel.interfaces.ProgressUpdateListener;
import com.android.utils.ToastManager;
import com.brimelor.diabetes.support.ModelManager;

import java.io.File;

public class LoaderAsync extends AsyncTask<String, String, LoaderResultSet> implements DialogInterface.OnCancelListener, 
												ProgressUpdateListener {

	/**
	 * Compared against sParams[0]; a first parameter matching neither mode yields an empty toast
	 * with code -1.
	 */
	public static String IMPORT_MODE = "import_mode";
	public static String LOAD_BACKUP_MODE = "backup_mode";
	
	
	String mProgressDialogText;
	
	Context mContext;
	ToastManager mToastManager;
	private ModelManager mModelManager;
	private ProgressDialog mProgressDialog;
	TextView mTopWarningTv;
	/**
	 * Filled only when the import throws CancelledException, and shown by onCancelled.
	 */
	String cancelToast = "";

	
	/**
	 * Set only in import mode from sParams[8]; in backup mode it stays null, so the result carries
	 * null.
	 */
	String fileNameImportDataBackupFullPathString = null;
	
	
	
	public LoaderAsync(Context context, ModelManager modelManager, String progressDialogText, 
	                   ToastManager toastManager, TextView top_warning_tv) {
	    mProgressDialogText = progressDialogText;
	    mModelManager = modelManager;
	    mContext = context;
	    mToastManager = toastManager;
	    mTopWarningTv = top_warning_tv;
	}
	
	
    @Override
    protected LoaderResultSet doInBackground(String... sParams) {
        
        //raise the thread priority
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        
        String toast = "";
        // Codes used here: -1 for an unknown mode, 1 for success, 3 for any failure or
        // cancellation.
        Integer errorCode = -1;
        
        if (sParams[0].equals(LOAD_BACKUP_MODE)) {
            String path = sParams[1];
            String fileName = sParams[2];
            String backUpLoadedMsg = sParams[3];
            String filePrefix = sParams[4];
            String backUpNotFoundMsg = sParams[5];
            String deletedMsg = sParams[6];
            String exceptionMsg = sParams[7];
            // Parsed outside the try, so a non-numeric count throws out of doInBackground instead
            // of producing a failure toast.
            Integer keepLatestTotalBackups = Integer.parseInt(sParams[8]);


            try { 
                //check whether we have a good backup
                boolean reallyLoad = mModelManager.testBackUp(path);
                if (reallyLoad) {
                    // Progress is reported as step 1 of 2 before loading and 2 of 2 after.
                    this.onProgressUpdate("1", "2");
                    mModelManager.loadBackUp(path);
                    this.onProgressUpdate("2", "2");//LOAD BACKUP DONE
                    
                    toast = backUpLoadedMsg + "\n" + fileName;
                    // Appends the count returned by the cleanup in parentheses; with 3 files
                    // removed and a deletedMsg of "deleted" this adds "(3 deleted)".
                    toast += "\n\n("+Integer.toString(mModelManager.deleteOldFilesStartingWith(
                            mModelManager.getAutoBackupSubFolder(), 
                            keepLatestTotalBackups,
                            filePrefix,
                            mModelManager.getExtension()))+
                            " "+ deletedMsg+")";
                    
                    errorCode = 1;
                } else {
                    toast = backUpNotFoundMsg + "\n" + fileName;
                    errorCode = 3;
                }
                
            } catch (Exception secondException1) {
                secondException1.printStackTrace();
                Log.e("LoaderA doInBackground", " loadBackUp Second deserialization failed: " + secondException1.getMessage());
                // Uses +=, so if the exception came from the cleanup after loading, the loaded
                // message stays in front of the exception text.
                toast += exceptionMsg + "\n" + fileName;
                errorCode = 3;
            }
            
        } else if (sParams[0].equals(IMPORT_MODE)) {
            
            String path = sParams[1];
            String successfulMsg = sParams[2];
            String filePrefix = sParams[3];
            String deletedMsg = sParams[4];
            String failureMsg = sParams[5];
            // Import mode expects ten parameters, index 0 through 9.
            int keepLatestTotalBackups = Integer.parseInt(sParams[6]);
            String exceptionMsg = sParams[7];
            fileNameImportDataBackupFullPathString = sParams[8];
            String cancelMsg = sParams[9];
            
            File importDataFile = new File(path);
        	
        	try {
                // Passing this as the listener lets the importer report progress and poll
                // isCancelledAlready.
                if (mModelManager.importData(importDataFile, this) == true) {
                    toast = successfulMsg + "\n" + importDataFile.getName();
                    toast += "\n\n("+Integer.toString(mModelManager.deleteOldFilesStartingWith(
                    					mModelManager.getAutoBackupSubFolder(), 
                    					keepLatestTotalBackups,
                    					filePrefix,
                    					mModelManager.getExtension()))+
                    					" "+ deletedMsg+")";     
                    errorCode = 1;
                    // The model is saved only after a successful import and the cleanup of old
                    // files.
                    mModelManager.saveModel(null);
                } else {
                    toast = failureMsg + "\n" + importDataFile.getName();
                    
                    errorCode = 3;
                }		    
        	} catch (ImporterExporter.DraftExistsException draftException) {
        	    toast += exceptionMsg + "\n" + importDataFile.getName();
        		errorCode = 3;
        		
        	} catch (ImporterExporter.CancelledException cancelException) {
        	    // Stored separately because a cancelled task gets onCancelled rather than
        	    // onPostExecute, so the returned toast would never be shown.
        	    cancelToast = toast + cancelMsg + "\n" + importDataFile.getName();
                errorCode = 3;
            }
        }
        return new LoaderResultSet(toast, errorCode, fileNameImportDataBackupFullPathString);
    }
    
    @Override	
    protected void onCancelled() {
        try{
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }catch(Exception e){Log.e("LoaderA onPostExecute", "mProgressDialog could not be dismissed");};
        
        // Cancellation is always shown with error code 3.
        mToastManager.showToast(cancelToast, 3);
        
        try{
            // Any failure while reloading is swallowed silently.
            if (fileNameImportDataBackupFullPathString != null) {
                Log.d("LoaderAsync error", "loading backup");
                mModelManager.loadBackUp(fileNameImportDataBackupFullPathString);
            }                   
        } catch (Exception exc) {
        }
    }



    
    
    @Override
    public boolean isCancelledAlready() {
        // Lets the importer stop early once the dialog has been cancelled.
        return this.isCancelled();
    }
    
    @Override	
    public void onCancel(DialogInterface dialog) {
        // cancel(true) marks the task cancelled and also interrupts the background thread.
        this.cancel(true);
    }
    
    @Override	
    protected void onPostExecute(LoaderResultSet lrs) {
        try{
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }catch(Exception e){Log.e("LoaderA onPostExecute", "mProgressDialog could not be dismissed");};
        
        mToastManager.showToast(lrs.mToast, lrs.mToastErrorCode);
        
        if (lrs.mToastErrorCode.equals(1)) {
            mTopWarningTv.setVisibility(View.GONE);
        }
        
        
        // Any other code (such as -1) shows its toast without restoring.
        if (lrs.mToastErrorCode.equals(3)) {
            try{
                Log.d("LoaderAsync error", "loading backup");
                // The restore path is null in backup mode; exceptions from this call are ignored.
                mModelManager.loadBackUp(lrs.mRestoreFromBackup);
            } catch (Exception e1) {                
            }
        }
        
    }
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Built on the UI thread before doInBackground starts; the progress and completion
		// callbacks use this instance.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setOnCancelListener(this);
		mProgressDialog.show();
		mProgressDialog.setMessage(Html.fromHtml("<big>"+mProgressDialogText+"</big>"));
    }
	
	@Override	
	protected void onProgressUpdate(String... values) {
	    if (mProgressDialog.isShowing()) {
	        // values[0] is the current step and values[1] the maximum, both sent as strings.
	        mProgressDialog.setProgress(Integer.parseInt(values[0]));
	        mProgressDialog.setMax(Integer.parseInt(values[1]));	        
	    }
	}
	   
	@Override	
	public void onProgressUpdated(Integer currentProgress, Integer maxProgress) {
	    // Converts to strings because the task's progress type is String; publishProgress delivers
	    // them to onProgressUpdate on the UI thread.
	    this.publishProgress( currentProgress.toString(),
	            maxProgress.toString() ); 
	}
}
