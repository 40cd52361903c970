/*
 * Keeps a static registry that pairs each proxy class with one descriptor and a unique byte id,
 * reachable by class, class name or id. A class must go through registerClass before get or the
 * static registerField can find it. Each descriptor keeps its fields in two maps, by byte id and
 * by name, filled together.
 */
package com.android.diabetesmodel;

import java.util.HashMap;
import java.util.Map;

public class EntityDescriptor {

	Map<Byte, EntityField> fields = new HashMap<Byte, EntityField>();
	Map<String, EntityField> fieldsByName = new HashMap<String, EntityField>();
	static Map<Class<? extends EntityProxy>, EntityDescriptor> classes = new HashMap<Class<? extends EntityProxy>, EntityDescriptor>();
	static Map<String, EntityDescriptor> classesByName = new HashMap<String, EntityDescriptor>();
	private static Map<Byte, EntityDescriptor> classesById = new HashMap<Byte, EntityDescriptor>();

	private Class<? extends EntityProxy> mProxyClass;
	private byte mId;

	public EntityDescriptor(Class<? extends EntityProxy> proxyClass, byte id) {
		mProxyClass = proxyClass;
		mId = id;
	}

	/**
	 * Throws for an unregistered class, unlike getById and getByName, which return null for an
	 * unknown key.
	 */
	public static EntityDescriptor get(Class<? extends EntityProxy> proxyClass) {
		if (!classes.containsKey(proxyClass)) {
			throw new RuntimeException("Class " + proxyClass.getName() + " not yet registered");
		}
		return classes.get(proxyClass);
	}

	public static EntityDescriptor getById(Byte id) {
		return classesById.get(id);
	}

	static EntityDescriptor getByName(String name) {
		return classesByName.get(name);
	}

	/**
	 * Both duplicate checks run before any put, so a rejected call leaves all three maps
	 * unchanged; a second class asking for id 3 fails without being added under its name.
	 */
	public static EntityDescriptor registerClass(Class<? extends EntityProxy> proxyClass, byte id) {
		System.out.println("Registering class " + proxyClass.getName());
		if (classes.containsKey(proxyClass)) {
			throw new RuntimeException("Class " + proxyClass.getName() + " already registered");
		}
		if (classesById.containsKey(id)) {
			throw new RuntimeException("Id " + id + " already used");
		}
		classes.put(proxyClass, new EntityDescriptor(proxyClass, id));
		classesByName.put(proxyClass.getName(), classes.get(proxyClass));
		classesById.put(id, classes.get(proxyClass));
		return get(proxyClass);
	}

	static EntityField registerField(Class<? extends EntityProxy> proxyClass, byte id, String name, Class type) {
		return get(proxyClass).registerField(id, name, type);
	}

	/**
	 * Needs an accessible no-arg constructor; checked reflection exceptions are wrapped in
	 * RuntimeException, and the cast to T is unchecked.
	 */
	public <T extends EntityProxy> T createNew() {
		try {
			return (T) mProxyClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	byte id() {
		return mId;
	}

	public Class<? extends EntityProxy> proxyClass() {		
		return mProxyClass;
	}

	EntityField registerField(Byte id, String name, Class type) {
		if (fields.containsKey(id) && fields.get(id).name() != name) {
			throw new RuntimeException("Bad id - name pair to register for class " + mProxyClass.getName() + ": " + id
					+ " - " + name);
		}
		if (fieldsByName.containsKey(name) && fieldsByName.get(name).id() != id) {
			throw new RuntimeException("Bad id - name pair to register");
		}
		// A new EntityField replaces any earlier one under the same id and name, so re-registering
		// a pair swaps the object both maps return.
		EntityField field = new EntityField(id, name, this, type);
		fields.put(id, field);
		fieldsByName.put(name, field);
		return field;
	}

}
