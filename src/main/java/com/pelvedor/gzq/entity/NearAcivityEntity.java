/*
 * Holds nearby activities as ShowTimeEntity items, null until setList stores a list.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class NearAcivityEntity extends BaseEntity {

	/**附近活动集合*/
	private List<ShowTimeEntity> list;

	public List<ShowTimeEntity> getList() {
		return list;
	}

	public void setList(List<ShowTimeEntity> list) {
		this.list = list;
	}
	
}
