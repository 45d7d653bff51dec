/*
 * Adds one read-only order id string to the response envelope.
 */
package com.pelvedor.gzq.entity;

/**
 * 提交订单的返回，oid 为订单号
 */
public class ChangeInfo extends BaseEntity {

	private String oid;

	public String getOid() {
		return oid;
	}
}
