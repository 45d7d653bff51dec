/*
 * One row of a sales detail list. Every field is private with only a getter, so nothing outside
 * the class can change it through a method.
 */
package com.pelvedor.gzq.entity;

/**
 * 销售明细中的一条
 */
public class AmountEntity {

	private String avatar;
	private String name;
	private String time;
	/**
	 * The amount is text, so it must be parsed before any arithmetic.
	 */
	private String amount;
	private int status;

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getAmount() {
		return amount;
	}

	public int getStatus() {
		return status;
	}
}
