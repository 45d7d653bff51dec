/*
 * A sale item whose id, name, picture, price and love count are all read-only strings.
 */
package com.pelvedor.gzq.entity;

/**
 * 特卖商品
 */
public class SaleEntity {

	private String id;
	private String name;
	private String picture;
	/**
	 * The price is text, so parse it before any arithmetic.
	 */
	private String present_price;
	private String love_number;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public String getPresent_price() {
		return present_price;
	}

	public String getLove_number() {
		return love_number;
	}
}
