/*
 * Displays the app's preference screen bound to a named shared-preferences file, hiding the
 * developer category unless the app is in debug mode. On creation it snapshots the
 * preferred-quantities value. On each pause it compares the current value against that snapshot,
 * and a change from a non-empty value sets a developer flag. Every pause then runs the model
 * manager's maintenance steps in a fixed order.
 */
package com.brimelor.diabetes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

/** Preferences Activity
 */
public class PreferenceUpdateActivity extends PreferenceActivity {
	private final int mDevelopperCatKeyID = R.string.key_preferences_developper;
	private final int mSharedPrefsFileNameID = R.string.filename_preferences;
	protected String mSharedPrefsFileName = null;
	PreferenceScreen mRoot = null;
	PreferenceManager mPreferenceManager = null;
	String mDevelopperCatKey = null;
    MyApplication myApp = null;
    String mPrevPreferedQuantities = null;
	/** {@inheritDoc}
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApplication) getApplication();
        mSharedPrefsFileName = (String) getResources().getText(mSharedPrefsFileNameID);
        mDevelopperCatKey = (String) getResources().getText(mDevelopperCatKeyID);
        // The file name must be set before the preferences are inflated so they read and write
        // that file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(mSharedPrefsFileName);
        this.addPreferencesFromResource(R.xml.preferences);
        MyApplication lMyApp = (MyApplication) getApplication();
        // hide the developer category unless in debug mode
        if ((mDevelopperCatKey != null) && (lMyApp.mIsDebugMode == false)) {
        	PreferenceScreen ps = getPreferenceScreen();
        	ps.removePreference((PreferenceGroup) findPreference(mDevelopperCatKey));
        }
        // Snapshot taken after inflation. A missing value becomes the empty string, which later
        // disables change detection.
        mPrevPreferedQuantities = myApp.getSharedPreferences().getString(myApp.mKeyPreferencesPreferedQuantities,"");
    }
    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onPause()
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	
        // check if user has changed units
        if ((mPrevPreferedQuantities != null) && (!mPrevPreferedQuantities.equals("")) && (myApp.getSharedPreferences().getString(myApp.mKeyPreferencesPreferedQuantities,"").equals(mPrevPreferedQuantities) == false)){
        	Log.d("PreferenceUpdateAct", "change of prefered units detected");
        	SharedPreferences.Editor editor = myApp.getSharedPreferences().edit();
        	editor.putBoolean(getResources().getString(R.string.key_preferences_developper_seed_quantity_probabilities_only), true);
        	editor.apply();
        	
        }
    	((MyApplication) getApplication()).getModelManager().seedIfNeeded();
    	((MyApplication) getApplication()).getModelManager().corruptIfNeeded(); // make sure it comes after seeding
    	((MyApplication) getApplication()).getModelManager().deleteProbabilityIfNeeded();
    	((MyApplication) getApplication()).getModelManager().deleteEntriesIfNeeded();
    	((MyApplication) getApplication()).getModelManager().deleteEntryPartsIfNeeded();
    	((MyApplication) getApplication()).getModelManager().shiftToTodayIfNeeded(1000L * 60 * 60 * 6, false); // shift entries to today if this is specified in the preferences
    	((MyApplication) getApplication()).getModelManager().toMeasureIfNeeded();
    	((MyApplication) getApplication()).getModelManager().emptyDatabaseIfNeeded();
    }
}
