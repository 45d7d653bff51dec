/*
 * A nearby car friend, with profile and count fields as strings and with utype, gender and
 * isfriend as ints. Only isfriend has a setter, so the friend state on a shown row can change in
 * place.
 */
package com.pelvedor.gzq.entity;

/**
 * 附近的车友
 */
public class SearchFriendsEntity {

	/**
	 * The uid is a string here, unlike the int uid in ModelUserEntity.
	 */
	private String uid;
	private String uname;
	private String ulogo;
	private int utype;
	private int gender;
	private String prestige;
	private String share;
	private String attention;
	private String fans;
	/**
	 * Distance is text, so parse it before sorting by it.
	 */
	private String distance;
	private int isfriend;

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

	public String getPrestige() {
		return prestige;
	}

	public String getShare() {
		return share;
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
