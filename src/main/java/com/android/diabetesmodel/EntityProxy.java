/*
 * Wraps an EntityData target behind the Entity interface and remembers the parent entity and the
 * attribute name under which it was reached. A root proxy works on its stored target. A non-root
 * proxy re-resolves its target on each call by asking the parent's final target for that
 * attribute, so it follows the parent if that attribute is reassigned. Entity attributes,
 * many-entity lists and manual flags go through the resolved target, while getValue, setValue and
 * the id accessors use the stored target. The model is found by walking up proxy parents to a
 * ModelEntity.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.UidManager;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class EntityProxy extends Entity {
	protected Entity mProxyParent;
	protected String mProxyParentAttributeName;
	protected EntityData mProxyTarget;
	boolean mRoot = true;
	
	protected static EntityDescriptor registerClass(
			Class<? extends EntityProxy> cls, byte id) {
		EntityDescriptor descriptor = EntityDescriptor.registerClass(cls, id);
		return descriptor;
	}
	
	/**
	 * Reads the attribute from the resolved target and wraps it in a new proxy attached to this
	 * one under the same name, typed by this class's descriptor for that attribute; a missing
	 * value gives null rather than a proxy.
	 */
	@Override
	public EntityProxy getEntityAttribute(String attributeName) {
		EntityData targetAttribute = getFinalTarget().getEntityAttributeValue(
				attributeName);
		if (targetAttribute == null) {
			return null;
		}
		return targetAttribute.createNewProxy(
				entityDescriptorFor(attributeName), this, attributeName);
	}
	
	@Override
	public EntityData getEntityAttributeValue(String attributeName) {
		return getCurrentTarget().getEntityAttributeValue(attributeName);
	}
	
	public static Long getUIDorNull(EntityProxy proxy){
	    return (proxy == null) ? null : proxy.getId();
	}
	
	protected boolean manyEntitiesContains(String attributeName, Entity entity){
		return manyEntitiesContains(getManyEntities(attributeName), entity);
	}
	
	public static boolean manyEntitiesContains(List<Entity> list, Entity item){
        for (Entity itemToCompare : list) {
            if (itemToCompare.equals(item)) return true;
        }
        return false;
	}
	
	// Parent argument specifies where this proxy is attached
	// Parent is null if the proxy should be created as a "detached" one
	@SuppressWarnings("rawtypes")
	static EntityProxy create(Entity target, Entity parent, String parentAttribute, boolean root) {
		// The target's descriptor builds the proxy instance. When a parent is given, the checks
		// below throw unless the parent declares the attribute, its descriptor names exactly this
		// proxy class, and the field has a permitted type.
		EntityProxy result = target.getEntityDescriptor().createNew();
		
		if (parent != null) {
			EntityDescriptor parentAttributeDescriptor = parent.entityDescriptorFor(parentAttribute);
			if (parentAttributeDescriptor == null) {
				throw new RuntimeException("Can't find entity descriptor for "
						+ parentAttribute + " in " 
						+ parent.getClass().getName());
			}
			
			if (result.getClass() != parentAttributeDescriptor.proxyClass()) {
				throw new RuntimeException("Bad proxy class in "
						+ parent.getClass().getName() + "for attribute "
						+ parentAttribute + ": "
						+ result.getClass().getName() + " instead of "
						+ parent.entityDescriptorFor(parentAttribute)
								.proxyClass().getName() + ", target is: "
						+ target.getClass().getName());
			}
			
			EntityField field = parent.getEntityDescriptor().fieldsByName.get(parentAttribute);
			if (field == null) {
				throw new RuntimeException("Empty field " + parentAttribute + "  for class " + parent.getClass().getName());
			} else if (!root && field.type() != Entity.class) {
				throw new RuntimeException("Bad class to create proxy as a parent for (root = false): " + field.getClass());
			} else if (field.type() != ManyEntities.class && field.type() != Entity.class) {
				throw new RuntimeException("Bad class to create proxy as a parent for (root = true): " + field.getClass());
			}
		}
		
		// Storing the target's final target means that wrapping another proxy does not chain
		// proxies.
		result.setProxy(target.getFinalTarget(), parent, parentAttribute);
		result.setRoot(root);
		return result;
	}

	/**
	 * Does the same as create but skips the descriptor and field checks, so the caller must supply
	 * a descriptor and parent that fit.
	 */
	public static EntityProxy createNoSafety(Entity target, EntityDescriptor descriptor,
			Entity parent, String parentAttribute, boolean root) {
		EntityProxy result = descriptor.createNew();
		result.setProxy(target.getFinalTarget(), parent, parentAttribute);
		result.setRoot(root);
		return result;
	}

	/**
	 * A null target throws, so each proxy set up here holds a non-null stored target; the parent
	 * and attribute may be null.
	 */
	protected void setProxy(EntityData target, Entity parent,
			String parentAttribute) {
		if (target == null) {
			throw new RuntimeException("target can't be null");
		}
		mProxyTarget = target;
		mProxyParent = parent;
		mProxyParentAttributeName = parentAttribute;
	}
	
	@Override
	public void setManual(String name, boolean isManual){
		getFinalTarget().setManual(name, isManual);
	}
	
	@Override
	public boolean isManual(String name){
		return getFinalTarget().isManual(name);
	}
	
	@Override
	public EntityData getFinalTarget() {
		if (isRoot()) {
			return getCurrentTarget();
		} else {
			// Example: a non-root proxy reached through attribute "quantity" of parent P returns
			// whatever P's final target now holds under "quantity". This can differ from the
			// stored target.
			return mProxyParent.getFinalTarget().getEntityAttributeValue(
					mProxyParentAttributeName);
		}
	}

	public EntityData getCurrentTarget() {
		if (mProxyTarget == null) {
			throw new RuntimeException("Proxy target is null");
		}
		return mProxyTarget;
	}

	public EntityProxy getProxyParent() {
		return (EntityProxy) mProxyParent;
	}
	
	public EntityProxy getEntityProxyParent() {
		return (EntityProxy) mProxyParent;
	}
	
	@Override
	protected boolean isRootOrNoParent(){
    	return isRoot() || getProxyParent() == null;
	}

	public String getProxyParentAttributeName() {
		return mProxyParentAttributeName;
	}

	public boolean isRoot() {
		return mRoot;
	}
	
	public <T extends EntityProxy> T setRoot(boolean value) {
		mRoot = value;
		return (T) this;
	}
	
	@Override
	public List<Entity> getManyEntities(String name){
		return getFinalTarget().getManyEntities(name);
	}

	public EntityProxy getEntityProxyBySeedEnumsOrNull(Enum enum1, Enum[] enums, Map<List<Enum>, Long> valueMaps) {
		return getEntityProxyBySeedEnumsOrNull(enum1.toString(), enums, valueMaps);
	}
	
	/**
	 * Hashes the enums and the value map into a uid and looks the uid up in the index. The first
	 * match is wrapped as a proxy attached under name; no match gives null.
	 */
	public EntityProxy getEntityProxyBySeedEnumsOrNull(String name, Enum[] enums, Map<List<Enum>, Long> valueMaps) {
    	Long targetId = SeedModel.getHashWithSeedCheck(enums, valueMaps);
		getModel().uidManager();
		List<EntityData> possibleTargets = UidManager.getFromIndex(targetId);
		if (possibleTargets.isEmpty()) {
			return null;
		} else {
			return possibleTargets.get(0).createNewProxy(entityDescriptorFor(name), this, name);
		}
	}

	public List<Entity> getManyEntityAttribute(String name) {
		return getFinalTarget().getManyEntities(name);
	}
	
	/**
	 * Unlike getManyEntities, this wraps each list element through createProxyFor, passing the
	 * attribute name and a true flag; an empty list gives an empty result.
	 */
	@Override
	public List<EntityProxy> getSmartManyEntityAttribute(String name) {
		List<Entity> entities = getFinalTarget().getManyEntities(name);
		List<EntityProxy> result = new ArrayList<EntityProxy>();
		for (Entity entity : entities) {
			result.add(createProxyFor(entity, name, true));
		}
		return result;
	}
	
	/**
	 * Builds a path that can find this entity again from the nearest root. With no usable parent,
	 * the path is this entity alone. One level down, it is the parent plus the attribute, with
	 * this entity as fallback. Deeper, it is the grandparent plus both attribute names, with the
	 * parent and this entity as fallbacks.
	 */
	@Override
	public EntityReference getEntityReference(){
		if (isRootOrNoParent()) {
			return new EntityReference(this, null, null);
		} else if (getProxyParent().isRootOrNoParent()) {
			return new EntityReference(getProxyParent(), getProxyParentAttributeName(), null).setGetFallback(this, null);
			
		} else {
			return new EntityReference(getProxyParent().getProxyParent(), getEntityProxyParent().getProxyParentAttributeName(), getProxyParentAttributeName()).setGetFallback(getProxyParent(), this);
		}
	}
	
	/**
	 * Recurses up the proxy parents until it meets a ModelEntity; a chain that ends without one
	 * throws.
	 */
	@Override
	public ModelEntity getModel() {
		if (this instanceof ModelEntity) {
			return (ModelEntity)this;
		} else {
			EntityProxy parent = getProxyParent();
			if (parent == null) {
				throw new RuntimeException("No proxy parent for class " + this);
			} else {
				return parent.getModel();			
			}
		}
	}


	/**
	 * Reads from the stored target, not the re-resolved one, after checking that the name and the
	 * target are set.
	 */
	@Override
	public <T> T getValue(Class<T> type, String name, boolean flag) {
		if (name == null) {
			throw new RuntimeException("name is null");
		}
		if (mProxyTarget == null) {
			throw new RuntimeException("bad proxy: proxy target is not set in class " + this.getClass().getName());
		}
		return mProxyTarget.getValue(type, name, flag);
	}

	@Override
	public <T> void setValue(Class<T> type, String name, T value) {
		if (name == null) {
			throw new RuntimeException("name is null");
		}
		if (mProxyTarget == null) {
			throw new RuntimeException("bad proxy: proxy target is not set in class " + this.getClass().getName());
		}
		mProxyTarget.setValue(type, name, value);
	}	
	
	@Override
	public void setEntityAttribute(String name, Entity entity) {
		getFinalTarget().setEntityAttribute(name, entity);
	}	
	
	public Long getId() {
		if (mProxyTarget == null) {
			throw new RuntimeException("bad proxy: proxy target is not set in class " + this.getClass().getName());
		}
		return mProxyTarget.getUID();
	}
	
	public Long getOrigId() {
		if (mProxyTarget == null) {
			throw new RuntimeException("bad proxy: proxy target is not set in class " + this.getClass().getName());
		}
		return mProxyTarget.getUIDorig();
	}
	
	public void setId(Long id) {
		if (mProxyTarget == null) {
			throw new RuntimeException("bad proxy: proxy target is not set in class " + this.getClass().getName());
		}
		mProxyTarget.setUID(id);
	}

	public StringAttribute name() {
		throw new RuntimeException("this must be overriden");
	}

	@Override
	boolean isChangedFrom(Entity comparedTo) {
		return getFinalTarget().isChangedFrom(comparedTo);
	}

}
