/*
 * A read-only holder for certification profile data. Every field has only a getter, and all fields
 * are strings except gender.
 */
package com.pelvedor.gzq.entity;

/**
 * 认证资料（车主、车模、摄影师、改装达人）
 */
public class CarAuthEntity {

	private String name;
	/**
	 * gender is the only numeric field; when it is not set, it reads 0.
	 */
	private int gender;
	/**
	 * The birthday is kept as text, and this class enforces no date format on it.
	 */
	private String birthday;
	private String fromPlace;
	/**
	 * Each place appears twice, as fromPlace with fromPlaceTitle and as place with placeTitle; the
	 * two values are read separately and nothing here links them.
	 */
	private String fromPlaceTitle;
	private String place;
	private String placeTitle;
	private String job;
	private String company;
	private String school;
	private String email;
	private String mobile;
	private String carType;
	private String brandTitle;
	private String club;
	private String show;
	private String pic;
	private String style;
	/**
	 * Measurements are strings, so their units and number format are whatever the source supplies.
	 */
	private String length;
	private String weight;
	private String xiema;
	private String u3w;
	private String time;
	private String device;

	public String getName() {
		return name;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getFromPlace() {
		return fromPlace;
	}

	public String getFromPlaceTitle() {
		return fromPlaceTitle;
	}

	public String getPlace() {
		return place;
	}

	public String getPlaceTitle() {
		return placeTitle;
	}

	public String getJob() {
		return job;
	}

	public String getCompany() {
		return company;
	}

	public String getSchool() {
		return school;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCarType() {
		return carType;
	}

	public String getBrandTitle() {
		return brandTitle;
	}

	public String getClub() {
		return club;
	}

	public String getShow() {
		return show;
	}

	public String getPic() {
		return pic;
	}

	public String getStyle() {
		return style;
	}

	public String getLength() {
		return length;
	}

	public String getWeight() {
		return weight;
	}

	public String getXiema() {
		return xiema;
	}

	public String getU3w() {
		return u3w;
	}

	public String getTime() {
		return time;
	}

	public String getDevice() {
		return device;
	}
}
