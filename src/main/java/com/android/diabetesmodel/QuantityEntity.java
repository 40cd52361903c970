/*
 * A quantity entity proxy with a name, a multiplier and a reference to another quantity,
 * registered under type id 8. Suggestions come from the enclosing entry list, found either as the
 * direct entity proxy parent or one level above it, filtered by the entry's attribute. When a
 * named instance is created through newInsistentCreated, its final target is added to the model's
 * "quantities" collection and its multiplier is set to 1. ref() creates the referenced quantity on
 * first access, and isReference() reads that quantity's name.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.List;

public class QuantityEntity extends EntityProxy
{
	 public static final int HIGHTOP_VALUE = 70;
	 public static final int HIGH_VALUE = 60;
	 public static final int NORMAL_VALUE = 50;
	 public static final int LOW_VALUE = 40;
	 public static final int LOWTOP_VALUE = 30;
	 public static final int NEUTRAL_VALUE = 0;
	 public static final int BAD_VALUE = -666;
	 
	 public enum FieldNames{ref,  multiplier};
	 
	 public void clearReference()
	 {
		 // Uses the same call that ref() falls back on when no referenced quantity exists.
		 createAndSetDataAndProxyFor(FieldNames.ref.toString());

	 }
	 
	 static
	 {
		    // Field ids 1 to 3 are byte keys within this type. The ref field's target is proxied
		    // as a QuantityEntity, which lets ref() cast its result.
		    registerClass(QuantityEntity.class, (byte) 8);
			registerField(QuantityEntity.class, FieldNames.ref, (byte) 1, Entity.class).setTargetEntityDescriptorProxyClass(QuantityEntity.class);
		    registerField(QuantityEntity.class, "name", (byte) 2, String.class);
		    registerField(QuantityEntity.class, FieldNames.multiplier, (byte) 3, Double.class);
	 }
	 
	 @Override
	 public List<EntityProxy> getAllAlpha(String startWith)
	 {
		   // Quantities provide no alphabetical list, only parent-driven suggestions.
		   return null;
	 }
	 
	 @Override
	 public List<EntityProbability> getSuggestions(String startWith)
	 {
		 List<EntityProbability> suggestions = null;
		 
		 // Both branches cast the proxy parent to EntryEntity and ask the entry list for
		 // quantities possible for that entry's attribute.
		 if (getEntityProxyParent() instanceof EntryListEntity)
		 {
			 EntryListEntity proxyParent = (EntryListEntity) getEntityProxyParent();
			 suggestions = proxyParent.getPossibleQuantities(((EntryEntity) getProxyParent()).getAttribute());
		 }
		 else if (getEntityProxyParent().getProxyParent() instanceof EntryListEntity) // aggregate hierarchy
		 {
			 EntryListEntity proxyParent = (EntryListEntity) getEntityProxyParent().getProxyParent();
			 suggestions = proxyParent.getPossibleQuantities(((EntryEntity) getProxyParent()).getAttribute());

		 }

		 // Null when neither parent shape matches or the entry list returns null.
		 if (suggestions != null)
		 {
			 List<EntityProbability> modifiedSuggestions = null;
			 modifiedSuggestions = EntityProbability.getSuggestionsFromEntityProbabilityList(suggestions);
			 return modifiedSuggestions;
		 }
		 else
			 return null;
	 }
	 
	@Override
	public String toString()

	{
		 return getNameDebug();
	}

	 boolean none()
	 {
		 // True when the name is null or empty.
		 return ("".equals(getValue(String.class, "name", false)) || getValue(String.class, "name", false) == null);
	 }
	 
	 // true when the referenced quantity has no name
	 public boolean isReference()
	 {
		 // Calling ref() here may create an empty referenced quantity as a side effect.
		 String refName = ref().name().get();
		 return refName == null || refName.equals("");
	 }

	@Override
	public void newInsistentCreated() {
		// Only named instances with a proxy target join the quantities collection, but the
		// multiplier is set to 1 in every case.
		if (mProxyTarget != null && (!none()))
			getModel().addToManyEntitiesIfNew("quantities", getFinalTarget());
		setValue(Double.class, FieldNames.multiplier.toString(), (double) 1);

	}
	  
	 public QuantityEntity ref()
	 {
		 // The reference is enforced before the ref field is read.
		 getEntityReference().enforce();
		 QuantityEntity refQuantity = (QuantityEntity) getEntityAttribute(FieldNames.ref.toString());
		 if (refQuantity == null)
		 {
			 refQuantity = (QuantityEntity) createAndSetDataAndProxyFor(FieldNames.ref.toString());
		 }
		 return refQuantity;
	 }
	 
	 @Override
	 public  StringAttribute name()

		{
			StringAttribute quantityAttribute = new StringAttribute(getEntityReference(), "name");
			// Both branches attach the same "quantities" list, so the parent attribute name does
			// not change the result.
			if (!getProxyParentAttributeName().equals("quantityName") && (!getProxyParentAttributeName().equals("ref")))
				quantityAttribute.setAllAlpha(getModel(), "quantities");
			else
				quantityAttribute.setAllAlpha(getModel(), "quantities");

			return quantityAttribute;
		}
	 
	  /**
	   * Each call returns a new handle bound to the current entity reference.
	   */
	  public DoubleAttribute multiplier() 	{return new DoubleAttribute(getEntityReference(), FieldNames.multiplier.toString());}

}
