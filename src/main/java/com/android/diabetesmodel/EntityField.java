/*
 * Describes one entity field: byte id, name, owning descriptor, value type and, for entity-typed
 * fields, the target proxy class, which is resolved to a descriptor only on request.
 */
package com.android.diabetesmodel;

class EntityField {
	private Byte mId;
	private String mName;
	EntityDescriptor mEntityDescriptor;
	private Class mType;
	private Class<? extends EntityProxy> mTargetProxyClass;

	public EntityField(Byte id, String name, EntityDescriptor descriptor, Class type) {
		mId = id;
		mName = name;
		mEntityDescriptor = descriptor;
		mType = type;
	}

	public Byte id() {
		return mId;
	}

	public String name() {
		return mName;
	}

	public EntityField setTargetEntityDescriptor(EntityDescriptor descriptor) {
		if (mType != Entity.class && mType != ManyEntities.class) {
			throw new RuntimeException("Setting target entity descriptor for non-entity type");
		}
		mTargetProxyClass = descriptor.proxyClass();
		return this;
	}

	/**
	 * Unlike setTargetEntityDescriptor, this skips the type check; it builds and discards one
	 * instance so a class without an accessible no-arg constructor fails here rather than later.
	 */
	public EntityField setTargetEntityDescriptorProxyClass(Class<? extends EntityProxy> proxyClass) {
		mTargetProxyClass = proxyClass;
		try {
			proxyClass.newInstance();//doar sa vedem daca nu arunca vreo exceptie insta OK
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException("InstantiationException Exception");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException("IllegalAccessException Exception");
		}
		return this;
	}

	/**
	 * Looks up the registry at call time, so the target class must be registered by then or get
	 * throws.
	 */
	public EntityDescriptor targetEntityDescriptor() {
		return EntityDescriptor.get(mTargetProxyClass);
	}

	public Class type() {
		return mType;
	}
}
