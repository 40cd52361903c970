/*
 * Test screen that fills a combo box with the contexts of the first entry filter of the model's
 * first graph, using a checkbox row layout.
 */
package com.brimelor.diabetes;

import android.os.Bundle;

import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.adapters.ComboboxSmartEntityListAdapter;

public class TestbedActivity extends MyActivity
{
	private ModelEntity mModel;
	private ComboBoxView mContextsCb;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testbed);
		mModel = ((MyApplication)getApplication()).getModelManager().getModel();

		// Requires the model to have at least one graph and that graph at least one entry filter,
		// because get(0) is used on both lists.
		SmartEntityList l = ((EntryFilterEntity)((GraphEntity)mModel.graphs().get(0)).entryFilters().get(0)).getContexts();
        ComboboxSmartEntityListAdapter gsla = null;
		// If the adapter constructor throws either exception, the stack trace is printed and gsla
		// stays null when passed to setAdapter.
		try {
			gsla = new ComboboxSmartEntityListAdapter(this, R.layout.my_checkbox_combobox_popup_row, l);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
        mContextsCb = (ComboBoxView)findViewById(R.id.graph_series_context_spinner);
        mContextsCb.setAdapter(gsla);
        
	}
	
}
