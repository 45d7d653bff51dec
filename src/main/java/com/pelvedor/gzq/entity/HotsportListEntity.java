/*
 * Holds the hotspot list behind accessors; getList returns the stored reference, or null before
 * setList.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 热点list
 */
public class HotsportListEntity extends BaseEntity {
	/** 热点list 数据 */
	private List<HotsportEntity> list;

	public List<HotsportEntity> getList() {
		return list;
	}

	public void setList(List<HotsportEntity> list) {
		this.list = list;
	}

}
