/*
 * Walks the model's entry lists for the date range one list at a time and, inside each list, its
 * entries in order, producing one new map per entry. The inner iterator keeps one entry buffered
 * in mNextEntry, which prepareNext fills lazily. Because of this buffer, hasNext can be called any
 * number of times before next without skipping entries. Lists are pulled from the model's
 * date-range iterator. The context check is applied to each list before any of its entries are
 * read.
 */
package com.android.diabetesmodel.relation;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Iterates over the entries of the model's entry lists between two dates,
 * optionally restricted to entry lists whose context is one of the given entities.
 * Each record holds the "entryList" and the "entry".
 */

public class EntryRelation extends Relation {
	 private Date mFrom;
	 private Date mTo;

	private ModelEntity mModel;
     /**
      * Null means no context filtering. It stays null when the constructor gets a null or empty
      * list, so an empty list keeps every entry list rather than none.
      */
     List<Entity> contextEntytyDatasOrNull;
     
     public EntryRelation(ModelEntity aModel, Date aFrom, Date aTo, List<Entity> aContextTypes) {
          mModel = aModel;
          mFrom = aFrom;
          mTo = aTo;
          if (aContextTypes != null && !aContextTypes.isEmpty()) {
               contextEntytyDatasOrNull = aContextTypes;
          }
     }
     
     @Override
     public Iterator<Map<String, Object>> iterator() {
          return new MRIterator();
     }
     
     class MRIterator extends RIterator {
          EntryListEntity mNextEntryList;
          EntryEntity mNextEntry;
          
          Iterator<? extends Entity> eiterator;
          
          /**
           * Created when the iterator is built, so each call to iterator() starts a new scan over
           * the date range.
           */
          Iterator<Entity> eliterator = mModel.entryLists().iterator(mFrom,mTo);          
          
          @Override
          public boolean hasNext() {
               prepareNext();
               return mNextEntry != null;
          }
          
          @Override
          public Map<String, Object> next() {
               // Filling the buffer here lets next work without a prior hasNext call.
               // mNextEntryList still names the list the buffered entry came from, since it
               // changes only when the scan moves to another list.
               prepareNext();
               
               EntryEntity nextEntity = mNextEntry;
               Map<String, Object> atEntity = null;
               
               // release the mNextEntry so the following call looks for a new one
               mNextEntry = null;
                           
               atEntity = new HashMap<String,Object>();
               atEntity.put("entryList", mNextEntryList);
               atEntity.put("entry",nextEntity);

               return atEntity;
          }
          
          void prepareNext() {
               if (mNextEntry == null) {
                    // The current list's entries are used up first; the scan moves on only once
                    // that list is exhausted or when no list has been opened yet.
                    if (eiterator != null && eiterator.hasNext()) {
                         mNextEntry = (EntryEntity)eiterator.next();
                    } else {
                         mNextEntry = null;
                         // Passes over lists that fail the context check and lists with no
                         // entries. It stops at the first list that yields an entry, or leaves
                         // mNextEntry null when the lists run out, which ends the iteration.
                         while (eliterator.hasNext() && mNextEntry == null) {
                        	  mNextEntryList= (EntryListEntity)eliterator.next();
                              if (contextEntytyDatasOrNull != null && 
                                  !EntityProxy.manyEntitiesContains(contextEntytyDatasOrNull, mNextEntryList.getContext().getCurrentTarget())) {
                                   // the context is different from the ones defined when the
                            	   // EntryRelation model is created 
                                   continue;
                              } else {
                            	   eiterator = mNextEntryList.getEntries().iterator();
                                   if (eiterator.hasNext()) {
                                        mNextEntry= (EntryEntity)eiterator.next();
                                   }
                              }
                         }
                    }
               }
          }
     }
}
