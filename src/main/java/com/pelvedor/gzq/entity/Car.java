/*
 * A car brand row for a letter-grouped list, extending SortMemberBean. The selected, stern and
 * expand flags are settable per row, and the brand's models are kept in modelList.
 */
package com.pelvedor.gzq.entity;

import java.util.ArrayList;

/**
 * 车品牌，modelList 为其下车型
 */
public class Car extends SortMemberBean {

	private String id;
	private String name;
	private String logo;
	private boolean selected;
	private boolean stern;// 同一字母下的最后一个
	private boolean expand;
	/**
	 * Null until setModelList is called.
	 */
	private ArrayList<CarModel> modelList;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isStern() {
		return stern;
	}

	/**
	 * The setter is named setIsStern while the getter is isStern, so bean-style mapping sees two
	 * different property names, "isStern" and "stern".
	 */
	public void setIsStern(boolean stern) {
		this.stern = stern;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public ArrayList<CarModel> getModelList() {
		return modelList;
	}

	public void setModelList(ArrayList<CarModel> modelList) {
		// The caller's list is stored by reference, so later changes to that list show up here.
		this.modelList = modelList;
	}
}
