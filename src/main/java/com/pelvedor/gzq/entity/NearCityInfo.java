/*
 * Keeps the nearby-city list; getList returns exactly what setList last stored.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 附近城市的info
 */
public class NearCityInfo extends BaseEntity {
	/** 城市列表 */
	private List<NearCityEntity> list;

	public List<NearCityEntity> getList() {
		return list;
	}

	public void setList(List<NearCityEntity> list) {
		this.list = list;
	}
	
}
