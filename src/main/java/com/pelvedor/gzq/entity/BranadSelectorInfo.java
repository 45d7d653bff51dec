/*
 * Holds brand selector entries; the getter returns the list last passed to the setter, or null
 * before any set.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 品牌选择数据info
 */
public class BranadSelectorInfo extends BaseEntity {
	/** 品牌选择数据 */
	private List<SelectorBrandEntity> list;

	public List<SelectorBrandEntity> getList() {
		return list;
	}

	public void setList(List<SelectorBrandEntity> list) {
		this.list = list;
	}
	
}
