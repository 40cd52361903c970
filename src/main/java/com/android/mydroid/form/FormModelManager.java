/*
 * Mirrors the draft's entry list onto the form screen by grouping entries into FormEntity blocks,
 * one for each run of consecutive entries that share a parent category. Each block's views live in
 * the activity's scrolling linear layout. Model callbacks for adds, conditional adds, removals and
 * value updates arrive through the listener methods. Those methods update mFormEntities and the
 * layout, then call the activity's refresh and the keyboard-and-focus manager. Draft positions are
 * mapped onto blocks by summing block child counts in list order, so mFormEntities must stay in
 * the same order as the draft's entries.
 */
package com.android.mydroid.form;

import android.view.View;

import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.interfaces.EntryListListener;
import com.android.diabetesmodel.interfaces.EntryListener;
import com.android.widgets.combobox.ComboBoxView;
import com.brimelor.diabetes.FormActivity;
import com.brimelor.diabetes.R;
import com.brimelor.diabetes.adapters.ComboboxContextAdapter;
import com.brimelor.diabetes.support.NotificationLocalManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormModelManager implements EntryListListener, EntryListener{

	FormActivity mFormActivity;
	
	public FormModelManager(FormActivity formActivity) {
		super();
		this.mFormActivity = formActivity;
	}
	
	/**
	 * Blocks in on-screen order. removeEntryId drops a block once it has no entries, and
	 * removeAllEntryFromForm replaces the whole list.
	 */
	public ArrayList<FormEntity> mFormEntities = new ArrayList<FormEntity>();

	/**
	 * Walks the blocks with a running start that begins at -1 and returns the first block whose
	 * inclusive range start..start+childCount contains iEntry, or null if none does. With blocks
	 * of 2 and 3 children the ranges are -1..1 and 1..4, so position 1 resolves to the first
	 * block.
	 */
	private FormEntity getFormEntityForEntryPosition(int iEntry) {
		int iEntriesStart=-1;
		Iterator<FormEntity> it = mFormEntities.iterator();
		FormEntity result = null;
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			int numEntriesFormEntity = formEntity.getNumChild();
			if((iEntry>=iEntriesStart) && (iEntry<=(iEntriesStart+numEntriesFormEntity))) {
				result = formEntity;
				break;
			}
			iEntriesStart+=numEntriesFormEntity;
		}
		return result;
	}
	
	/**
	 * Uses the same walk as above but with a range one wider, and returns the offset inside the
	 * matching block. With a first block of 2 children and iEntry 2, the range is -1..2 and the
	 * result is 2-(-1)-1 = 2, the slot just after its last child.
	 */
	private Integer getFormEntityInsertPositionForEntry(int iEntry) {
		int iEntriesStart=-1;
		Iterator<FormEntity> it = mFormEntities.iterator();
		Integer result = null;
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			int numEntriesFormEntity = formEntity.getNumChild();
			if((iEntry>=iEntriesStart) && (iEntry<=(iEntriesStart+numEntriesFormEntity+1))) {
				result = iEntry-(iEntriesStart)-1;
				break;
			}
			iEntriesStart+=numEntriesFormEntity;
		}
		return result;
	}
	
	public void addEntryFromModel(EntryEntity entry, boolean isConditional, EntryListEntity.EntryMeta entryMeta) {
		int idx = -1;
		EntityData cat = entry.getAttribute().getParent().getFinalTarget();
		ComboBoxView focusOnThisCB = null; 
		boolean opensFirstCategory = false;
		boolean opensFirstSubCategory = false;
		// The entry's position in the draft; the block holding the previous position decides
		// whether the entry joins that block.
		idx = mFormActivity.mDraft.getEntries().indexOf(entry);
		FormEntity lastFormEntity = getFormEntityForEntryPosition(idx-1);
		// A block's category is read from its first entry's attribute parent.
		EntityData lastCatEntry = ( lastFormEntity!=null ? lastFormEntity.mEntries.get(0).getAttribute().getParent().getFinalTarget() : null);
		// A new block is started for the first entry, or when the category differs from the
		// previous entry's category.
		if(idx==0 || (lastCatEntry!=cat)) {
			FormEntity newFormEntity = new FormEntity(mFormActivity, mFormActivity.mSVLinLayout, entry);
			mFormEntities.add(newFormEntity);	
			// Removing and re-adding the add-category button's wrapper moves it below the block
			// just added, so it stays last in the layout.
			mFormActivity.mSVLinLayout.removeView(mFormActivity.mAddNewCatBtn.getTopWrapper());
			mFormActivity.mSVLinLayout.addView(mFormActivity.mAddNewCatBtn.getTopWrapper());
			if(entry.isNewCategory()) {
				newFormEntity.openMainCategory();
				opensFirstCategory = true;
			}
			mFormActivity.scrollToEnd();
			focusOnThisCB = newFormEntity.getFirstSubCategory();
		}
		else {
			if(lastCatEntry==cat) {
				FormEntity formEntity = lastFormEntity;
				// An entry in the same category is inserted as a sub-category row at the computed
				// offset within the previous block.
				Integer insertPosition = getFormEntityInsertPositionForEntry(idx);
				if(insertPosition==null) { throw new RuntimeException("insertPosition for new ENtry cannot be null");}
				focusOnThisCB = formEntity.addSubCategory(insertPosition,entry);
				// Scrolls only when the extended block is the last one on screen.
				if(mFormEntities.indexOf(lastFormEntity)==mFormEntities.size()-1) mFormActivity.scrollToEnd();
			}
			else {
				throw new RuntimeException("not yet handled");
			}
		}
		// The sub-category picker is opened only when the main category was not opened here and
		// the parent shows sub-categories. The meta must also mark the entry uncertain, or, for an
		// empty attribute name, unfiled-uncertain.
		if(!opensFirstCategory && entry.getAttribute().getParent().showSubCategories().get() ) {
			if(entryMeta.isUncertain() || (entry.getAttribute().name().get().equals("") && entryMeta.isUnfiledUncertain())) {
				openSub(focusOnThisCB);
				opensFirstSubCategory = true;
			}	
		}	
		// The focus manager is told which picker, if any, was opened for this entry.
		mFormActivity.mFormKeyboardAndFocusManager.newEntryAdded(entry.getId(), opensFirstCategory, opensFirstSubCategory, isConditional);
	}

	private void openSub(ComboBoxView focusOnThisCB) {
		focusOnThisCB.open();
	}
	
	@Override
	public void onEntryAdded(EntryEntity entry, EntryListEntity.EntryMeta entryMeta) {
		addEntryFromModel(entry, false, entryMeta);
		// Records the entry as the last one added by the user, for the focus manager.
		mFormActivity.mFormKeyboardAndFocusManager.mEntryAddedByUserLast = entry;
		mFormActivity.refresh();
	}
	
	@Override
	public void onConditionalEntryAdded(EntryEntity entry, EntryListEntity.EntryMeta entryMeta) {
		addEntryFromModel(entry, true, entryMeta);
		// Every block's non-value comboboxes are reloaded from their adapters after a conditional
		// entry is placed.
		refreshAllComboboxValuesNeeded(null);
		mFormActivity.refresh();
	}

	@Override
	public void onEntryRemoved(long entryId) {
		removeEntryId(entryId);
		mFormActivity.refresh();
		// The focus manager is notified only after the blocks and the screen have been updated.
		mFormActivity.mFormKeyboardAndFocusManager.etryRemoved(entryId);
	}

	/**
	 * Calls valueChanged on each block holding an entry with this id, once per matching entry;
	 * oldValue and newValue are not read.
	 */
	@Override
	public void onValueUpdated(EntryEntity entry, Double oldValue, Double newValue) {
		Iterator<FormEntity> it = mFormEntities.iterator();
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			for (int iEntry = 0; iEntry < formEntity.getEntries().size(); iEntry++) {
				EntryEntity entryEntity = formEntity.getEntries().get(iEntry);
				if(entryEntity.getId().equals(entry.getId()) ) {
					formEntity.valueChanged(null, false);
				}
					
			}
		}
	}
	
	public List<EntryEntity> findEmptyValues() {
		return (mFormActivity.mDraft.getEmptyEntries());
	}
	

	/**
	 * Collects the ids of entries that any block maps to the combobox's FormViewTag. A combobox
	 * with any other tag, or no tag, yields an empty list.
	 */
	public List<Long> findEntriesForCombobox(ComboBoxView mValueRowCB) {
		List<Long> entryIds = new ArrayList<Long>();
		if(mValueRowCB.getTag() instanceof FormViewTag) {
			Iterator<FormEntity> it = mFormEntities.iterator();
			while (it.hasNext()) {
				FormEntity formEntity = (FormEntity) it.next();
				List<EntryEntity> entries = formEntity.findEntriesForComboboxView((FormViewTag) mValueRowCB.getTag());
				Iterator<EntryEntity> it1 = entries.iterator();
				while (it1.hasNext()) {
					EntryEntity entry = (EntryEntity) it1.next();
					entryIds.add(entry.getId());
				}
			}
		}
		return entryIds;
	}
	
	
	/**
	 * Focuses the value combobox at the same row index as the matching entry and shows the
	 * keyboard. If no entry matches, the result is null.
	 */
	public ComboBoxView focusOn(Long entryId) {
		ComboBoxView result = null;
		Iterator<FormEntity> it = mFormEntities.iterator();
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			for (int iEntry = 0; iEntry < formEntity.getEntries().size(); iEntry++) {
				EntryEntity entry = formEntity.getEntries().get(iEntry);
				if(entry.getId().equals(entryId) ) {
					result = formEntity.getValueCombobox(iEntry);
					result.setFocusAndShowKeyboard(0);
					mFormActivity.mFormKeyboardAndFocusManager.ensureFocusAndKeyboardState(350,result);
				}
					
			}
		}
		// The form is smoothly scrolled to the end when the id is the form's last entry.
		if(isLastFocusable(entryId)) mFormActivity.scrollToEndSmooth();
		return result;
	}
	
	/**
	 * Compares the id with the last entry of the last block; this assumes that block is not empty.
	 */
	public boolean isLastFocusable(Long entryId) {
		if(mFormEntities!=null && mFormEntities.size()>0) {
			FormEntity lastForm = mFormEntities.get(mFormEntities.size()-1);
			EntryEntity entry = lastForm.getEntries().get(lastForm.getEntries().size()-1);
			return entry.getId().equals(entryId);
		}
		return false;
	}

	public boolean isLastFocusable(View view) {
		if(mFormEntities!=null && mFormEntities.size()>0) {
			return mFormEntities.get(mFormEntities.size()-1).isLastFocusable(view);
		}
		return false;
	}
	
	/**
	 * Walks the entries of all blocks in screen order and returns the id that follows entryId.
	 * Returns null when entryId is absent or is the last entry.
	 */
	public Long getNextEntryId(Long entryId) {
		boolean passedRequested = false;
		Iterator<FormEntity> it = mFormEntities.iterator();
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			for (int iEntry = 0; iEntry < formEntity.getEntries().size(); iEntry++) {
				EntryEntity entry = formEntity.getEntries().get(iEntry);
				if(entry.getId().equals(entryId) ) passedRequested = true;
				else
					if(passedRequested)
						return entry.getId();
			}
		}
		return null;
	}

	/**
	 * When resetDatabaseValue is true, the draft's context is reset first. An existing adapter is
	 * then updated with the draft's context name and the combobox reloads its text and icon;
	 * without an adapter, a new one is built from that name.
	 */
	public void reSetContextAdapter(Boolean resetDatabaseValue) {
		if(resetDatabaseValue) mFormActivity.mDraft.resetContext();
		if(mFormActivity.mContextCB.getAdapter()!=null) {
			mFormActivity.mContextCB.getAdapter().updateSmartObject(mFormActivity.mDraft.getContext().name());
	        mFormActivity.mContextCB.setStringAndIconFromAdapter();
		}
		else {
			mFormActivity.mContextCB.setAdapter(new ComboboxContextAdapter(mFormActivity, R.layout.my_combobox_popup_row, mFormActivity.mDraft.getContext().name()));
		}
	}

	/**
	 * A null view refreshes every block. A combobox tagged with a FormViewTag also refreshes every
	 * block, while any other combobox only reloads its own text and icon from its adapter.
	 */
	public void refreshAllComboboxValuesNeeded(View exceptionView) {
		ComboBoxView exception = null;
		try {
			// A failed cast leaves exception null, so a view that is not a ComboBoxView takes the
			// refresh-every-block branch.
			exception = (ComboBoxView) exceptionView;
		}
		catch(ClassCastException e) {
		}
		finally {
			if(exception!=null) {
				exception.getString();
				if((exception.getTag() instanceof FormViewTag)) {
					Iterator<FormEntity> it = mFormEntities.iterator();
					while (it.hasNext()) {
						FormEntity formEntity = (FormEntity) it.next();
						formEntity.setAllNonValueFromAdapter();
					}
				}
				else
					exception.setStringAndIconFromAdapter();
			}
			else {
				Iterator<FormEntity> it = mFormEntities.iterator();
				while (it.hasNext()) {
					FormEntity formEntity = (FormEntity) it.next();
					formEntity.setAllNonValueFromAdapter();
				}
			}
		}
	}

	/**
	 * The form counts as empty when it has no blocks and the note is blank after trimming. In
	 * addition, either the draft has no notification, or voice support is on and the
	 * notification's data is absent or already triggered.
	 */
	public boolean isFormEmpty(boolean havVoiceSupport) {
		NotificationLocalManager.NotificationData nsData = mFormActivity.getMyApp().getNotificationLocalManager().getNotificationDataContainer(mFormActivity.mDraft.getNotificationID());
		return isNoEntry() && 
				(mFormActivity.mDraft.note().get().trim().equals("")) && 
				(mFormActivity.mDraft.getNotification().none() || ((havVoiceSupport && (nsData==null || nsData.isTriggered() )))); 
	}

	public boolean isNoEntry() {
		return mFormEntities.isEmpty();
	}

	public void removeAllEntryFromForm() {
		Iterator<FormEntity> it = mFormEntities.iterator();
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			removeFormEntityFromForm(formEntity);
		}
		// The block views are removed from the layout first; the list is then replaced rather than
		// cleared.
		mFormEntities = new ArrayList<FormEntity>();
	}

	private void removeFormEntityFromForm(FormEntity formEntity) {
		mFormActivity.mSVLinLayout.removeView(formEntity.mContainer);
	}

	void removeEntryId(Long entryId) {
		Iterator<FormEntity> it = mFormEntities.iterator();
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			formEntity.deleteEntry(entryId);
			// Removing through the iterator lets an emptied block be dropped during the loop
			// without a ConcurrentModificationException.
			if(formEntity.getEntries().size()==0) it.remove();
		}
	}

	public void stopTimers() {
		Iterator<FormEntity> it = mFormEntities.iterator();
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			for (int iEntry = 0; iEntry < formEntity.getEntries().size(); iEntry++) {
				// Each block's stopTimers is invoked as many times as the block has entries.
				formEntity.stopTimers();
			}
		}
	}

	/**
	 * Shows the draft's time on the date-time button as the date, a space, then the time.
	 */
	public void updateTime() {
		  mFormActivity.mCalendar.setTime(mFormActivity.mDraft.time().get());

          mFormActivity.mDateTimeBtn.setText(mFormActivity.mDateFormat.format(mFormActivity.mCalendar.getTime()) + " " + mFormActivity.mTimeFormat.format(mFormActivity.mCalendar.getTime()));
          // Unless the user chose a context or the form is in edit mode, the draft's context is
          // reset and the context picker is reloaded.
          if(!mIsUserSetContext && !mFormActivity.mIsEditMode)
	    	  reSetContextAdapter(true);
	}

	/**
	 * Set when the user chose the context; while it is true, updateTime leaves the context
	 * unchanged.
	 */
	public boolean mIsUserSetContext = false;

	/**
	 * Calls valueChanged on every block, once for each entry the block holds.
	 */
	public void valueChangedAll() {
		Iterator<FormEntity> it = mFormEntities.iterator();
		while (it.hasNext()) {
			FormEntity formEntity = (FormEntity) it.next();
			for (int iEntry = 0; iEntry < formEntity.getEntries().size(); iEntry++) {
				formEntity.valueChanged(null, false);
			}
		}
	}
}
