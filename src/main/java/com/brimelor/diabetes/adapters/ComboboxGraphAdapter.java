/*
 * Drop-down adapter over a SmartEntityList of graph entities in the model. Adding a graph creates
 * it in the model straight away with default type, line mode, style and domain.
 * GraphViewWatchEditActivity is then opened with request code 6. Selecting or editing a row goes
 * through selectedCallExtern, which opens the same activity with request code 8 or 7 and adds the
 * graph to the probability model. Removing a graph deletes it from the model and marks the
 * application as needing a save. Row text is the alias, a connector and the translated type.
 */
package com.brimelor.diabetes.adapters;

import android.content.Intent;
import android.util.Log;
import android.widget.Filter;

import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.widgets.ComboboxItem;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.GraphViewWatchEditActivity;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.graph.GraphModelManager;
import com.brimelor.diabetes.support.ModelManager;

public class ComboboxGraphAdapter extends ComboboxAdapter {

    public boolean mOrderModified = false;
    private ArrayFilter mFilter;

    private ModelManager mModelManager = null;
    int mRowHeightInDp = 45;
	float mScreenCoverage = 0.72f;
    private GraphModelManager  mGraphModelManager;
	
	/**
	 * The managers are assigned before initialize, so any overridden method it reaches already
	 * sees them set.
	 */
	public ComboboxGraphAdapter(MyActivity context, int rowLayoutResourceId, SmartEntityList smartEntityList) throws InstantiationException, IllegalAccessException {
        mModelManager = ((MyApplication)context.getApplication()).getModelManager();
        mGraphModelManager = new GraphModelManager(context);
        super.initialize(context, rowLayoutResourceId, smartEntityList);

    }

    @Override
    public Filter getFilter() {
        // The filter over the full list is created on first use and reused afterwards.
        if (mFilter == null) {
            mFilter = new ArrayFilter(mAllSmartEntityList);
        }
        return mFilter;
    }

	@Override
	public void insert(ComboboxItem field, int index) {
    	Log.e("Orvin insert", "not used");
    }

    @Override
    public void remove(long index) throws ObjectNotFound {
        // An unknown uid raises ObjectNotFound. Otherwise the graph is removed from the model, a
        // save is flagged, and the list is re-filtered.
        ComboboxItem comboboxItem = getItemByUid(index);
        if (comboboxItem == null) {
            throw new ObjectNotFound();
        }
        EntityProxy proxy = comboboxItem.getEntityProxy();

        mModelManager.getModel().graphs().remove(proxy);
        mContext.getMyApp().isNeedToSave = true;
        getFilter().filter(mPrefix);
    }

    @Override
    public Long modifyField(ComboboxItem comboboxItem) {
        getFilter().filter(mPrefix);
        return comboboxItem.getEntityProxy().getFinalTarget().getUID();
    }
    
    @Override
    protected ComboboxItem createComplexComboboxItemSpecific(StringAttribute stringAttribute, ComboboxItem comboboxItem) {
    	GraphEntity graphEntity = (GraphEntity)((StringAttribute)stringAttribute).getEntity();
		
        String type = graphEntity.type().get();
        comboboxItem.addDbItem("type", type);
		return comboboxItem;
	}

    @Override
    public ComboboxItem externItemSpecificSetup(ComboboxItem comboboxItem, Intent intent) {
        // The graph is added to the model and saved as an entity proxy on the item before the
        // activity opens. The method returns null.
        mContext.getMyApp().isNeedToSave = true;
        GraphEntity graphEntity = mModelManager.getModel().addGraph();
        graphEntity.name().setAutomatic((String)comboboxItem.getDbItem("field"));
        graphEntity.type().setAutomatic(GraphModelManager.getDefaultDataType().toString());
        graphEntity.pointsAndLines().setAutomatic(GraphEntity.PointAndLines.POINTS_AND_LINES.toString()); //default value
        graphEntity.style().setAutomatic(GraphEntity.Style.NORMAL.toString());

        graphEntity.isContinousDomain().setAutomatic(GraphModelManager.getDefaultIsContinousDomain());
        comboboxItem.setEntityProxy(graphEntity);
        intent.setClass(mContext, GraphViewWatchEditActivity.class);
        // Start mode 110 is also used by selectedCallExtern while mIsEditing is set.
        intent.putExtra("START_MODE_KEY", 110);
        if (mContext instanceof MyActivity)
            mContext.startActivityForResult(intent, 6);
        else
            mContext.startActivityForResult(intent, 6);
        return null;
    }
			
	/**
	 * Shared by edit (code 7) and selection (code 8). Both codes are stored in the item before the
	 * activity is started.
	 */
	private String selectedCallExtern(ComboboxItem comboboxItem, int requestCode) {
        Intent intent = getCommonIntentForExternCall(comboboxItem);
        intent.setClass(mContext, GraphViewWatchEditActivity.class);

        comboboxItem.addDbItem("caller_code", 7);
        comboboxItem.addDbItem("request_code", requestCode);

        if (mIsEditing) {
            intent.putExtra("START_MODE_KEY", 110);
        } else {
            intent.putExtra("START_MODE_KEY", 111);
        }

        if (mContext instanceof MyActivity)
            mContext.startActivityForResult(intent, requestCode);
        else
            mContext.startActivityForResult(intent, requestCode);

        // startActivityForResult returns at once, so the graph enters the probability model before
        // the activity has run.
        comboboxItem.getGraphEntity().addToProbabilityModelManual();

        return comboboxItem.getGraphEntity().name().get();
    }

    @Override
    protected String getComplexString(ComboboxItem item) {
        String fieldName = ((String)item.getDbItem("field"));
        String type = mGraphModelManager.getTranslation((String) item.getDbItem("type"));

        // The row text is the alias of the name, then getTitleConnector, then the translated type
        // string.
        return mCombobox.getAliasTable().getAllias(fieldName) + mGraphModelManager.getTitleConnector() + type;
    }

    @Override
    protected int getExternEditRequestCode() {
    	return 7;
    }

    @Override
    protected int getExternAddRequestCode() {
    	return 6;
    }
    
    @Override
	protected float getScreenCoverage() {
		return mScreenCoverage;
	}
	
	@Override
	public Boolean hasExternItemSetup() {
		return true;
	}
	
  @Override
    public void setToEditModeAndCallExternSpecific(ComboboxItem item, Intent intent) {
        selectedCallExtern(item, 7);
    }
			
	@Override
	public String set(int position) {
        ComboboxItem selectedComboboxItem = (ComboboxItem)getItem(position);
        return selectedCallExtern(selectedComboboxItem, 8);
	}

    /**
     * The graph adapter exposes no smart-object text and no text to show; both are empty.
     */
    @Override
    public String getSmartObjectString() {
        return "";
    }

    @Override
    public String getStringToShow() {
        return "";
    }

}
