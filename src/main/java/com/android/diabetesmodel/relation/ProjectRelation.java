/*
 * Presents another relation's rows transformed column by column. Each iterator wraps a fresh
 * iterator of the source relation and passes every row through project as it is read. Projections
 * are registered with addProjection as parallel entries of source column, target column, keep flag
 * and function, and are applied in the order they were added. The nested Function classes read
 * values from an Entity stored in a column, following up to two entity attributes, or produce ids,
 * counters, timer states and high/low results.
 */
package com.android.diabetesmodel.relation;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.datapoints.ActiveTimerChecker;
import com.android.diabetesmodel.datapoints.TargetConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectRelation extends Relation{
    Relation mOriginal;
    List<String> mNames = new ArrayList<>();
    List<String> mNewNames = new ArrayList<>();
    List<Boolean> mKeepOriginalColumnList = new ArrayList<>();
    /**
     * Chooses whether each output row starts as a copy of the source row or empty; project unboxes
     * it, so it must not be null.
     */
    Boolean mKeepAllOriginalColumns;
    List<Function<Object, Object>> mProjections = new ArrayList<>();


    public ProjectRelation(Relation original, Boolean keepAllOriginalColumns) {
        mOriginal = original;
        mKeepAllOriginalColumns = keepAllOriginalColumns;
    }

    /**
     * Appends to all four lists together, keeping them the same length so that index i in project
     * refers to one projection. A null projection copies the value unchanged, and a null newName
     * writes no new column.
     */
    public void addProjection(String name, String newName, boolean keepOriginalColumn, Function<Object, Object> projection){
        mNames.add(name);
        mNewNames.add(newName);
        mKeepOriginalColumnList.add(keepOriginalColumn);
        mProjections.add(projection);
    }

    @Override
    public Iterator<Map<String, Object>> iterator() {
        return new MRIterator();
    }

    class MRIterator extends RIterator{
        /**
         * Created along with the iterator, so each call to iterator() walks the source from its
         * start.
         */
        Iterator<Map<String,Object>> iterator = mOriginal.iterator();

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public Map<String, Object> next() {
            Map<String, Object> v = iterator.next();
            return project(v);
        }
    }

    /**
     * For each projection in order, the source value is read from the input row v, not from the
     * partly built result, so earlier projections never feed later ones.
     */
    Map<String, Object> project(Map<String, Object> v){
        Map<String, Object> result;
        if (mKeepAllOriginalColumns){
            result = new HashMap<>(v);
        } else {
            result = new HashMap<>();
        }
        for (int i = 0; i < mNames.size(); i++) {
            // A missing column yields null, which the Entity-based projections reject with a
            // RuntimeException.
            Object value = v.get(mNames.get(i));
            Object newValue = null;
            if (mProjections.get(i) != null){
                newValue = mProjections.get(i).get(value);
            } else {
                //No projection functions, just copy old value to new value.
                newValue = value;
            }
            // The original column is put back or removed before the new one is written, so when
            // newName equals name the projected value wins; e.g. name "a", newName "a" and keep
            // false turn {a:1} into {a:f(1)}.
            if (mKeepOriginalColumnList.get(i)){
                result.put(mNames.get(i), value);
            } else {
                result.remove(mNames.get(i));
            }
            if (mNewNames.get(i) != null)result.put(mNewNames.get(i), newValue);
        }
        return result;
    }

    public static class AttributeProjection<T> extends Function<Object, Object> {
        String mAttributeName;
        private String mRelation1;
        private String mRelation2;
        Class<T> mResultClass;

        public AttributeProjection(String attributeName, Class<T> resultClass) {
            mAttributeName = attributeName;
            mResultClass = resultClass;
        }

        public AttributeProjection(String relation1, String attributeName, Class<T> resultClass) {
            mRelation1 = relation1;
            mAttributeName = attributeName;
            mResultClass = resultClass;
        }

        public AttributeProjection(String relation1, String relation2, String attributeName, Class<T> resultClass) {
            mRelation1 = relation1;
            mRelation2 = relation2;
            mAttributeName = attributeName;
            mResultClass = resultClass;
        }

        /**
         * Casts the column value to Entity, so a value of any other type fails the cast. It then
         * follows mRelation1 and mRelation2 when they are set, and each missing step throws a
         * RuntimeException naming it. Finally the last entity's mAttributeName is read as
         * mResultClass.
         */
        @Override
        public Object get(Object o) {
            Entity e = (Entity)o;
            if (e == null)throw new RuntimeException("Couldn't find original object for " + mAttributeName);
            if (mRelation1 != null)e = e.getEntityAttribute(mRelation1);
            if (e == null)throw new RuntimeException("Couldn't find entity attribute " + mRelation1);
            if (mRelation2 != null)e = e.getEntityAttribute(mRelation2);
            if (e == null)throw new RuntimeException("Couldn't find entity attribute " + mRelation2 + " after attribute " + mRelation1);
            return e.getValue(mResultClass, mAttributeName, false);
        }
    }

    public static class CounterProjection extends Function<Object, Object> {
        private int mCounter;

        /**
         * The counter lives in the projection object, so numbering continues across rows and
         * across separate iterations that share the instance; a start of 1 gives 1, 2, 3 for three
         * rows.
         */
        public CounterProjection(int startValue) {
            mCounter = startValue;
        }

        @Override
        public Object get(Object o) {
            return mCounter++;
        }
    }

    /**
     * Fixes the result class to String; the three constructors match the zero, one or two
     * attribute hops of AttributeProjection.
     */
    public static class StringAttributeProjection extends AttributeProjection<String>{

        public StringAttributeProjection(String attributeName) {
            super(attributeName, String.class);
        }

        public StringAttributeProjection(String relation1, String attributeName) {
            super(relation1, attributeName, String.class);
        }

        public StringAttributeProjection(String relation1, String relation2, String attributeName) {
            super(relation1, relation2, attributeName, String.class);
        }
    }

    /**
     * Navigates like AttributeProjection but returns the final entity's Long id instead of an
     * attribute. The id comes from getId for an EntityProxy or from getUID for EntityData, and any
     * other Entity throws a RuntimeException.
     */
    public static class StringAttributeIdProjection extends Function<Object, Object> {
        String mAttributeName;
        private String mRelation1;
        private String mRelation2;

        public StringAttributeIdProjection(String attributeName) {
            mAttributeName = attributeName;
        }

        public StringAttributeIdProjection(String relation1, String attributeName) {
            mRelation1 = relation1;
            mAttributeName = attributeName;
        }

        public StringAttributeIdProjection(String relation1, String relation2, String attributeName) {
            mRelation1 = relation1;
            mRelation2 = relation2;
            mAttributeName = attributeName;
        }

        @Override
        public Object get(Object o) {
            Entity e = (Entity)o;
            if (e == null)throw new RuntimeException("Couldn't find original object for " + mAttributeName);
            if (mRelation1 != null)e = e.getEntityAttribute(mRelation1);
            if (e == null)throw new RuntimeException("Couldn't find entity attribute " + mRelation1);
            if (mRelation2 != null)e = e.getEntityAttribute(mRelation2);
            if (e == null)throw new RuntimeException("Couldn't find entity attribute " + mRelation2 + " after attribute " + mRelation1);
            Long id;
            if (e instanceof EntityProxy){
                EntityProxy proxy = (EntityProxy)e;
                id = proxy.getId();
            } else if (e instanceof EntityData){
                id = ((EntityData) e).getUID();
            } else {
                throw new RuntimeException("not recognized entity");
            }
            return id;
        }
    }

    public static class NumberAttributeProjection extends AttributeProjection<Double>{

        public NumberAttributeProjection(String attributeName) {
            super(attributeName, Double.class);
        }

        public NumberAttributeProjection(String relation1, String attributeName) {
            super(relation1, attributeName, Double.class);
        }

        public NumberAttributeProjection(String relation1, String relation2, String attributeName) {
            super(relation1, relation2, attributeName, Double.class);
        }
    }

    public static class DateAttributeProjection extends AttributeProjection<Date>{

        public DateAttributeProjection(String attributeName) {
            super(attributeName, Date.class);
        }

        public DateAttributeProjection(String relation1, String attributeName) {
            super(relation1, attributeName, Date.class);
        }

        public DateAttributeProjection(String relation1, String relation2, String attributeName) {
            super(relation1, relation2, attributeName, Date.class);
        }
    }

    public static class ActiveTimerProjection extends Function<Object, Object> {
        String mAttributeName;
        private TargetConverter targets;

        public ActiveTimerProjection(String attributeName) {
            mAttributeName = attributeName;
        }

        @Override
        public Object get(Object o) {
            // Only EntryEntity values are accepted: a new ActiveTimerChecker is built for each row
            // and its isActive result becomes the column value, while null or other entities
            // throw.
            Entity e = (Entity)o;
            if (e == null)throw new RuntimeException("Couldn't find original object for " + mAttributeName);
            if ((e instanceof EntryEntity)){
                ActiveTimerChecker checker = new ActiveTimerChecker((EntryEntity) e);
                return checker.isActive();
            }
            throw new RuntimeException("Couldn't find entryentity original object for " + mAttributeName);
        }
    }

    public static class HighLowProjection extends Function<Object, Object> {
        String mAttributeName;
        private TargetConverter targets;

        public HighLowProjection(String attributeName, TargetConverter targets) {
            mAttributeName = attributeName;
            this.targets = targets;
        }

        /**
         * Delegates to the TargetConverter given at construction for EntryEntity values; null or
         * other entity types throw a RuntimeException.
         */
        @Override
        public Object get(Object o) {
            Entity e = (Entity)o;
            if (e == null)throw new RuntimeException("Couldn't find original object for " + mAttributeName);
            if ((e instanceof EntryEntity)){
                return targets.getTargetHighLow((EntryEntity) e);
            }
            throw new RuntimeException("Couldn't find entryentity original object for " + mAttributeName);
        }
    }
}
