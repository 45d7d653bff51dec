/*
 * A response envelope that carries one verification code string.
 */
package com.pelvedor.gzq.entity;

/**
 * 短信验证码
 */
public class CodeInfo extends BaseEntity {

	private String code;

	public String getCode() {
		return code;
	}
}
