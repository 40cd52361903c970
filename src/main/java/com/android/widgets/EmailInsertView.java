/*
 * Compound view that inflates a check-style row and an email field into itself, and shows the
 * field only while the row is checked. Each click on the row flips the check, shows or hides the
 * field, then notifies an optional OnCheckedChangeListener with the new state. getEmail returns
 * the field's text only while the row is checked, otherwise null.
 */
package com.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.brimelor.diabetes.R;

public class EmailInsertView extends LinearLayout implements View.OnClickListener
{

	public EmailInsertView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.email_insert, this);
		
		mWantEmailCt = (CheckedTextView) ll.findViewById(R.id.email_insert_ct);
		mEmailEt = (CustomEditText) ll.findViewById(R.id.email_insert_email_et);		

		// Hides the field at start when the inflated row begins unchecked.
		if(!mWantEmailCt.isChecked())
		{
			mEmailEt.setVisibility(View.GONE);
		}
		
		mWantEmailCt.setOnClickListener(this);
	}
	
	
	CheckedTextView mWantEmailCt = null;
	CustomEditText mEmailEt = null;
	OnCheckedChangeListener mOnCheckedListener = null;
	
	public String getEmail()
	{
		if(mWantEmailCt.isChecked())
			return mEmailEt.getText().toString();
		else
			return null;
	}
	
	public boolean isChecked()
	{
		return mWantEmailCt.isChecked();
	}
	
	
	@Override
	public void onClick(View v) 
	{
		if(!mWantEmailCt.isChecked())
        {
       	 mWantEmailCt.setChecked(true);
       	 mEmailEt.setVisibility(View.VISIBLE);
        }
        else
        {
          mWantEmailCt.setChecked(false);
          mEmailEt.setVisibility(View.GONE);
        }
		
		if(mOnCheckedListener != null)
		{
			mOnCheckedListener.OnCheckedChange(this, this.isChecked());
		}
	}
	

	/**
	 * Null or empty input leaves the current text unchanged.
	 */
	public void setEmail(String email) {
		if(email != null && !email.equals(""))
		{
			mEmailEt.setText(email);
		}
	}
	
	public interface OnCheckedChangeListener
	{

		public void OnCheckedChange(View v, Boolean mIsChecked);
	
	}


	public void setOnCheckedListener(OnCheckedChangeListener onCheckedListener) 
	{
		this.mOnCheckedListener  = onCheckedListener;		
	}


	/**
	 * Multiplies each view's current pixel text size, so repeated calls compound: a scale of 1.5
	 * applied twice gives 2.25 times the size.
	 */
	public void setTextSizeScale(float scalex) 
	{
		mWantEmailCt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWantEmailCt.getTextSize() *scalex);
		mEmailEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEmailEt.getTextSize()*scalex);
	}
}
