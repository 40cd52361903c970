/*
 * Builds and launches email intents for backups, exports, reports, feedback and app sharing, and
 * keeps the user's profile data in the application's SharedPreferences. Every stored key is
 * EMAIL_ITEM_PREFIX plus a name constant, and the data covers per-type last-used addresses, the
 * main name, a rating and a rating-popup flag. The constructor resolves all subject and body
 * strings once. sendEmail then picks recipient, subject and body by type, hands them to
 * startEmailIntent, and afterwards records sendTo through addLastEmailAddress. getLastEmailAddress
 * falls back to the main profile address, and isProfileUpdateNeeded checks that address and the
 * name together.
 */
package com.brimelor.diabetes.support;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserProfile {

	MyApplication application;
	/**
	 * Type codes shared by sendEmail, addLastEmailAddress and getLastEmailAddress. Types 4, 6 and
	 * 7 have no address key of their own.
	 */
	public static final int TYPE_BACKUP = 1;
	public static final int TYPE_EXPORT = 2;
	public static final int TYPE_REPORT = 3;
	public static final int TYPE_FEEDBACK = 4;
	public static final int TYPE_PROFILE = 5;
	public static final int TYPE_BACKUP_US = 6;
	public static final int TYPE_SHARE_APP = 7;
	
	/**
	 * Each preference key here is this prefix joined to one of the names below, e.g. "email_item_"
	 * + "main_name" gives "email_item_main_name".
	 */
	public static String EMAIL_ITEM_PREFIX = "email_item_";
	public static String LAST_BACKUP_EMAIL = "last_backup_email";
	public static String LAST_EXPORT_EMAIL = "last_export_email";
	public static String LAST_REPORT_EMAIL = "last_report_email";
	public static String MAIN_EMAIL = "main_email";
	public static String MAIN_NAME = "main_name";
	public static String RATE_US = "rate_us";
	public static String NO_RATING_POPUP = "no_rating_popup";
	
	//strings
	private String backupSubject = null;
	private String exportSubject = null;
	private String backupMessage = null;
	private String exportMessage = null;
	private String emailClientPrompt = null;
	private String reportMessage = null;
	private String reportSubject = null;
	private String feedbackSubject = null;
	private String feedbackEmail = null;
	private String feedbackMessage = null;
	private final String shareSubject = "I found this useful health tracker app";
	private final String shareText;

	public UserProfile(MyApplication application) {
		this.application = application;
	    // Most texts pass through replaceAppNamePlaceHolder. The client prompt, feedback subject
	    // and feedback address are kept exactly as read.
	    backupMessage = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_backup_message));
	    exportMessage = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_export_message));
	    exportSubject = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_export_subject));
	    backupSubject = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_backup_subject));
	    emailClientPrompt = application.getResources().getString(R.string.email_client_prompt);
	    reportMessage = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_report_message));
	    reportSubject = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_report_subject));
	    feedbackSubject = application.getResources().getString(R.string.email_feedback_subject);
	    feedbackEmail = application.getResources().getString(R.string.email_feedback);
	    feedbackMessage = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_feedback_message));
		// The share body starts with a market link built from this app's package name.
		shareText = Uri.parse("market://details?id=" + this.application.getPackageName()).toString()
					+ "\n\nIt is rich with content and fully customizable. I think you will like it!";

	}


	/**
	 * Appends a sign-off with the stored name and the app's long name to the message. It then uses
	 * ACTION_SEND_MULTIPLE for more than one attachment and ACTION_SEND otherwise, and launches
	 * through a chooser when an activity is current.
	 */
	private void startEmailIntent(List<File> attachments, String sendTo, String subject, String message) {
		MyApplication ma = (MyApplication) application.getApplicationContext();
		
		String reportName = getName();
		
		// A missing name leaves a blank line: "Hi" becomes "Hi\n\nBest Regards,\n\n\nSent from "
		// plus the long name.
		message += "\n\nBest Regards,\n" + ((reportName == null)?"":reportName) + "\n\nSent from " + ma.getAppLongName();
		
		Intent intent;
		// Null is treated as no attachments so the size checks below need no null guard.
		if ( attachments == null )
			attachments = new ArrayList<File>();
		if ( attachments.size() > 1 ) {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			// With several attachments the body is passed as a one-element ArrayList<String>
			// rather than a plain string.
			ArrayList<String> extraText = new ArrayList<String>();
			extraText.add(message);
			intent.putExtra(Intent.EXTRA_TEXT, extraText);  
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, message);  
		}

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { sendTo });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		// One file gives a single Uri in EXTRA_STREAM, two or more give a Uri list, and zero adds
		// no stream extra.
		if ( attachments.size() == 1 ) {
			Uri uri = Uri.fromFile(attachments.get(0));  
			intent.putExtra(Intent.EXTRA_STREAM, uri);  
		} else if(attachments.size() != 0){
			ArrayList<Uri> uriList = new ArrayList<Uri>();  

			for ( File file:attachments ) {
				Uri uri = Uri.fromFile(file);  
				uriList.add(uri);
			}  

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		}
		
		// result is not used; the chooser is shown regardless
		PackageManager packageManager = application.getPackageManager(); 
		List<ResolveInfo> list =  packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		boolean isIntentSafe = (list.size() > 0); 
		
		intent.setType("vnd.android.cursor.dir/email");
		MyActivity currentActivity = ma.getCurrentActivity();
		if ( currentActivity != null )
		{
			currentActivity.startActivity(Intent.createChooser(intent, "Choose Your Prefered Email Client:"));
		}
		else
		{
			// Starting an activity from the application context rather than an activity requires
			// FLAG_ACTIVITY_NEW_TASK. This path also skips the chooser.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ma.startActivity(intent);
		}
	}


	/**
	 * The whole sequence must match Android's built-in address pattern; a partial match returns
	 * false.
	 */
	public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

	/**
	 * Maps the type to its key and writes the address with apply(), which persists asynchronously.
	 * Returns true only when the address was written.
	 */
	public boolean addLastEmailAddress(int type, String email){
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = null;
		
		switch ( type ) {
		case TYPE_BACKUP:
			myPref = EMAIL_ITEM_PREFIX + LAST_BACKUP_EMAIL;
			break;
		case TYPE_EXPORT:
			myPref = EMAIL_ITEM_PREFIX + LAST_EXPORT_EMAIL;
			break;
		case TYPE_REPORT:
			myPref = EMAIL_ITEM_PREFIX + LAST_REPORT_EMAIL;
			break;
		case TYPE_PROFILE:
			myPref = EMAIL_ITEM_PREFIX + MAIN_EMAIL;
			break;
		case TYPE_FEEDBACK:
		case TYPE_BACKUP_US:
		case TYPE_SHARE_APP:
			//no last email to save for feedback, backup us or share app
			break;
		default:
			myPref = null;	
		}
		
		// A null, empty or non-matching address such as "abc" writes nothing and returns false.
		if ( email != null && !email.equals("") && isEmailValid(email)) {
			SharedPreferences prefs = ma.getSharedPreferences();
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(myPref, email);
			prefsEditor.apply();
		} else {
			return false;
		}
		return true;
	}
	
	public String getLastEmailAddress(int type){
		String res = null;
		
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = null;
		String defaultPref = EMAIL_ITEM_PREFIX + MAIN_EMAIL;
		
		switch ( type ) {
		case TYPE_BACKUP:
			myPref = EMAIL_ITEM_PREFIX + LAST_BACKUP_EMAIL;
			break;
		case TYPE_EXPORT:
			myPref = EMAIL_ITEM_PREFIX + LAST_EXPORT_EMAIL;
			break;
		case TYPE_REPORT:
			myPref = EMAIL_ITEM_PREFIX + LAST_REPORT_EMAIL;
			break;
		case TYPE_PROFILE:
			myPref = EMAIL_ITEM_PREFIX + MAIN_EMAIL;
			break;
		case TYPE_FEEDBACK:
		case TYPE_BACKUP_US:
		case TYPE_SHARE_APP:
			//no last email stored for feedback, backup us or share app
			break;
		default:
			myPref = null;	
		}
		
		if ( ma.getSharedPreferences() != null ) {
			res = ma.getSharedPreferences().getString(myPref, null);
			if ( res == null ) {
				res = ma.getSharedPreferences().getString(defaultPref, null);
			}
		}
		return res;
	}
	
	
	public String getName(){
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = EMAIL_ITEM_PREFIX + MAIN_NAME;
		
		// Returns null if preferences are unavailable or no name was saved.
		return ( ma.getSharedPreferences() != null )?ma.getSharedPreferences().getString(myPref, null):null;
	}
	
	public boolean getNoRatingPopup(){
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = EMAIL_ITEM_PREFIX + NO_RATING_POPUP;
		
		// Defaults to false when the flag was never set.
		return ( ma.getSharedPreferences() != null ) ? ma.getSharedPreferences().getBoolean(myPref, false) : false;
	}
	
	public Integer getRating(){
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = EMAIL_ITEM_PREFIX + RATE_US;
		Integer res = null;
		
		if ( ma.getSharedPreferences() != null ) {
			// -1 is the default for a missing key and is turned into null. setRating never stores
			// -1, so null always means "no rating saved".
			res = ma.getSharedPreferences().getInt(myPref, -1);
			if ( res == -1 ) {
				res = null;
			}
		}
		return res;
	}

	public boolean isProfileUpdateNeeded() {
		// True when either the main address or the name is missing. For TYPE_PROFILE the own key
		// and the fallback key are the same.
		if ( (getLastEmailAddress(TYPE_PROFILE) == null) || (getName() == null)){
			return true;
		}
		return false;
	}
	
	/**
	 * Feedback ignores attachments and sendTo and goes to the feedback address. Backup-us sends
	 * the attachments there with the platform SDK level appended to the subject. Share-app has no
	 * recipient and no attachments, and unknown types send nothing.
	 */
	public void sendEmail(int type, List<File> attachments, String sendTo) {
		switch ( type ) {
		case TYPE_BACKUP:
			startEmailIntent(attachments, sendTo, backupSubject, backupMessage);
			break;
		case TYPE_EXPORT:
			startEmailIntent(attachments, sendTo, exportSubject, exportMessage);
			break;
		case TYPE_REPORT:
			startEmailIntent(attachments, sendTo, reportSubject, reportMessage);
			break;
		case TYPE_FEEDBACK:
			startEmailIntent(null, feedbackEmail, feedbackSubject, feedbackMessage);
			break;
		case TYPE_BACKUP_US:
			String emailBUSubject = application.replaceAppNamePlaceHolder(application.getResources().getString(R.string.email_backup_us_subject));
			// E.g. subject "Backup" on SDK 33 becomes "Backup 33".
			startEmailIntent(attachments, feedbackEmail, emailBUSubject + " " + Build.VERSION.SDK_INT, backupMessage);
			break;
		case TYPE_SHARE_APP:
			startEmailIntent(null, null, shareSubject, shareText);
			break;
		default:
		
		}
		// Runs for every type after the intent is started. Its boolean result is discarded.
		addLastEmailAddress(type, sendTo);
	}

	public boolean setName(String name) {
	
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = EMAIL_ITEM_PREFIX + MAIN_NAME;
		
		// Only names of 3 to 20 characters are stored: "Al" is rejected, "Alice" is saved.
		if ( name != null && !name.equals("") && name.length() > 2 && name.length() < 21) {
			SharedPreferences prefs = ma.getSharedPreferences();
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(myPref, name);
			prefsEditor.apply();
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Always writes the flag and returns true.
	 */
	public boolean setNoRatingPopup(boolean rating) {
		
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = EMAIL_ITEM_PREFIX + NO_RATING_POPUP;
		
		SharedPreferences prefs = ma.getSharedPreferences();
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(myPref, rating);
		prefsEditor.apply();
		
		return true;
	}
	
	public boolean setRating(Integer rating) {
		
		MyApplication ma = (MyApplication)application.getApplicationContext();
		String myPref = EMAIL_ITEM_PREFIX + RATE_US;
		
		// Accepts 0 through 5 inclusive. Null, 6 or any negative value returns false without
		// writing.
		if ( rating != null && rating != -1 && rating > -1 && rating < 6) {
			SharedPreferences prefs = ma.getSharedPreferences();
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt(myPref, rating);
			prefsEditor.apply();
		} else {
			return false;
		}
		return true;
	}
	
}
