/*
 * Extends the response envelope with one int flag for each third-party account.
 */
package com.pelvedor.gzq.entity;

/**
 * 第三方账号的绑定状态，1 为已绑定
 */
public class BingResult extends BaseEntity {

	/**
	 * An unset int reads 0, which is not 1, so a missing flag counts as unbound.
	 */
	private int weibo;
	private int weixin;
	private int qq;

	public int getWeibo() {
		return weibo;
	}

	public int getWeixin() {
		return weixin;
	}

	public int getQq() {
		return qq;
	}
}
