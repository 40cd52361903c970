/*
 * Adapter behind a combobox popup list: it fills mData with ComboboxItem rows built from a string
 * attribute's suggestions or alphabetical entries, draws the popup rows, and passes click, focus
 * and key events to listeners the owner registers. Changes such as hide, unhide, add, modify or
 * jump do not edit mData directly. They call getFilter().filter(mPrefix); performFiltering builds
 * fresh items, and publishResults swaps mData and notifies. Every notification runs
 * notifyMyDatasetChanged, which resizes the dialog list, scrolls to a pending id and tells the
 * dataset listener. Subclasses supply item construction, extern request codes and calls, and
 * screen coverage; initialize must run before getView because it sets the context, inflater and
 * metrics.
 */
package com.android.widgets.combobox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.interfaces.SmartStringLister;
import com.android.diabetesmodel.statistics.NumberUtils;
import com.android.widgets.ComboboxItem;
import com.android.widgets.WidgetsListener.OnClickedListener;
import com.android.widgets.WidgetsListener.OnDatasetChangedListener;
import com.android.widgets.WidgetsListener.OnFocusChangedListener;
import com.android.widgets.WidgetsListener.OnKeyedListener;
import com.brimelor.diabetes.MyActivity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.support.StringResourceException;

import java.util.ArrayList;
import java.util.List;

public abstract class ComboboxAdapter  extends BaseAdapter implements OnClickListener, OnFocusChangeListener, OnKeyListener, Filterable{
	
	/**
	 * Distinct ids from 0 to 10, one for each extern add, rename or set operation, so a code alone
	 * tells which operation it belongs to.
	 */
	public static final int NotificationExternRenameID = 0;
	public static final int NotificationExternAddID = 1;
	public static final int QuantityExternAddID = 2;
	public static final int QuantityExternRenameID = 3;
	public static final int ContextExternAddID = 4;
	public static final int ContextExternRenameID = 5;
	public static final int GraphExternAddID = 6;
	public static final int GraphExternRenameID = 7;
	public static final int GraphExternSetID = 8;
	public static final int AttributeExternAddID = 9;
	public static final int AttributeExternRenameID = 10;
	
	private AlphaAnimation mAnimation= null;
	private int ANIMATION_TIME=2000;
	int mGetViewCount=0;

    /**
     * Guards mOriginalData whenever edit-mode flags or clearing go to it instead of the visible
     * list.
     */
    protected final Object mLock = new Object();
    public ComboBoxView mCombobox;
    
    protected OnClickedListener mOnClickedListener;
    protected OnFocusChangedListener mOnFocusChangedListener;
    protected OnKeyedListener mOnKeyedListener;
    protected OnDatasetChangedListener mOnDatasetChangedListener;
    
    InputMethodManager mInputMethodManager;
    DisplayMetrics mMetrics;
    
    protected MyActivity mContext;
    
	protected LayoutInflater mInflater;

	/**
	 * Visible rows. publishResults replaces the whole reference rather than filling the old list,
	 * so code that keeps an old reference sees stale rows after a refilter.
	 */
	public ArrayList<ComboboxItem> mData = new ArrayList<ComboboxItem>();
	/**
	 * When non-null, edit-mode flags and clear() act on this list under mLock instead of on mData.
	 */
	protected ArrayList<ComboboxItem> mOriginalData = null;
	protected boolean mIsSorting = false;

    protected Filter mFilter;
    
    public int mResource_id;

	public Boolean mNotifyOnChange = true;
	
	public boolean mIsDebugMode=true;
	
	/**
	 * Last filter prefix; every refilter after a model change reuses it so the user's current
	 * query survives the refresh.
	 */
	public CharSequence mPrefix="";

	public boolean mOrderModified = false;
	
    public SmartEntityList<?> mAllSmartEntityList;
    public StringAttribute mSmartString;
    public DoubleAttribute mSmartNumber;
    
	/**
	 * Starts at -1, and then performFiltering yields an empty list; only SUGGESTION or ALPHA
	 * produce rows.
	 */
	public int mFilterMode = -1;
	public static final int SUGGESTION = 0;
	public static final int ALPHA = 1;
	public int mLastFilterMode = -1;

	public boolean mIsEditing = false;
	
	public boolean mIsShowKeyboardWithFew = false;
	public int mFewItemsForKeyboard = 4;
	public int mManyItemsForKeyboard = 15;
	
	public int isKeyboardOpenBeforeExternSetup() {
		return mIsKeyboardOpenBeforeExternSetup;
	}

	public void setisKeyboardOpenBeforeExternSetup(
			int isKeyboardOpenBeforeExternSetup) {
		this.mIsKeyboardOpenBeforeExternSetup = isKeyboardOpenBeforeExternSetup;
	}

	public int mIsKeyboardOpenBeforeExternSetup=0;


	private boolean mDeferedAnimationStart = false;


	/**
	 * Calls notifyDataSetChanged 50 ms after run() so the rows redraw, for example in their normal
	 * colour once a highlight expires.
	 */
	public class RefreshRunnable implements Runnable {
		public void run() {
			new Handler().postDelayed(new Runnable(){
				public void run() {
					notifyDataSetChanged();
					Log.d("publishResults", "refresh done");
				}
			}, 50);
		}
	} 
	
	/**
	 * Scrolls the dialog's list to a row 50 ms after run(), which gives the list time to lay out
	 * the freshly published data first.
	 */
	public class JumpToRunnable implements Runnable {
		private int mIndex;

		public JumpToRunnable(int index){
			mIndex=index;
		}
		
		public void run() {
			new Handler().postDelayed(new Runnable(){
				// Captured when the inner runnable is created, so it is the list present at
				// posting time.
				final ListView lv=mCombobox.mComboboxDialog.mListView;
				public void run() {
					lv.smoothScrollToPosition(mIndex);   
					Log.d("publishResults", "jumping done");
				}
			}, 50);
		}
	}


	/**
	 * Checked errors thrown by add, rename, set and lookup operations; ReservedWordException also
	 * carries a string resource id for its message.
	 */
	public class DuplicateException extends StringResourceException {
	}
	public class EmptyRenameException extends StringResourceException {
	}
	public class ObjectNotFound extends StringResourceException {
	}
	public class WrongFormulaException extends StringResourceException {
	}	
	public class ReservedWordException extends StringResourceException {
		public ReservedWordException(int resource_id) {
			super(resource_id);
		}
	}
	
	/**
	 * Cached row views; getView stores one in each inflated row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	protected static class ViewHolder_Dropdown{
        public TextView text_view_drop_down_row_cb = null;
    }
	
	/**
	 * Id of the row to highlight after a modification; -1 means none.
	 */
	long mAnimationId=-1;
	public static class ViewHolder_Popup{
		public View linlayout;
	    public ImageButton delete_btn_popup_row_cb = null;
	    public ImageButton undelete_btn_popup_row_cb = null;
	    public ImageView icon=null;
	    public TextView text_view_popup_row_cb = null;
	    public EditText edit_text_popup_row_cb = null;
	    public CheckBox checkbox_popup_row_cb = null;
	}

	/**
	 * Filter bound to one SmartStringLister. performFiltering runs on the Filter's worker thread
	 * and only builds a new list. mData is replaced in publishResults, which runs on the UI
	 * thread.
	 */
	public class ArrayFilter extends Filter {
		SmartStringLister mAllSmartEntityListCompatible;
		
		public ArrayFilter(SmartStringLister smartList){
			mAllSmartEntityListCompatible=smartList;
		}
        
		@SuppressWarnings("unchecked")
		@Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
			// Remembered so later refilters repeat this query; mIsSorting stays true until
			// publishResults.
			mPrefix=(String) prefix;
			setmIsSorting(true);
            
            prefix.toString().toLowerCase();

            ArrayList<ComboboxItem> valuesNew = new ArrayList<ComboboxItem>();
            
            List<StringAttribute.StringSuggestion> Listsuggestions=null;
            if ((mFilterMode==SUGGESTION)){
            	Listsuggestions=null;
            	try {
            		// Any failure here, including missing combobox or lister, is logged and leaves
            		// the list null, which becomes an empty result below.
            		Listsuggestions=mAllSmartEntityListCompatible.getSuggestions((String) prefix,mCombobox.mIsEmptyIncludedSuggest,mCombobox.mIsHiddenIncludedSuggest);
            		Log.d("UI TO MODEL "+mCombobox.getPrompt()+" ComboboxSmartString performFiltering()","mSmartString.getSuggestions((String) prefix) :"+(String)prefix);
            	} catch (Exception e) {
					Log.e("ComboboxSmartString","no mSmartString or no getSuggestions");
				}
            }else if(mFilterMode==ALPHA){
            	Listsuggestions = null;
            	try {
            		List<StringAttribute> list = mAllSmartEntityListCompatible.getAllAlpha((String)prefix,mCombobox.mIsEmptyIncludedAlpha,mCombobox.mIsHiddenIncludedAlpha);
            		Listsuggestions = new ArrayList<StringAttribute.StringSuggestion>();
            		for (StringAttribute stringAttribute : list) {
						// Alphabetical entries have no ranking, so each gets probability 0.0 to
						// fit the suggestion type.
						Listsuggestions.add(new StringAttribute.StringSuggestion(stringAttribute, 0.0));
					}
            		Log.d("UI TO MODEL "+mCombobox.getPrompt()+" ComboboxSmartString performFiltering()","mSmartString.getAllAlpha((String) prefix) :"+(String)prefix);
            	} catch (Exception e) {
            		Log.e("ComboboxSmartString","no mSmartString or no getAllAlpha");
            	}
            }else
            {
            	Listsuggestions=null;
            }
            
            mLastFilterMode = mFilterMode;
            if (Listsuggestions == null) Listsuggestions = new ArrayList<StringAttribute.StringSuggestion>();
            
        	for (StringAttribute.StringSuggestion nextsuggestion : Listsuggestions) {
				try {
					// An item whose construction throws is skipped, so the count can be smaller
					// than the number of suggestions.
					ComboboxItem item = createComplexComboboxItem(nextsuggestion.getSs(),nextsuggestion.getProbability());
                    valuesNew.add(item);
				} catch (Exception e) {
					System.out.println("error creating comboboxitem");
				}
        	}
            
            results.values = valuesNew;
            results.count = valuesNew.size();
            
            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            mData = (ArrayList<ComboboxItem>) results.values;
            
            setmIsSorting(false);
            
            // With an empty result, observers are told the data is invalid rather than changed;
            // both paths still go through notifyMyDatasetChanged.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
	
	
		/**
		 * Must run before getView or any sizing call, since those read mInflater, mContext and
		 * mMetrics.
		 */
		protected void initialize(MyActivity context, int resourceid, Object smartObject) {
			updateSmartObject(smartObject);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource_id = resourceid;
			mContext=context;
			mInputMethodManager=(InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mMetrics=mContext.getResources().getDisplayMetrics();
		}
		
		/**
		 * Fills only the field matching the object's type; null or any other type changes nothing.
		 * The filter built by getFilter keeps the string attribute it was created with.
		 */
		public final void updateSmartObject(Object smartObject) {
			if (smartObject instanceof StringAttribute) {
				mSmartString = (StringAttribute) smartObject;
			} else if (smartObject instanceof SmartEntityList) {
				mAllSmartEntityList = (SmartEntityList) smartObject;
			} else if (smartObject instanceof DoubleAttribute) {
				mSmartNumber = (DoubleAttribute) smartObject;
			}
		}
		
		/**
		 * Points mSmartString at the entity behind the chosen row and returns the row name through
		 * the alias table. Adapters without a string attribute must override it, or it throws.
		 */
		public String set(int index) throws WrongFormulaException{
			if (mSmartString!=null){
				ComboboxItem chosenComboPass=(ComboboxItem) this.getItem(index);
				StringAttribute sattribute=(StringAttribute) chosenComboPass.getDbItem("smart_string");
				mSmartString.setToEntityOrCreateNew(sattribute.getEntity(), null, true);
				return mCombobox.getAliasTable().getAllias(chosenComboPass.getName());
			}else{
				throw new RuntimeException("not implemented, override it");
			}
		}
		
		public String set (ComboboxItem item){
			return null;
		}
		
		public String setAll(){
			return null;
		}

		public String desetAll(){
			return null;
		}
		
		/**
		 * Same as set(int), but the entity is found or created from its hash UID, and the returned
		 * alias is of the attribute's new value.
		 */
		public String set(long userwordUID) {
			if (mSmartString!=null){
				mSmartString.setToHashEntityOrCreateNewAutomatic(userwordUID,null);
				return mCombobox.getAliasTable().getAllias(mSmartString.get());
			}else{
				throw new RuntimeException("not implemented, override it");
			}
		}
		
		public ArrayList<ComboboxItem> getAllSelectedItems(){
			return null;
		}

		public List<ImageEntity> getImages(){
			return null;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// -1 signals no id, for instance when position is outside mData.
			long result=-1;
			try {
				result= mData.get(position).getID();
			} catch (Exception e) {
			}
			return  result;
		}

		/**
		 * Linear search over the visible rows only, so an item removed by the current filter is
		 * not found.
		 */
		protected ComboboxItem getItemByUid(long id){
			for (ComboboxItem item : mData) {
				if (item.getID() == id) {
					return item;
				}
			}
			return null;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		public int getPosition(ComboboxItem comboboxitem){
			int result=this.mData.indexOf(comboboxitem);
			return result;
		}


		public void onClick(View v){
			notifyOnClickedListener(v);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			long startTime = 0;
			
			// Start time is only taken in manual debug mode, where the elapsed time is logged at
			// the end.
			if(((MyApplication)mContext.getApplicationContext()).isManualDebugEnabled()){
				startTime = System.currentTimeMillis();
			}
			// Only rows of the popup list are built. For any other parent, convertView is returned
			// as it came in.
			switch (parent.getId()) {
				case R.id.list_view_popup_cb:
					ViewHolder_Popup vh = null;
					long id=mData.get(position).getID();
	
					ComboboxItem item;
					item = mData.get(position);
	
					if (convertView == null) {
						convertView = mInflater.inflate(mResource_id, parent, false);		
						vh= new ViewHolder_Popup();
						vh.linlayout= convertView.findViewById(R.id.linear_popup_row_cb);
						vh.text_view_popup_row_cb=(TextView) convertView.findViewById(R.id.text_view_popup_row_cb);
						// Text scaling happens only when a row is inflated, so a recycled row is
						// not scaled a second time.
						vh.text_view_popup_row_cb.setTextSize(TypedValue.COMPLEX_UNIT_PX,  vh.text_view_popup_row_cb.getTextSize()*mContext.getTextScaleFact());
						
						vh.delete_btn_popup_row_cb=(ImageButton) convertView.findViewById(R.id.delete_btn_popup_row_cb);
						vh.undelete_btn_popup_row_cb=(ImageButton) convertView.findViewById(R.id.undelete_btn_popup_row_cb);
						vh.checkbox_popup_row_cb=(CheckBox)convertView.findViewById(R.id.cb_popup_row_checkbox);
						
						// Buttons inside a ListView row are made non-focusable so that tapping the
						// row itself still registers as a row click.
						if(vh.undelete_btn_popup_row_cb!=null){
							vh.undelete_btn_popup_row_cb.setFocusable(false);
						}

						if(vh.delete_btn_popup_row_cb!=null){
							vh.delete_btn_popup_row_cb.setFocusable(false);
						}
						
						// The icon is sized to 95% of the row height: with a text scale of 1.2,
						// rows are 60 dp; at density 2.0 that is 120 px, giving a 114 px icon.
						if(mCombobox.mIsShowIconsPopup){
							vh.icon = (ImageView) convertView.findViewById(R.id.icon_cb);
							ViewGroup.LayoutParams linearParams = vh.icon.getLayoutParams(); 
							linearParams.height = (int)(getRowHeightScaledinPx() * 0.95);
							linearParams.width = (int)(getRowHeightScaledinPx() * 0.95);
							vh.icon.setVisibility(View.VISIBLE);
						}
						
						vh.linlayout.getLayoutParams().height=getRowHeightScaledinPx();
	
						convertView.setTag(vh);
					}else {
						vh=(ViewHolder_Popup) convertView.getTag();
					}
					String stringToShow=getComplexString(item);
					
					// Shown text is the subclass's complex string passed through the combobox
					// alias table.
					stringToShow=mCombobox.getAliasTable().getAllias(stringToShow);
					String debugString="";
					// In manual debug mode the rounded probability and the id are appended; either
					// part is left out when its value is missing or of another type.
					if((((MyApplication)mContext.getApplicationContext()).isManualDebugEnabled())){
						try{
							debugString= NumberUtils.roundToDigits((Double) mData.get(position).getDbItem("probability"), 2);
						}catch (Exception e) {
						}
						try{
							debugString+= " "+Long.toString((Long)mData.get(position).getDbItem("id"));
						}catch (Exception e) {
						}
					}
					
					stringToShow+=debugString;
		
					vh.text_view_popup_row_cb.setText(stringToShow);
					
					if (vh.delete_btn_popup_row_cb!=null) {
						
						// Delete shows only while editing and for items that are not hidden; the
						// item itself goes in the tag, and the click reaches onClick and the
						// clicked listener.
						if((item.mIsHidden==true)||(!mIsEditing)){
							vh.delete_btn_popup_row_cb.setVisibility(View.GONE);
						}else{
							if(mIsEditing){
								vh.delete_btn_popup_row_cb.setTag(item);
								vh.delete_btn_popup_row_cb.setOnClickListener(this);
								vh.delete_btn_popup_row_cb.setVisibility(View.VISIBLE);
							}
						}
					}
					if (vh.undelete_btn_popup_row_cb!=null) {
						
						// Undelete is the opposite case: visible only while editing and only for
						// hidden items.
						if(mIsEditing && item.mIsHidden){
							if(mIsEditing && item.mIsHidden){
								vh.undelete_btn_popup_row_cb.setTag(item);
								vh.undelete_btn_popup_row_cb.setOnClickListener(this);
								vh.undelete_btn_popup_row_cb.setVisibility(View.VISIBLE);
							}
						}
						else{
							vh.undelete_btn_popup_row_cb.setVisibility(View.GONE);
						}
					}
	
					if((vh.icon!=null)&&(vh.icon.getVisibility()!=View.GONE)){
						boolean isHidden= item.mIsHidden;
						MyApplication appsingleton  = mContext.getMyApp();
						appsingleton.getImageManager().setIcon(vh.icon, item.getImages(), (Integer) getRowHeightScaledinPx(), isHidden, true);
						vh.icon.setOnClickListener(this);
						vh.icon.setTag(item);
					}						
					
					// The checkbox is set only when the item carries the checked flag; otherwise a
					// recycled row keeps its previous state.
					if((vh.checkbox_popup_row_cb!=null)&&(mData.get(position).getDbItem("ischecked_boolean")!=null)){
						vh.checkbox_popup_row_cb.setChecked((Boolean)mData.get(position).getDbItem("ischecked_boolean"));
					}
					
					// The row whose id matches the pending animation gets the highlight colour.
					// setDeferedAnimationStart(false) then schedules the flag and id to be cleared
					// after ANIMATION_TIME, followed by a redraw.
					if ((mDeferedAnimationStart)&&(id==mAnimationId)){
						vh.text_view_popup_row_cb.setTextColor(0xffff9900);

						setDeferedAnimationStart(false);
					}else{
						// Rows that are not highlighted are grey when hidden and black otherwise,
						// which also resets colours on recycled rows.
						if (item.mIsHidden){
							vh.text_view_popup_row_cb.setTextColor(0xffb3b3b3);
						}else{
							vh.text_view_popup_row_cb.setTextColor(Color.BLACK);
						}
					}
					
					break;
				default:
					break;
				}
		    

			if(((MyApplication)mContext.getApplicationContext()).isManualDebugEnabled()){
				mGetViewCount ++;
				Log.d("ComboboxAdapter getview", Integer.toString(mGetViewCount)+" and took  "+Long.toString(System.currentTimeMillis() - startTime));
			}
			return convertView;
		}
		
		/**
		 * When overriden and true, intent interface is supported.
		 * @return
		 */
		public Boolean hasExternItemSetup(){
			return false;
		}
		
		public Boolean hasMultipleSelect(){
			return false;
		}
		
		/**
		 * Passing null flags every visible item for delete buttons and makes no extern call. The
		 * checked exceptions are printed rather than passed on.
		 */
		public final void setToEditMode(){
			try {
				setToEditModeAndCallExtern(null);
			} catch (EmptyRenameException e) {
				e.printStackTrace();
			} catch (ReservedWordException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * @param comboboxitem - the item to edit through the extern call. If null, all the items show their delete buttons
		 * @throws EmptyRenameException
		 * @throws ReservedWordException
		 */
		public final void setToEditModeAndCallExtern(ComboboxItem comboboxitem) throws EmptyRenameException, ReservedWordException{
			// The list is refreshed only when this call switches edit mode on; a second call while
			// editing only performs the extern step.
			boolean runNotifyDatasetChange=false;
			if(mIsEditing==false){
				mIsEditing=true;
				runNotifyDatasetChange=true;
				if(comboboxitem!=null){
					if (mOriginalData != null) {
			            synchronized (mLock) {
			            	if(mOriginalData.indexOf(comboboxitem)>-1){
			            		mOriginalData.get(mOriginalData.indexOf(comboboxitem)).mIsInEditMode=true;
			            	}
			            }
			        } else {
			    		if(mData.indexOf(comboboxitem)>-1){
			    			mData.get(mData.indexOf(comboboxitem)).mIsInEditMode=true;
			    		}
			        }
				}else{
					for (ComboboxItem item : mData) {
						item.mIsShowDeleteButton=true;
					}
				}
			}
			
			
			if(comboboxitem!=null){
		    	try{
		    		// The request code and this adapter travel inside the item so the extern
		    		// screen's result can be routed back here.
		    		comboboxitem.addDbItem("request_code", getExternEditRequestCode());
		    		comboboxitem.addDbItem("adapter_comboboxadapter", this);
		        	EntityProxy attachedRealObjectProxy = comboboxitem.getEntityProxy();
		        	if (!(attachedRealObjectProxy.isRoot())){
		        		Log.e("setToEditModeAndCall", "not root");
		        	}
		        	// The extern editor works on a one-level clone wrapped in a new proxy under
		        	// the same parent and attribute. modifyField later copies the clone back into
		        	// the real entity.
		        	EntityData ed = (EntityData) attachedRealObjectProxy.getFinalTarget().level1clone();
		        	comboboxitem.setEntityProxyClone(attachedRealObjectProxy.getProxyParent().createProxyFor(ed , attachedRealObjectProxy.getProxyParentAttributeName(), attachedRealObjectProxy.isRoot()));
		        	Intent template=getCommonIntentForExternCall(comboboxitem);
		    		setToEditModeAndCallExternSpecific(comboboxitem, template);
		    	}catch(EmptyRenameException e){
		    		mIsEditing=false;
		    		throw e;
		    	}catch(ReservedWordException e){
		    		mIsEditing=false;
		    		throw e;
		    	}
			}
		
			if(runNotifyDatasetChange){
				notifyDataSetChanged();
			}
		}
		
		// the view's tag holds the position of the item
		public final void clearItemEditMode(View view){
			mIsEditing=false;
			if(view!=null){
				if (mOriginalData != null) {
		            synchronized (mLock) {
		            	mOriginalData.get((Integer) view.getTag()).mIsInEditMode=false;
		            }
		        } else {
		        	mData.get((Integer) view.getTag()).mIsInEditMode=false;
		        }
			}
			// Refilters with the last prefix so the rows are rebuilt with their edit state
			// cleared.
			getFilter().filter(mPrefix);
		}
		
		/**
		 * Builds a new unsaved item (id -1, with the caller code) plus an intent pointing at it,
		 * and lets the subclass start the extern add.
		 */
		public final ComboboxItem externItemSetup(String name, int boolstringamount) throws DuplicateException{
			ComboboxItem comboboxitem=getCommonItemForExternCall(name,boolstringamount);
	    	comboboxitem.addDbItem("request_code", getExternAddRequestCode());
	    	comboboxitem.addDbItem("adapter_comboboxadapter", this);
			Intent template=getCommonIntentForExternCall(comboboxitem);
			return externItemSpecificSetup(comboboxitem, template);
		}
		
		protected abstract ComboboxItem externItemSpecificSetup(ComboboxItem comboboxitem, Intent intent) throws DuplicateException;
		
		protected abstract int getExternAddRequestCode();
		
		protected abstract int getExternEditRequestCode();
		
		protected abstract void setToEditModeAndCallExternSpecific(ComboboxItem comboboxitem, Intent intent) throws EmptyRenameException, ReservedWordException;
		
		private ComboboxItem getCommonItemForExternCall(String name, int boolstringamount){
			ComboboxItem item = new ComboboxItem(name);
			item.addDbItem("caller_code",boolstringamount);
			item.addID(-1L);
			if(this.mSmartString!=null){
				// Only with a string attribute does the new item get a freshly created entity
				// proxy under that name.
				EntityProxy ep = mSmartString.createNewInstance(name, true);
				item.addDbItem("entity_proxy", ep);
			}
			
			return item;
		}
		
		/**
		 * The item itself is not put into the intent. It is stored in the application's dropbox,
		 * and only its long key travels as the extra "item_dropbox_long".
		 */
		public Intent getCommonIntentForExternCall(ComboboxItem comboboxitem){
			Intent intent = new Intent();
			long dropboxId = mContext.getMyApp().addToIntentComboboxDropBox(comboboxitem);
	    	intent.putExtra("item_dropbox_long", dropboxId);
			return intent;
		}
		
		public final ComboboxItem convertIntentToComboboxItem(Intent intent){
			// -1 is the lookup key when the intent has no dropbox extra.
			long dropboxId = intent.getLongExtra("item_dropbox_long", -1L);
			return mContext.getMyApp().getIntentCombobox(dropboxId);
		}
		
		/**
		 * The general part (name, attribute, proxy, probability, UIDs, hidden flag) is shared by
		 * all adapters. The subclass derives the final item, and "tostring" stores the general
		 * item's display string.
		 */
		public ComboboxItem createComplexComboboxItem(StringAttribute sattribute, Double prob) {
			ComboboxItem generalItem = createComplexComboboxItemGeneral(sattribute, prob);
			ComboboxItem dependentItem = createComplexComboboxItemSpecific(sattribute, generalItem);
			dependentItem.addDbItem("tostring", getComplexString(generalItem));
			return dependentItem;
		}

		protected abstract ComboboxItem createComplexComboboxItemSpecific(StringAttribute sattribute,
				ComboboxItem generalItem);
		
		protected String getComplexString(ComboboxItem comboboxitem){
			return (String) comboboxitem.getDbItem("field");
		}
		
		public static final ComboboxItem createComplexComboboxItemGeneral(StringAttribute sattribute, Double prob){
			String stringToShow = sattribute.get();
				
			ComboboxItem returncomboboxobject = new ComboboxItem(stringToShow);
			
			Entity entity = sattribute.getEntity();
			
			returncomboboxobject.addDbItem("smart_string", sattribute);
			returncomboboxobject.setEntityProxy((EntityProxy) entity);
			returncomboboxobject.addDbItem("probability", prob);
			returncomboboxobject.addID(entity.getFinalTarget().getUID());
			
			returncomboboxobject.addIDs(sattribute.getSmartEntityList());
			returncomboboxobject.mIsHidden = entity.getFinalTarget().hidden();
			
			return returncomboboxobject;
		}

		public Context getContext() {
			return mContext;
		}
		
		/**
		 * Row height grows with the text scale: 50 dp at factor 1.0, 60 dp at 1.2.
		 */
		public int getRowHeightScaledInDp(){
			int dimension = (int) (50.0f * mContext.getTextScaleFact());
			return dimension;
		}
		
		public final int getRowHeightScaledinPx(){
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getRowHeightScaledInDp(), mMetrics);
		}

		@Override
		public int getCount() {
			int result = 0;
			try {
				result = mData.size();
			} catch (Exception e) {
				Log.d("Dev", "Unexplained Crash");
			}
			return result;
		}
		
		/**
		 * Counts all entries with an empty prefix, alphabetically in ALPHA mode and as suggestions
		 * otherwise; 0 when no source is set.
		 */
		public int getOriginalCount(){
			if (mSmartString!=null){
				if (mFilterMode==ALPHA){
					return mSmartString.getAllAlpha("", mCombobox.mIsEmptyIncludedAlpha, mCombobox.mIsHiddenIncludedAlpha).size();
				}
				return mSmartString.getSuggestions("", mCombobox.mIsEmptyIncludedSuggest, mCombobox.mIsHiddenIncludedSuggest).size();
			}
			if (mAllSmartEntityList!=null){
				if (mFilterMode==ALPHA){
					return mAllSmartEntityList.getAllAlpha("", mCombobox.mIsEmptyIncludedAlpha, mCombobox.mIsHiddenIncludedAlpha).size();
				}
				return mAllSmartEntityList.getSuggestions().size();
			}
			return 0;
		}
		
		/**
		 * Removing only hides the underlying attribute, so unRemove can bring it back.
		 */
		public void remove(long id) throws ObjectNotFound{
			hideItem(id);
		}
		
		public int getContainsCount(){
			return 0;
		}
		
		
		public abstract void insert(ComboboxItem actualComboboxItem, int position);
		
		public String getSmartObjectString(){
			return mSmartString.get();
		}
		
		public String getStringToShow(){
			return mCombobox.getAliasTable().getAllias(this.getSmartObjectString());
		}
		
		/**
		 * Finds or creates the entity named by the item's proxy, copies the item's virtual entity
		 * into it one level deep, refilters, and returns the stored name.
		 */
		public String add(ComboboxItem comboboxitem) throws WrongFormulaException{
			mSmartString.setToOrCreateNewManual(comboboxitem.getEntityProxy().name().get());
			EntityProxy attachedRealEntityProxy = (EntityProxy) mSmartString.getEntity();
			EntityProxy attachedRealEntityProxyVirtual=(EntityProxy) comboboxitem.getEntityProxy();
			attachedRealEntityProxy.getFinalTarget().Level1CopyFrom(attachedRealEntityProxyVirtual);
			
			Filter f = getFilter();
			f.filter(mPrefix);
			return attachedRealEntityProxy.name().get();
		}
		
		/**
		 * Writes the clone made by setToEditModeAndCallExtern back into the real entity, lets the
		 * subclass add its changes, refilters, and returns the entity UID.
		 */
		public Long modifyField(ComboboxItem comboboxitem){
			EntityProxy entityProxy = comboboxitem.getEntityProxy();
			EntityProxy entityProxyClone = comboboxitem.getEntityProxyClone();
			entityProxy.getFinalTarget().Level1CopyFrom(entityProxyClone.getFinalTarget());
			modifyFieldSpecific(comboboxitem);
			getFilter().filter(mPrefix);
			return entityProxy.getFinalTarget().getUID();
		}
		
		public void modifyFieldSpecific(ComboboxItem comboboxitem){}
		
		public void setIsManual(Boolean isManual){
			mIsManual=isManual;
		}
		
		protected Boolean mIsManual=null;
		
		public void enforceFilter(){}

		Long jumpToId=null;
		
		/**
		 * The id is only recorded here; the scroll happens in notifyMyDatasetChanged once the
		 * refilter publishes rows that contain it.
		 */
		private void jumpToId(long id){
			jumpToId=id;
			getFilter().filter(mPrefix);
		}
		
		public boolean ismIsSorting(){
			return mIsSorting;
		}
		
		public void setmIsSorting(boolean isSorting){
			mIsSorting=isSorting;
		}
		
		@Override
		public void notifyDataSetInvalidated() {
			notifyMyDatasetChanged();
			super.notifyDataSetInvalidated();
		}

		@Override
		public void notifyDataSetChanged() {
			notifyMyDatasetChanged();
			super.notifyDataSetChanged();
		}
		
		public void notifyMyDatasetChanged() {
			// A pending jump is consumed on the first notification, whether or not the id is among
			// the rows.
			if (this.jumpToId!=null){
				int index=-1;
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).getID() == jumpToId) {
						index=i;
						break;
					}
				}
				
				if (index!=-1){
					try {
						mContext.runOnUiThread(new JumpToRunnable(getPosition(mData.get(index))));
					} catch (Exception e) {
					}
				}
				this.jumpToId=null;
			}
			
			if(mCombobox.mComboboxDialog!=null){
				ListView lv=mCombobox.mComboboxDialog.mListView;
				
				if(lv!=null){
					if(mData!=null)
					{
						ViewGroup.LayoutParams params = lv.getLayoutParams();
						
						// The cap is in pixels, taken from the screen height times the subclass's
						// coverage fraction.
						int maxHeightDp=(int) (mMetrics.heightPixels*getScreenCoverage());

						// Height is the rows' total plus 5 px, capped. For example, four 60 dp
						// rows at density 2.0 give 480 + 5 = 485 px; with a 1920 px screen and
						// coverage 0.5 the cap is 960, so 485 is used.
						params.height = Math.min((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getRowHeightScaledInDp()*(mData.size()), mMetrics)+5, maxHeightDp);
					}
				}
				
			}
		
			if (mOnDatasetChangedListener!=null){
				mOnDatasetChangedListener.OnDatasetChanged(this);
			}
		}

		
		protected abstract float getScreenCoverage();


		@Override
		public Filter getFilter() {
	        // Created once and reused, so it keeps the string attribute present on the first call.
	        if (mFilter == null) {
	            mFilter = new ArrayFilter(mSmartString);
	        }
	        return mFilter;
		}

		
		public void clear(){
	        // The unfiltered list is cleared under mLock when present; otherwise the visible rows
	        // are cleared.
	        if (mOriginalData != null) {
	            synchronized (mLock) {
	                if (mNotifyOnChange) mOriginalData.clear();
	            }
	        } else {
	            mData.clear();
	        }
	        if (mNotifyOnChange) notifyDataSetChanged();
		}

		/**
		 * Looks the item up among the visible rows, unhides its attribute and refilters;
		 * ObjectNotFound when no visible row has that UID.
		 */
		public void unRemove(long id) throws ObjectNotFound{
			ComboboxItem comboboxitem=this.getItemByUid(id);
			if (comboboxitem!=null){
				StringAttribute hiddenInterface= (StringAttribute) comboboxitem.getDbItem("smart_string");
				hiddenInterface.unHide();
				
				Filter f = getFilter();
				f.filter(mPrefix);		
			}else{
				throw (new ObjectNotFound());
			}
		}
		
		/**
		 * Hides the attribute behind the visible row with that UID, then refilters so the row
		 * redraws in hidden style or drops out.
		 */
		protected void hideItem(long id) throws ObjectNotFound{
			ComboboxItem comboboxitem=this.getItemByUid(id);
			if (comboboxitem!=null){
				StringAttribute hiddenInterface=(StringAttribute) comboboxitem.getDbItem("smart_string");
				hiddenInterface.hide();
				
				Filter f = getFilter();
				f.filter(mPrefix);		
			}else{
				throw (new ObjectNotFound());
			}
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			notifyMyFocusChanged(v, hasFocus);
		}
		
		public void notifyMyFocusChanged(View v, boolean hasFocus) {
			if (mOnFocusChangedListener!=null){
				mOnFocusChangedListener.onFocusChanged(v, hasFocus);
			}
		}

		
		public void notifyOnClickedListener(View v){
			if(mOnClickedListener != null){
				try {
					mOnClickedListener.OnClicked(v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return notifyOnKeyedListener(v, keyCode, event);
		}
		
		/**
		 * Returns false when no listener is set or when the listener throws; otherwise the
		 * listener's answer.
		 */
		public boolean notifyOnKeyedListener(View v, int keyCode, KeyEvent event) {
			boolean ret=false;
			if(mOnKeyedListener != null){
				try {
					ret=mOnKeyedListener.onKeyed(v, keyCode, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else
				return false;
			return ret;
		}

		public void setOnKeyedListener(OnKeyedListener keyedListener){
			mOnKeyedListener=keyedListener;
		}

		public void setOnFocusChangedListener(OnFocusChangedListener focusListener){
			mOnFocusChangedListener=focusListener;
		}
		
		public void setOnClickedListener(OnClickedListener clickedListener){
			mOnClickedListener=clickedListener;
		}
		
		public void setOnDatasetChangedListener(OnDatasetChangedListener datasetChangedListener){
			mOnDatasetChangedListener=datasetChangedListener;
		}
		
		public void onBackPressed(){
		}
		
		/**
		 * Records the row to highlight, raises the deferred flag and refilters with a pending
		 * jump, so the row is scrolled to and coloured on its next draw.
		 */
		public void startItemModifiedAnimations(long id, boolean setDefaultFilter) {	
			mAnimationId=id;
			setDeferedAnimationStart(true);
			jumpToId(id);
		}
		

		/**
		 * Synchronized because the flag is read while rows are drawn and cleared later from a
		 * posted runnable.
		 */
		private synchronized void setDeferedAnimationStart(boolean start) {
			// The first branch raises the flag. When the flag is already up and start is false,
			// the reset is posted instead, which is how getView's highlight ends after
			// ANIMATION_TIME.
			if (!mDeferedAnimationStart||start){
				mDeferedAnimationStart=true;
			}else{//mdefered is true and start is false. We want to turn it false after 2 sec.
					new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							// Clearing the flag and id and then refreshing redraws the highlighted
							// row in its normal colour.
							mDeferedAnimationStart=false;
							mAnimationId=-1;
							mContext.runOnUiThread(new RefreshRunnable());
						}
						
					}, ANIMATION_TIME);
							
						
			}
		}
		
}
