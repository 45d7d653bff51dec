/*
 * Holds filter entries for the sift screen; getList returns null until setList runs.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 筛选界面的info
 */
public class DiscoverSiftEntity extends BaseEntity {
	/** 筛选界面的数据 */
	private List<SiftEntity> list;

	public List<SiftEntity> getList() {
		return list;
	}

	public void setList(List<SiftEntity> list) {
		this.list = list;
	}
	
}
