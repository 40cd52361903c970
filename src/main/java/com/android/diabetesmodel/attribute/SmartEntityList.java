/*
 * Wraps a caller-supplied list of entities stored under one attribute of an owner entity, and
 * hands out proxies built through that owner whenever entries are read. Entries added through add,
 * addIfNew and set are stored as their final targets, either at a given index, at the end, or at a
 * position found by binary search on a date attribute set with setOrderByDateAttribute. Iteration,
 * optionally bounded by two dates, walks forward or backward according to the public descending
 * flag. The suggestion and "all possible" lists turn entities into StringAttribute objects bound
 * back to this list; they require setAttribute first and honour an override list and an optional
 * EntityFilter.
 */
package com.android.diabetesmodel.attribute;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntityDescriptor;
import com.android.diabetesmodel.EntityProbability;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.EntityReference;
import com.android.diabetesmodel.datapoints.AttributeComparator;
import com.android.diabetesmodel.datapoints.UidManager;
import com.android.diabetesmodel.attribute.StringAttribute.StringSuggestion;
import com.android.diabetesmodel.interfaces.SmartStringLister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SmartEntityList<T extends EntityProxy> extends SmartStringFilter implements SmartStringLister, Iterable<T> {

	/**
	 * Turns each entity in a range into a proxy; the first proxy is made through
	 * owner.createProxyFor, and its descriptor is cached so later ones go through
	 * EntityProxy.createNoSafety with that same descriptor.
	 */
	public static class EntityIterator implements Iterator<Entity> {

		ListIterator<Entity> cursor = null;
		private SmartEntityList owner;
		public final int size;
		
		EntityDescriptor descriptor = null;
		
		/**
		 * Both bounds are inclusive and clamped to the list: with 5 entities, startIndex 2 and
		 * endIndex 10 give subList(2, 5), so 3 items. If startIndex > endIndex or startIndex >=
		 * size, an empty list is iterated. The subList is a view on owner.entities, so remove()
		 * edits the owner's list.
		 */
		public EntityIterator(final int startIndex, final int endIndex, SmartEntityList owner) {			
			this.owner = owner;
			List<Entity> theList = new ArrayList<Entity>();
			if (startIndex<=endIndex && startIndex < owner.entities.size()) {
				int toIndex = Math.min(endIndex+1, owner.entities.size());
				int fromIndex = Math.max(startIndex, 0);
				theList = owner.entities.subList(fromIndex, toIndex);
				// When descending, the cursor starts after the last element so that hasNext/next
				// can walk backward with hasPrevious/previous.
				if (owner.descending)
					cursor = theList.listIterator(owner.entities.subList(fromIndex, toIndex).size());
				else
					cursor = theList.listIterator();
				
			} else {
				cursor = theList.listIterator();
			}
			// Counts the entries in the range, including any that next() later turns into null.
			size = theList.size();
		}
		
		/**
		 * Covers the whole list with a cursor directly on owner.entities, so remove() deletes from
		 * the backing list.
		 */
		public EntityIterator(SmartEntityList owner) {
			this.owner = owner;
			this.size = owner.entities.size();
			if (owner.descending)
				cursor = owner.entities.listIterator(owner.entities.size());
			else
				cursor = owner.entities.listIterator();
		}

		@Override
		public boolean hasNext() {
			// The direction is read from the owner on every call, not fixed when the iterator is
			// built.
			if (owner.descending)
				return cursor.hasPrevious();
			else
				return cursor.hasNext();					
		}

		@Override
		public synchronized Entity next() {
			Entity entity;
			if (owner.descending)
				entity = cursor.previous();
			else
				entity = cursor.next();
			
			// A null entry yields null without trying to build a proxy.
			if (entity == null)
				return null;
			
			Entity ep = null;
			// Any RuntimeException raised while building the proxy is swallowed and null is
			// returned, so iterating callers can receive null elements.
			try {
				if (descriptor == null) {					
					ep = owner.createProxyFor(entity);
					descriptor = ((EntityProxy) ep).getEntityDescriptor();
				} else 
					ep = EntityProxy.createNoSafety(entity, this.descriptor, owner.owner, owner.ownerAttributeName, true);
				return ep;
			} catch (RuntimeException e) {
				return null;
			}
		}

		@Override
		public void remove() {
			// ListIterator.remove drops the element last returned by either next or previous, so
			// this works in both directions.
			cursor.remove();

		}

	}
		
	/**
	 * Returning true drops the entity from getSmartAllPossible results and from the list itself in
	 * enforceFilter.
	 */
	public interface EntityFilter {
		boolean isFilteredOut(EntityProxy entity);
	}

	public boolean descending = false;
	/**
	 * A null filter means nothing is filtered out.
	 */
	EntityFilter filter = null;
	/**
	 * When non-null, getAllPossible and getSmartAllPossible read this list instead of entities.
	 */
	List<Entity> overrideEntities;
	
	/**
	 * Pairs an entity with whether it is present in the owning list (included).
	 */
	public static class ListItem {
		Entity entity;
		boolean included;
		boolean root;

		ListItem(Entity e, boolean included, boolean root) {
			this.entity = e;
			this.included = included;
			this.root = root;
		}

		Entity getEntity() {
			return entity;
		}

		boolean isRoot() {
			return root;
		}

		public boolean included() {
			return included;
		}
	}

	/**
	 * Used to build every proxy and, in createAndAdd, the new entities themselves.
	 */
	private Entity owner;
	private String ownerAttributeName;
	public List<Entity> entities;
	/**
	 * Null means add() appends; otherwise add() inserts by binary search on this date attribute.
	 */
	private String dateAttribute = null;
	/**
	 * Name of the string attribute shown for each entity; it must be set through setAttribute
	 * before getSelected or getSmartAllPossible is called.
	 */
	String attributeName;

	public SmartEntityList(List<Entity> entities, Entity owner, String ownerAttribute) {
		this.entities = entities;
		this.owner = owner;
		this.ownerAttributeName = ownerAttribute;
	}

	/**
	 * Builds on getSmartAllPossible, drops hidden or empty-valued entries unless they are asked
	 * for, then sorts with AttributeComparator.
	 */
	private List<StringAttribute> getSortedSmartList(boolean includeEmpty, boolean includeHidden) {
		List<StringAttribute> smart = getSmartAllPossible();
		List<StringAttribute> results = new ArrayList<StringAttribute>();

		for (StringAttribute stringAttribute : smart) {
			if (!includeHidden && stringAttribute.getEntity().hidden())
				continue;
			if (!includeEmpty && stringAttribute.get().equals(""))
				continue;
			results.add(stringAttribute);
		}
		Collections.sort(results, new AttributeComparator());
		return results;
	}

	private boolean isFilteredOut2(final EntityProxy e) {
		if (filter != null)
			return filter.isFilteredOut(e);
		else
			return false;
	}

	boolean isGrayedOut(Entity e) {
		return false;
	}

	/**
	 * A null index picks the date position or the end. A negative index, whether from
	 * binarySearchByDate or from the caller, is decoded as an insertion point: -3 becomes 2.
	 */
	public void add(Integer index, Entity e) {
		if (index == null) {
			if (dateAttribute != null) {
				Date dateToPlaceIn = e.getValue(Date.class, dateAttribute, true);
				index = binarySearchByDate(dateToPlaceIn, 0, entities.size() - 1);
			} else {
				index = entities.size();
			}
		}
		if (index < 0) {
			index = -1 * (index + 1);
		}
		entities.add(index, e.getFinalTarget());
	}

	/**
	 * Duplicates are detected with indexOf on the final target, so equality is decided by that
	 * object's equals.
	 */
	public void addIfNew(Entity e) {
		EntityData entityData = e.getFinalTarget();
		if (entities.indexOf(entityData) == -1) {
			add(null, entityData);
		}
	}

	public boolean contains(Entity e) {
		return entities.contains(e.getFinalTarget());
	}

	/**
	 * The owner creates the data and the proxy together; the proxy is marked newInsistentCreated
	 * and then added only if it is not already present.
	 */
	public Entity createAndAdd() {
		EntityProxy check;
		// create new
		check = owner.createAndAddDataAndProxyFor(ownerAttributeName);
		check.newInsistentCreated();
		addIfNew(check);
		return check;
	}

	public T createProxyFor(Entity proxyEntity) {
		return (T) owner.createProxyFor(proxyEntity, ownerAttributeName, true);
	}

	/**
	 * Matches are gathered first and removed afterwards, because removing inside the for-each
	 * would throw ConcurrentModificationException. Every element must be an EntityData for the
	 * cast to work.
	 */
	public void enforceFilter() {
		List<Entity> remove = new ArrayList<Entity>();
		for (Entity s : entities) {
			EntityData e = (EntityData) s;
			EntityProxy ep = owner.createProxyFor(e, ownerAttributeName, true);
			String name = e.getStringAttribute("name").get();
			String name2 = ((AttributeEntity) ep).getStringAttribute("name").get();
			String name3 = ((AttributeEntity) ep).getParent().getStringAttribute("name").get();
			if (isFilteredOut2(ep)) {
				remove.add(e);
			}
		}

		for (Entity e : remove) {
			entities.remove(e.getFinalTarget());
		}
	}

	public List<Entity> entityList() {
		return entities;
	}

	/**
	 * Results are keyed by the lowercased search value in the order the values were given.
	 * Candidates are trimmed but search values are not, so a value with surrounding spaces matches
	 * nothing. With firstOneOnly set, the search stops after the first hit for each value, and
	 * repeated values append more proxies under the same key.
	 */
	public Map findAllByStringAttributes(String column, List<String> values, boolean firstOneOnly) {
		Map<String, List<T>> results = new LinkedHashMap<String, List<T>>();
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i).toLowerCase();
			for (Entity entityData : entities) {
				String candidate = entityData.getValue(String.class, column, false);
				if (candidate.toLowerCase().trim().equals(value.toLowerCase())) {
					List<T> thisResult;
					if ((thisResult = results.get(value)) == null) {
						thisResult = new ArrayList<T>();
					}
					thisResult.add((T) createProxyFor(entityData));
					results.put(value, thisResult);
					if (firstOneOnly)
						break;
				}
			}
		}
		return results;
	}

	/**
	 * Walks the proxies from iterator() and compares the final target's UID with the boxed id.
	 */
	public T findById(long id) {
		for (Entity entityData : this) {
			if (entityData.getFinalTarget().getUID().equals(id)) {
				return (T) entityData;
			}
		}
		return null;
	}

	/**
	 * searches in an index by id first, then by the string attribute
	 */
	public EntityProxy findByIdOrStringAttribute(String att, String name, Long id) {
		EntityProxy found = null;
		// The id is looked up in the global UidManager index rather than in this list, so the
		// entity found may not belong here; the string search runs only when the id gives nothing.
		if (id != null) {
			EntityData data = UidManager.getFirstFromIndex(id);
			if (data != null) {
				found = createProxyFor(data);
			}
		}

		if (found == null) {
			found = findByStringAttribute(att, name);
			return found;
		} else {
			return found;
		}
	}

	/**
	 * Names are compared case-insensitively without trimming; entries whose final target has no
	 * "parent" entity attribute are skipped.
	 */
	public Entity findByNameWithParentName(String name, String parentName) {
		for (Entity e : this) {
			String candidateName = e.getValue(String.class, "name", false);
			if (candidateName.toLowerCase().equals(name.toLowerCase())) {
				Entity parent = e.getFinalTarget().getEntityAttributeValue("parent");
				if (parent != null) {
					String parentString = parent.getValue(String.class, "name", false);
					if (parentString.toLowerCase().equals(parentName.toLowerCase())) {
						return e;
					}
				}
			}
		}
		return null;
	}

	public EntityProxy findByOrigId(long id) {
		for (Entity entityData : entities) {
			Long candidate = entityData.getFinalTarget().getUIDorig();
			if (candidate.equals(id)) {
				EntityProxy proxy = createProxyFor(entityData);
				return proxy;
			}
		}
		return null;
	}

	/**
	 * Both sides are trimmed and lowercased, and the first match in list order wins.
	 */
	public EntityProxy findByStringAttribute(String column, String value) {
		for (Entity entityData : entities) {
			String candidate = entityData.getValue(String.class, column, false);
			if (candidate.toLowerCase().trim().equals(value.trim().toLowerCase())) {
				EntityProxy proxy = createProxyFor(entityData);
				return proxy;
			}
		}
		return null;
	}

	/**
	 * Builds a fresh proxy on each call.
	 */
	public T get(int index) {
		return createProxyFor(entities.get(index));
	}

	@Override
	public List<StringAttribute> getAllAlpha(String text, boolean includeEmpty, boolean includeHidden) {
		List<StringAttribute> sorted = getSortedSmartList(includeEmpty, includeHidden);
		// This is a reference comparison, so only the same "" literal instance skips
		// filterSmartStringList.
		if (text != "") {
			return filterSmartStringList(text, sorted);
		} else
			return sorted;
	}

	/**
	 * With an override list, each item's included flag records whether that entity is in this
	 * list, and its proxy is marked root through setRoot. Without one, every item is included. The
	 * ListItem root argument is false in both branches.
	 */
	public List<ListItem> getAllPossible() {
		List<ListItem> l = new ArrayList<SmartEntityList.ListItem>();
		if (overrideEntities != null) {
			for (int i = 0; i < overrideEntities.size(); i++) {
				l.add(new ListItem(createProxyFor(overrideEntities.get(i)).setRoot(true), contains(overrideEntities.get(i)), false));
			}
		} else {
			for (int i = 0; i < entities.size(); i++) { // physically existing entities
				l.add(new ListItem(createProxyFor(entities.get(i)), true, false));
			}
		}
		return l;
	}

	public List<StringAttribute> getSelected() {
		if (attributeName == null)
			throw new RuntimeException("attribute should be set");

		// Produces one StringAttribute per entity, bound to this list so that its
		// add/remove/contains act here; no filter is applied.
		List<StringAttribute> list = new ArrayList<StringAttribute>();
		for (int i = 0; i < entities.size(); i++) {
			Entity e = entities.get(i);
			list.add((new StringAttribute(new EntityReference(createProxyFor(e), null, null), attributeName)).setSmartList(this));
		}
		return list;
	}

	
	public List<StringAttribute> getSelectedSorted() {
		List<StringAttribute> results =  getSelected();
		Collections.sort(results, new AttributeComparator());
		return results;
	}
	/**
	 * returns the not filtered out entities as string attributes, taken from the
	 * suggestions of the first entity if there are any
	 * 
	 * @return List<StringAttribute>
	 */
	public List<StringAttribute> getSmartAllPossible() {
		if (attributeName == null)
			throw new RuntimeException("attribute should be set");

		List<StringAttribute> list = new ArrayList<StringAttribute>();
		System.out.println("Start getSmartAllPossible");

		List<Entity> getEntities;

		if (overrideEntities != null) {
			getEntities = overrideEntities;
		} else {
			getEntities = entities; // TODO: I think I could better return sorted (filtered) in 'get SmartAllPossible'
		}
		List<EntityProbability> suggestions;
		// Suggestions come only from the first entity's proxy, called with empty text; when there
		// are none, the entities themselves are listed instead. The filter applies in both
		// branches.
		if (getEntities.size() > 0) {
			suggestions = createProxyFor(getEntities.get(0)).getSuggestions("");
		} else
			suggestions = null;

		if (suggestions != null && suggestions.size() > 0) {
			for (int i = 0; i < suggestions.size(); i++) {
				// Each suggested entity is proxied again through this list's owner and attribute.
				EntityProxy candidate = (EntityProxy) createProxyFor(suggestions.get(i).entity().getFinalTarget()); // remove
																													// '.getFinalTarget()'?
																													// to
																													// do:
																													// check
																													// if
																													// suggestions
																													// as
																													// EntityReference
				if (!isFilteredOut2(candidate)) {
					list.add((new StringAttribute(new EntityReference(candidate, null, null), attributeName)).setSmartList(this));
				}
			}
		} else {
			for (int i = 0; i < getEntities.size(); i++) { // physically existing entities
				EntityProxy entityProxy = (EntityProxy) createProxyFor((EntityData) getEntities.get(i)); // only proxy possible
				if (!isFilteredOut2(entityProxy)) {
					list.add((new StringAttribute(new EntityReference(entityProxy, null, null), attributeName)).setSmartList(this));
				}
			}
		}

		return list;
	}

	public List<StringAttribute> getSuggestions() {
		return getSmartAllPossible();
	}

	@Override
	public List<StringSuggestion> getSuggestions(String text, boolean includeEmpty, boolean includeHidden) {
		List<StringSuggestion> results = new ArrayList<StringSuggestion>();
		List<StringAttribute> suggestions = getSuggestions();
		List<StringAttribute> filtered = filterSmartStringList(text, suggestions);
		for (StringAttribute stringAttribute : filtered) {
			results.add(new StringSuggestion(stringAttribute, null));
		}

		return results;

	}

	public int indexOf(Entity e) {
		return entities.indexOf(e.getFinalTarget());
	}

	public boolean isEmpty() {
		return entities.isEmpty();
	}

	/**
	 * Assumes the entities are sorted ascending by dateAttribute. It returns a matching index, or
	 * -(insertion point + 1). For dates [1,3,5] and a search for 4: middle 1 (3<4) sets first=2,
	 * middle 2 (5>4) sets last=1, and the loop ends returning -3.
	 */
	private int binarySearchByDate(Date date, int first, int last) {
		int result = -1;
		while (first <= last) {
			int middle = (first + last) / 2;
			if (entities.size() == 0)
				return 0;
			Entity entity = entities.get(middle);
			Date check = entity.getValue(Date.class, dateAttribute, true);
			int comparison;
			if (date.before(check))
				comparison = -1;
			else if (check.before(date))
				comparison = 1;
			else {
				// This is reached only when neither Date is before the other, that is when both
				// have equal millisecond times, so comparison ends up 0.
				long l1 = check.getTime();
				long l2 = date.getTime();
				if (l1==l2)
					comparison = 0;
				else if (l1<l2)
					comparison = -1;
				else
					comparison = 1;
			}
			if (comparison > 0) {
				first = middle + 1;
			} else if (comparison < 0) {
				last = middle - 1;
			} else {
				result = middle;
				break;
			}
		}
		if (result == -1) {
			// not found: encode the insertion point as -(insertion point + 1)
			result = first;
			result = -1 * (result + 1);
		}
		return result;
	}

	/**
	 * Turns the date bounds into an inclusive index range. For dates [1,3,5] with first=2 and
	 * last=4, the first search gives -2, decoded to 1; the second gives -3, decoded to 2 and
	 * reduced to 1; so only the entry dated 3 is visited.
	 */
	public EntityIterator iterator(Date first, Date last) {

		int firstIndex = 0;
		int lastIndex = entities.size() - 1;
		if (first != null && dateAttribute != null) {
			firstIndex = binarySearchByDate(first, 0, entities.size() - 1);

		}
		if (firstIndex < 0) {
			firstIndex++;
			firstIndex *= -1;
			firstIndex = Math.min(firstIndex, entities.size());

		}
		if (last != null && dateAttribute != null) {
			// The search starts at firstIndex, because the end of the range cannot come before its
			// start.
			lastIndex = binarySearchByDate(last, firstIndex, entities.size() - 1);
		}
		if (lastIndex < 0) {
			lastIndex++;
			lastIndex *= -1;
			// An insertion point of 0 clamps to 0, which also covers "before every entry"; that
			// case is handled by the check that follows.
			lastIndex = Math.max(lastIndex - 1, 0);
		}

		// If even the first entry is later than last, lastIndex becomes -1, which makes the range
		// empty in EntityIterator.
		if (last != null && entities.size() > 0 && lastIndex == 0) {
			Date date = entities.get(0).getValue(Date.class, dateAttribute, true);
			if (date.after(last)) 
				lastIndex--;
		}
			
		return new EntityIterator(firstIndex, lastIndex, this);
	}

	@Override
	public Iterator<T> iterator() {
		// The double cast is unchecked; its elements are whatever owner.createProxyFor returns.
		return (Iterator<T>) (Iterator<?>) new EntityIterator(this);
	}

	public int remove(Entity e) {
		int index = entities.indexOf(e.getFinalTarget());
		if (index > -1)
			entities.remove(index);
		// Returns the removed position, or -1 if the entity was absent.
		return index;
	}

	public void removeAll() {
		// Works on a copy so that remove() does not change the list being iterated.
		List<Entity> copy = new ArrayList<Entity>();
		for (Entity e:entities) copy.add(e);
		for (Entity e:copy) {
			remove(e);
		}
	}

	public void set(int index, Entity e) {
		entities.set(index, e.getFinalTarget());
	}

	public SmartEntityList<T> setAllEntities(SmartEntityList overRideList) {
		// Shares the other list's backing list rather than copying it, so later changes to that
		// list show up here.
		return setAllEntities(overRideList.entityList());
	}

	public SmartEntityList<T> setAllEntities(List<Entity> overRideList) {
		this.overrideEntities = overRideList;
		return this;
	}
	
	public SmartEntityList<T> setAttribute(String listAttribute) {
		this.attributeName = listAttribute;
		return this;
	}

	public void setFilter(EntityFilter filter) {
		this.filter = filter;
	}

	/**
	 * Existing entries are not re-sorted, so the list must already be in date order for the
	 * binary-search positions to be right.
	 */
	public void setOrderByDateAttribute(String dateAttribute) {
		this.dateAttribute = dateAttribute;
	}

	public int size() {
		return entities.size();
	}

}
