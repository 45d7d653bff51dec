/*
 * A followed circle whose id, type and name are all read-only strings.
 */
package com.pelvedor.gzq.entity;

/**
 * 关注的圈子
 */
public class AttentionEntity {

	private String id;
	private String type;
	private String name;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
