/*
 * A favourite shop whose id, name, logo, rank and address are all read-only strings; rank must be
 * parsed before it is sorted numerically.
 */
package com.pelvedor.gzq.entity;

/**
 * 收藏的店
 */
public class CollectShopEntity {

	private String id;
	private String name;
	private String logo;
	private String rank;
	private String address;

	public String getId() {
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

	public String getAddress() {
		return address;
	}
}
