/*
 * Holds a saved entry filter: selected main attributes, sub attributes and contexts, plus a name,
 * color, changed flag, quantity and type, each registered as a field in the static block. The list
 * accessors wrap stored fields in SmartEntityList objects bound to the model's full candidate
 * lists. getRelation and getRelationWithHighLow build a pipeline: an EntryRelation over a time
 * range and the chosen contexts, a ProjectRelation that adds named columns, and a FilterRelation
 * whose EntryFilterFunction tests each row against the selected attributes. getDateNoFilter builds
 * only a date projection with no filter.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.BooleanValue;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.relation.EntryRelation;
import com.android.diabetesmodel.relation.FilterRelation;
import com.android.diabetesmodel.relation.ProjectRelation;
import com.android.diabetesmodel.relation.Relation;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class EntryFilterEntity extends EntityProxy {

	static {
		// Every field gets its own byte id; the field ids run 1 to 9 but skip 5, so a new field
		// needs an id that does not collide with these.
		registerClass(EntryFilterEntity.class, (byte) 5);
		registerField(EntryFilterEntity.class, "mainAttributes", (byte) 1, ManyEntities.class).setTargetEntityDescriptorProxyClass(AttributeEntity.class);
		registerField(EntryFilterEntity.class, "subAttributes", (byte) 2, ManyEntities.class).setTargetEntityDescriptorProxyClass(AttributeEntity.class);
		registerField(EntryFilterEntity.class, "contexts", (byte) 3, ManyEntities.class).setTargetEntityDescriptorProxyClass(ContextEntity.class);
		registerField(EntryFilterEntity.class, "name", (byte) 4, String.class);		
		registerField(EntryFilterEntity.class, "changed", (byte) 6, Boolean.class);
		registerField(EntryFilterEntity.class, "color", (byte) 7, Double.class);
		registerField(EntryFilterEntity.class, "quantityName", (byte) 8, Entity.class).setTargetEntityDescriptorProxyClass(QuantityEntity.class);
		registerField(EntryFilterEntity.class, "type", (byte) 9, String.class);
	}
		
	/**
	 * Only the three selection lists are emptied; name, color, quantity and type keep their
	 * values.
	 */
	public void clearAll() {
		getContexts().removeAll();
		getMainAttributes().removeAll();
		getSubAttributes().removeAll();
	}
	
	public DoubleAttribute color() {
		return getNumberAttribute("color");
	}

	/**
	 * Each call rebinds the stored list to every context in the model as candidates, with entries
	 * shown by their "name" attribute.
	 */
	public SmartEntityList<ContextEntity> getContexts() {
		return getSmartEntityList("contexts").setAllEntities(
				getModel().contexts()).setAttribute("name");
	}

	/**
	 * Passing null instead of the stored contexts means this relation is not limited by the
	 * filter's contexts, and it returns the projection directly, with no FilterRelation wrapped
	 * around it.
	 */
	public Relation getDateNoFilter(Date fromTime, Date toTime) {
		Relation entry = new EntryRelation(getModel(), fromTime,
				toTime, null);
		ProjectRelation project = new ProjectRelation(entry, false);
		project.addProjection("entryList","entryDate",false,
				new ProjectRelation.DateAttributeProjection("time"));
		return project;
	}

	/**
	 * setFilter changes the list object returned by getSubAttributes, so sub attributes are
	 * narrowed by the main attributes selected when this is called.
	 */
	public SmartEntityList<AttributeEntity> getFilteredSubAttributes() {
		SmartEntityList list = getSubAttributes();
		GraphEntity.SubCategoriesFilter filter = new GraphEntity.SubCategoriesFilter(
				getMainAttributes());
		list.setFilter(filter);
		return list;
	}

	public SmartEntityList<AttributeEntity> getMainAttributes() {
		return getSmartEntityList("mainAttributes").setAllEntities(
				getModel().getManyEntities("mainAttributes")).setAttribute("name");
	}

	public SmartEntityList getMainAttributes(SmartEntityList.EntityFilter filter) {
		SmartEntityList list = getMainAttributes();
		list.setFilter(filter);
		return list;
	}

	public QuantityEntity getQuantity() {
		return (QuantityEntity) getEntityProxy("quantityName");
	}

	public Relation getRelation() {
		// The null bounds are passed straight to EntryRelation.
		return getRelation(null, null);
	}

	/**
	 * The projection adds five columns: attributeName, parentAttributeName, contextName,
	 * entryValue and entryDate, which are the row keys the filter and later consumers read.
	 */
	public Relation getRelation(Date fromTime, Date toTime) {
		Relation entry = new EntryRelation(getModel(), fromTime,
				toTime, getManyEntities("contexts"));
		ProjectRelation project = new ProjectRelation(entry, false);
		project.addProjection("entry","attributeName",false,
				new ProjectRelation.StringAttributeProjection("attribute","name"));
		project.addProjection("entry","parentAttributeName",false,
				new ProjectRelation.StringAttributeProjection("attribute","parent","name"));
		project.addProjection("entryList","contextName",true,
				new ProjectRelation.StringAttributeProjection("context", "name"));
		project.addProjection("entry","entryValue",true,
				new ProjectRelation.NumberAttributeProjection("value"));
		project.addProjection("entryList","entryDate",true,
				new ProjectRelation.DateAttributeProjection("time"));
		return new FilterRelation(project, new EntryFilterFunction());
	}

	/**
	 * Builds the same columns as getRelation and adds a highLow column computed through the
	 * model's quantity manager.
	 */
	public Relation getRelationWithHighLow(Date fromTime, Date toTime) {
		Relation entry = new EntryRelation(getModel(), fromTime,
				toTime, getManyEntities("contexts"));
		
		ProjectRelation project = new ProjectRelation(entry, false);
		project.addProjection("entry","attributeName",false,
				new ProjectRelation.StringAttributeProjection("attribute","name"));
		project.addProjection("entry","parentAttributeName",false,
				new ProjectRelation.StringAttributeProjection("attribute","parent","name"));
		project.addProjection("entryList","contextName",true,
				new ProjectRelation.StringAttributeProjection("context", "name"));
		project.addProjection("entry","entryValue",true,
				new ProjectRelation.NumberAttributeProjection("value"));
		project.addProjection("entry","highLow",true,
				new ProjectRelation.HighLowProjection("entry",getModel().quantityManager()));
		project.addProjection("entryList","entryDate",true,
				new ProjectRelation.DateAttributeProjection("time"));
		return new FilterRelation(project, new EntryFilterFunction());
	}

	public SmartEntityList<AttributeEntity> getSubAttributes() {
		return getSmartEntityList("subAttributes").setAllEntities(
				getModel().getManyEntities("subAttributes")).setAttribute("name");
	}

	public Integer intColor() {
		// intValue truncates toward zero, so a stored 3.9 gives 3 and the default -1.0 gives -1.
		return new Double(color().get()).intValue();
	}
	
	public BooleanValue isChanged() {
		return getBooleanAttribute("changed");
	}

	@Override
	public StringAttribute name() {
		return getStringAttribute("name");
	}
	
	@Override
	public void newInsistentCreated() {
		// A newly created filter starts with color -1.0 and is marked changed.
		setValue(Double.class, "color", -1.0);
		setValue(Boolean.class, "changed", true);
	}


	@SuppressWarnings("serial")
	public class EntryFilterFunction extends FilterRelation.FilterFunction {

		/**
		 * Instance fields initialize in textual order, so these names must stay above the lists
		 * that use them; otherwise getManyEntities would receive null.
		 */
		String mainAttributesName = "mainAttributes";
		String subAttributesName = "subAttributes";

		/**
		 * Both lists are read from the enclosing entity when the function is constructed, so later
		 * selection changes do not reach an existing function.
		 */
		private final List<Entity> mMainAttributes = getManyEntities(mainAttributesName);
		private final List<Entity> mSubAttributes = getManyEntities(subAttributesName);
		boolean mIsFileterContext = false;
		boolean mIsFileterSubAttributes;
		{
			// The sub attribute check is on only if at least one sub attribute was selected at
			// construction.
			mIsFileterSubAttributes = mSubAttributes.size() != 0;
		}

		@Override
		public boolean get(Map<String, Object> data) {
			// An empty selection rejects every row rather than accepting everything.
			if (mMainAttributes.isEmpty() && mSubAttributes.isEmpty()) {
				// filter is clear
				return false;
			}

			boolean result = true;

			// Main attributes are matched against the parent of the entry's attribute. For
			// example, with main {A} and no sub attributes, an entry whose attribute has parent A
			// passes; with sub {A1}, it must also be A1 itself.
			AttributeEntity mainAttribute = ((EntryEntity) data.get("entry"))
					.getAttribute().getParent();
			result = EntityProxy.manyEntitiesContains(mMainAttributes,
					mainAttribute);

			if (result && mIsFileterSubAttributes) {
				AttributeEntity subAttribute = ((EntryEntity) data.get("entry"))
						.getAttribute();
				result = EntityProxy.manyEntitiesContains(mSubAttributes,
						subAttribute);
			}

			if (result == false) {
				return false;
			}

			if (mIsFileterContext) {
				// filtering contexts
				List<Entity> contexts = getManyEntities("contexts");
				if (contexts.isEmpty()) {
					return false;
				}

				ContextEntity c = ((EntryEntity) data.get("entry"))
						.getContext();
				result = manyEntitiesContains("contexts", c);

			}

			return result;
		}

	}

	/**
	 * Stored under "quantityName", which getQuantity reads back and casts to QuantityEntity.
	 */
	public void setQuantity(EntityData quantity) {
		setEntityAttribute("quantityName", quantity);
	}

}
