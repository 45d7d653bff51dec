/*
 * One person in a like or sign-up list, with profile fields and an isfriend flag. isfriend is the
 * only field that has a setter.
 */
package com.pelvedor.gzq.entity;

/**
 * 点赞、报名的人
 */
public class PraiseEntity {

	/**
	 * The uid is an int here, unlike the string uid in RefreeUserInfo.
	 */
	private int uid;
	private String uname;
	private String ulogo;
	private int utype;
	private String brand;
	private String prestige;
	private int isfriend;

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

	public String getBrand() {
		return brand;
	}

	public String getPrestige() {
		return prestige;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
}
