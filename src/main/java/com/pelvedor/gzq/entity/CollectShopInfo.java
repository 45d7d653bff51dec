/*
 * Holds the collected-shop list behind accessors; the getter returns the stored reference, null
 * before any set.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 收藏的店铺的list
 */
public class CollectShopInfo extends BaseEntity {

	/** 收藏的店铺列表 */
	private List<CollectShopEntity> list;

	public List<CollectShopEntity> getList() {
		return list;
	}

	public void setList(List<CollectShopEntity> list) {
		this.list = list;
	}

}
