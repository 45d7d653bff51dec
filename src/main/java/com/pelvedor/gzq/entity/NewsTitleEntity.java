/*
 * A news channel whose string id and name are both read-only.
 */
package com.pelvedor.gzq.entity;

/**
 * 资讯频道
 */
public class NewsTitleEntity {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
