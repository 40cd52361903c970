package com.android.diabetesmodel.relation;

import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.datapoints.TargetConverter;
import com.android.diabetesmodel.datapoints.UidManager;
import com.android.diabetesmodel.statistics.StatisticsKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts the value column to the most frequent quantity and stores the result in a new value column
 * 
 * If perAttribute is true it will create the new column for each attribute, otherwise for all
 */

public class ConvertRelation extends Relation {
     /**
      * Rows from the most recent prepare() call. Each iterator() call rebuilds this list.
      */
     List<Map<String, Object>> convertedData = new ArrayList<>();
     
     /**
      * Single grouping key used when isPerAttribute is false, so every entry is counted in one
      * frequency map.
      */
     private static final Long ALL_ATTRIBUTE = -1l;
     
     /**
      * Target quantity for each grouping key. Both the conversion step and addHighLowDescriptor
      * read it.
      */
     Map<Long, EntityData> quantityToUse = new HashMap<>();
     Map<Long, EntityData> mostFrequentQuantity = new HashMap<>();
     /**
      * Maps a grouping key to the number of entries seen with each quantity.
      */
     Map<Long, Map<EntityData, Integer>> quantitiesFrequencyMap = new HashMap<>();
     
     private Relation originalRelation;
     
     private final TargetConverter mQuantityManager;     
     private String valueColumnNameTo;
     private String valueColumnNameFrom;
     private String convertTo;
     private String quantityColumn;
     private final boolean isPerAttribute;
     HashSet<EntityData> otherQuantities;
     private Map<Long, List<Enum>> mAttributeIdStatisticsDescriptorMap = new HashMap<Long, List<Enum>>();
     
     
     
     public ConvertRelation(Relation originalRelation, TargetConverter mQuantityManager,  String valueColumnNameTo ) {
          this.originalRelation = originalRelation;          
          this.valueColumnNameTo = valueColumnNameTo;
          this.quantityColumn = quantityColumn;
          isPerAttribute = false;
          this.mQuantityManager = mQuantityManager;
     }
     
     public ConvertRelation(Relation originalRelation, TargetConverter mQuantityManager, String valueColumnNameTo, boolean isPerAttribute ) {
          this.originalRelation = originalRelation;          
          this.valueColumnNameTo = valueColumnNameTo;
          this.quantityColumn = quantityColumn;
          this.isPerAttribute = isPerAttribute;
          this.mQuantityManager = mQuantityManager;
     }

     
     /**
      * Replaces any earlier descriptor list stored for the same attribute id.
      */
     public void addAttributeIdStatisticsDescriptorMap(List<Enum> aStatisticsDescriptorList, Long anAttributeId) {
    	 mAttributeIdStatisticsDescriptorMap.put(anAttributeId, aStatisticsDescriptorList);
     }
     
     /**
      * Returns a copy of the input Map with highLow columns added where they are needed
      * (not present Aggregator.count or Aggregator.countPercent)
      */
     public Map<StatisticsKey, Double> addHighLowDescriptor(Map<StatisticsKey, Double> anInputMap) {
    	 // This method  does not change the input Map anInputMap.
    	 // It creates a copy of the input because adding a new descriptor will add a new StatisticsKeys
    	 // therefore a NEW Map key different from the old one.
    	 // If an effect is to modify the input Map then it would lead to ConcurrentModificationException
    	 Map<StatisticsKey, Double> returnMap = new HashMap<>(); 
    	 
    	 returnMap.putAll(anInputMap);
    	 
    	 for (StatisticsKey aKey : anInputMap.keySet()) {
    		 List<StatisticsEntity.Descriptor> aDescriptorsList = aKey.getDescriptors();
    		 
    		 if (!aDescriptorsList.contains(StatisticsEntity.Aggregators.count) &&
    				 !aDescriptorsList.contains(StatisticsEntity.Aggregators.countPercent)) {
    			 
    			 // add highLow only when both count and countPercent are missing
    			 
    			 Long aKeyAttributeId = null;
    			 
    			 //tryin to find the attributeId of a column defined by a list of descriptors
    			 // this assumes that a descriptor list uniquely identifies a numeric column
    			 // and in each descriptor list there is only ONE attribute-id 
    			 for (Long anAttributeId : mAttributeIdStatisticsDescriptorMap.keySet()) {    				 
    				 // find the first descriptors that matches with a descriptor List
    				 for (Enum aDescriptor : mAttributeIdStatisticsDescriptorMap.get(anAttributeId)) {
    					 // The first attribute whose list shares any descriptor with the key wins.
    					 // When several match, HashMap iteration order decides which one.
    					 if (aDescriptorsList.contains(aDescriptor)) {
        					 aKeyAttributeId = anAttributeId;
        					 break;
        				 }
    				 }
    				 if (aKeyAttributeId != null) {
    					 // the attribute to add HighLow descriptor was found !
    					 break;
    				 }
    			 }
    			 
    			 if (aKeyAttributeId != null) {
    				 // the attribute id exists, so calculate the highLow
    				 Double aKeyValue = anInputMap.get(aKey);
    				 EntityData aHighLowQuantity = quantityToUse.get(aKeyAttributeId);
    				 int aHighLowValue;
    				 // A NaN value gets no highLow key, but its original key and value stay in the
    				 // copy.
    				 if (!aKeyValue.isNaN()) {
	    				 aHighLowValue = mQuantityManager.getTargetHighLow(aKeyValue, 
	    						 								   UidManager.getFirstFromIndex(aKeyAttributeId), 
	        		 											   aHighLowQuantity);
	    				 
	    				 // This adds a new key next to the original one, so a one-entry input
	    				 // yields two entries.
	    				 returnMap.put(aKey.addDescriptor(StatisticsEntity.Descriptor.highLow), ((double) aHighLowValue));
    				 }
    			 }
    		 }
    	 }
    	 
    	 return returnMap;
     }
	
     /**
      * Returns an other quantity which belongs to the same set as the parameter, or the parameter itself
      */
	protected EntityData getSameSetOther(EntityData aQuantity) {
		// Falls back to the argument when otherQuantities is null or none of them shares its set
		// position.
		EntityData returnQuantity = aQuantity;
		
		if (otherQuantities != null) {
    		int enumValueFound = mQuantityManager.getQuantityPositionInSetList(aQuantity);
	    	for (EntityData otherQuantity : otherQuantities) {
	    		// This compares references, so an equal but distinct instance still counts as
	    		// another quantity. The first match in HashSet order is returned.
	    		if (mQuantityManager.getQuantityPositionInSetList(otherQuantity) == enumValueFound &&
	    			otherQuantity != aQuantity) {
	    			returnQuantity = otherQuantity;
	    			break;
	    		}
	    	}
		}
		return returnQuantity;
	}
     
     /**
      * Creates the map on first use of a key, seeded with the given quantity at count 0. The map
      * is therefore never empty, so Collections.max in prepare() cannot throw.
      */
     Map<EntityData, Integer> getSetQuantity(Long attributeId, EntityData quantity) {
          Map<EntityData, Integer> attributeFrequencyMap;
          attributeFrequencyMap = quantitiesFrequencyMap.get(attributeId);
          if (attributeFrequencyMap == null) {
               attributeFrequencyMap = new HashMap<>();
               attributeFrequencyMap.put(quantity, 0);
               quantitiesFrequencyMap.put(attributeId, attributeFrequencyMap);
          }
          return attributeFrequencyMap;
     }
     
     @Override
     public Iterator<Map<String, Object>> iterator() {
          // Every iteration re-reads originalRelation and recomputes the targets before any row is
          // handed out.
          prepare();
          return new CIterator();
     }
     
     void prepare() {
          String quantityFN=EntryEntity.FieldNames.quantity.toString();
          convertedData = new ArrayList<>();
          quantitiesFrequencyMap = new HashMap<>();

          // The first pass only counts. The target quantity must be known from all rows before the
          // second pass converts any value.
          for (Map<String, Object> rel : originalRelation) {
               EntryEntity entry = (EntryEntity)rel.get("entry");
               EntityData quantity = (EntityData)entry.getEntityAttributeValue(quantityFN);
               
               Long attributeId = ALL_ATTRIBUTE; // Signifies all attributes                               
               if (isPerAttribute) {
                    attributeId = entry.getAttribute().getId();
               }
               Map<EntityData, Integer> attributeFrequencyMap = getSetQuantity(attributeId, quantity);
               Integer quantityCount = attributeFrequencyMap.get(quantity);
               // A quantity not yet in the map starts from 0. For example, two entries in A and
               // one in B give {A=2, B=1}.
               attributeFrequencyMap.put(quantity, (quantityCount == null ? 0 : quantityCount)+1);
               convertedData.add(rel);
          }
          Set<Long> attributeIds = quantitiesFrequencyMap.keySet();
          if (attributeIds != null && !attributeIds.isEmpty()) {               
               for (Long attributeId : attributeIds) {
	                 Integer maxFrequency = Collections.max(quantitiesFrequencyMap.get(attributeId).values());
	                 // On a tie every max-count quantity is put in turn, so the last one in
	                 // HashMap order is kept. With {A=2, B=2} either may end up as the target.
	                 for (EntityData encodedQuantity : quantitiesFrequencyMap.get(attributeId).keySet()) {
	                      if (maxFrequency.equals(quantitiesFrequencyMap.get(attributeId).get(encodedQuantity))) {
	                           mostFrequentQuantity.put(attributeId, encodedQuantity);
	                      }
	                 }
	                 if (mostFrequentQuantity.get(attributeId) != null) {
	                	 // The most frequent quantity may be swapped for another quantity of the
	                	 // same set taken from otherQuantities.
	                	 EntityData mostFrequentSetQuantity = getSameSetOther(mostFrequentQuantity.get(attributeId));
	                	 quantityToUse.put(attributeId, mostFrequentSetQuantity);
	                 }
               }
          }
          for (Map<String, Object> rel : convertedData) {
               EntryEntity entry = (EntryEntity)rel.get("entry");
               EntityData quantity = (EntityData)entry.getEntityAttributeValue(quantityFN);
               Long attributeId = ALL_ATTRIBUTE; // Signifies all attributes
               if (isPerAttribute) {
                    attributeId = entry.getAttribute().getId();
               }
               
               Double value;
               
               // Reads an earlier column when valueColumnNameFrom is set, otherwise the entry's
               // own value field.
               if (valueColumnNameFrom != null) {
            	   value = ((Double) rel.get(valueColumnNameFrom));
               }
               else { 
            	   value = (Double)entry.getValue(Double.class, EntryEntity.FieldNames.value.toString(),true);
               }
               
               final Double mDouble = mQuantityManager.convertQuantity(value,
            		   													quantity,
            		   													quantityToUse.get(attributeId));
               // This writes into the record map obtained from originalRelation, so that map
               // itself gains the new column.
               rel.put(valueColumnNameTo, mDouble);
          }
     }
     
     public class CIterator extends RIterator {
          /**
           * Bound to the list built by the prepare() call that ran just before this iterator was
           * created.
           */
          Iterator<Map<String, Object>> dataIterator = convertedData.iterator();
          public boolean hasNext() {
               return dataIterator.hasNext();
          }
          @Override
          public Map<String, Object> next() {
               return dataIterator.next();
          }
     }

	public void setOtherQuantities(HashSet<EntityData> other) {
		this.otherQuantities = other;
	}
     
}
