/*
 * Holds nearby shops; the accessors pass the same list reference in and out.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 附近的店info
 */
public class NearShopInfo extends BaseEntity {
	/** 附近的店铺信息 */
	private List<NearShopEntity> list;

	public List<NearShopEntity> getList() {
		return list;
	}

	public void setList(List<NearShopEntity> list) {
		this.list = list;
	}
	
}
