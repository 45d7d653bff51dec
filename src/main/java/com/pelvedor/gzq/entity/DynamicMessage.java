/*
 * A response envelope whose MessageInfo list is a public field, read and written directly.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 动态消息
 */
public class DynamicMessage extends BaseEntity {

	public List<MessageInfo> list;
}
