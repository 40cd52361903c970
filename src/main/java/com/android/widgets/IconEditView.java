/*
 * A vertical LinearLayout that inflates a layout resource looked up by name. It shows a title row
 * with a category, a name and an icon, above a CustomEditText whose text filters the adapter
 * behind a ListView. The constructor reads styled attributes into an alias table and inflates the
 * layout. The child views are bound only when setAdapter runs, because initializeViews,
 * refreshTitle and afterTextChanged all read mAdapter.
 */
package com.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.R;

import java.util.ArrayList;

public class IconEditView extends LinearLayout implements TextWatcher, DrawableClickListener
{

    /**
     * Stays null until setAdapter, so setAdapter must be called before refreshTitle, and before
     * any text changes in the edit field.
     */
    IconEditAdapter mAdapter = null;

    protected final int mFocusGrabberStartID = R.id.focus_grabber_start;

    protected LinearLayout mFocusGrabberStart = null;

    protected final int mCategoryTextNameID = R.id.icon_picker_post_title_tv;
    protected TextView mCategoryTextName = null;
    
    protected final int mTextNameID = R.id.icon_picker_title_tv;
    protected TextView mTextName = null;
    
    protected final int mIconNameID = R.id.icon_picker_title_iv;
    protected ImageView mIconName = null;
    
    protected final int mEditTextDialogID = R.id.icon_picker_et;
    protected CustomEditText mEditTextDialog = null;

    protected String mLayoutName = "icon_picker"; // the name only

    /**
     * Resolved from mLayoutName in the constructor. getIdentifier returns 0 when no such layout
     * exists, so inflate then fails and the error is only logged.
     */
    protected int mLayoutID;

    private MyActivity mContext;
    /**
     * initializeViews handles only 0 and 1; any other value leaves the edit text without a
     * drawable and the adapter's filter mode unset.
     */
    private int mStartOrdering = 1; // 1 alphabetically, 0 by count
    private StringUtils.AliasTable mAliases = new StringUtils.AliasTable();

    /**
     * Left-hand drawables for the edit text, chosen by the ordering mode in initializeViews.
     */
    Drawable mSuggestDrawable;
    Drawable mAlphaDrawable;
    public IconEditView(final Context context)
    {
	this(context, null);
    }

    public IconEditView(final Context context, final AttributeSet attrs)
    {
	super(context, attrs);
	// This cast means the view can only be created with a MyActivity context; any other Context
	// throws ClassCastException.
	mContext = (MyActivity) context;
	
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditView);
	final int count = a.getIndexCount();
	// Only the attributes actually set in XML are visited, by their styleable index.
	for (int i = 0; i < count; i++)
	{
	    final int attr = a.getIndex(i);
	    switch (attr)
	    {
	    case 0:
		mAliases.put("", a.getString(attr));
		break;
	    case 1:
		final String separator = a.getString(attr);
		try
		{
		    mAliases.put("null", separator);
		}
		catch (final Exception e)
		{
		    Log.e("ComboboxView", "there is problem with ComboBoxView_other_alias separator");
		}
		break;
	    case 2:
		final String delims = a.getString(attr);
		// The value is split at "|", with the first piece as the key and the second as the alias.
		// If fewer than two pieces come back, get(1) throws, and the error is caught and logged.
		final ArrayList<String> sep = StringUtils.separate(delims, "|");
		try
		{
		    mAliases.put(sep.get(0), sep.get(1));
		}
		catch (final Exception e)
		{
		    Log.e("ComboboxView", "there is problem with ComboBoxView_other_alias separator");
		}
		break;
	    }
	}
	a.recycle();

	
	mLayoutID = context.getResources().getIdentifier(context.getPackageName()+":"+"layout" + "/" + mLayoutName, null, null);
	
	this.setOrientation(LinearLayout.VERTICAL);

	final LayoutParams lllp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	this.setLayoutParams(lllp);

	mSuggestDrawable = this.getContext().getResources().getDrawable(R.drawable.ic_btn_search_ranked);
	mAlphaDrawable = this.getContext().getResources().getDrawable(R.drawable.ic_btn_search_abc);

	
	try {
	    final LayoutInflater li = LayoutInflater.from(mContext);
	    // Because attachToRoot is true, the inflated children become children of this view, so the
	    // later findViewById calls on this view can find them.
	    li.inflate(mLayoutID, this, true);

	} catch (Exception e) {
	    Log.e("Zsolt IconPickerView", "main layout file probably not found: " + mLayoutName);
	}
    }

    private void initializeViews()
    {
	mFocusGrabberStart = (LinearLayout) findViewById(mFocusGrabberStartID);
	mFocusGrabberStart.setFocusable(true);
	mFocusGrabberStart.setFocusableInTouchMode(true);
	// Focus is requested now and again in a runnable posted to the view's queue, which runs after
	// the current pass.
	mFocusGrabberStart.requestFocusFromTouch();
	mFocusGrabberStart.post(new Runnable() {
	    @Override
	    public void run() {
		mFocusGrabberStart.requestFocus();
	    }
	});
	mCategoryTextName = (TextView) findViewById(mCategoryTextNameID);
	// Scales the current pixel size by the activity's factor, so 20px with a factor of 1.5 becomes
	// 30px. A second call of initializeViews would scale it again.
	mCategoryTextName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCategoryTextName.getTextSize() * mContext.getTextScaleFact());
	mCategoryTextName.setText(" - " + mAdapter.getItemCategory());

	
	mTextName = (TextView) findViewById(mTextNameID);
	mTextName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextName.getTextSize() * mContext.getTextScaleFact());
	mTextName.setText(mAdapter.getItemName());
	
	mIconName = (ImageView) findViewById(mIconNameID);
	LayoutParams lp = (LayoutParams) mIconName.getLayoutParams();
	// The icon is made a square twice the text size, so 30px text gives 60x60. The params object
	// is changed in place.
	lp.height = (int) (mTextName.getTextSize()*2);
	lp.width = (int) (mTextName.getTextSize()*2);
	
	// This must come after mTextName and mIconName are bound, since refreshTitle reads both.
	refreshTitle();

	mEditTextDialog = (CustomEditText) findViewById(mEditTextDialogID);
	mEditTextDialog.addTextChangedListener(this);
	// The listener is attached before this call, so clearing the text fires afterTextChanged and
	// filters with an empty string.
	mEditTextDialog.setText("");
	if (mStartOrdering == 0)
	{
	    mEditTextDialog.setCompoundDrawablesWithIntrinsicBounds(mSuggestDrawable, null, null, null);
	    mAdapter.mFilterMode = 0;
	}
	else if (mStartOrdering == 1)
	{
	    mEditTextDialog.setCompoundDrawablesWithIntrinsicBounds(mAlphaDrawable, null, null, null);
	    mAdapter.mFilterMode = 1;
	}
	mEditTextDialog.setDrawableClickListener(this);
    }


    /**
     * TextWatcher methods
     */

    @Override
    public void afterTextChanged(final Editable s)
    {
	// Each edit refilters the adapter with the whole current text.
	mAdapter.getFilter().filter(s.toString());
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    {
    }

    /**
     * implementation of DrawableClickListener
     */

    @Override
    public void onClick(DrawablePosition target, Object drawable)
    {
    }
	
    public IconEditAdapter getAdapter() {
	return mAdapter;
    }


    public StringUtils.AliasTable getAliasTable() {
        return mAliases;
    }

    public ListView getListView() {
	return (ListView) findViewById(R.id.list_view_main);
    }

    public void refreshTitle() {
	// The icon is drawn at 1.9 times the text size, so 30px text gives 57px. The override is used
	// when non-null; otherwise the adapter's icons are used.
	if (mAdapter.getIconOverride()==null)
	    mContext.getMyApp().getImageManager().setIcon(mIconName, mAdapter.getIcons(), Integer.valueOf((int) (mTextName.getTextSize()*1.9)), false, false);
	else
	    mContext.getMyApp().getImageManager().setIcon(mIconName, mAdapter.getIconOverride(), (int) (mTextName.getTextSize()*1.9), false, false);
    }


    public void setAdapter(IconEditAdapter iconEditAdapter) {
	mAdapter = iconEditAdapter;
	// The list gets its adapter before the views are bound, and initializeViews then needs
	// mAdapter to be non-null.
	getListView().setAdapter(mAdapter);

	initializeViews();
    }

}
