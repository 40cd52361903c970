/*
 * Wraps a probability model and adjusts its answers for suggestion ranking. Counting, value and
 * conditional queries pass straight to the model stored in the attribute map. probability()
 * divides the model's result by one plus the number of recorded manual changes away from the
 * attribute's or category's final target, and returns 0 for hidden entities. State lives in a
 * byte-keyed attribute map. The constructor creates the change-count map that addChangedFrom
 * needs, and setProbabilityModel must be called before probability(), which otherwise throws.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.interfaces.Probability;
import com.android.diabetesmodel.interfaces.ValueProbability;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProbabilityModelEntryList implements Probability {

	   /**
	    * Maps attribute names to the byte keys of the per-instance attributes map, so every access
	    * goes name, then byte id, then value.
	    */
	   private static Map<String,Byte> attributeIds = new HashMap<String,Byte>();
	   Map <Byte, Object> attributes = new HashMap<Byte,Object>();

	   static {
	         attributeIds.put("probabilityModel", (byte) 1);
	         attributeIds.put("changedManualyFrom", (byte) 2);
	   }
	 
	   public ProbabilityModelEntryList ()
	   {
	      initializeData(true);
	   }
	   
	   private ProbabilityModel getProbabilityModel()
	   {
	      return (ProbabilityModel) attributes.get(attributeIds.get("probabilityModel"));
	   }
	   
	   /**
	    * An entity that was never recorded counts as 0, so the divisor in probability() is at
	    * least 1.
	    */
	   private Integer getChangedFromCount(EntityData entity)
	   {
	      Integer count = ((HashMap<EntityData,Integer>) attributes.get(attributeIds.get("changedManualyFrom"))).get(entity);
	      if (count == null) count = 0;
		   return count;
	   }
	   
	   /**
	    * Increments the counter for this entity: the first call stores 1, the second 2.
	    */
	   public void addChangedFrom(EntityData changedFrom)
	   {
		   HashMap<EntityData,Integer> change = ((HashMap<EntityData,Integer>) attributes.get(attributeIds.get("changedManualyFrom")));
		   Integer count = change.get(changedFrom);

		   if (count == null) count = 0;
		   change.put(changedFrom, count + 1);

	   }

	   public void setProbabilityModel(ProbabilityModel pm)
	   {
	 	attributes.put(attributeIds.get("probabilityModel"), pm);
	   }

	   /**
	    * With force the change counts are replaced by an empty map and all recorded changes are
	    * lost. Without it, a map is only created when none exists yet.
	    */
	   public void initializeData(boolean force)
	   {
		    if (force || attributes.get(attributeIds.get("changedManualyFrom"))  == null)
			 attributes.put(attributeIds.get("changedManualyFrom"), new HashMap<EntityData,Integer>());
		   
	   }
	   
	   public int [] countAndTotal(Date date, ContextEntity context, AttributeEntity category, AttributeEntity attribute, 
	         NotificationEntity value, QuantityEntity quantity)
	   {
		   return getProbabilityModel().countAndTotal(date, context, category, attribute, value, quantity);		 
	   }
	   
	   public ValueProbability getValueProbability (AttributeEntity attribute, QuantityEntity value )
	   {
		   return getProbabilityModel().getValueProbability( attribute, value);
		   
	   }
	   
	   @Override
	   public double probability(Date date, ContextEntity context, AttributeEntity category, AttributeEntity attribute, 
	         NotificationEntity value, QuantityEntity quantity)
	   {
		    if (getProbabilityModel() == null)
		    		throw new RuntimeException("probability model was not set");
			Double probability = getProbabilityModel().probability(date, context, category, attribute, value, quantity);

			// The most specific non-null argument decides which adjustment applies, checked in the
			// order quantity, attribute, category, context.
			if (quantity != null)
			{
				if (quantity.hidden()) return 0;
				return probability;
			}
			// Example: a model probability of 0.6 for an attribute changed away from twice becomes
			// 0.6 / (1 + 2) = 0.2.
			if (attribute != null)
			{
				// manual changes away from an entity lower its probability
				probability = probability / (1+getChangedFromCount(attribute.getFinalTarget()));
				// An unnamed attribute under a category that hides subcategories gets a fixed
				// 10000, returned before the hidden check.
				if ((!category.showSubCategories().get()) && attribute.name().get().equals(""))
					return (double) 10000.00;
				
				if (attribute.hidden()) return 0;
				return probability;
			}
			if (category != null)
			{
				probability = probability / (1+getChangedFromCount(category.getFinalTarget()));
				if (category.hidden()) return 0;
				return probability;
			}
			if (context != null)
			{
				if (context.hidden()) return 0;
				return probability;
			}
			return probability;
	   }
	   
	   public double probabilityConditional(Date date, EntityData event, EntityData conditionOn)
	   {
		  return getProbabilityModel().probabilityConditional(date, event, conditionOn );
	   }
	   
}
