/*
 * Response of saving an address: the base fields plus the saved address's id as text.
 */
package com.pelvedor.gzq.entity;

/**
 * 保存收货地址的返回
 */
public class UpdateAddressInfo extends BaseEntity {

	private String addressId;

	public String getAddressId() {
		return addressId;
	}
}
