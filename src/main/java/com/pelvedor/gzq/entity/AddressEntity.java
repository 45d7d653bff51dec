/*
 * Holds one shipping address as a serializable bean with a plain getter and setter for each field.
 * Serializable lets Java serialization write an instance together with all of its String fields.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressEntity implements Serializable {

	private String aid;
	private String username;
	private String mobile;
	private String area;
	/**
	 * area and areaName are separate fields, and nothing here keeps them in step, so a caller that
	 * changes one must set the other too.
	 */
	private String areaName;
	private String address;
	/**
	 * The postcode is held as text, so leading zeros survive, for example "010010".
	 */
	private String postcode;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
}
