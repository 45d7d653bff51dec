/*
 * Common response envelope; subclasses add their own payload fields on top of state and message.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 接口返回的公共部分：state 为 "1" 成功，"0" 失败，message 为提示
 */
public class BaseEntity implements Serializable {

	/**
	 * The state is compared as text; a null state matches neither "1" nor "0".
	 */
	private String state;
	private String message;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
