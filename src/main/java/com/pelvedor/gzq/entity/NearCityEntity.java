/*
 * A nearby area that holds one settable name.
 */
package com.pelvedor.gzq.entity;

/**
 * 附近的区域
 */
public class NearCityEntity {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
