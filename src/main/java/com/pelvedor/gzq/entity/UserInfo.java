/*
 * Login and registration response: the base fields plus uid, token, type, gender, name, logo and
 * password, all read through getters only.
 */
package com.pelvedor.gzq.entity;

/**
 * 登录、注册接口返回的用户信息
 */
public class UserInfo extends BaseEntity {

	private int uid;
	private String token;
	private int type;
	private int gender;
	private String name;
	private String logo;
	private String password;

	public int getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public int getGender() {
		return gender;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getPassword() {
		return password;
	}
}
