/*
 * Loads the model's graph list into a combobox and opens its popup straight away. initialize runs
 * from both onCreate and onResume, so the adapter is rebuilt and the popup reopened each time the
 * screen returns to the foreground. On a first launch it therefore runs twice.
 */
package com.brimelor.diabetes;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.widgets.combobox.ComboBoxView;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.adapters.ComboboxGraphAdapter;

public class GraphMainMenuActivity extends MyActivity{

	
	private ComboBoxView mGraphsCb;
	private LinearLayout mFocusGrabberDialog;
	
	public GraphMainMenuActivity() {
		super();
		mGraphsCb = null;
		mFocusGrabberDialog = null;
	}
	
	private void initialize(){		
		SmartEntityList graphs = getMyApp().getModelManager().getModel().graphs();
		ComboboxAdapter comboboxAdapter = null;
		try {
			// On either exception the stack trace is printed and setAdapter below receives null.
			comboboxAdapter = new ComboboxGraphAdapter(this, R.layout.my_combobox_popup_row, graphs);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mGraphsCb = (ComboBoxView) findViewById(R.id.graph_menu_Cb);
		mGraphsCb.setAdapter(comboboxAdapter);
		mGraphsCb.setEmbedLoId(R.id.graph_embed_lo);		
		
		// simulate a click on the main text view to open the combobox
		mGraphsCb.onClick(mGraphsCb.getMainTextView());
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("GraphMainMenuActivity", "OnCreate");
        setContentView(R.layout.graph_main_menu);
        
        initToolbar();
        
        // resize the layout when the virtual keyboard is shown
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   		
       
		setToolbarTitle(getResources().getString(R.string.graph_main_menu_title));
		
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initialize();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
