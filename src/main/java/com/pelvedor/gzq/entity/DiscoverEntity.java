/*
 * An entry on the discover page, with a name and a show flag that can both be set, so its
 * visibility can be toggled in place.
 */
package com.pelvedor.gzq.entity;

/**
 * 发现页的入口
 */
public class DiscoverEntity {

	private String name;
	private boolean show;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
