/*
 * A user offered as a possible referrer, whose profile fields are all read-only.
 */
package com.pelvedor.gzq.entity;

/**
 * 可选的推荐人
 */
public class RefreeUserInfo {

	/**
	 * The uid is a string here, unlike the int uid in PraiseEntity.
	 */
	private String uid;
	private String uname;
	private String ulogo;
	private int utype;
	private int gender;
	private String brand;
	private String prestige;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getUlogo() {
		return ulogo;
	}

	public int getUtype() {
		return utype;
	}

	public int getGender() {
		return gender;
	}

	public String getBrand() {
		return brand;
	}

	public String getPrestige() {
		return prestige;
	}
}
