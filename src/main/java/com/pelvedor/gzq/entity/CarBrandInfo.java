/*
 * A brand row for a letter-grouped picker, with its series held in sublist. The lost flag plays
 * the same role that stern plays in Car.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 车品牌，sublist 为其下车系
 */
public class CarBrandInfo extends SortMemberBean {

	private String id;
	private String name;
	private String logo;
	private boolean lost;// 同一字母下的最后一个
	private List<SublistEntity> sublist;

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

	public boolean isLost() {
		return lost;
	}

	/**
	 * setIsLost pairs with isLost under different bean property names, just as setIsStern does in
	 * Car.
	 */
	public void setIsLost(boolean lost) {
		this.lost = lost;
	}

	public List<SublistEntity> getSublist() {
		return sublist;
	}

	public void setSublist(List<SublistEntity> sublist) {
		// The caller's list is stored by reference, so later changes to it show up here.
		this.sublist = sublist;
	}

	/**
	 * Each series exposes only its id and name, through getters.
	 */
	public static class SublistEntity {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
