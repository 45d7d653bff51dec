/*
 * A hot topic whose string id and name are both read-only.
 */
package com.pelvedor.gzq.entity;

/**
 * 热点
 */
public class HotsportEntity {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
