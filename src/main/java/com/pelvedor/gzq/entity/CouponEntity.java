/*
 * Flat coupon summary with every field, including isuse and yendtime, kept as a string.
 */
package com.pelvedor.gzq.entity;

public class CouponEntity {
    public String id;
    public String name;
    public String shopid;
    public String type;
    public String isuse;//0未使用 1已使用
    public String ylogo;
    public String shopname;
    public String yendtime;
}
