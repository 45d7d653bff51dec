/*
 * Contact-book row whose int fields and phone string are private behind getters and setters; unset
 * int fields read as 0.
 */
package com.pelvedor.gzq.entity;

/**
 * 车友通讯录Entity
 */
public class ContractEntity {
	/**
	 * 用户ID
	 */
	private int uid;
	/**
	 * 是否是好友 0：还不是好友 1：已经是好友 2自己
	 */
	private int isfriend;
	/**
	 * 是否是注册用户 0：没有注册 1：已经注册
	 */
	private int isreg;
	/**
	 * 通讯录电话
	 */
	private String phone;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * An isfriend of 0 is also the value before any set, so an entry that was never filled in
	 * reads as not yet a friend.
	 */
	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public int getIsreg() {
		return isreg;
	}

	public void setIsreg(int isreg) {
		this.isreg = isreg;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
