/*
 * Mutable record of a user, with getters and setters for identity, session token, password,
 * profile and counters. ResponseParser.parseCarModels also builds lists of it for nearby models.
 * It is Serializable, so it can be written with Java serialization.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 登录的用户，MyApplication 与 UserDb 保存它
 */
public class User implements Serializable {

	private int uid;
	private int id;
	/**
	 * In parseCarModels, name is filled from the server's uname key and avatar from ulogo, each
	 * only when the element lacks its own key.
	 */
	private String name;
	/**
	 * When this is the current user, ApiService.params sends this token together with uid as
	 * common parameters on every older request.
	 */
	private String token;
	/**
	 * In parseCarModels, type is filled from the server's utype key.
	 */
	private int type;
	private int gender;
	private String address;
	private String password;
	private String avatar;
	/**
	 * In parseCarModels, prestige is filled from prestigevalue and share from sharecount, each
	 * only when the element has no key of its own.
	 */
	private int prestige;
	private int share;
	private int attention;
	private int fans;
	private String brand;
	private String models;
	private int isfriend;
	private int rank;
	private int shield;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getPrestige() {
		return prestige;
	}

	public void setPrestige(int prestige) {
		this.prestige = prestige;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getShield() {
		return shield;
	}

	public void setShield(int shield) {
		this.shield = shield;
	}
}
