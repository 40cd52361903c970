/*
 * Merges all records of a run into one wide record in which each entry's columns are renamed by
 * its attribute id, so entries of different attributes sit side by side. AddAttributeIdExpression
 * renames each record, and aggregate merges the result with putAll, so a later record of the same
 * attribute overwrites an earlier one's columns. Records must carry an EntryEntity under "entry",
 * as EntryRelation's records do.
 */
package com.android.diabetesmodel.relation;

import com.android.diabetesmodel.EntryEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamedAttributeAggregator extends IterativeGroupRelation.AggregatorFunction {

	private int mCount = 0;
	private IterativeGroupRelation.Expression mExpression;
	private List<String> columnsToKeep;
	/**
	 * Grows across a run; clear replaces it with a new map rather than emptying it, so a map
	 * already returned by get stays intact.
	 */
	Map<String, Object> recordsAggregated = new HashMap<>();
	
	
	public NamedAttributeAggregator(List<String> aColumnList) {
		super("NamedAttributeAggregator");
		
		columnsToKeep = aColumnList;
		mExpression = new AddAttributeIdExpression(columnsToKeep);
	}

	@Override
	public void aggregate(Map<String, Object> relation) {
		mCount++;
		
		recordsAggregated.putAll((Map<String,Object>)mExpression.get(relation));
	}

	@Override
	public void clear() {
		mCount = 0;
		recordsAggregated = new HashMap<>();
	}

	@Override
	public Map<String, Object> get() {
	    return recordsAggregated;
	}

	@Override
	public IterativeGroupRelation.AggregatorFunction newInstance() {
		// The copy shares the same column list.
		return new NamedAttributeAggregator(columnsToKeep);
	}
	
	public static class AddAttributeIdExpression extends IterativeGroupRelation.Expression<Map<String,Object> > {
		private List<String> columnsToKeep;
		private final String mAttributeEntityFieldName;
		
		public AddAttributeIdExpression(List<String> aColumnList) {
			super("AddAttributeIdExpression");
			columnsToKeep = aColumnList;
			
			mAttributeEntityFieldName = EntryEntity.FieldNames.attribute.toString();
		}
		@Override
		public Map<String, Object> get(Map<String, Object> original) {
			Map<String, Object> aNewRelation = new HashMap<>();
			EntryEntity anEntryEntity = ((EntryEntity) original.get("entry"));
			   // The prefix is the string form of the id of the attribute the entry refers to
			   // through its attribute field.
			   String aPrefixAttributeId = anEntryEntity.getEntityAttribute(mAttributeEntityFieldName).getId().toString();
			
			// columns not kept as they are get the attribute id as prefix
			for (String aColumn : original.keySet()) {
				if (!columnsToKeep.contains(aColumn)) {
					// With columnsToKeep ["entryList"] and attribute id 7, the record
					// {entryList=L, entry=E} becomes {entryList=L, 7$entry=E}.
					aNewRelation.put(aPrefixAttributeId + "$" + aColumn, original.get(aColumn));
				} else {
					aNewRelation.put(aColumn, original.get(aColumn));
				}
			}
			
			return aNewRelation;
		}
		
	}

}
