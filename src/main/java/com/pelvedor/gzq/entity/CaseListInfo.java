/*
 * Holds the case list; getList returns null until setList stores a reference.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 达人案例的list
 */
public class CaseListInfo extends BaseEntity{
	private List<CaseEntity> list;

	public void setList(List<CaseEntity> list) {
		this.list = list;
	}

	public List<CaseEntity> getList() {
		return list;
	}

}
