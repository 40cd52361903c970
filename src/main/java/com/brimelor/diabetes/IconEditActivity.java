/*
 * Lets the user pick an icon for an entity that has an image; the entity comes from a combobox
 * item whose id arrives in the start intent. An IconEditAdapter, fed by an IconPickerManager,
 * fills the IconEditView with choices. The Done button, a long press on an item and the Back key
 * all go through done(), which stores any icon override on the entity and finishes with RESULT_OK.
 * Cancel finishes with RESULT_CANCELED and stores nothing.
 */
package com.brimelor.diabetes;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.datapoints.IconInfo;
import com.android.diabetesmodel.interfaces.EntityWithImage;
import com.android.widgets.ComboboxItem;
import com.android.widgets.IconEditAdapter;
import com.android.widgets.IconEditView;
import com.brimelor.diabetes.support.IconPickerManager;

import java.util.List;

public class IconEditActivity extends MyActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	protected final int mBtnDoneID = R.id.general_done_btn;
	protected TextView mBtnDone = null;
	protected final int mBtnCancelID = R.id.general_cancel_btn;
	protected TextView mBtnCancel = null;
	protected final int mIconEditViewID = R.id.icon_edit_view;
	IconEditView mIconEditView = null;
	
	protected String mOriginalName;
	protected List<ImageEntity> mOriginalIcons;
	
	protected ComboboxItem mComboboxItemIn;
	
	private static final int PUFFER = 15;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.general_done_btn:
			done();			
			break;
		case R.id.general_cancel_btn:
			setResult(RESULT_CANCELED , mOutput);		
			finish();	
			break;
		}		
	}

	/**
	 * If the adapter holds no override, the entity is left as it is, but the result is still
	 * RESULT_OK. Otherwise the override is set on or created as an ImageEntity in the model, and
	 * its final target is applied with setIconIfNew.
	 */
	private void done() {

		IconInfo iconOverridePar =   mIconEditView.getAdapter().getIconOverride();
		if(iconOverridePar != null ){
			EntityData ed = ImageEntity.setOrCreateFromIconParsed(getMyApp().getModelManager().getModel(), iconOverridePar).getFinalTarget();
			mIconEditView.getAdapter().getAttributeEntity().setIconIfNew( ed,false );
		}

		setResult(RESULT_OK , mOutput);
		finish();
	}

	/**
	 * Plain item clicks finish nothing here; only a long press ends the picker through done().
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long arg3) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,long arg3) {
		done();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The entity proxy of this combobox item must implement EntityWithImage, or the cast below
		// throws.
		Long ID = mInput.getLongExtra("item_dropbox_long", -1L);
		mComboboxItemIn = getMyApp().getIntentCombobox(ID);
		EntityWithImage attributeEntIn = (EntityWithImage) mComboboxItemIn.getEntityProxy();
		setContentView(R.layout.icon_picker_activity);

		initToolbar();

		initializeViews();
		
		IconPickerManager iconPickerManager = new IconPickerManager(this,1,getMyApp().getImageManager());
		// PUFFER and 0L go straight to the adapter, which also keeps the entity so done() can
		// reach it through getAttributeEntity().
		IconEditAdapter adapter = new IconEditAdapter(this,mIconEditView, PUFFER, iconPickerManager, 0L,attributeEntIn);
		adapter.setOnItemClickListener(this);
		adapter.setOnItemLongClickListener(this);
		mIconEditView.setAdapter(adapter);
	}

	/**
	 * Scales each button's text by mTextScaleFact. getTextSize returns pixels, so the new size is
	 * set in COMPLEX_UNIT_PX to avoid applying density twice; for example, 40 px times 1.5 becomes
	 * 60 px.
	 */
	public void initializeViews() {
		mBtnDone = (TextView) findViewById(mBtnDoneID);
		float textSize = mBtnDone.getTextSize();
		float scaledTextSize = textSize * mTextScaleFact;
		mBtnDone.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
		mBtnDone.setOnClickListener(this);
		mBtnDone.setVisibility(View.VISIBLE);
		mBtnCancel = (TextView) findViewById(mBtnCancelID);
		textSize = mBtnCancel.getTextSize();
		scaledTextSize = textSize * mTextScaleFact;
		mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
		mBtnCancel.setOnClickListener(this);
		mIconEditView = (IconEditView) findViewById(mIconEditViewID);
	}

	/**
	 * Back is treated like Done, so leaving this way also saves the chosen icon.
	 */
	@Override
	public void onBackPressed() {
		done();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setToolbarTitle(getResources().getString(R.string.form_pick_icon_title));
		// The adapter's filter is run again on every resume, which rebuilds the list shown in the
		// icon view.
		mIconEditView.getAdapter().getFilter().filter("");
		
	}

}
