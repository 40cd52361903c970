/*
 * Stores an entity's values in maps keyed by byte field id: plain values in attributes, single
 * references in entityAttributes, lists of references in manyEntityAttributes, plus a hidden flag
 * and a set of manually set ids. Most name-based accessors look the name up in the
 * EntityDescriptor of the entity's proxy class to get the id and declared type, and throw when the
 * name is unknown. Proxies resolve to their backing data through getFinalTarget, so equals, hide,
 * setManual and the copy methods treat a proxy and its data as one object. Cloning goes through
 * EntityData.createClone, which copies one level, and then DeepCopyFrom replaces owned references
 * and list items with clones.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.BooleanValue;
import com.android.diabetesmodel.attribute.DateValue;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.DoubleAttribute;
import com.android.diabetesmodel.attribute.StringAttribute;

import io.protostuff.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for the model data items.
 * Entities hold values for 
 *      - boolean attributes
 *      - number attributes
 *      - string attributes
 *      - entity attributes
 *      - many-entity attributes
 * Entities themselves don't have any attributes, attributes are defined in the subclasses.
 */
public abstract class Entity extends BaseEntity {

	/**
	 * Plain values keyed by field id; setValue checks the value's class against the field's
	 * declared type before storing here.
	 */
	@Tag(2)
	Map<Byte, Object> attributes = new HashMap<Byte, Object>();
	/**
	 * hidden, hide and unHide reach this flag through getFinalTarget, so it is kept on the data
	 * object and not on a proxy.
	 */
	@Tag(3)
	boolean hidden = false;
	/**
	 * Single references keyed by field id; setEntityAttribute stores the final target of its
	 * argument and removes the key for null instead of storing null.
	 */
	@Tag(4)	
	Map<Byte, Entity> entityAttributes = new HashMap<Byte, Entity>();
	/**
	 * Lists keyed by field id; getManyEntities creates and stores an empty list on first access,
	 * so callers may add to the returned list directly.
	 */
	@Tag(5) 
	Map<Byte, List<Entity>> manyEntityAttributes = new HashMap<Byte, List<Entity>>();
	/**
	 * Field ids flagged by setManual and queried by isManual.
	 */
	@Tag(6)
	Set<Byte> manualAttributes = new HashSet<Byte>();
	/**
	 * Id of the proxy class whose descriptor describes this entity; when it is null,
	 * getEntityDescriptor falls back to this object's own runtime class.
	 */
	@Tag(1)
	Byte mProxyClassId;
	
	static final boolean kCheck = true;

	/**
	 * Leaves mProxyClassId null, so getEntityDescriptor casts this to EntityProxy and looks the
	 * descriptor up by its class.
	 */
	Entity() {
	}
	
	/**
	 * Records the descriptor id of proxyClass so the descriptor can be found again by id, for
	 * example after deserialization.
	 */
	Entity(Class<? extends EntityProxy> proxyClass) {
		mProxyClassId = EntityDescriptor.get(proxyClass).id();
	}
	
	/**
	 * Registers the field under the enum constant's toString name; the Class cast to an
	 * EntityProxy subclass is unchecked and is not verified at runtime.
	 */
	protected static EntityField registerField(Class<?> entity, Enum name, byte id, Class<?> type) {
		return EntityDescriptor.registerField((Class<? extends EntityProxy>) entity, id, name.toString(), type);
	}

	protected static EntityField registerField(Class<?> entity, String name, byte id, Class<?> type) {
		return EntityDescriptor.registerField((Class<? extends EntityProxy>) entity, id, name, type);
	}

	/**
	 * Replaces this entity's state with a copy of the argument's final target: values are copied
	 * shallowly, owned single references are cloned, other single references point at the same
	 * entities, and every item of every list is cloned. The hidden flag and manual ids are left as
	 * they were.
	 */
	public void DeepCopyFrom(Entity argEntity) {
		Entity argEntityFinal = argEntity.getFinalTarget();
		
		// A new map, so later setValue calls on either entity do not affect the other; the stored
		// value objects themselves are shared.
		attributes = new HashMap<Byte, Object>(argEntityFinal.attributes);

		entityAttributes = new HashMap<Byte, Entity>();
		// Ownership comes from the subclass's getOwnedAttributes, turned into field ids.
		Set<Byte> ownedAttributes = getOwnedAttributeIds();
		for (Byte name : argEntityFinal.entityAttributes.keySet()) {
			if (ownedAttributes.contains(name)) {
				// The owned reference gets its own copy through clone, which deep-copies again, so
				// ownership chains are copied all the way down.
				entityAttributes.put(name, (Entity) argEntityFinal.entityAttributes.get(name).clone());
			} else {
				entityAttributes.put(name, argEntityFinal.entityAttributes.get(name));
			}
		}

		manyEntityAttributes = new HashMap<Byte, List<Entity>>();
		for (Byte name : argEntityFinal.manyEntityAttributes.keySet()) {
			manyEntityAttributes.put(name, new ArrayList<Entity>());
			for (Entity entity : argEntityFinal.manyEntityAttributes.get(name)) {
				// List items are cloned whether or not the list attribute is owned.
				manyEntityAttributes.get(name).add((Entity) entity.clone());
			}
		}
	}

	/**
	 * Copies one level: new maps and new lists, but each referenced entity, single or in a list,
	 * is the same object as in the source. EntityData.createClone calls this on the fresh object.
	 */
	public void Level1CopyFrom(Entity argEntity) {
		Entity argEntityFinal = argEntity.getFinalTarget();

		attributes = new HashMap<Byte, Object>(argEntityFinal.attributes);

		entityAttributes = new HashMap<Byte, Entity>();
		Set<String> ownedAttributes = getOwnedAttributes();
		for (Byte name : argEntityFinal.entityAttributes.keySet()) {
			if (ownedAttributes.contains(name)) {
				entityAttributes.put(name, argEntityFinal.entityAttributes.get(name));
			} else {
				entityAttributes.put(name, argEntityFinal.entityAttributes.get(name));
			}
		}

		// Lists are rebuilt so that adding to or removing from this entity's list leaves the
		// source's list unchanged.
		manyEntityAttributes = new HashMap<Byte, List<Entity>>();
		for (Byte name : argEntityFinal.manyEntityAttributes.keySet()) {
			manyEntityAttributes.put(name, new ArrayList<Entity>());
			for (Entity entity : argEntityFinal.manyEntityAttributes.get(name)) {
				manyEntityAttributes.get(name).add(entity);
			}
		}
	}
	
	/**
	 * Adds the final target with no duplicate check; addToManyEntitiesIfNew is the checked path.
	 */
	void addNewToManyEntities(String attributeName, Entity entity) {
		Entity finalEntity = entity.getFinalTarget();
		getManyEntities(attributeName).add(finalEntity);
	}

	/**
	 * Duplicates are found by contains, which uses equals, so a proxy and its backing data count
	 * as the same entity.
	 */
	public void addToManyEntitiesIfNew(String attributeName, Entity entity) {
		if (!contains(attributeName, entity)) {
			addNewToManyEntities(attributeName, entity);
		}
	}

	/**
	 * Method to override. Does nothing by default.
	 * @param attributeName
	 * @param entity 
	 */
	public void changedFrom(String attributeName, EntityData entity, boolean wasNew) {
	}

	/**
	 * Throws when the attribute has no target descriptor, or when a non-null entity's runtime
	 * class is not exactly the descriptor's proxy class, so a subclass of that proxy class is also
	 * rejected.
	 */
	protected void checkEntityAttributeCanBeSet(String name, Entity entity) {
		if (entityDescriptorFor(name) == null) {
			throw new RuntimeException("Can't find entity descriptor for class " + this.getClass().getName()
					+ " attribute " + name);
		}
		if (entity != null && entity.getClass() != entityDescriptorFor(name).proxyClass()) {
			throw new RuntimeException("Setting Bad proxy class: " + entity.getClass().getName() + " instead of "
					+ entityDescriptorFor(name).proxyClass().getName());
		}
	}

	@Override
	public Object clone() {
		// The clone keeps this entity's original UID, gets a new override UID and has one level
		// copied before DeepCopyFrom runs.
		EntityData newEntity = EntityData.createClone(getEntityDescriptor().proxyClass(), this);
		newEntity.DeepCopyFrom(this);
		return newEntity;
	}

	/**
	 * Linear scan with equals; a list of n items costs up to n comparisons.
	 */
	boolean contains(String name, Entity entity) {
		boolean contains = false;
		List<Entity> manyEntities = getManyEntities(name);
		for (int i = 0; i < manyEntities.size(); i++) {
			if (manyEntities.get(i).equals(entity)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public <T extends EntityProxy> T createAndAddDataAndProxyFor(String name) {
		// Only ManyEntities fields pass; the check runs before any data object or UID is created.
		if (getEntityDescriptorFor(name).type() != ManyEntities.class) {
			throw new RuntimeException(name + " type is not ManyEntities");
		}
		T proxy = createDataAndProxyFor(name);
		
		// The new proxy is handed to the attribute's SmartEntityList through addIfNew.
		getSmartEntityList(name).addIfNew(proxy);

		return proxy;
	}

	/**
	 * 
	 * Creates a new EntityData object, with his proxy. Attaches both to this object and creates the reference.
	 * 
	 * @param name
	 * @return
	 */
	protected <T extends EntityProxy> T createAndSetDataAndProxyFor(String name) {
		// Only single Entity fields pass; the check comes before creating the data, so a wrong
		// field creates no UID.
		if (getEntityDescriptorFor(name).type() != Entity.class) {
			throw new RuntimeException(name + " type is not Entity");
		}
		T proxy = createDataAndProxyFor(name);
		setEntityAttribute(name, proxy);
		return proxy;
	}

	/**
	 * Creates the data and proxy for an entity attribute (without adding it)
	 * 
	 * @param name
	 * @return
	 */
	protected <T extends EntityProxy> T createDataAndProxyFor(String name) {
		// The new data gets a fresh UID from EntityData.create and is then wrapped in a proxy
		// whose parent is this entity and whose attribute name is name.
		Entity newData = createEntityDataFor(name);
		T proxy = newData.createNewProxy(entityDescriptorFor(name), this, name);
		// Throws unless the new proxy reports this entity as its parent.
		if (proxy.getProxyParent() != this) {
			throw new RuntimeException("error creating proxy");
		}
		return proxy;
	}

	protected Entity createEntityDataFor(String name) {
		// Uses the target descriptor's proxy class, so the data has the type the attribute points
		// to.
		EntityData newData = EntityData.create(entityDescriptorFor(name).proxyClass());
		createdNewFromReferenceProxy(newData);

		return newData;
	}

	/**
	 * Binds the new proxy to this entity's final target, so asking a proxy for a proxy still
	 * points it at the data.
	 */
	public <T extends EntityProxy> T createNewProxy(EntityDescriptor desc, Entity parent, String attributeNameInParent) {
		T proxy = (T) desc.createNew();
		proxy.setProxy(getFinalTarget(), parent, attributeNameInParent);
		return proxy;
	}

	public EntityData createNewWithoutProxy(EntityDescriptor desc) {
		EntityData newData = EntityData.create(desc.proxyClass());
		createdNewFromReferenceProxy(newData);
		return newData;
	}

	public EntityProxy createProxyFor(Entity entity, String attributeNameInParent, boolean fromItemsList) {
		return EntityProxy.create(entity, this, attributeNameInParent, fromItemsList);
	}

	/**
	 * A null entity gives a null proxy instead of calling EntityProxy.create.
	 */
	protected EntityProxy createProxyForOrNull(Entity entity, String attributeNameInParent,
			boolean fromItemsList) {
		if (entity == null) {
			return null;
		}
		return createProxyFor(entity, attributeNameInParent, fromItemsList);
	}

	/**
	 * Hook run after each data object created through createEntityDataFor or
	 * createNewWithoutProxy; empty here.
	 */
	void createdNewFromReferenceProxy(EntityData newData) {
	}

	/**
	 * Returns the descriptor of the entity type the attribute refers to, not this entity's own
	 * descriptor.
	 */
	public EntityDescriptor entityDescriptorFor(String attributeName) {
		EntityField field = getEntityDescriptor().fieldsByName.get(attributeName);
		if (field != null) {
			return field.targetEntityDescriptor();
		}
		throw new RuntimeException("Couldn't find entity field for attribute " + attributeName + " in class "
				+ getEntityDescriptor().proxyClass().getName());
	}

	@Override
	public boolean equals(Object argObj) {
		// The instanceof check also covers null.
		if (argObj == null || !(argObj instanceof Entity)) {
			return false;
		}
		// if one of them is a proxy, compare the finals
		Entity thisFinal = getFinalTarget();
		Entity otherFinal = ((Entity) argObj).getFinalTarget();
		// Identity of final targets: two proxies of the same data, or a proxy and its data, are
		// equal, but two separate data objects with equal values are not.
		return thisFinal == otherFinal;
	}

	/**
	 * Depth-first walk that collects this entity and everything reachable through single and list
	 * references; skipping entities already in the set keeps cycles from recursing forever.
	 */
	void fillEntities(Set<Entity> entities) {
		entities.add(this);
		for (Entity entity : entityAttributes.values()) {
			if (entity != null) {
				if (!entities.contains(entity)) {
					entity.fillEntities(entities);
				}
			}
		}
		for (List<Entity> manyEntities : manyEntityAttributes.values()) {
			for (Entity entity : manyEntities) {
				if (entity != null) {
					if (!entities.contains(entity)) {
						entity.fillEntities(entities);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param searchType
	 * @param nameAttribute
	 * @param name
	 * @return the entity
	 */
	public Entity findByAttribute(String searchType, String nameAttribute, String name) {
		for (Entity entity : this.getManyEntities(searchType)) {
			// Case-insensitive full-string match; the first match in list order wins and null
			// means none. onlyExisting is false, so an item with no stored string gets a new
			// String rather than null.
			if (entity.getValue(String.class, nameAttribute, false).toLowerCase().contentEquals(name.toLowerCase())) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * Helper function to get the proxy of the found entity
	 * @param searchType
	 * @param nameAttribute
	 * @param name
	 * @return
	 */
	protected EntityProxy findSmartByAttribute(String searchType, String nameAttribute, String name) {
		Entity entity = findByAttribute(searchType, nameAttribute, name);
		// fromItemsList is true because the match came from the searchType list.
		return createProxyForOrNull(entity, searchType, true);
	}

	public List<EntityProxy> getAllAlpha(String attributeName) {
		//by default, don't have alphabets
		return null;
	}
	
	protected BooleanValue getBooleanAttribute(Enum<?> attribute) {
		// Creates a new wrapper on each call, bound to a reference to this entity and the
		// attribute name.
		return new BooleanValue(getEntityReference(), attribute.toString());
	}

	protected BooleanValue getBooleanAttribute(String name) {
		return new BooleanValue(getEntityReference(), name);
	}

	DateValue getDateAttribute(String name) {
		return new DateValue(getEntityReference(), name);
	}

	public Entity getEntityAttribute(String name) {
		return getEntityAttributeValue(name);
	}

	public EntityData getEntityAttributeValue(String name) {
		EntityField fieldInfo = getEntityDescriptorFor(name);
		// Only single Entity fields are accepted; for them the result is the stored data cast to
		// EntityData, or null when none is set.
		if (fieldInfo.type() != Entity.class) {
			throw new RuntimeException("Entity attribute type has to be Entity class, not " + fieldInfo.type()
					+ " for attribute " + name + " for class " + getEntityDescriptor().proxyClass().getName());
		}
		return (EntityData) entityAttributes.get(fieldInfo.id());
	}

	public EntityDescriptor getEntityDescriptor() {
		EntityDescriptor desc = null;
		// The stored id is preferred; the runtime-class lookup casts this to EntityProxy.
		if (mProxyClassId != null) {
			desc = EntityDescriptor.getById(mProxyClassId);
		} else {
			desc = EntityDescriptor.get(((EntityProxy) this).getClass());
		}
		if (desc == null) {
			throw new RuntimeException("Couldn't get entity descriptor");
		}
		return desc;
	}

	public EntityField getEntityDescriptorFor(String attributeName) {
		EntityField field = getEntityDescriptor().fieldsByName.get(attributeName);
		if (field == null) {
			throw new RuntimeException("Can't find attribute " + attributeName + " for class "
					+ getEntityDescriptor().proxyClass().getName());
		}
		return field;
	}

	public Entity getEntityProxy(String entityAttr) {
		Entity entity = getEntityAttribute(entityAttr);
		
		// Wraps the stored data in a new proxy with this entity as parent; fromItemsList is false
		// since it comes from a single reference.
		return entity == null ? null : (Entity)createProxyFor(entity, entityAttr, false);
	}

	EntityReference getEntityReference() {
		// Reference built with both extra arguments null.
		return new EntityReference(this, null, null);
	}

	public EntityData getFinalTarget() {
		// Casts this to EntityData, so a class that is not an EntityData must override this method
		// to avoid a ClassCastException.
		return (EntityData)this;
	}

	/**
	 * Returns the list of entities, creating and storing an empty one if there is none yet
	 * 
	 * @param attributeName
	 * @return
	 */
	public List<Entity> getManyEntities(String attributeName) {
		// The field is looked up without a null check, so an unknown name fails here with a
		// NullPointerException.
		List<Entity> entities = manyEntityAttributes.get(getEntityDescriptor().fieldsByName.get(attributeName).id());
		if (entities == null) {
			entities = new ArrayList<Entity>();
			// Stored so that later adds to the returned list are kept in the map.
			manyEntityAttributes.put(getEntityDescriptor().fieldsByName.get(attributeName).id(), entities);
		}
		return entities;
	}

	ModelEntity getModel() {
		throw new RuntimeException("getModel should be implemented in a subclass");
	}

	public String getNameDebug() {
		return getValue(String.class, "name", false);
	}

	DoubleAttribute getNumberAttribute(String name) {
		return new DoubleAttribute(getEntityReference(), name);
	}

	double getNumberValueOr0(String attributeName) {
		// A missing value becomes 0; for example, an unset field gives 0.0 and a stored 5.5 gives
		// 5.5.
		Double value = getValue(Double.class, attributeName, false);
		if (value == null) {
			return 0;
		}
		return value;
	}

	/**
	 * Subclasses override this method to describe which attributes of the entity are owned (to be cloned too).
	 * @return
	 */
	Set<String> getOwnedAttributes() {
		// Default: nothing owned, so DeepCopyFrom clones no single references and isChangedFrom
		// compares them all with equals.
		return new HashSet<String>();
	}

	private Set<Byte> getOwnedAttributeIds() {
		Set<Byte> ids = new HashSet<Byte>();
		for (String name : getOwnedAttributes()) {
			EntityField field = getEntityDescriptor().fieldsByName.get(name);
			// A name absent from the descriptor is skipped, so that attribute is treated as not
			// owned.
			if (field != null) {
				ids.add(field.id());
			}
		}
		return ids;
	}

	public SmartEntityList getSmartEntityList(String attributeName) {
		// The wrapper is given the stored list itself, not a copy.
		return new SmartEntityList(getManyEntities(attributeName), this, attributeName);
	}

	
	public List<EntityProxy> getSmartManyEntityAttribute(String name) {
		// A new proxy for each item on each call, with fromItemsList true; the returned list is
		// new, so adding to it leaves the stored list unchanged.
		List<EntityProxy> proxies = new ArrayList<EntityProxy>();
		for (Entity entity : getManyEntities(name)) {
			proxies.add(createProxyFor(entity, name, true));
		}
		return proxies;
	}

	
	public StringAttribute getStringAttribute(String attribute) {
		return new StringAttribute(getEntityReference(), attribute);
	}
	
	public List<EntityProbability> getSuggestions(String attributeName) {
		return null;
	}

	public <T> T getValue(Class<T> result, String name, boolean onlyExisting) {
		if (name == null) {
			throw new RuntimeException("name is null");
		}
		// Unlike getManyEntities, an unknown name gives a descriptive RuntimeException.
		EntityField fieldInfo = getEntityDescriptor().fieldsByName.get(name);
		if (fieldInfo == null) {
			throw new RuntimeException("Can't find attribute with name " + name + " in class "
					+ getEntityDescriptor().proxyClass().getName());
		}
		Byte attributeId = fieldInfo.id();
		Object theObject = attributes.get(attributeId);
		// With onlyExisting false, a missing value gets a default for a few types: a new String,
		// Boolean.FALSE, a new ArrayList, or a new ProbabilityModel or ProbabilityModelEntryList.
		// Any other type, Double included, stays null.
		if (theObject == null && onlyExisting == false) {
			if (result.equals(String.class)) {
				try {
					theObject = result.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
					throw new RuntimeException("Can't instantiate " + result);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					throw new RuntimeException("Can't instantiate " + result);
				}
			}
			if (result.equals(Boolean.class)) {
				theObject = Boolean.FALSE;
			}
			if (result.equals(ArrayList.class)) {
				theObject = new ArrayList<Object>();
			}
			if (result.equals(ProbabilityModel.class)) {
				theObject = new ProbabilityModel();
				// This and the entry-list default are stored back, so later calls return the same
				// object and changes to it persist; the other defaults are not stored.
				attributes.put(attributeId, theObject);
			}
			if (result.equals(ProbabilityModelEntryList.class)) {
				theObject = new ProbabilityModelEntryList();
				attributes.put(attributeId, theObject);
			}
		}
		// The cast is unchecked, so a stored value of another class fails only where the caller
		// uses it.
		return (T) theObject;
	}

	public boolean hidden() {
		return getFinalTarget().hidden;
	}

	public void hide() {
		getFinalTarget().hidden = true;
	}

	/**
	 * Compare all the values of this entity with the other entity, and return true if the existing entity is different from otherEntity on some value
	 */
	boolean isChangedFrom(Entity otherEntity) {
		// Returns true at the first difference found: value maps, the key sets of both reference
		// maps, then each single reference (owned ones recursively, others by equals), then lists
		// position by position with isChangedFrom.
		boolean changedFrom = false;
		Entity otherEntityFinal = otherEntity.getFinalTarget();

		if (!this.attributes.equals(otherEntityFinal.attributes)) {
			changedFrom = true;
		} else if (!this.entityAttributes.keySet().equals(otherEntity.entityAttributes.keySet())) {
			changedFrom = true;
		} else if (!this.manyEntityAttributes.keySet().equals(otherEntity.manyEntityAttributes.keySet())) {
			changedFrom = true;
		} else {
			Set<Byte> ownedAttributes = getOwnedAttributeIds();
			for (Byte nameKey : otherEntityFinal.entityAttributes.keySet()) {
				//entities are not the same despite both have an entry for the same key
				if (this.entityAttributes.get(nameKey) == null && otherEntityFinal.entityAttributes.get(nameKey) != null) {
					return true;
				}
				if (ownedAttributes.contains(nameKey)) {
					//test deep equality of owned attributes
					if (this.entityAttributes.get(nameKey) != null
							&& this.entityAttributes.get(nameKey).isChangedFrom(otherEntityFinal.entityAttributes.get(nameKey))) {
						return true;
					}
				} else {
					//test equality of shallow elements
					if (this.entityAttributes.get(nameKey) != null
							&& !this.entityAttributes.get(nameKey).equals(otherEntityFinal.entityAttributes.get(nameKey))) {
						return true;
					}
				}
			}
			for (Byte nameKey : otherEntityFinal.manyEntityAttributes.keySet()) {
				// Lists of different lengths differ without comparing items; sizes 2 and 3 return
				// true at once.
				if (this.manyEntityAttributes.get(nameKey).size() != otherEntityFinal.manyEntityAttributes.get(nameKey).size()) {
					return true;
				}
				int i = 0;
				for (Entity otherEntity2 : otherEntityFinal.manyEntityAttributes.get(nameKey)) {
					//many-entities are compared deeply, item by item
					if (this.manyEntityAttributes.get(nameKey).get(i).isChangedFrom(otherEntity2)) {
						return true;
					}
					i++;
				}
			}
		}
		return changedFrom;
	}

	public boolean isManual(String attribute) {
		// Reads the final target's set by field id; an unknown name throws a NullPointerException.
		return getFinalTarget().manualAttributes.contains(getEntityDescriptor().fieldsByName.get(attribute).id());
	}

	protected boolean isRootOrNoParent() {
		return true;
	}

	public Object level1clone() {
		// One-level clone: new maps and lists with the same referenced entities, the original UID
		// kept and a new override UID.
		return EntityData.createClone(getEntityDescriptor().proxyClass(), this);
	}

	public void newInsistentCreated() {
	}
	/** Sets the boolean value
	 */
	public void setBooleanValue(String name, boolean value) {
		setValue(Boolean.class, name, value);
	}

	/**
	 * Points the member to the entity (it loses any older references)
	 * 
	 * @param attributeName
	 * @param entity
	 */
	public void setEntityAttribute(String attributeName, Entity entity) {
		// Removing the key makes getEntityAttributeValue return null and changes the key set that
		// isChangedFrom compares.
		if (entity == null) {
			entityAttributes.remove(getEntityDescriptor().fieldsByName.get(attributeName).id());
		} else {
			// A proxy argument is stored as its data, so the map holds no proxy from this path.
			entityAttributes.put(getEntityDescriptor().fieldsByName.get(attributeName).id(), entity.getFinalTarget());
		}
	}

	public void setManual(String attribute, boolean argTrue) {
		if (argTrue) {
			// Changes the final target's set, so a flag set through a proxy is visible on its
			// data.
			getFinalTarget().manualAttributes.add(getEntityDescriptor().fieldsByName.get(attribute).id());
		} else {
			getFinalTarget().manualAttributes.remove(getEntityDescriptor().fieldsByName.get(attribute).id());
		}
	}

	public <T> void setValue(Class<T> resultclass, String name, T value) {
		EntityField fieldInfo = getEntityDescriptor().fieldsByName.get(name);
		if (fieldInfo == null) {
			throw new RuntimeException("Non-existent field: " + name + " for class "
					+ getEntityDescriptor().proxyClass().getName());
		}
		// Both the declared class and the value's runtime class must equal the field type exactly;
		// for example, storing an Integer in a Double field throws.
		if (resultclass != fieldInfo.type()) {
			throw new RuntimeException("resultclass: " + resultclass.getName() + " != field.type(): " + fieldInfo.type());
		}
		if (value != null && value.getClass() != fieldInfo.type()) {
			throw new RuntimeException("value.getClass(): " + value.getClass().getName() + " != field.type(): "
					+ fieldInfo.type());
		}
		Byte attributeId = fieldInfo.id();
		// A null value is stored as null, and getValue then treats it like a missing value.
		attributes.put(attributeId, value);
	}

	public void showStats() {
		Set<Entity> totalEntities = new HashSet<Entity>();
		// Collects each reachable entity once through fillEntities before the per-class tally.
		fillEntities(totalEntities);
		System.out.println("Total number of objects: " + totalEntities.size());

		Map<Class<?>, Integer> classes = new HashMap<Class<?>, Integer>();
		for (Entity entity : totalEntities) {
			// Counts are kept per runtime class, so proxies and data objects are tallied
			// separately.
			if (!classes.containsKey(entity.getClass())) {
				classes.put(entity.getClass(), 0);
			} else {
				classes.put(entity.getClass(), classes.get(entity.getClass()) + 1);
			}
		}
		for (Class<?> className : classes.keySet()) {
			System.out.println("Objects for class " + className.getName() + ": " + classes.get(className));
		}
	}

	@Override
	public String toString() {
		try {
			// Falls back to the default form when the descriptor has no name field or the lookup
			// throws.
			return getNameDebug();
		} catch (Exception e) {
			return super.toString();
		}
	}

	public void unHide() {
		getFinalTarget().hidden = false;
	}

}
