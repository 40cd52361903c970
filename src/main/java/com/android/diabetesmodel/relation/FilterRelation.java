/*
 * Wraps another relation and passes on only the records the filter function accepts, reading the
 * original lazily. The iterator reads ahead by one record: hasNext finds and holds the next
 * accepted record in mNext, and next hands it out and clears the slot.
 */
package com.android.diabetesmodel.relation;

import java.util.Iterator;
import java.util.Map;

/**
 * A relation that only passes on the records of the original relation
 * which are accepted by the filter function.
 */

public class FilterRelation extends Relation {
     Relation mOriginal;
     
     public static abstract class FilterFunction {
          public abstract boolean get(Map<String, Object> atRecord);
     }
     
     public static class StringEqualsFilterFunction extends FilterFunction {
          private String mAttribute;
          private String mValue;
          public StringEqualsFilterFunction( String anAttribute,  String aValue ) {
               mAttribute = anAttribute;
               mValue = aValue;
          }
          @Override
          public boolean get(Map<String, Object> atRecord) {
               // Calls equals on the record's value for this attribute, so a record matches only
               // when that value equals the stored string.
               return atRecord.get(mAttribute).equals(mValue);
          }
     }

     private FilterFunction mFilterFunction;
     
     public FilterRelation(Relation aOriginal, FilterFunction aFilterFunction) {
          this.mOriginal = aOriginal;
          this.mFilterFunction = aFilterFunction;
     }
     
     @Override
     public Iterator<Map<String, Object>> iterator() {
          // Each call opens a fresh iterator over the original, so the filter is applied again on
          // every pass.
          return new FIterator();
     }

     class FIterator extends RIterator {
          Iterator<Map<String, Object>> iterator = mOriginal.iterator();
          Map<String, Object> mNext = null;
          @Override
          public boolean hasNext() {
               prepareNext();
               return mNext != null;
          }
          @Override
          public Map<String, Object> next() {
               // Depends on a preceding hasNext to fill mNext; called without one, it returns
               // null. Clearing the slot makes the next hasNext read a fresh record.
               Map<String, Object> ret = mNext;
               mNext = null;
               return ret;
          }
          void prepareNext() {
               // Keeps an already held record, so calling hasNext twice does not skip a record.
               if (mNext != null) {
                    return;
               }
               // Rejected records are dropped and reading goes on; once the original runs out,
               // mNext stays null and hasNext returns false.
               while (iterator.hasNext() && mNext == null) {
                    mNext = iterator.next();
                    if (!mFilterFunction.get(mNext)) {
                         mNext = null;
                    }
               }
          }
     }
}
