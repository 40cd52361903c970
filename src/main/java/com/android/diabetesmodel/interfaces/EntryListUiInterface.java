/*
 * Translates attribute events into changes on one wrapped entry list. Additions insert an entry,
 * refresh its value, then chain conditional entries: each addConditionalEntry call takes the
 * previous entry and repeats until it returns null or the latest entry's meta is uncertain.
 * Removals delegate to the list and report every removed entry id to the list's callback.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;

import java.util.Iterator;
import java.util.List;

public class EntryListUiInterface {

    EntryListEntity mEl;

    public EntryListUiInterface(EntryListEntity entryList){
        this.mEl = entryList;
    }

    public void attributeAdded(AttributeEntity sa) {
        EntryEntity lastEntry = null;
        SmartEntityList list = mEl.getEntries();
        // The flag stays set on the list after this method returns, and the scan below follows its
        // descending order.
        list.descending = true;
        Iterator<Entity> iter = list.iterator();

        // Takes the first visited entry whose attribute's parent id equals sa's id; with no match
        // lastEntry stays null and addEntry gets a null anchor.
        while(iter.hasNext() && lastEntry == null){
            EntryEntity currentEntry = (EntryEntity)iter.next();

            if(currentEntry.getAttribute().getParent().getId().equals(sa.getId())){
                lastEntry = currentEntry;
            }
        }

        EntryEntity ee = mEl.addEntry(lastEntry, sa);
        ee.updateValueIfNeeded(true);

        //run conditionals script
        while(ee != null && (ee.entryMeta == null || !ee.entryMeta.isUncertain())){
            ee = mEl.addConditionalEntry(ee);
            if(ee!= null) {
                ee.updateValueIfNeeded(true);
            }
        }
    }

    public void attributeChanged(final AttributeEntity sa){
        // When no entry matches the attribute, the change does nothing.
        EntryEntity ee = mEl.getEntryForAttribute(sa);

        if(ee != null) {
            ee.updateValueIfNeeded(true);
            System.out.println("entry found for changed attribute, adding conditionals");

            //run conditionals script
            while(ee != null && (ee.entryMeta == null || !ee.entryMeta.isUncertain())){
                ee = mEl.addConditionalEntry(ee);
                if(ee!= null) {
                    ee.updateValueIfNeeded(true);
                }
            }
        }
    }

    public void attributeMainChanged(final AttributeEntity sa){
    }

    /**
     * Passes a null anchor to addEntry, unlike attributeAdded which anchors on a matching entry.
     */
    public void mainAdded(AttributeEntity sa){
        //assume no subs are present, add to start of list
        EntryEntity ee = mEl.addEntry(null, sa);
        ee.updateValueIfNeeded(true);

        //run conditionals script
        while(ee != null && (ee.entryMeta == null || !ee.entryMeta.isUncertain())){
            ee = mEl.addConditionalEntry(ee);
            if(ee!= null) {
                ee.updateValueIfNeeded(true);
            }
        }
    }

    public void removeAttribute(AttributeEntity sa){
        // sa goes in the second argument here and in the first in removeAttributeMain; either way
        // each returned id is passed to onEntryRemoved.
        List<Long> entryIds = mEl.removeMainOrSubAttribute(null, sa);

        for(Long id: entryIds){
            mEl.getCallback().onEntryRemoved(id);
        }
    }

    public void removeAttributeMain(AttributeEntity sa){
        List<Long> entryIds = mEl.removeMainOrSubAttribute(sa, null);

        for(Long id: entryIds){
            mEl.getCallback().onEntryRemoved(id);
        }
    }

}
