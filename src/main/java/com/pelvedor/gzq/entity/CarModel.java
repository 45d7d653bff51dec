/*
 * One model under a brand, with a selected flag that a picker can toggle; Car.modelList holds
 * these objects.
 */
package com.pelvedor.gzq.entity;

/**
 * 车型
 */
public class CarModel {

	private String id;
	private String name;
	/**
	 * Starts false on a new instance.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
