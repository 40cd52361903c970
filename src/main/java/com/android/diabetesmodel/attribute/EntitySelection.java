package com.android.diabetesmodel.attribute;

import com.android.diabetesmodel.Entity;

/**
 * Utility to easily select or unselect a Entity within a SmartEntityList
 *
 */
public class EntitySelection {

	private SmartEntityList list;
	Entity entity;
	
	EntitySelection(SmartEntityList list, Entity entity) {
		this.list = list;
		this.entity = entity;
	}
	
	public void add() {
		list.addIfNew(this.entity);
	}
	
	public Entity get() {
		return this.entity;
	}
	
	public boolean isSet() {
		return this.list.contains(this.entity);
	}
	
	public void remove() {
		this.list.remove(this.entity);
	}	
}
