/*
 * One product row. Most fields are public and set directly, while width and height are private and
 * read-only.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 产品（新件、二手件）列表中的一条
 */
public class ProductsEntity {

	public String id;
	public int type;
	public String uid;
	public String name;
	public String ulogo;
	public int utype;
	public String time;
	public String content;
	/**
	 * The price is text, so parse it before comparing or adding prices.
	 */
	public String price;
	public String brandname;// 适用车型
	public String address;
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
