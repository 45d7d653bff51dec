/*
 * One listing in a second-hand parts feed: the seller's data, text, price and original price,
 * fitting car, location, pictures and like state. All fields are public except the picture width
 * and height.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 二手件列表中的一条
 */
public class UsedEntity {

	public String id;
	public int type;
	public String uid;
	public String name;
	public String ulogo;
	public int utype;
	public String time;
	public String content;
	public String price;
	public String pu_price;// 原价，-1 为没有
	public String brandname;// 适用车型
	public String delyaddress;// 所在地
	public String isexpired;
	public String url;
	public int praise;//1我赞  0 没赞
	public List<String> picture;
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
