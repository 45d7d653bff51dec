/*
 * One fan, with profile fields and an attention value. Only attention has a setter, so a follow
 * toggle can update this object in place.
 */
package com.pelvedor.gzq.entity;

/**
 * 粉丝
 */
public class FansEntity {

	/**
	 * The uid is an int here, unlike the string uid in SearchFriendsEntity.
	 */
	private int uid;
	private String uname;
	private String ulogo;
	private int utype;
	private int gender;
	private String brand;
	/**
	 * Prestige is held as text.
	 */
	private String prestige;
	private int attention;

	public int getUid() {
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

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}
}
