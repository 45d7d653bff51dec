/*
 * Holds the about-me list behind a getter and setter that share one stored reference.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 关于我界面的info
 */
public class AtMeInfo extends BaseEntity {
	/** 关于我界面的数据 */
	private List<AtMeEntity> list;

	public List<AtMeEntity> getList() {
		return list;
	}

	public void setList(List<AtMeEntity> list) {
		this.list = list;
	}
}
