/*
 * Coupon offer row; every field, money and rebate included, is a string.
 */
package com.pelvedor.gzq.entity;

/**
 * 领取优惠券entity
 */
public class CouponsEntity {
    public String couponsway;
    public String id;
    public String couponsendmoney;
    public String isreceive;//0还未领取  1已领取
    public String couponrebate;
}
