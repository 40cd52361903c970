/*
 * Editor for a quantity: besides the name, it edits a numeric multiplier and the reference
 * quantity that it is measured against. The reference is picked from a dialog listing the other
 * reference quantities. Labels pass through an alias table, so the empty reference name appears as
 * readable text and is mapped back on selection and on save. done() saves only after a successful
 * rename, and the back key uses it too.
 */
package com.brimelor.diabetes.editactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.utils.StringUtils;
import com.brimelor.diabetes.R;

import java.util.ArrayList;
import java.util.List;

public class QuantityEditActivity extends EditCommonActivity implements
		View.OnClickListener {

	private QuantityEntity mQuantity;

	private final int mTextMultiplierID = R.id.measure_multiplier_et;

	private EditText mTextMultiplier = null;

	private final int mSpinnerReferenceID = R.id.measure_reference_sp;
	private Button mSpinnerReferenceBtn = null;

	private String mOriginalReference = null;
	private ArrayAdapter<String> mSpinnerReferenceArrayAdapter;


	@Override
	public void onClick(final View v) {
		// The reference button opens the chooser. Every click, including that one, then also goes
		// to the base handler, which deals with done and cancel.
		switch (v.getId()) {

		case R.id.measure_reference_sp:
			AlertDialog alertDialog = new AlertDialog.Builder(  QuantityEditActivity.this)
			.setTitle(getResources().getString(R.string.measure_select_reference_prompt)) 
			.setAdapter(mSpinnerReferenceArrayAdapter, new  DialogInterface.OnClickListener()
			{ 
				@Override
				public void onClick(DialogInterface dialog, int position) { 
					String itemSelected = mSpinnerReferenceArrayAdapter.getItem(position);
					((Button) v).setText(mAliases.dealias(itemSelected));
					dialog.dismiss();
				}
			}).create(); 
			alertDialog.show();
			break;

		default:
		}
		super.onClick(v);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mQuantity = (QuantityEntity) mEntityProxy;
		mOriginalReference = mQuantity.ref().name().get();

		// quantity
		
		{
			mTextMultiplier = (EditText) findViewById(mTextMultiplierID);
			mTextMultiplier.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMultiplier.getTextSize() * mTextScaleFact);
			// Double.toString shows a multiplier of 1 as "1.0".
			mTextMultiplier.setText(
				Double.toString(mQuantity.multiplier().get()));
		}

		// Gives the empty reference name a readable label in the chooser.
		mAliases.put("", getResources().getString(R.string.measure_empty_reference_text_alias));
			
		
		// populate spinner selector
		mSpinnerReferenceBtn = (Button) findViewById(mSpinnerReferenceID);
		if (	mOriginalReference != null && mOriginalReference != "" )
		{
			mSpinnerReferenceBtn.setText(mOriginalReference);
		}
		else
		{
			mSpinnerReferenceBtn.setText("");
		}
		mSpinnerReferenceBtn.setOnClickListener(this);

		
		List<?> sal = this.getMyApp().getModelManager().getModel().quantities().getSmartAllPossible();
		List<String> itemsUnfiltered = new ArrayList<String>();
		// Candidates are quantities marked as reference whose name differs from this item's
		// original name, so a quantity cannot choose itself.
		for ( int i = 0; i < sal.size(); i++)
		{
			QuantityEntity q = (QuantityEntity)((StringAttribute) sal.get(i)).getEntity();
			if ( !q.name().get().equals(mOriginalName) && q.isReference())
			{
				itemsUnfiltered.add(mAliases.getAllias(q.name().get()));
			}
		}	
		// With no candidates, the list holds only the empty-reference label.
		if (itemsUnfiltered.size() == 0)
		{
			itemsUnfiltered.add(mAliases.getAllias(""));
		}
		
		String[] items = new String[itemsUnfiltered.size()];
		items = itemsUnfiltered.toArray(items);
		mSpinnerReferenceArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, items);
		
	}
	
	
	/**
	 * Field initializers run before onCreate, so the table is ready when onCreate fills it.
	 */
	public StringUtils.AliasTable mAliases = new StringUtils.AliasTable();

	@Override
	protected void done() {
		// A duplicate name shows a toast and the quit-or-stay dialog, then keeps the screen open
		// without saving anything.
		if (tryRenameIfChanged(true)) {
			// The reference is set by the name on the button, after the alias table maps its label
			// back.
			mQuantity.ref().name().setToOrCreateNewAutomatic(mAliases.dealias(mSpinnerReferenceBtn.getText().toString()));

			try {
				// Text that does not parse, such as an empty field or "abc", stores a multiplier
				// of 1.
				mQuantity.multiplier().setAutomatic(Double.parseDouble(mTextMultiplier.getText().toString()));
			} catch (Exception e) {
				mQuantity.multiplier().setAutomatic( 1D );
			}
			setResult(RESULT_OK, mOutput);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		done();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   // menu stops at bottom

		// Adding opens the keyboard on the multiplier, while editing opens it on the name.
		if (!mIsEditMode) {
			mInputMethodManagerCustom.showSoftInput(mTextMultiplier);
			this.setToolbarTitle(getResources().getString(R.string.measure_add_title));
		}
		else
		{
			mInputMethodManagerCustom.showSoftInput(mTextName);
			this.setToolbarTitle(getResources().getString(R.string.measure_edit_title));
		}
	}
}
