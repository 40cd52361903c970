/*
 * Screen that saves a backup of the local model file under a name the user types, and can email
 * it. onCreate sets the layout and toolbar and then calls initialize. That method looks up the
 * views, scales their text, shows warnings and fills the email field with the last used address.
 * Pressing the save button runs onClick, which creates the backup, optionally sends it as an
 * attachment and reports the result in a toast.
 */
package com.brimelor.diabetes;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widgets.CustomEditText;
import com.android.widgets.EmailInsertView;
import com.android.widgets.ScrollViewCustom;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.support.ModelFileManager.BackupType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CreateBackupActivity extends MyActivity implements View.OnClickListener, EmailInsertView.OnCheckedChangeListener
{
	private final int FILE_DIALOG_SAVE_ID = 1;
	
	private final int mFocusGrabberStartID = R.id.form_focus_grabber_start;
	private LinearLayout mFocusGrabberStart = null;
	
	private final int mEmailInsertID = R.id.email_insert;
	private EmailInsertView mEmailInsert = null;

	private final int mScrollviewID = R.id.form_scrollview;
	private ScrollViewCustom mScrollview = null;
	
	private final int mTopWarningTvID = R.id.top_warning_tv;
	private final int mTopWarningNoDBStringID = R.string.backup_database_no_database_top_warning;
	private final int mTopWarningNoSDCARDStringID = R.string.backup_database_no_sdcard_top_warning;
	private TextView mTopWarningTv = null;
	private String mTopWarningNoDBString = null;
	private String mTopWarningNoSDCARDString = null;

	private final int mBackupDatabaseSuccessID = R.string.backup_database_success;
	private final int mBackupDatabaseFailureID = R.string.backup_database_failure;
	private final int mBackupOldBackupsID = R.string.backup_old_backups;
	private String mBackupDatabaseSuccess = null;
	private String mBackupDatabaseFailure = null;
	private String mBackupOldBackups = null;
	
	private final int mBackupDatabaseSaveBtnID = R.id.backup_database_save_btn;
	private final int mBackupDatabaseSaveEtID = R.id.backup_database_save_et;
	private final int mBackupDatabaseSaveTvID = R.id.backup_database_save_tv;
	private final int mBackupDatabaseSaveTv2ID = R.id.backup_database_save_tv2;
	private final int mBackupDatabaseSaveNameID = R.id.backup_database_save_name;
	private Button mBackupDatabaseSaveBtn = null;
	private CustomEditText mBackupDatabaseSaveEt = null;
	private TextView mBackupDatabaseSaveTv = null;
	private TextView mBackupDatabaseSaveTv2 = null;
	private TextView mBackupDatabaseDestinationFolder = null;
	private TextView mBackupDatabaseSaveName = null;
	
	int mKeyboardWasOpenb4Popup = -1;
	
	/**
	 * Needs the layout to be set already, since every view here is found by ID.
	 */
	private void initialize()
	{
		
		
		mTopWarningNoDBString = getResources().getString(mTopWarningNoDBStringID);
		mTopWarningNoSDCARDString = getResources().getString(mTopWarningNoSDCARDStringID);
		mTopWarningTv = (TextView)findViewById(mTopWarningTvID);
		mEmailInsert = (EmailInsertView)findViewById(mEmailInsertID);
		mBackupDatabaseSuccess = getResources().getString(mBackupDatabaseSuccessID);
		mBackupDatabaseFailure = getResources().getString(mBackupDatabaseFailureID);
		mBackupOldBackups = getResources().getString(mBackupOldBackupsID);
		mBackupDatabaseSaveBtn = (Button)findViewById(mBackupDatabaseSaveBtnID);
		mBackupDatabaseSaveEt = (CustomEditText)findViewById(mBackupDatabaseSaveEtID);
		mBackupDatabaseSaveTv = (TextView)findViewById(mBackupDatabaseSaveTvID);
		mBackupDatabaseSaveTv2 = (TextView)findViewById(mBackupDatabaseSaveTv2ID);
		mBackupDatabaseDestinationFolder = (TextView)findViewById(R.id.backup_database_destination_folder_tv);
		mBackupDatabaseSaveName = (TextView)findViewById(mBackupDatabaseSaveNameID);
		
		// Shows the folder that backups are written to, as reported by the model manager.
		mBackupDatabaseDestinationFolder.setText(getMyApp().getModelManager().getBackupFolder().toString());
		
		// Each size is read in pixels, multiplied by mTextScaleFact and written back in pixels, so
		// 20px with a factor of 1.5 becomes 30px; running this again would scale the text again.
		mTopWarningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTopWarningTv.getTextSize() * mTextScaleFact);
		mBackupDatabaseSaveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBackupDatabaseSaveBtn.getTextSize() * mTextScaleFact);
		mBackupDatabaseSaveEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBackupDatabaseSaveEt.getTextSize() * mTextScaleFact);
		mBackupDatabaseSaveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBackupDatabaseSaveTv.getTextSize() * mTextScaleFact);
		mBackupDatabaseSaveTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBackupDatabaseSaveTv2.getTextSize() * mTextScaleFact);
		mBackupDatabaseDestinationFolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBackupDatabaseDestinationFolder.getTextSize() * mTextScaleFact);
		mBackupDatabaseSaveName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBackupDatabaseSaveName.getTextSize() * mTextScaleFact);
		mEmailInsert.setTextSizeScale(mTextScaleFact);
		
		
		mBackupDatabaseSaveBtn.setOnClickListener(this);
		
		// Both checks append to the same text view. With no local model file and no usable
		// external storage, both warnings show, each after a space.
		if(mModelManager.localModelFileExists() == false)
		{
			mTopWarningTv.setVisibility(View.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoDBString);
		}
		
		if(mModelManager.canUseExternalStorage() == false)
		{
			mTopWarningTv.setVisibility(View.VISIBLE);
			mTopWarningTv.setText(mTopWarningTv.getText() + " " + mTopWarningNoSDCARDString);
		}
		
		// this is needed to make sure the initial focus is none
		mFocusGrabberStart = (LinearLayout)findViewById(mFocusGrabberStartID);
        mFocusGrabberStart.setFocusable(true);
        mFocusGrabberStart.setFocusableInTouchMode(true);
        mFocusGrabberStart.requestFocusFromTouch();
        //set the initial focus in a posted runnable
        mFocusGrabberStart.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posting defers this request until after the view has been laid out, following
				// the synchronous request above.
				mFocusGrabberStart.requestFocus();
			}
		});
        
        mScrollview = (ScrollViewCustom)findViewById(mScrollviewID);
        
        mEmailInsert.setOnCheckedListener(this);
        // Pre-fills the address with the last one stored under the same id 1 that onClick passes
        // to sendEmail.
        mEmailInsert.setEmail(getMyApp().getEmailLocalManager().getLastEmailAddress(1));
        
	}

    @Override
    public int getAdapterPosition(ComboboxAdapter adapter)
    {
    	// Every adapter gets position 0.
    	return 0;
    }
    
    @Override
	public void onClick(View view)
	{
		// Only the save button is handled; clicks from any other view fall to default and do
		// nothing.
		switch(view.getId())
		{
			case R.id.backup_database_save_btn:
			{
				// The typed name goes to createBackUp unchanged, along with the current time, the
				// usersd backup type and true.
				String filename = mBackupDatabaseSaveEt.getText().toString(); 
				Date now = Calendar.getInstance().getTime(); 
				File file = null;
				boolean success = false;
				try
				{
					// Any exception from the backup counts as failure; file then stays null and no
					// email is attempted.
					file = getMyApp().getModelManager().createBackUp(filename, now, BackupType.usersd, true);
					success = true;
				}
				catch(Exception exc)
				{
					success = false;
				}
				if(success)
				{
					Log.d("Robin BackupActivity", " saved the filename " + filename);
					
					String emailTo = mEmailInsert.getEmail();
					boolean sendEmail     = mEmailInsert.isChecked();
					
					// The file is mailed only when the email view is checked. A failure while
					// sending is swallowed, so the success toast still shows.
					if(sendEmail)
					{
						try
						{
							ArrayList<File> attachment = new ArrayList<File>(); 
							attachment.add(file);
							getMyApp().getEmailLocalManager().sendEmail(1, attachment, emailTo);
						}
						catch(Exception exc)
						{
							
						}
					}
					
					
					// Both toasts put the typed filename on a second line; the second argument is
					// 1 here and 3 on failure.
					mToastManager.showToast(mBackupDatabaseSuccess + "\n" + filename, 1);
				}
				else
				{
					Log.d("Robin BackupActivity", "could not save the filename " + filename);
					mToastManager.showToast(mBackupDatabaseFailure + "\n" + filename, 3);
				}
				
				break;
			}
			default:
		    {
		    	break;
		    }
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	Log.d("DeleteDatabaseActivity", "OnCreate");
    	setContentView(R.layout.create_backup_database);
    	
    	initToolbar();
    	
	    // ADJUST_RESIZE makes the window resize to leave room for the soft keyboard instead of
	    // being covered by it.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	setToolbarTitle(getResources().getString(R.string.save_backup_title));
	    
    	
	    // Runs last, once the layout and toolbar exist.
	    initialize();
    }
    
    /**
     * Check changes on the email view need no action here; its state is read only when the save
     * button is pressed.
     */
    @Override
	public void OnCheckedChange(View v, Boolean isChecked)
	{
		
	}
}
