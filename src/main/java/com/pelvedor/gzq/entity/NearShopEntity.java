/*
 * A nearby shop that uses u-prefixed identity fields where ModifiedShop uses id, name and logo.
 * Every field is a read-only string.
 */
package com.pelvedor.gzq.entity;

/**
 * 附近的店
 */
public class NearShopEntity {

	private String uid;
	private String uname;
	private String ulogo;
	private String rank;
	private String type;
	private String address;
	/**
	 * Distance is text, so parse it before sorting by it.
	 */
	private String distance;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getUlogo() {
		return ulogo;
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
