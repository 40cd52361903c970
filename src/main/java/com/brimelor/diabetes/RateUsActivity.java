/*
 * Runs a rating screen where the user picks stars, sees a matching text and smiley, then confirms
 * or dismisses. onCreate reads the mode from the intent extras, wires the buttons and rating bar,
 * and loads any stored rating and the user's name. refreshGui derives the positive button state,
 * result text and icon from mRatingLocal, which the rating bar listener and the click handlers
 * share. Confirming stores the rating. Above 3 stars a dialog opens whose clicks NagScreenHandler
 * handles, and it may launch the store page. Lower ratings and the negative button set the
 * no-rating-popup flag instead.
 */
package com.brimelor.diabetes;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brimelor.diabetes.support.QIP;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RateUsActivity extends MyActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener 
{
	public final static String INTENT_KEY_MODE = "MODE";
	public final static int MODE_RECURRING = 1;
	public final static int MODE_SINGLE = 2;
	/**
	 * Replaced in the body text by the stored name, or by "user" when no name is stored.
	 */
	public static String NAME_PLACEHOLDER = "NAME_PLACEHOLDER";
	/**
	 * Kept only when the intent has no extras. If extras exist without MODE, getInt yields 0,
	 * which matches neither switch case, so the body text stays as the layout defines it.
	 */
	public Integer mMode = MODE_SINGLE;
	
	private TextView mBodyTextTv = null; // human readable text for body model
	private TextView mRatingResultTv = null;
	private ImageView mRatingResultIv = null;
	Button mButtonPositive = null;
	Button mButtonNegative = null;
	Button mButtonNeutral = null;
	RatingBar mRatingBar = null;
	/**
	 * Null means no stars chosen yet, which makes refreshGui disable the positive button.
	 */
	Integer mRatingLocal = null; // our local copy of rating. the rating bar will write to this
	
	private NagScreenHandler mNagScreenHandler = new NagScreenHandler();
	/**
	 * Keys are the same string resource names refreshGui picks, so one name selects both the
	 * result text and its icon.
	 */
	Map<String, Drawable> mTextToIconMappin = new HashMap<String, Drawable>();

	
	@Override
	protected void attachBaseContext(Context newBase) 
	{
		// Wrapping the base context lets Calligraphy apply its fonts to this activity's views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}		
	
	
	@Override
	public void onClick(View view) 
	{
	    switch (view.getId()) 
	    {
	    case R.id.button_positive:
	    	// The rating is stored before the branch. When a dialog is shown, the activity stays
	    	// open and NagScreenHandler finishes it.
	    	getMyApp().getEmailLocalManager().setRating(mRatingLocal);	
	    	if (!goToAppStoreIfNeeded())
	    	{
	    		finish();
	    	}
	    	break;
	    case R.id.button_negative:
			// Only reachable in recurring mode, since single mode hides this button.
			getMyApp().getEmailLocalManager().setNoRatingPopup(true);
	    	finish();
	    	break;
	    case R.id.button_neutral:
	    	// Closes without storing the rating or setting any flag.
	    	finish();
	    	break;
	    }
	}
	
	/**
	 * Show a pop up asking the user to go to market
	 * return false if no pop up was shown
	 */
	private boolean goToAppStoreIfNeeded()
	{
		boolean ret = true;
		// 4 or 5 stars open the dialog. 3 or fewer return false, so onClick finishes immediately.
		if (mRatingLocal > 3)
		{
	        QIP.FormBackPressedDialog.FormArgs args = new QIP.FormBackPressedDialog.FormArgs(mNagScreenHandler, -1, true, null, true);
	        QIP.getOrCreate(this, 1009, args);
		}
		else
		{
			ret = false;
			getMyApp().getEmailLocalManager().setNoRatingPopup(true);	
		}
		return ret;
	}

	
	private class NagScreenHandler implements View.OnClickListener 
	{
		@Override
		public void onClick(View view) 
		{
	        // The tag carries the dialog id and the chosen action. Clicks tagged with any other
	        // dialog id are ignored and do not finish the activity.
	        QIP.BaseDialog.TagBase tag = (QIP.BaseDialog.TagBase)view.getTag();
	        switch(tag.dialogId)
	        {
	        case 1009:
		 		switch(tag.action)
		        {
		        case 3:
			        Log.d("RateUs", "neutral"); 
		        	break;
		        case 2:
			        Log.d("RateUs", "negative"); 
		        	break;
		        case 1:
		        {
		        	// The market URI is built from the app's own package name. The flags keep the
		        	// store out of this task's history and open it as a separate document task.
		        	Uri uri = Uri.parse("market://details?id=" + getMyApp().getPackageName());
		        	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		        	goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
		        	    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
		        	    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		        	startActivity(goToMarket);
		        	
			        Log.d("RateUs", "positive"); 
					getMyApp().getEmailLocalManager().setNoRatingPopup(true);	
			        
		        	break;
		        }
		        case 4:
			        Log.d("RateUs", "backinternal"); 
			        break;
		        }
		 		// Runs for every action under dialog 1009, including values not listed above.
		 		finish(); //call also if neutral 
		        break;
	        }
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("Jorvin RateUsActivity","OnCreate");
		setContentView(R.layout.rate_us);
		initToolbar();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    setToolbarTitle(getResources().getString(R.string.tools_rate_us));
		Bundle parms = getIntent().getExtras();
		if (parms != null)
		{
			mMode = (Integer) parms.getInt(INTENT_KEY_MODE); // get passed mode
		}
        mButtonPositive = (Button) findViewById(R.id.button_positive);
        mButtonPositive.setOnClickListener(this); 
        mButtonNegative = (Button) findViewById(R.id.button_negative);
        mButtonNegative.setOnClickListener(this); 
        mButtonNeutral = (Button) findViewById(R.id.button_neutral);
        mButtonNeutral.setOnClickListener(this); 

        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mRatingBar.setOnRatingBarChangeListener(this);
        mRatingResultTv = (TextView) findViewById(R.id.rating_result_tv); 
        mBodyTextTv = (TextView) findViewById(R.id.body_text); 
        mRatingResultIv = (ImageView) findViewById(R.id.rating_result_iv); 
        // according to mode set buttons
        switch(mMode)
        {
        case MODE_RECURRING:
        	mButtonNegative.setVisibility(View.VISIBLE);
        	mBodyTextTv.setText(getResources().getString(R.string.rate_us_recurring_body_text));
        	break;
        case MODE_SINGLE:
        	mButtonNegative.setVisibility(View.GONE);
        	mBodyTextTv.setText(getResources().getString(R.string.rate_us_single_body_text));
        	break;
        default:
        	;
        }
        
        // A rating stored on an earlier visit is restored here, so the bar and result text show it
        // at once.
        mRatingLocal = getMyApp().getEmailLocalManager().getRating();

		mTextToIconMappin.put("rate_us_no_rating", getResources().getDrawable(R.drawable.smiley_wink));
		mTextToIconMappin.put("rate_us_bad_rating", getResources().getDrawable(R.drawable.smiley_sad));
		mTextToIconMappin.put("rate_us_neutral_rating", getResources().getDrawable(R.drawable.smiley_confused));
		mTextToIconMappin.put("rate_us_good_rating", getResources().getDrawable(R.drawable.smiley_happy));

		
		String name = getMyApp().getEmailLocalManager().getName();
		name = name == null?"user": name;
        // Runs after the mode-specific text is set, so the name is inserted into whichever body
        // text is shown.
        mBodyTextTv.setText(mBodyTextTv.getText().toString().replace(NAME_PLACEHOLDER, name));		
        
        initialize();
	}

	private void initialize()
	{
		// populate model gui
		refreshGui();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) 
	{
		// The float is truncated, so a rating of 3.5 becomes 3 and is treated as neutral.
		mRatingLocal = (int) rating;
		refreshGui();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Together with the call in onCreate, the GUI is refreshed twice on first start.
		initialize();

	}
	
	public void refreshGui()
	{
		String ratingTextName = null;
		
		if (mRatingLocal == null)
		{
			// no rating yet => disable positive button
	        mButtonPositive.setEnabled(false);
	        mButtonPositive.setText(getResources().getString(R.string.button_rate_us_no_stars));
	        ratingTextName = "rate_us_no_rating";
		}
		else // have rating 
		{
			mButtonPositive.setEnabled(true);
	        mButtonPositive.setText(getResources().getString(R.string.button_rate_us_positive));
	        mRatingBar.setRating(mRatingLocal); 
			// 0 to 2 stars map to bad, 3 to neutral, 4 to 5 to good.
			if (mRatingLocal < 3)
			{
				ratingTextName = "rate_us_bad_rating";
			}
			else if (mRatingLocal == 3)
			{
				ratingTextName = "rate_us_neutral_rating";
			}
			else if (mRatingLocal > 3)
			{
				ratingTextName = "rate_us_good_rating"; 
			}
		}
		
		// Resolves the string resource by the same name used as the icon key, so text and smiley
		// always match.
		int id = getResources().getIdentifier(ratingTextName, "string", getMyApp().getPackageName());
		mRatingResultTv.setText(getResources().getString(id));
		mRatingResultIv.setImageDrawable(mTextToIconMappin.get(ratingTextName));
	}

	
}
