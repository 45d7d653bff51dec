/*
 * Holds the contact-book list; the setter keeps the caller's list reference rather than a copy.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 车友通讯录的list
 */
public class ContractInfo extends BaseEntity {
	/**
	 * 车友通讯录的数据
	 */
	private List<ContractEntity> list;

	public List<ContractEntity> getList() {
		return list;
	}

	public void setList(List<ContractEntity> list) {
		this.list = list;
	}

}
