/*
 * Holds an entity's values keyed by field byte id, split into plain values, single entity links
 * and entity lists, and records its proxy class by registered id.
 */
package com.android.diabetesmodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Same fields as Entity, without the serialization tags.
 */
public abstract class EntityNoTag extends BaseEntity {

	Map<Byte, Object> attributes = new HashMap<Byte, Object>();
	boolean hidden = false;
	Map<Byte, Entity> entityAttributes = new HashMap<Byte, Entity>();
	Map<Byte, List<Entity>> manyEntityAttributes = new HashMap<Byte, List<Entity>>();
	Set<Byte> manualAttributes = new HashSet<Byte>();
	Byte mProxyClassId;
	
	static final boolean kCheck = true;

	EntityNoTag() {
	}
	/**
	 * The proxy class must already be registered or get throws; the no-arg constructor leaves
	 * mProxyClassId null.
	 */
	EntityNoTag(Class<? extends EntityProxy> proxyClass) {
		mProxyClassId = EntityDescriptor.get(proxyClass).id();
	}
	
}
