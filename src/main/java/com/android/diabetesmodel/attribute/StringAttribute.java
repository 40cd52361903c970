/*
 * A String-valued entity attribute that can also serve as an item of a SmartEntityList and as a
 * chooser for which entity a proxy's parent points to. Its candidate lists come from a source
 * entity's many-attribute when setAllAlpha supplied one, and otherwise from the entity's own
 * getAllAlpha or getSuggestions; they are filtered by text and sorted with AttributeComparator.
 * The setTo methods look up an existing entity by name or UID index, or create a new one
 * registered in UidManager, record the change on the new proxy, and, when changeProxyParent holds,
 * point the proxy's parent at it. add, remove, contains and grayedOut dereference smartList, so
 * setSmartList must have been called first.
 */
package com.android.diabetesmodel.attribute;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntityProbability;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.EntityReference;
import com.android.diabetesmodel.datapoints.AttributeComparator;
import com.android.diabetesmodel.datapoints.UidManager;
import com.android.diabetesmodel.interfaces.SmartStringLister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringAttribute extends EntityValue<String> implements SmartStringLister {

	/**
	 * Pairs a candidate with its probability, which may be null, as in
	 * SmartEntityList.getSuggestions.
	 */
	public static class StringSuggestion {
		public StringAttribute suggestion;
		public Double probability;

		public StringSuggestion(StringAttribute name, Double probability) {
			this.suggestion = name;
			this.probability = probability;
		}

		public Double getProbability() {
			return probability;
		}

		public StringAttribute getSs() {
			return suggestion;
		}

		public String toString() {
			return suggestion.toString();
		}
	}

	/**
	 * Being a non-static inner class, each instance is tied to a StringAttribute; rename throws
	 * it.
	 */
	public class DuplicateValueException extends BaseAttribute.DuplicateValueException {

		private static final long serialVersionUID = 1L;

	}

	/**
	 * When set together with sourceAttributeName, candidate lists and duplicate checks are limited
	 * to this entity's attribute.
	 */
	public Entity sourceEntity;
	public String sourceAttributeName;
	SmartEntityList smartList = null;

	public StringAttribute(EntityReference reference, String attributeName) {
		super(String.class, reference, attributeName);
	}

	/**
	 * Each pair receives the same source, so lists built from it stay limited to that source.
	 * Hidden entities are skipped unless includeHidden is set, and empty values unless
	 * includeEmpty is set.
	 */
	private List<StringAttribute> getSmartList(boolean includeEmpty, boolean includeHidden) {
		List<EntityProxy> smartAllPossible;
		if (sourceEntity != null)
			smartAllPossible = sourceEntity.getSmartManyEntityAttribute(sourceAttributeName);
		else
			smartAllPossible = getEntity().getAllAlpha(attributeName);
		if (smartAllPossible == null)
			return new ArrayList<StringAttribute>();
		else {
			List<StringAttribute> pairs = new ArrayList<StringAttribute>();
			for (Entity e : smartAllPossible) {
				if (e.hidden() && !includeHidden)
					continue;
				StringAttribute pair = e.getStringAttribute(attributeName);
				pair.setAllAlpha(sourceEntity, sourceAttributeName);
				if (!includeEmpty && pair.get().equals(""))
					continue;
				pairs.add(pair);
			}
			Collections.sort(pairs, new AttributeComparator());
			return pairs;
		}
	}

	/**
	 * A value counts as duplicate only if a different entity, compared by final-target UID,
	 * already holds it under the source attribute. Without a sourceEntity, or with a null value,
	 * it never does.
	 */
	private boolean isDuplicateValue(String newValue) {
		boolean presentAndDifferent = false;
		if (newValue != null) {
			if ((sourceEntity != null) && (newValue != null)) {
				Entity other = sourceEntity.findByAttribute(sourceAttributeName, attributeName, newValue);
				if (other != null && !other.getFinalTarget().getUID().equals(reference.get().getFinalTarget().getUID()))
					presentAndDifferent = true;
			}
		}
		return presentAndDifferent;
	}

	private List<StringSuggestion> getSuggestionList(boolean includeEmpty, boolean includeHidden) {
		List<StringSuggestion> imList;
		Entity fromList = reference.get();
		List<EntityProbability> suggestionList = null;

		if (reference != null) {
			suggestionList = fromList.getSuggestions(this.attributeName);
		}
		if (suggestionList != null) {
			if (sourceEntity != null)
				imList = new ArrayList<StringSuggestion>();
			else
				imList = new ArrayList<>();

			// Each suggested entity is proxied again under the source when there is one; hidden
			// status is checked on the final target, and the suggestion's probability is carried
			// over.
			for (int i = 0; i < suggestionList.size(); i++) {
				Entity entity = ((EntityProbability) suggestionList.get(i)).entity();

				Entity proxy = sourceEntity != null ? sourceEntity.createProxyFor(entity, sourceAttributeName, true) : entity;
				if (!includeHidden && proxy.getFinalTarget().hidden())
					continue;
				StringAttribute ss = proxy.getStringAttribute(attributeName);
				if (!includeEmpty && ss.get().equals(""))
					continue;
				ss.setAllAlpha(sourceEntity, sourceAttributeName);
				StringSuggestion ssProbability = new StringSuggestion(ss, ((EntityProbability) suggestionList.get(i)).probability());
				imList.add(ssProbability);
			}
		} else {
			imList = new ArrayList<StringSuggestion>();
		}
		return imList;
	}

	StringAttribute setSmartList(SmartEntityList list) {
		this.smartList = list;
		return this;
	}

	public void add() {
		this.smartList.addIfNew(this.getEntity().getFinalTarget());
	}

	public void add(int index) {
		this.smartList.add(index, this.getEntity().getFinalTarget());
	}

	public boolean contains() {
		return this.smartList.contains(this.getEntity().getFinalTarget());
	}

	/**
	 * Creates new data with the parent proxy's descriptor and adds it to the UidManager index
	 * before building its proxy under the same parent and attribute. The name and the manual flag
	 * are set only when name is non-null.
	 */
	public EntityProxy createNewInstance(String name, boolean manual) {
		reference.enforce();

		EntityProxy parentProxy = (EntityProxy) reference.get();
		EntityData newEntity = parentProxy.createNewWithoutProxy(parentProxy.getEntityDescriptor());

		UidManager.addToIndex(newEntity);
		EntityProxy newInstance = newEntity.createNewProxy(parentProxy.getEntityDescriptor(), parentProxy.getProxyParent(), parentProxy.getProxyParentAttributeName());

		if (name != null) {
			newInstance.setValue(String.class, attributeName, name);
			newInstance.setManual(attributeName, manual);
		}

		return newInstance;
	}

	@Override
	public List<StringAttribute> getAllAlpha(String filterAttribute, boolean includeEmpty, boolean includeHidden) {
		List<StringAttribute> smartAllPossible = getSmartList(includeEmpty, includeHidden);
		List<StringAttribute> results = this.filterSmartStringList(filterAttribute, smartAllPossible);
		return results;
	}

	/**
	 * Returns the UID of the final target.
	 */
	public long getHash() {
		return getEntity().getFinalTarget().getUID();
	}

	/**
	 * Searches only within the source entity; returns null without one, which makes the setTo
	 * methods create a new entity.
	 */
	public Entity getOtherOrig(String name) {
		if ((sourceEntity != null) && (name != null)) {
			Entity found = sourceEntity.findByAttribute(sourceAttributeName, attributeName, name);
			return found;
		}
		return null;
	}

	public SmartEntityList getSmartEntityList() {
		return smartList;
	}

	@Override
	public List<StringSuggestion> getSuggestions(String text, boolean includeEmpty, boolean includeHidden) {
		List<StringSuggestion> suggestions = getSuggestionList(includeEmpty, includeHidden);
		List<StringSuggestion> filtered = filterSmartStringListWithProbability(text, suggestions);
		return filtered;
	}

	public boolean grayedOut() {
		return smartList.isGrayedOut(this.getEntity().getFinalTarget());
	}

	public void hide() {
		reference.get().hide();
	}

	public void remove() {
		this.smartList.remove(this.getEntity().getFinalTarget());
	}

	/**
	 * Writes the value on the referenced entity, always marks it manual, and enforces the
	 * reference afterwards.
	 */
	public void rename(String newValue, Boolean allowDuplicate) throws DuplicateValueException {
		if (!allowDuplicate && isDuplicateValue(newValue))
			throw (new DuplicateValueException());
		Entity toRename = reference.get();
		toRename.setValue(String.class, attributeName, newValue);
		toRename.setManual(attributeName, true);
		reference.enforce();
	}

	public  StringAttribute setAllAlpha(Entity sourceEntity,String sourceAttributeName) {
		this.sourceEntity = sourceEntity;
		this.sourceAttributeName = sourceAttributeName;
		return this;
	}

	public void setChangeProxyParent(Boolean changeProxyParent) {
		this.changeProxyParent = changeProxyParent;
	}

	public boolean setToEntityOrCreateNew(Entity newEntity, String name, boolean manual) {
		if (newEntity != null) {
			return setToEntityOrCreateNew(newEntity.getFinalTarget(), name, manual);
		} else {
			return setToEntityOrCreateNew((EntityData) null, name, manual);
		}

	}

	/**
	 * Returns true only when a new entity had to be created. A reused entity is unhidden first.
	 * Either way, changedFrom receives the current entity's final target.
	 */
	public boolean setToEntityOrCreateNew(EntityData newEntity, String name, boolean manual) {

		reference.enforce();

		EntityProxy currentProxy = (EntityProxy) reference.get();

		Entity parent = currentProxy.getProxyParent();
		EntityData newData = newEntity;
		boolean newInstance = false;
		EntityProxy newProxy = null;
		if (newData != null) {
			newData.unHide();
			newProxy = newData.createNewProxy(currentProxy.getEntityDescriptor(), parent, currentProxy.getProxyParentAttributeName());
		}

		if (newProxy == null) { // no entity given: create a new instance
			newInstance = true;
			newProxy = createNewInstance(name, manual);
			newProxy.changedFrom(attributeName, getEntity().getFinalTarget(), manual);
			newProxy.newInsistentCreated();
		} else
			newProxy.changedFrom(attributeName, getEntity().getFinalTarget(), manual);

		// Only when this flag holds is the parent's attribute repointed and marked manual.
		if (changeProxyParent) {
			parent.setEntityAttribute(currentProxy.getProxyParentAttributeName(), newProxy);
			parent.setManual(currentProxy.getProxyParentAttributeName(), true);
		}

		return newInstance;
	}

	/**
	 * Uses the first UidManager index entry for the id; if there is none, a new entity is created.
	 */
	public boolean setToHashEntityOrCreateNewAutomatic(Long item, String name) {
		EntityData idx = UidManager.getFirstFromIndex(item);
		return setToEntityOrCreateNew(idx, name, false);
	}

	public boolean setToHashEntityOrCreateNewManual(Long item, String name) {
		List<EntityData> items = UidManager.getFromIndex(item);
		Entity retValue;
		if (!items.isEmpty())
			retValue = items.get(0);
		else
			retValue = null;
		return setToEntityOrCreateNew(retValue, name, true);
	}

	/**
	 * Reuses an entity with this name under the source if one exists, otherwise creates one, in
	 * both cases with manual false.
	 */
	public boolean setToOrCreateNewAutomatic(String name) {

		Entity other = getOtherOrig(name);
		return setToEntityOrCreateNew(other, name, false);
	}

	public boolean setToOrCreateNewManual(String name) {
		Entity other = getOtherOrig(name);
		return setToEntityOrCreateNew(other, name, true);
	}

	public void unHide() {
		reference.get().unHide();
	}

}
