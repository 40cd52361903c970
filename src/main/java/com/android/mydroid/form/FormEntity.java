/*
 * Builds and maintains one block of the entry form: a vertical container added to the parent
 * layout, holding a main-category row and then, for each entry, a subcategory row and a value row.
 * Four lists are kept in step by row index: mEntries, mSubcategoriesRow, mValuesRow and
 * mRowAdapters. Every insert or delete must touch all four at the same position. Combobox adapters
 * are created lazily per row and view id, each bound to an attribute of the matching entry.
 * Buttons and comboboxes route their events to FormActivity, which calls back into
 * mainCategoryChanged, subCategoryChanged and valueChanged to refresh the widgets from the model.
 */
package com.android.mydroid.form;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.interfaces.ValueProbability;
import com.android.widgets.ValuePicker;
import com.android.widgets.combobox.ComboBoxView;
import com.android.widgets.combobox.ComboboxAdapter;
import com.brimelor.diabetes.FormActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.adapters.ComboboxAttributeAdapter;
import com.brimelor.diabetes.adapters.ComboboxQuantityAdapter;
import com.brimelor.diabetes.adapters.ComboboxSmartNumberAdapter;
import com.brimelor.diabetes.adapters.CounterAdapter;
import com.brimelor.diabetes.adapters.StopWatchAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Erstellt um ein einzelnes Formular-Element zu verwalten
 * @see FormActivity : In FormActivity, the EntryEntitys get an
 * additional form inclusive combobox widgets etc. (discribed here)
 *
 */
public class FormEntity {
    /**
     * Resource ids and layouts used when inflating and looking up the rows of this block.
     */
    final private int mSpinnerSubcategoryID = R.id.form_spinner_sub_category,
                        mSpinnerCategoryID = R.id.form_spinner_category, 
                        mSpinnerMeasureID = R.id.form_spinner_measure,
                        mMainCategoryLO = R.layout.form_row_main_category,
                        mSubCategoryLO = R.layout.form_row_sub_category,
                        mValueLO = R.layout.form_row_value ;
    // each entry uses a subcategory row and a value row in the container
    public static final int LAYOUT_NUM_PER_ENTRY = 2;
    /**
     * Ids of the row buttons and the value field, public so the activity can tell which control
     * fired an event.
     */
    public static final int mAddSubcategoryID = R.id.form_btn_add_subcategory,
                            mDeleteSubcategoryID = R.id.form_btn_delete_subcategory,
                            mDeleteMaincategoryID = R.id.form_btn_delete_category,
                            AC_TEXTVIEW_VALUE_ID = R.id.form_actextview_value;

    /**
     * Layout that receives mContainer; it is set once in initialize.
     */
    private LinearLayout mParrent = null;
    /**
     * Child order in the container is the main-category row, then a subcategory layout and a value
     * layout per row, with a focus grabber after the value layout of the last row only.
     */
    public LinearLayout mContainer = null;
    private LinearLayout mMainCategoryLayout = null;
    private ComboBoxView mMainCategoryCB = null;
    private ImageButton mDeleteMainCategory = null;
    /**
     * Index i of mSubcategoriesRow, mValuesRow, mEntries and mRowAdapters always refers to the
     * same row.
     */
    private ArrayList<SubcategoryRow> mSubcategoriesRow = new ArrayList<SubcategoryRow>();
    private ArrayList<ValueRow> mValuesRow = new ArrayList<ValueRow>();

    /**
     * Model entries shown by this block; RowAdapters reads them by row index to bind its adapters.
     */
    ArrayList<EntryEntity> mEntries = new ArrayList<EntryEntity>();
    /**
     * One RowAdapters per row, inserted by getRowAdapter and removed by clearRowAdapters.
     */
    ArrayList<RowAdapters> mRowAdapters = new ArrayList<RowAdapters>();

    private LayoutInflater mInflater = null;
    
    /**
     * Number of rows built so far; it rises in addSubCategory and falls in deleteSubCategory.
     */
    private Integer mNumChild = 0;
    FormActivity mFormActivity = null;
    Cursor mCursor = null;

    /**
     * Constructor if FormEntity is created from a cursor
     * @param formActivity
     * @param parrent
     * @param cursor
     */
    public FormEntity(FormActivity formActivity, LinearLayout parrent,
            Cursor cursor) {
        // The cursor is only stored here, and initialize still builds exactly one row.
        mCursor = cursor;
        initialize(parrent, formActivity, 1);
    }

    /**
     * Constructor if FormEntity is created for a given entry
     * @param formActivity
     * @param parrent
     * @param entry
     */
    public FormEntity(FormActivity formActivity, LinearLayout parrent,
            EntryEntity entry) {
        // The entry must be in mEntries before initialize runs, because building the first row
        // reads mEntries.get(0) and the adapters look up their entry by row index.
        mEntries.add(entry);
        initialize(parrent, formActivity, 1);
    }

    /**
     * Sets the main category name of the given entry
     * @param newMainCategory
     */
    private void changeMainCategory(EntryEntity entity,
            String newMainCategory) {
    	// Renames the entry's parent attribute through setToOrCreateNewAutomatic, so every entry
    	// that shares that parent sees the new main category.
    	entity.getAttribute().getParent().name().setToOrCreateNewAutomatic(newMainCategory);
    }

    /**
     * Drops the adapters of a removed row so mRowAdapters stays aligned with the other lists; a
     * null index does nothing.
     */
    private void clearRowAdapters(Integer removedSubcategory) {
        String oldSubcategory;

        if (removedSubcategory != null) {
            // Reads the old subcategory text only for the log line, which requires that row's
            // subcategory adapter to have been created already.
            oldSubcategory = ((ComboboxAdapter) mRowAdapters.get(removedSubcategory).mAdapters.get(
                    R.id.form_spinner_sub_category)).mCombobox.getString();

            // The cast to int selects remove(int index) rather than remove(Object), which would
            // search for an equal Integer and remove nothing.
            mRowAdapters.remove((int) removedSubcategory);
            Log.d("clearRowAdapters", "subcategory removed" + oldSubcategory);
        }

    }

    /**
     * Deletes subcategory (with corresponding Entry) from mEntries and from the UI containers
     * @param iChildSubCategory
     */
    private void deleteSubCategory(int iChildSubCategory) {

        // delete Element form FormEntity
    	EntryEntity removedEntry = mEntries.get(iChildSubCategory);
        // The row index must be valid in all four parallel lists, because each of them is
        // shortened at this same position below.
        Log.d("deleteSubCategory()", "((FormActivity) mContext).mDraft.removeEntry(mEntries.get(iChild)):" + Integer.toString(iChildSubCategory));
        mEntries.remove(iChildSubCategory);
        Log.d("deleteSubCategory", "removed 1 with attribute "+ removedEntry.getAttribute().name().get() + " remains" + Integer.toString(mFormActivity.mDraft.size()));
        // delete container Elements from FormEntity 
        mContainer.removeView(mSubcategoriesRow.get(iChildSubCategory).mSubcategoryLayout);
        // The value row's layout leaves the container together with its subcategory layout,
        // keeping the two-views-per-row arithmetic used by addSubCategory correct.
        mContainer.removeView(mValuesRow.get(iChildSubCategory).mValueLayout);
        if (iChildSubCategory < mNumChild - 1)
            mContainer.removeView(mValuesRow.get(iChildSubCategory).mFocusGrabber);

        mSubcategoriesRow.remove(iChildSubCategory);

        // Timers are cancelled before the value row is dropped; otherwise a running stopwatch
        // would keep firing for a row that no longer exists.
        mValuesRow.get(iChildSubCategory).mStopWatchAdapter.cancelTimers();
        mValuesRow.remove(iChildSubCategory);

        // Removing the row's adapters here shifts later rows down, so index i again matches
        // mEntries.
        clearRowAdapters(iChildSubCategory);

		/*
		 * Update Main AC Textview if there removing main subcategory
		 */
        if (iChildSubCategory == 0 && getEntries().size() > 0) {
            // When row 0 is removed, the main combobox is rebound to the category adapter of the
            // new first row, because the main category is always taken from row 0.
            mMainCategoryCB.setAdapter(
            		getRowAdapter(R.id.form_spinner_category,
                    0));
        }
        
        // Decremented before the add-button check below, so a comparison of the index with
        // mNumChild is true only for the former last row.
        mNumChild--;
        
		/*
		 * Update "Add new SubCategory" Button if the last subcategory was removed
		 */
        if (iChildSubCategory == mNumChild && getEntries().size() > 0)
            mSubcategoriesRow.get(iChildSubCategory - 1).mAddSubcategory
                    .setVisibility(View.VISIBLE);

        // if there is no more entry remove entire from activity container  
        if (getEntries().size() == 0)
            mFormActivity.mSVLinLayout.removeView(mContainer);
    }

    /**
     * Returns the adapter for a view id in a row, creating a new RowAdapters at that index when
     * mRowAdapters is shorter than mEntries. Example: after a second entry is inserted at index 1,
     * mEntries has 2 items and mRowAdapters 1, so the first call inserts a RowAdapters at 1. Later
     * calls find equal sizes and reuse it. The entry must therefore be added to mEntries before
     * this is called.
     */
    private ComboboxAdapter getRowAdapter(Integer viewID, Integer iCHild) {
    	// Find for position and the given view the corresponding adapter
    	if (mRowAdapters.size() >= mEntries.size()) {
    		return mRowAdapters.get(iCHild).getAdapter(viewID);
    	} else {
        	mRowAdapters.add(iCHild, new RowAdapters());
            return mRowAdapters.get(iCHild).getAdapter(viewID);
    	}
    }

	/**
	 * Creates the container, adds it to the parent, builds the main-category row and then adds
	 * numSubcategories rows starting at index 0.
	 */
	private void initialize(LinearLayout parrent, FormActivity formActivity,
			Integer numSubcategories) {
		mParrent = parrent;
		mFormActivity = formActivity;

		// this is always the parrent Layout of all elements on this entity
		mContainer = new LinearLayout(mFormActivity);
		LinearLayout.LayoutParams LLLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mContainer.setLayoutParams(LLLayout); // TODO why dont we define this in
												// the xml
		mContainer.setOrientation(LinearLayout.VERTICAL); // TODO same as above
		// The container is attached before any rows are built, so rows added later appear inside
		// it.
		mParrent.addView(mContainer);

		// The inflater is kept in a field because addSubCategory inflates with it for every new
		// row.
		mInflater = (LayoutInflater) formActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMainCategoryLayout = (LinearLayout) mInflater.inflate(
				R.layout.form_row_main_category, null);
		mMainCategoryCB = ((ComboBoxView) mMainCategoryLayout
				.findViewById(R.id.form_spinner_category));
		mDeleteMainCategory = (ImageButton) mMainCategoryLayout
				.findViewById(R.id.form_btn_delete_category);
		// Clicks go to the activity, and the tag carries this FormEntity so the activity can find
		// the block to delete.
		mDeleteMainCategory.setOnClickListener(mFormActivity);
		mDeleteMainCategory.setTag(new FormViewTag(this));
		// associate the new entry ...
		mMainCategoryCB.setAdapter(getRowAdapter(
				R.id.form_spinner_category, 0));
		// The tag lets findEntriesForComboboxView recognise this as the main category and return
		// all entries.
		mMainCategoryCB.setTag(new FormViewTag(this));
		mMainCategoryCB.greyIfManual();
		// Shows the icon in the main-category combobox.
		mMainCategoryCB.mIsShowIcon = true;
		
		// add the new container to the active parent layout
		mContainer.addView(mMainCategoryLayout);

		// Each pass passes a null entry, which takes the first-row path in addSubCategory that
		// reuses mEntries.get(0).
		for (int iChild = 0; iChild < numSubcategories; iChild++) {
			// start always with first child, regardless of old children in
			// container
			addSubCategory(iChild, null);
		}
	}

    /**
     *  TODO still needed? 
     * @param entry 
     */
    private void requerrySubCategory(EntryEntity entry) {
        // Post a info change to the corresponding view element  (for textfield in my combobox)
        StringAttribute strAttr = entry.getAttribute().name();
        
        // indexOf finds the row, so the entry must be in mEntries; the subcategory combobox at
        // that index is refreshed from the entry's attribute name.
        int iChild = mEntries.indexOf(entry);
        SubcategoryRow subcategoryRow = mSubcategoriesRow
                .get(iChild);
        subcategoryRow.mSpinnerSubcategory.getAdapter().updateSmartObject(strAttr);
        subcategoryRow.mSpinnerSubcategory.setStringAndIconFromAdapter();
        // The subcategory dialog is titled with the current main-category text.
        setComboboxDialogTitle(mMainCategoryCB.getString(), subcategoryRow.mSpinnerSubcategory); // TODO do we have to set title at all?
        
        // notfiy form activity of change           
    	subcategoryRow.mSpinnerSubcategory.notifyOnNewValueEnteredListener();
    }
    
    /**
     *  TODO still needed?  
     * @param entry
     */
   private void requerrySubCategoryMeasure(EntryEntity entry) {
	   // copy of requerrySubCategory for the measure combobox
       StringAttribute strAttr = entry.getQuantity().name();
       
       // Same refresh as requerrySubCategory, applied to the measure combobox of the entry's value
       // row and fed from the quantity name.
       int iChild = mEntries.indexOf(entry);
       ValueRow valueRow = mValuesRow
               .get(iChild);
       valueRow.mSpinnerMeasure.getAdapter().updateSmartObject(strAttr);
       valueRow.mSpinnerMeasure.setStringAndIconFromAdapter();
       
       // notfiy form activity of change           
       valueRow.mSpinnerMeasure.notifyOnNewValueEnteredListener();
   }

    /**
     * Sets Title for auto completion list in Dialog
     * @param mainCategory
     * @param subcategoryComboboxView
     */
    private void setComboboxDialogTitle(String mainCategory, ComboBoxView subcategoryComboboxView) {
        // Only the dialog title of the given combobox changes; its content is untouched.
        subcategoryComboboxView.setDialogTitle(mainCategory);
    }

    /**
     * Adds subcategory at UI level and inserts the given entry into mEntries
     * @param insertPosition
     */
    public ComboBoxView addSubCategory(Integer insertPosition, EntryEntity entry) {
        // Once rows and entries exist, a new row needs a non-null entry, which is inserted at
        // insertPosition. For the first row a null entry falls back to the entry already held at
        // index 0, and a non-null one is used without being added.
        if (mNumChild > 0 && mEntries.size() > 0) {
        	Log.d("addSubCategory()", "UI TO UI(MODEL) FormEntity  Entry previousEntry = mEntries.get(mEntries.size() - 1) :" + Integer.toString(mEntries.size() - 1));
        	if (entry == null){
        		throw new RuntimeException("should not happen");
        	}
            mEntries.add(insertPosition, entry ); // add an EntryEntity 
            Log.d(" addSubCategory()", "UI TO UI(MODEL) FormEntity mEntries.addManual(insertPosition,entry):" + Integer.toString(insertPosition));

        } else if (entry == null) {
        	// no entry given for the first row: use the one already held
        	entry=mEntries.get(0);
        }

        // add to view new Subcategory-row below button
        SubcategoryRow subcategoryRow = new SubcategoryRow();
        subcategoryRow.mSubcategoryLayout = (LinearLayout) mInflater.inflate(
                R.layout.form_row_sub_category, null);
        subcategoryRow.mSpinnerSubcategory = (ComboBoxView) subcategoryRow.mSubcategoryLayout
                .findViewById(R.id.form_spinner_sub_category);
        // Each control's tag refers back to this block and its row object, which is how handlers
        // find the row index later.
        subcategoryRow.mSpinnerSubcategory.setTag(new FormViewTag(this, subcategoryRow));

        subcategoryRow.mAddSubcategory = (ImageButton) subcategoryRow.mSubcategoryLayout
                .findViewById(R.id.form_btn_add_subcategory);
        subcategoryRow.mAddSubcategory.setTag(new FormViewTag(this, subcategoryRow));
        subcategoryRow.mAddSubcategory.setOnClickListener(mFormActivity);

        subcategoryRow.mDeleteSubcategory = (ImageButton) subcategoryRow.mSubcategoryLayout
                .findViewById(R.id.form_btn_delete_subcategory);
        subcategoryRow.mDeleteSubcategory.setOnClickListener(mFormActivity);
        subcategoryRow.mDeleteSubcategory.setTag(new FormViewTag(this, subcategoryRow));

        // Binding here creates this row's RowAdapters entry, so it runs after the entry has been
        // placed in mEntries.
        subcategoryRow.mSpinnerSubcategory.setAdapter(getRowAdapter(
                R.id.form_spinner_sub_category, insertPosition));

        setComboboxDialogTitle(mMainCategoryCB.getString(), subcategoryRow.mSpinnerSubcategory);

        // Inserted at the same index as the entry so that the parallel lists stay aligned.
        mSubcategoriesRow.add(insertPosition, subcategoryRow);  // TODO we still have two different arrays with same info... asymetrically ...

        // new elements are always bottom of list, therefore set "add new subcategory" button visible 
        mSubcategoriesRow.get(mNumChild).mAddSubcategory.setVisibility(View.VISIBLE);
        if (mNumChild > 0) {
            // set "add new subcategory" button invisible for the existing rows
            for (int iChild = 0; iChild < mNumChild; iChild++) {
                mSubcategoriesRow.get(iChild).mAddSubcategory.setVisibility(View.INVISIBLE);
                // Older rows lose their focus grabber before the new views are inserted. Only the
                // bottom row then keeps one, which is what the index arithmetic below relies on.
                if (mValuesRow.get(iChild).mFocusGrabber != null) {
                    mContainer.removeView(mValuesRow.get(iChild).mFocusGrabber);
                    mValuesRow.get(iChild).mFocusGrabber = null;
                }
            }
        }


        // Example: inserting at position 1 puts the subcategory layout at child index 3, after the
        // main row (0) and row 0's subcategory and value layouts (1, 2). The value layout follows
        // at 4 and the focus grabber at 5.
        if (insertPosition > 0)
            mContainer.addView(subcategoryRow.mSubcategoryLayout,
                    insertPosition * LAYOUT_NUM_PER_ENTRY + 1);
        else
            mContainer.addView(subcategoryRow.mSubcategoryLayout);

        ValueRow valueRow = new ValueRow();
        valueRow.mValueLayout = (LinearLayout) mInflater.inflate(
                R.layout.form_row_value, null);

        // value textview initialisation code
        valueRow.mACtextviewValue = (ComboBoxView) valueRow.mValueLayout
                .findViewById(R.id.form_actextview_value);
        // The type field in the tag tells findEntriesForComboboxView whether a value-row combobox
        // is the value or the measure field.
        valueRow.mACtextviewValue.setTag(new FormViewTag(this, valueRow,
                FormViewTag.ValueRowComboboxType.value));
        
        // Key events from the value field go straight to the activity.
        valueRow.mACtextviewValue.onKeyedListener = mFormActivity;

        // measurement spinner initialisation code

        valueRow.mSpinnerMeasure = (ComboBoxView) valueRow.mValueLayout
                .findViewById(R.id.form_spinner_measure);
        valueRow.mSpinnerMeasure.setTag(new FormViewTag(this, valueRow,
                FormViewTag.ValueRowComboboxType.measure));

        valueRow.mValuePicker = (ValuePicker) valueRow.mValueLayout
                .findViewById(R.id.value_picker);
        valueRow.mValuePicker.setFormEntity(this);

        // Counter and stopwatch helpers work on this row's value layout; valueChanged updates them
        // and deleteSubCategory or stopTimers cancel the stopwatch timers.
        valueRow.mCounterAdapter = new CounterAdapter(valueRow.mValueLayout, this);
        valueRow.mStopWatchAdapter = new StopWatchAdapter(valueRow.mValueLayout, 
        		valueRow.mACtextviewValue, mFormActivity);
        valueRow.mStopWatchAdapter.setFormEntity(this);
        

        valueRow.mLastValueWrapper = (LinearLayout) valueRow.mValueLayout
                .findViewById(R.id.last_value_wrapper);
        valueRow.mLastValueTv = (TextView) valueRow.mValueLayout
                .findViewById(R.id.last_value_tv);

        // A NullPointerException while binding is only logged, and the row is still built without
        // that adapter.
        try{
            valueRow.mACtextviewValue.setAdapter(getRowAdapter(R.id.form_actextview_value, insertPosition));
        } catch (NullPointerException npe){
        	Log.e("", "no value adapter");
        }
        try{
            valueRow.mSpinnerMeasure.setAdapter(getRowAdapter(R.id.form_spinner_measure, insertPosition));
        } catch (NullPointerException npe){
        	Log.e("", "no measure adapter");
        }

        // An empty layout placed after the value row; it stays only on the bottom row and is
        // removed from older rows when a new row is added.
        valueRow.mFocusGrabber = new LinearLayout(mFormActivity);
        LinearLayout.LayoutParams LLLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        valueRow.mFocusGrabber.setLayoutParams(LLLayout);
        valueRow.mFocusGrabber.setOrientation(LinearLayout.VERTICAL);

        // Added before the views are placed, again at the shared row index.
        mValuesRow.add(insertPosition, valueRow);

        if (insertPosition > 0) {
            // This index is computed but not used; the positions below come from insertPosition
            // alone.
            int indexOfEntryLayout = mContainer
                    .indexOfChild(subcategoryRow.mSubcategoryLayout);
            mContainer.addView(valueRow.mValueLayout,
                    insertPosition * LAYOUT_NUM_PER_ENTRY + 2);
            mContainer.addView(valueRow.mFocusGrabber,
                    insertPosition * LAYOUT_NUM_PER_ENTRY + 3);
        } else {
            mContainer.addView(valueRow.mValueLayout);
            mContainer.addView(valueRow.mFocusGrabber);
        }
        
        // Incremented only after all views are placed, because the code above uses the old count
        // as the index of the bottom row.
        mNumChild++;

        subcategoryRow.mSpinnerSubcategory.greyIfManual();
       
        // When the parent attribute is set not to show subcategories, the row's subcategory layout
        // is hidden and only the main category and the value remain visible.
        if (!entry.getAttribute().getParent().showSubCategories().get()) {
            // hide this subcategory, leaving only the main category
            subcategoryRow.setGone();
        }
        return subcategoryRow.mSpinnerSubcategory;
    }

    /**
     * Clears the value of the row belonging to the given subcategory view
     * @param currentView
     */
    public void clearSubCategory(View currentView) {
        // The row index comes from the view's FormViewTag, looked up against mSubcategoriesRow;
        // only the value text of that row is cleared, and the entry and row remain.
        int iChild = ((FormViewTag) ((FormViewTag) currentView.getTag())).getiChildSubCategory(mSubcategoriesRow);
        ValueRow valueRow = mValuesRow.get(iChild);
        
        valueRow.mACtextviewValue.clearString();
    }

    /**
     * Deletes the subcategory of the entry with the given id
     * @param id
     */
    public void deleteEntry(Long id) {
        // Linear search by id; if several entries match, the last one wins, and an unknown id
        // changes nothing.
        EntryEntity removedEntry = null;
        for (EntryEntity entry : getEntries())
            if (entry.getId().equals(id)) {
                removedEntry = entry;
            }
        if (removedEntry != null) {
            int iChild = getEntries().indexOf(removedEntry);
            deleteSubCategory(iChild);
        }
    }

    /**
     * Maps a combobox tag to its entries. The main category gets the live mEntries list, while a
     * subcategory, quantity or value tag gets a one-element fixed-size list for the row found by
     * object identity. An empty list is returned when nothing matches.
     */
    List<EntryEntity> findEntriesForComboboxView(FormViewTag tag) {
        if (tag.isMainCategory())
            return getEntries();

        if (tag.isSubCategory()) {
            for (int iChild = 0; iChild < mSubcategoriesRow.size(); iChild++)
                if (tag.mSubCategoryRow == mSubcategoriesRow.get(iChild)) {
                    return Arrays.asList(mEntries.get(iChild));
                }
        } else if (tag.isQuantity()) {
            for (int iChild = 0; iChild < mValuesRow.size(); iChild++)
                if (tag.mValueRow == mValuesRow.get(iChild)) {
                    return Arrays.asList(mEntries.get(iChild));
                }
        } else if (tag.isValueCombobox()) {
            for (int iChild = 0; iChild < mValuesRow.size(); iChild++)
                if (tag.mValueRow == mValuesRow.get(iChild)) {
                    return Arrays.asList(mEntries.get(iChild));
                }
        }
        return new ArrayList<EntryEntity>();
    }

    public ArrayList<EntryEntity> getEntries() {
        return mEntries;
    }

    public ComboBoxView getFirstSubCategory() {
        // Returns the combobox recorded in row 0's subcategory adapter, which therefore must
        // already exist.
        return ((ComboboxAdapter) mRowAdapters.get(0).mAdapters.get(
                R.id.form_spinner_sub_category)).mCombobox;
    }

    public AttributeEntity getMainAttribute() {
        // The main attribute is the parent of the first entry's attribute, so this needs at least
        // one entry.
        return getEntries().get(0).getAttribute().getParent();
    }

    public ComboBoxView getMeasureCombobox(int childIndex) {
        return mValuesRow.get(childIndex).mSpinnerMeasure;
    }

    public Integer getNumChild() {
        return mNumChild;
    }

    public ComboBoxView getValueCombobox(int iChild) {
        return mValuesRow.get(iChild).mACtextviewValue;
    }

    public ComboBoxView getValueCombobox(SubcategoryRow row) {
        // indexOf compares row objects, so the row must belong to this block.
        return mValuesRow.get(mSubcategoriesRow.indexOf(row)).mACtextviewValue;
    }
    
    /**
     * True only for a value field tagged with this block and lying in the bottom row, so focus
     * handling can tell when it has reached the end of the block.
     */
    public boolean isLastFocusable(View currentView) {
        boolean isLastFocusable = false;
        if (currentView.getId() == R.id.form_actextview_value) {
            Integer iChild = ((FormViewTag) ((FormViewTag) currentView.getTag())).getiChild(mValuesRow);
            isLastFocusable = ((FormViewTag) ((FormViewTag) currentView.getTag())).mFormEntity == this
                    && iChild == mNumChild - 1;

        }
        return isLastFocusable;
    }

    public void mainCategoryChanged() {
        // update the main category of all entries and requery their subcategories
    	ArrayList<EntryEntity> entries = mEntries;
        // The new name is read from the adapter rather than the displayed text, then written to
        // each entry's parent and pushed to that row's subcategory combobox.
        String newMainCategory = mMainCategoryCB.getAdapter().getSmartObjectString();
        Log.d("mainCategoryChanged", "New Main Attribute Set: " + newMainCategory);
        for (int iChild = 0; iChild < entries.size(); iChild++) {
        	EntryEntity entryEntity = entries.get(iChild);
            changeMainCategory(entryEntity, newMainCategory);
            requerrySubCategory(entryEntity);
        }

    }

    public void openMainCategory(){
    	mMainCategoryCB.open();
    }
    
    public EntryEntity subCategoryChanged(SubcategoryRow clickedSub) {
    	ArrayList<EntryEntity> subEntries = mEntries;
    	Log.d("subCategoryChanged", "New Attribute Set in main category: " + mMainCategoryCB.getAdapter().getSmartObjectString());
        // look for index of the changed subcategory
        int indexOfSub = mSubcategoriesRow.indexOf(clickedSub);
        
		EntryEntity entryEntity = null;
		// update the UI for changes in this entry
		if (indexOfSub != -1) {
			entryEntity = subEntries.get(indexOfSub);
			// change UI
			requerrySubCategoryMeasure(entryEntity);
		}
		return entryEntity;
    }
    
    /**
     * Sets at UI Level all fields from their corresponding Attributes (if method should run on Non UI Thread this must be done before)
     * should be call after restoring draft with UI Objects again
     */
    public void setAllNonValueFromAdapter() {
        // Text and icons are taken from the adapters, so the adapters must already hold the
        // restored model state.
        mMainCategoryCB.setStringAndIconFromAdapter();

        // set subcategoys text from adapter and Strings and stuff ...
        List<Integer> listOfEmptySubCategories = new ArrayList<Integer>();
        int iChild = 0;
        for (SubcategoryRow subcategoryRow : mSubcategoriesRow) {
            subcategoryRow.mSpinnerSubcategory.setStringAndIconFromAdapter();
            setComboboxDialogTitle(mMainCategoryCB.getString(), subcategoryRow.mSpinnerSubcategory);
            
            // The flag comes from the main combobox's attribute entity, so the same choice applies
            // to every row.
            if (((AttributeEntity) mMainCategoryCB.getAdapter().mSmartString.getEntity()).showSubCategories().get()) {
                // display subcategory 
                subcategoryRow.setVisible();
            } else if (subcategoryRow.mSubcategoryLayout.getVisibility() == View.VISIBLE) {
                // hide this subcategory and set empty
                subcategoryRow.setGone();
                // A hidden row is emptied manually and its index is recorded for deletion.
                subcategoryRow.mSpinnerSubcategory.getAdapter().mSmartString.setToOrCreateNewManual("");
                listOfEmptySubCategories.add(iChild);
            }
            iChild++;
        }

        // set measure from adapter
        for (ValueRow valueRow : mValuesRow) {
            valueRow.mSpinnerMeasure.setStringAndIconFromAdapter();
        }

        // delete empty subcategories
        for (int iChildToDelete = listOfEmptySubCategories.size() - 1; iChildToDelete > 0; iChildToDelete--) {
            // Deletes from the highest recorded index down, so earlier indices stay valid as rows
            // shift. The loop stops before list position 0, so the first recorded row is kept; for
            // recorded rows 0, 1 and 2, only 2 and 1 are deleted.
            deleteSubCategory(listOfEmptySubCategories.get(iChildToDelete));
        }
    }

    public void stopTimers() {
    	ArrayList<EntryEntity> entries = mEntries;
    	for (int iChild = 0; iChild < entries.size(); iChild++) {
    		EntryEntity entryEntity = entries.get(iChild);

			// The index is the loop index itself, because entries and value rows share positions.
			int indexOfSub = mEntries.indexOf(entryEntity);
			ValueRow vRow = mValuesRow.get(indexOfSub);
            // Cancels the stopwatch timers of every row without removing any row.
            vRow.mStopWatchAdapter.cancelTimers();
    	}
        
    }
    
    public void valueChanged(EntryEntity entryEntity, boolean shouldJumpnextPosition) {
    	ArrayList<EntryEntity> entryEntitys = mEntries;
        // iterate over all values
    	for (int iChild = 0; iChild < entryEntitys.size(); iChild++) {
    		EntryEntity currentEntity = entryEntitys.get(iChild);
    		
    		// Each row's value combobox, picker, counter and stopwatch are refreshed from its own
    		// entry, whatever entry was passed in.
    		int indexOfSub = mEntries.indexOf(currentEntity);
            ValueRow valueRow = mValuesRow.get(indexOfSub);
        	valueRow.mACtextviewValue.getAdapter().updateSmartObject(currentEntity.value());
        	valueRow.mACtextviewValue.setStringAndIconFromAdapter();

            ValueProbability ranks = currentEntity.getValueProbability();
            
            valueRow.mValuePicker.update(ranks, currentEntity, valueRow);
            
            valueRow.mCounterAdapter.update(currentEntity);
            valueRow.mStopWatchAdapter.update(currentEntity);
            
            
			/*
			 * Set width of spinner_measure to not overlap lastValueTV in case of
			 * counter or stopWatch is visible
			 */
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) valueRow.mSpinnerMeasure.getLayoutParams();
			// The original width is captured once, on the first pass, so repeated shrinking does
			// not compound.
			if (valueRow.mSpinnerMeasureOrigWidth == null)
				valueRow.mSpinnerMeasureOrigWidth = params.width;

			// Example: an original width of 300 becomes 198 while a counter or stopwatch is
			// visible, and goes back to 300 once neither is.
			if (valueRow.mCounterAdapter.getIsActive() || valueRow.mStopWatchAdapter.getIsStopWatchShown())
				params.width = (int) (valueRow.mSpinnerMeasureOrigWidth * 0.66f);
			else
				params.width = valueRow.mSpinnerMeasureOrigWidth;

			valueRow.mSpinnerMeasure.setLayoutParams(params);

        }
        // Only a non-null entry whose value was set manually makes the focus manager handle it as
        // an Enter key press for that entry's id.
        if(entryEntity!=null && entryEntity.value().isManual()){
            mFormActivity.mFormKeyboardAndFocusManager.onEnterKey(
                    Arrays.asList(entryEntity.getId()));
        }
    }

    /**
     * Adapters of FormEntity for storing them at position linked to given View
     *
     */
    private class RowAdapters {
        /**
         * Adapters of one row, keyed by the view id they serve.
         */
        private HashMap<Integer, ComboboxAdapter> mAdapters = new HashMap<Integer, ComboboxAdapter>();

        public ComboboxAdapter getAdapter(Integer key) {

            // Returns null while there are no entries, because every adapter needs an entry to
            // bind to.
            if (mAdapters.get(key) == null) { // no adapter exists => create a new one
                	if (mEntries.size() == 0) // without entries no adapter can be created
                		return null;
                    // The row index is this object's position in mRowAdapters, so it must already
                    // be inserted there and aligned with mEntries.
                    int iCHild = mRowAdapters.indexOf(this);

                    StringAttribute smartString2Use = null;
                    // The view id picks the string attribute: the category uses the parent's name,
                    // the subcategory the attribute name, and the measure the quantity name.
                    switch (key) {
                        case R.id.form_spinner_category:
                            smartString2Use = mEntries.get(iCHild).getAttribute().getParent().name();//TODO check should this be set to manual
                        	Log.d("FormEntity getAdapter()", "smartString2Use = mEntries.get(iCHild).getAttribute().getParent().name()");
                            break;
                        case R.id.form_spinner_sub_category:
                            smartString2Use = mEntries.get(iCHild).getAttribute().name();
                        	Log.d("FormEntity getAdapter()", "smartString2Use = mEntries.get(iCHild).getAttribute().name()");
                            break;
                        case R.id.form_spinner_measure:
                            smartString2Use = mEntries.get(iCHild).getQuantity().name();
                        	Log.d("FormEntity getAdapter()", "smartString2Use = mEntries.get(iCHild).getQuantity().name()");
                            break;
                    }
                    // The value field is bound to the entry's numeric value, the measure to a
                    // quantity adapter, and every other key to an attribute adapter.
                    if (key==R.id.form_actextview_value){
                    	
                        DoubleAttribute smartNumber2Use = null;
                        smartNumber2Use = mEntries.get(iCHild).value();
                    	Log.d("FormEntity getAdapter()", "SmartNumber smartNumber2Use = mEntries.get(iCHild).value()");
                    	mAdapters.put(key, new ComboboxSmartNumberAdapter(
                                mFormActivity, R.layout.my_combobox_popup_row,
                                smartNumber2Use));
                    } else if(key==R.id.form_spinner_measure){
                        mAdapters.put(key, new ComboboxQuantityAdapter(
                                mFormActivity, R.layout.my_combobox_popup_row,
                                smartString2Use));
                    } else{
                        mAdapters.put(key, new ComboboxAttributeAdapter(
                                mFormActivity, R.layout.my_combobox_popup_row,
                                smartString2Use));
                    }
            }
            return mAdapters.get(key);
        }
    }

    /**
     * Views of one subcategory row, referenced from the tags of its controls.
     */
    public class SubcategoryRow {
        public LinearLayout mSubcategoryLayout = null;
        public ImageButton mAddSubcategory = null;
        public ComboBoxView mSpinnerSubcategory = null;
        public ImageButton mDeleteSubcategory = null;

        /**
         * Set invisible
         * 
         */
        public void setGone() {
            // Null-safe, and GONE also frees the row's space in the container.
            if (mSubcategoryLayout != null)
                mSubcategoryLayout.setVisibility(View.GONE);
        }

        public void setVisible() {
            if (mSubcategoryLayout != null)
                mSubcategoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     *  Holds the Quantity stuff Elements
     *
     */
    public class ValueRow {
        /**
         * Views and helpers of one value row, kept at the same index as its entry.
         */
        public LinearLayout mValueLayout = null;
        public ComboBoxView mACtextviewValue = null;
        public ComboBoxView mSpinnerMeasure = null;
        /**
         * Non-null only on the bottom row; addSubCategory sets it to null on older rows when it
         * removes them from the container.
         */
        public LinearLayout mFocusGrabber = null;
        public ValuePicker mValuePicker;
		public CounterAdapter mCounterAdapter;
		public StopWatchAdapter mStopWatchAdapter;
		public LinearLayout mLastValueWrapper;
		/**
		 * Null until valueChanged first records the measure spinner's width.
		 */
		public Integer mSpinnerMeasureOrigWidth;
		public TextView mLastValueTv;
		
    }
}
