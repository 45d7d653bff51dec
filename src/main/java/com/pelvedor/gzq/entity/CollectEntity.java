/*
 * One favourite entry. Most fields are public and are read or written directly, but width and
 * height are private and read-only.
 */
package com.pelvedor.gzq.entity;

/**
 * 我的收藏中的一条
 */
public class CollectEntity {

	public String showId;
	public int showType;
	public int isGoods;
	public String uid;
	public String username;
	public String avatar;
	public int userType;
	public int isAttention;// 0 未关注 1 已关注
	public int isSupport;// 1 已赞
	public String name;
	public String time;
	public String createtime;
	/**
	 * isExpired is a string, not a boolean, so check it by its text.
	 */
	public String isExpired;
	public String pics;// 图片地址，逗号分隔
	public String shareURL;
	/**
	 * Only getters exist for these two fields, so they cannot be changed from outside the class.
	 */
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
