/*
 * Wraps either an editable EditText or a read-only TextView for one combobox row, and forwards
 * text, focus, keyboard, typeface, size and listener calls to whichever of the two is set. The
 * constructor sets neither; they are public fields, and the methods expect at most one to be
 * non-null, logging an error and doing nothing when both are. As a TextWatcher on the edit field
 * it rewrites '#' to '.' while the user types. Sizing reads the activity's text scale factor and
 * stores the icon size on the shared ComboBoxView, and setIcon depends on that stored size.
 */
package com.android.widgets.combobox;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.ImageEntity;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

import java.util.List;

public class AutoCompleteOrTextView implements TextWatcher
{
	 MyActivity mContext;

	 private DisplayMetrics mMetrics;

	 public static final int SANS = 1;

	 public static final int SERIF = 2;

	 public static final int MONOSPACE = 3;

	 public final int PIXELS_NOT_SCALED = 30;

	 /**
	  * the main text field that the user edits
	  */
	 public EditText mMainAcText;

	 /**
	  * the main read-only text view, used when there is no editable field
	  */
	 public TextView mMainTextView;

	 public LinearLayout mFocusGrabber;

	 /**
	  * The icon shown next to the text
	  */
	 public ImageView mIcon;

	 /**
	  * Placeholder icon view, kept 1 px wide
	  */
	 public ImageView mIconGoneWorkAround;

	ComboBoxView comboBoxView;


	 /**
	  * Keeps the activity and owning combobox only, so until a view field is assigned, getText and
	  * getEditable return null and length returns 0.
	  */
	 public AutoCompleteOrTextView(MyActivity mContext, ComboBoxView comboBoxViewTemp) {
		  this.mContext = mContext;

		  mMetrics = mContext.getResources().getDisplayMetrics();
			comboBoxView = comboBoxViewTemp;


	 }


	 private void changePoundToPeriod()
	 {
	 }

	 /**
	  * returns reference to the main editable text field
	  */
	 public EditText getMainAcText() {
		  return mMainAcText;
	 }

	 public  TextView getMainTextView()
	 {
		 return mMainTextView;
	 }

	 /**
	  * Returns null when neither view is set, and also when both are, after logging an error.
	  */
	 public String getText()
	 {
		 if( mMainAcText != null && mMainTextView != null )
		 {
			 Log.e("Kelda", "Both texviews cannot be non null;");
		 }
		 else if( mMainAcText != null )
		 {
			 return mMainAcText.getText().toString();
		 }
		 else if( mMainTextView != null )
		 {
			 return mMainTextView.getText().toString();
		 }

		 return null;
	 }

	 /**
	  * Only the EditText yields an Editable; with only a TextView, both views or neither, null is
	  * returned.
	  */
	 public Editable getEditable()
	 {
		 Editable et = null;
		 if( mMainAcText != null && mMainTextView != null )
		 {
			 Log.e("Kelda", "Both texviews cannot be non null;");
		 }
		 else if( mMainAcText != null )
		 {
			 et = mMainAcText.getText();
		 }
		 else if( mMainTextView != null )
		 {
			 // a plain TextView has no Editable
		 }

		 return et;
	 }

	 public void setText(String s)
	 {
		 if( mMainAcText != null && mMainTextView != null )
		 {
			 Log.e("Kelda", "Both texviews cannot be non null;");
		 }
		 else if( mMainAcText != null )
		 {
			 mMainAcText.setText(s);
		 }
		 else if( mMainTextView != null )
		 {
			 mMainTextView.setText(s);
		 }
	 }


	 /**
	  * Returns 0 when neither view is set, and also when both are.
	  */
	 public int length()
	 {
		 if( mMainAcText != null && mMainTextView != null )
		 {
			 Log.e("Kelda", "Both texviews cannot be non null;");
		 }
		 else if( mMainAcText != null )
		 {
			 return mMainAcText.length();
		 }
		 else if( mMainTextView != null )
		 {
			 return mMainTextView.length();
		 }

		 return 0;

	 }

	 /**
	  * Shows the soft keyboard for the editable text field.
	  */
	 public void showKeyboard() {
		 // Goes through the combobox's input method wrapper; nothing happens for a read-only
		 // TextView or when both views are set.
		 if((mMainAcText != null) && (mMainTextView != null)) {

		 } else if(mMainAcText != null) {
			 comboBoxView.mInputMethodManagerCustom.showSoftInput(mMainAcText);
		 } else {

		 }
	 }


	 /**
	  * Sizes the combobox row by the text scale factor, and the text and icons to match.
	  */
	 public void setRawTextSizeAndImageSize(ComboBoxView comboBoxViewTemp, float textSize) {
		 // Below a scale of 1.0 the height shrinks in proportion; above 1.2 it grows by half the
		 // excess; from 1.0 to 1.2 it stays unscaled. With a 48 px dimension, a scale of 1.4 gives
		 // 48 * 1.2 = 57.6, truncated to 57 below, and 0.8 gives 38.4, truncated to 38.
		 float iconHeight = mContext.getResources().getDimension(R.dimen.form_combobox_height);
		 if(mContext.getTextScaleFact() < 1.0f) {
			 iconHeight = iconHeight * mContext.getTextScaleFact();
		 } else if(mContext.getTextScaleFact() > 1.2) {
		 	iconHeight = iconHeight * (1 + ((mContext.getTextScaleFact() - 1.0f) / 2));
		 } else {
			 iconHeight = mContext.getResources().getDimension(R.dimen.form_combobox_height);
		 }

		 // The cast requires the combobox's layout params to be LinearLayout.LayoutParams; any
		 // other type throws ClassCastException.
		 LinearLayout.LayoutParams lm = (LinearLayout.LayoutParams) comboBoxViewTemp.getLayoutParams();
		 lm.height = (int) ( iconHeight);
		 comboBoxViewTemp.setLayoutParams(lm);

		  if(mMainAcText != null)
		  {
			   // textSize is applied as raw pixels, independent of the scale factor used for the
			   // row height.
			   mMainAcText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			   mMainAcText.invalidate();


		  }
		  else if(mMainTextView != null)
		  {
			   mMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			   mMainTextView.invalidate();

			  LinearLayout.LayoutParams tmp = (LinearLayout.LayoutParams) mMainTextView.getLayoutParams();
			  // Lets the read-only text fill the row height just set.
			  tmp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		  }

		  if(mIcon != null) {
			   LinearLayout.LayoutParams tmpIcon = (LinearLayout.LayoutParams) mIcon.getLayoutParams();
				// The icon is 6 px smaller than the row, for example 48 becomes 42, and the size
				// is stored on comboBoxView, not on the comboBoxViewTemp argument, so setIcon can
				// read it.
				comboBoxView.mIconSize = (int) (iconHeight - 6.0f);
			   tmpIcon.width = comboBoxView.mIconSize;
			   tmpIcon.height = comboBoxView.mIconSize;
			   mIcon.setLayoutParams(tmpIcon);
		  }
		  if( mIconGoneWorkAround != null ) {
			   LinearLayout.LayoutParams tmpIcon = (LinearLayout.LayoutParams) mIconGoneWorkAround.getLayoutParams();
			   // The placeholder stays 1 px wide but takes the icon's height.
			   tmpIcon.width = 1;
			   tmpIcon.height = (int) (iconHeight - 6.0f);
			   mIconGoneWorkAround.setLayoutParams(tmpIcon);
		  }

	 }


	 /**
	  *Request focus for the editable text field
	  */
	 public void requestFocus() {
		 // Requests focus at once, unlike requestfocus below, which defers the request.
		 if((mMainAcText != null) && (mMainTextView != null)) {
			 Log.e("Kelda", "Both texviews cannot be non null;");
		 } else if(mMainAcText != null) {
			 mMainAcText.requestFocus();
		 } else {

		 }
	 }


	 /**
	  * Posts each request to the combobox's message queue so it runs after work already queued on
	  * the UI thread; the TextView is made focusable first so its request can take effect.
	  */
	 public void requestfocus()
	 {
		 Log.d("CB requestfocus", "" + comboBoxView.getString());
		 if((mMainAcText != null) && (mMainTextView != null))
		 {
			 Log.e("Kelda", "Both texviews cannot be non null;");
		 }
		 else if(mMainAcText != null)
		 {
			 comboBoxView.post(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 mMainAcText.requestFocus();
				 }
			 });
		 }
		 else if(mMainTextView != null)
		 {
			 mMainTextView.setFocusable(true);
			 comboBoxView.post(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 mMainTextView.requestFocus();
				 }
			 });
		 }
	 }

	 /**
	  * Loads the icon from the given images, showing a placeholder meanwhile
	  * @param url the images to load the icon from
	  */
	 public void setIcon(List<ImageEntity> url)
	 {
		 // Does nothing until an icon size is known, such as the one setRawTextSizeAndImageSize
		 // stores; the placeholder shows while the image manager loads the real image.
		 if(mIcon != null && comboBoxView.mIconSize != null)
		 {
			 mIcon.setImageResource(R.drawable.nopic);
			 mContext.getMyApp().getImageManager().setIcon(mIcon, url, comboBoxView.mIconSize, false, true);

		 }


	 }

	 /**
	  * Sets the typeface of the main text
	  * @param fontIndex
	  * @param fontKind kind of font
	  */
	 public void setTypefaceByIndex(int fontIndex, int fontKind) {
		  final float density = mContext.getResources().getDisplayMetrics().density;
		  Typeface tf = null;
		  // Any index other than the three constants leaves tf null, which TextView treats as the
		  // default family with the given style.
		  switch (fontIndex) {
				case MONOSPACE:
					 tf = Typeface.MONOSPACE;
					 break;
				case SERIF:
					 tf = Typeface.SERIF;
					 break;
				case SANS:
					 tf = Typeface.SANS_SERIF;
					 break;
		  }
		   if(mMainAcText != null)
		   {
				mMainAcText.setTypeface(tf, fontKind);
		   }
		   else if(mMainTextView != null)
		   {
				mMainTextView.setTypeface(tf, fontKind);
		   }

}

	 /**
	  * Selects all text of the editable field; a plain text view is only logged.
	  */
	 public void selectAll() {
		  if((mMainAcText != null) && (mMainTextView != null )) {
			   Log.e("Kelda", "Both texviews cannot be non null;");
		  } else if (mMainAcText != null) {
			   mMainAcText.selectAll();
		  } else if( mMainTextView != null )	{
			  Log.d("Kelda", "Double tapped textview");
		  }
	 }

	/**
	 * Replaces every '#' with '.' keeping the cursor position.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole field rather than the changed span, so any '#' is caught wherever it
		// lands, for example a typed "1#5" becomes "1.5".
		if( getMainAcText() != null )
		{
			String text = getMainAcText().getText().toString();

			if( text.contains("#") )
			{
				// Detaching first stops the setText below from re-entering this callback.
				getMainAcText().removeTextChangedListener(this);

				text = text.replace("#", ".");

				int cursorPosition = getMainAcText().getSelectionStart();

				getMainAcText().setText(text);

				// Swapping one character for one keeps the length unchanged, so the saved cursor
				// index is still within range.
				getMainAcText().setSelection(cursorPosition);

				getMainAcText().addTextChangedListener(this);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		changePoundToPeriod();

	}

	/**
	 * Listeners are attached only to the EditText; with only a TextView the listener is dropped.
	 */
	public void setOnTouchListener(View.OnTouchListener listener)
	{
		if(mMainAcText != null)
		{
			mMainAcText.setOnTouchListener(listener);
		}
	}

	public void setOnKeyListener(View.OnKeyListener listener)
	{
		if(mMainAcText != null)
		{
			mMainAcText.setOnKeyListener(listener);
		}
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener )
	{
	}

	@Override
	public String toString() {
		// May return null, following getText.
		return getText();
	}
}
