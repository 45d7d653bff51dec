/*
 * A response envelope for withdrawal data: bind and status ints, a title, and the amount as a
 * string.
 */
package com.pelvedor.gzq.entity;

/**
 * 提现信息
 */
public class DrawInfo extends BaseEntity {

	/**
	 * Unset int fields read 0.
	 */
	private int bind;
	private int status;
	private String title;
	private String amount;

	public int getBind() {
		return bind;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getAmount() {
		return amount;
	}
}
