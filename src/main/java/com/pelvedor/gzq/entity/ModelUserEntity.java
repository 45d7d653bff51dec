/*
 * A user card for model and nearby lists, holding profile fields, counts as strings, a distance
 * string and an isfriend flag. Only isfriend has a setter, so a friend action can update the card
 * in place.
 */
package com.pelvedor.gzq.entity;

/**
 * 车模、附近的人
 */
public class ModelUserEntity {

	/**
	 * The uid is an int here, unlike the string uid in SearchFriendsEntity.
	 */
	private int uid;
	private String uname;
	private String ulogo;
	private int utype;
	private int gender;
	private String prestigevalue;
	private String sharecount;
	private String attention;
	private String fans;
	/**
	 * Distance is text, so its unit comes exactly as supplied.
	 */
	private String distance;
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

	public int getGender() {
		return gender;
	}

	public String getPrestigevalue() {
		return prestigevalue;
	}

	public String getSharecount() {
		return sharecount;
	}

	public String getAttention() {
		return attention;
	}

	public String getFans() {
		return fans;
	}

	public String getDistance() {
		return distance;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
}
