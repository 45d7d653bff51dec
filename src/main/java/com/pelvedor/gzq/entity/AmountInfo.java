/*
 * Pairs a total amount string with its detail rows, alongside the state and message inherited from
 * BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 销售金额与明细
 */
public class AmountInfo extends BaseEntity {

	private String amount;
	/**
	 * An unset list is null, so check it before iterating.
	 */
	private List<AmountEntity> list;

	public String getAmount() {
		return amount;
	}

	public List<AmountEntity> getList() {
		return list;
	}
}
