/*
 * Base screen for adding or editing a model item. onCreate first fetches the ComboboxItem that the
 * caller left in the app, then picks the layout from the concrete subclass. It decides between
 * edit and add from the item's request code and fills the shared done, cancel and name views.
 * Subclasses save their own fields in done() and can apply a changed name first with
 * tryRenameIfChanged. A name clash there opens dialog 1006, and NagScreenHandler turns its quit
 * answer into a cancelled result.
 */
package com.brimelor.diabetes.editactivities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.widgets.ComboboxItem;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.support.QIP;

public abstract class EditCommonActivity extends MyActivity implements View.OnClickListener
{
	protected static String KEY_BUNDLE_LAYOUT_ID = "mLoId";

	protected boolean mIsEditMode = false; //adding or changing Item?
	
	protected ComboboxItem mComboboxItemIn;
	protected EntityProxy mEntityProxy;
	protected String mOriginalName;
	private int mLoId;
	
	
	protected final int mFocusGrabberStartID = R.id.focus_grabber_start;
	protected LinearLayout mFocusGrabberStart = null;
	
	protected final int mBtnDoneID = R.id.general_done_btn;
	protected TextView mBtnDone = null;
	
	protected final int mBtnCancelID = R.id.general_cancel_btn;
	protected TextView mBtnCancel = null;
	
	protected final int mTextNameID = R.id.name_et;
	protected EditText mTextName = null;
	
	NagScreenHandler mDataNotValidQuitOrStay;

	protected abstract void done();
	
	/**
	 * Needs setContentView to have run and mOriginalName to be set, because it looks up views and
	 * copies that name into the name field.
	 */
	public void initializeViews(ComboboxItem comboboxItem)
	{
		mBtnDone = (TextView) findViewById(mBtnDoneID);
		mBtnDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnDone.getTextSize() * mTextScaleFact);
		mBtnDone.setOnClickListener(this);
		
		// The focus grabber takes focus now and again in the posted run, after layout, so the name
		// field does not start focused.
		mFocusGrabberStart = (LinearLayout) findViewById(mFocusGrabberStartID);
		mFocusGrabberStart.setFocusable(true);
		mFocusGrabberStart.setFocusableInTouchMode(true);
		mFocusGrabberStart.requestFocusFromTouch();
		mFocusGrabberStart.post(new Runnable() 
		{
		      @Override
		      public void run() {
		    	  mFocusGrabberStart.requestFocus();
		      }
		    });
		
		mBtnCancel = (TextView) findViewById(mBtnCancelID);
		mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnCancel.getTextSize() * mTextScaleFact);
		mBtnCancel.setOnClickListener(this);

		mTextName = (EditText) findViewById(mTextNameID);
		mTextName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextName.getTextSize() * mTextScaleFact);
		// An item with an empty alias shows the alias in a disabled field, and tryRenameIfChanged
		// then skips renaming because the field is not enabled.
		if (null != comboboxItem.mEmptyAlias)
		{
			mTextName.setText(comboboxItem.mEmptyAlias);
			mTextName.setEnabled(false);
		}
		else
		{
			mTextName.setText(mOriginalName);
		}

	}
	

	
	@Override
    public void onClick(View view) 
    {
    	switch (view.getId())
    	{
		case R.id.general_done_btn:
			done();
			break;
			
    	case R.id.general_cancel_btn:
    		// Cancel returns RESULT_CANCELED without calling done(), so nothing typed is saved.
    		setResult(RESULT_CANCELED, mOutput);
			finish();
			break;
			
    	}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is -1 when the intent has no extra, and it keys the ComboboxItem held by the app.
		final Long itemId = mInput.getLongExtra("item_dropbox_long", -1L);
		mComboboxItemIn = getMyApp().getIntentCombobox(itemId);
		if (this instanceof AttributeEditActivity)
			mLoId = R.layout.edit_attribute;
		else if (this instanceof ContextEditActivity)
			mLoId = R.layout.edit_context;
		else if (this instanceof QuantityEditActivity)
			mLoId = R.layout.edit_quantity;
		else if (this instanceof NotificationEditActivity)
			mLoId = R.layout.edit_notification;
		
		setContentView(mLoId);
		initToolbar();
		// Each tip panel is looked up on its own, and a layout without one leaves that field null,
		// which setTipText checks.
		try
		{
			mTip0Lo = (LinearLayout) findViewById(R.id.tip0);
		} catch (Exception e)
		{
			;
		}
		try
		{
			mTip1Lo = (LinearLayout) findViewById(R.id.tip1);
		} catch (Exception e)
		{
			;
		}

		this.mDataNotValidQuitOrStay = new NagScreenHandler();

	
		// Request codes 0, 3, 5 and 10 edit a clone of the entity, while 1, 2, 4 and 9 add using
		// the entity itself. Any other code throws.
		switch (mComboboxItemIn.getRequestCode())
		{
		case 0:
		case 3:
		case 5:
		case 10:
			mEntityProxy = mComboboxItemIn.getEntityProxyClone();
			mIsEditMode = true;
			break;
			
		case 1:
		case 2:
		case 4:
		case 9:
			mIsEditMode = false;
			mEntityProxy = mComboboxItemIn.getEntityProxy();
			break;
			
		default:
			throw new RuntimeException("this should not happen");
		}
		mOriginalName = mEntityProxy.name().get();
		
		initializeViews(mComboboxItemIn);
		
	}

	LinearLayout mTip0Lo, mTip1Lo;
	
	void setTipText(int index, String string)
	{
		LinearLayout tipLo = mTip0Lo;
		if ( 1 == index )
			tipLo = mTip1Lo;
		
		if (null != tipLo)
			((TextView) tipLo.findViewById(R.id.main_text)).setText(string);
		
	}

	/**
	 * Compares trimmed, lower-cased text, so changing "Apple" to " apple " renames nothing. A
	 * duplicate returns false only when printToast is true, after showing a toast and dialog 1006.
	 * Otherwise the duplicate is ignored and true is returned.
	 */
	protected boolean tryRenameIfChanged(boolean printToast)	{
		boolean isSuccessfull = true;
		try
		{
			if (mTextName.isEnabled())
				if (!mOriginalName.toLowerCase().equals( this.mTextName.getText().toString().trim().toLowerCase()))
				{
					mEntityProxy.name().rename(this.mTextName.getText().toString().trim(),false);
				}
		} 
		catch (StringAttribute.DuplicateValueException e)
		{
			if (printToast)
			{
				getToastManager().showToast(
						getResources().getString(R.string.item_extern_modified_error_popup_cb)  + " "
								+ mTextName.getText().toString(),
						3);
				QIP.getOrCreate(this, 1006,
						new QIP.FormBackPressedDialog.FormWaypoint(mDataNotValidQuitOrStay, 1, true, null, true));
				isSuccessfull = false;
			}
		}
		return isSuccessfull;
	}

	/**
	 * Each dialog button carries its DialogOptions as its tag. Only action 1 of dialog 1006 leaves
	 * the screen, with RESULT_CANCELED.
	 */
	private class NagScreenHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) 
		{
			QIP.OptionsDialog.DialogOptions theOptions = (QIP.OptionsDialog.DialogOptions) v.getTag();
			final int myDialogId = theOptions.requestCode;
			switch (theOptions.dialogId)
			{
			case 1006:
				switch(theOptions.action)
				{
					case 1:
						{
						setResult(RESULT_CANCELED, mOutput);
						finish();
						}
					break;
				}
				break;
			}
		}
	}
	
	
}
