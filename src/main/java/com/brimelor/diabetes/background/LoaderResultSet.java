/*
 * Carries the outcome of a background load: a toast message, an optional toast error code and a
 * restore-from-backup string, all in public mutable fields.
 */
package com.brimelor.diabetes.background;

public class LoaderResultSet {
    public String mToast;
    public String mRestoreFromBackup;    
    public Integer mToastErrorCode;
    public LoaderResultSet(String toast, Integer toastErrorCode, String restoreFromBackup) {
        mToast = toast;
        mRestoreFromBackup = restoreFromBackup;
        mToastErrorCode = toastErrorCode;
    }
    

}
