/*
 * A read-only shop certification profile in which every field is a string, including the id and
 * the coordinates.
 */
package com.pelvedor.gzq.entity;

/**
 * 店铺认证资料
 */
public class ShopAuthEntity {

	private String id;
	private String name;
	private String company_name;
	/**
	 * city and cityid are stored side by side, and nothing here keeps them in step.
	 */
	private String city;
	private String cityid;
	private String address;
	private String locationAddress;
	/**
	 * Coordinates are strings, so parse them before any distance calculation.
	 */
	private String lng;
	private String lat;
	private String modifytypes;
	private String appPopleJob;
	private String agentBrand;
	private String products;
	private String changeStyle;
	private String man;
	/**
	 * The phone number is text, so leading zeros and a plus sign are kept.
	 */
	private String phone;
	private String license;
	private String doorPhoto;
	private String shoplogo;
	private String shenfen;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getCity() {
		return city;
	}

	public String getCityid() {
		return cityid;
	}

	public String getAddress() {
		return address;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getModifytypes() {
		return modifytypes;
	}

	public String getAppPopleJob() {
		return appPopleJob;
	}

	public String getAgentBrand() {
		return agentBrand;
	}

	public String getProducts() {
		return products;
	}

	public String getChangeStyle() {
		return changeStyle;
	}

	public String getMan() {
		return man;
	}

	public String getPhone() {
		return phone;
	}

	public String getLicense() {
		return license;
	}

	public String getDoorPhoto() {
		return doorPhoto;
	}

	public String getShoplogo() {
		return shoplogo;
	}

	public String getShenfen() {
		return shenfen;
	}
}
