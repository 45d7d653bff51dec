/*
 * A shop from the older interface, with an int id and every other field a string, all of them
 * read-only.
 */
package com.pelvedor.gzq.entity;

/**
 * 改装店（旧版接口）
 */
public class ModifiedShop {

	private int id;
	private String name;
	private String logo;
	private String rank;
	private String type;
	private String address;
	/**
	 * Distance is text, so parse it before sorting by it.
	 */
	private String distance;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getRank() {
		return rank;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

}
