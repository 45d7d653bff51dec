/*
 * Holds the fans list, which stays null until setList stores one.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 我的粉丝界面的info
 */
public class FansInfo extends BaseEntity {
	/** 我的粉丝界面的数据 */
	private List<FansEntity> list;

	public List<FansEntity> getList() {
		return list;
	}

	public void setList(List<FansEntity> list) {
		this.list = list;
	}

}
