/*
 * A response envelope that carries one message content string.
 */
package com.pelvedor.gzq.entity;

/**
 * 小秘书的消息
 */
public class MiContentInfo extends BaseEntity {

	private String content;

	public String getContent() {
		return content;
	}
}
