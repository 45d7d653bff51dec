/*
 * One contact entry whose uid, name, phone and state can all be set.
 */
package com.pelvedor.gzq.entity;

/**
 * 通讯录联系人
 */
public class Contract {

	/**
	 * The uid is an int here, while several other user entities keep uid as a string.
	 */
	private int uid;
	private String name;
	private String phone;
	/**
	 * The state is an int; when it is not set, it reads 0.
	 */
	private int state;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
