/*
 * Keeps the star list; the setter and getter share one list reference, with no copy made.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 发现明星界面的info
 */
public class DiscoverStarEntity extends BaseEntity {
	/** 明星列表 */
	private List<StarEntity> list;

	public List<StarEntity> getList() {
		return list;
	}

	public void setList(List<StarEntity> list) {
		this.list = list;
	}
	
}
