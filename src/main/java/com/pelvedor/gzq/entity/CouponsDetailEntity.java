/*
 * Coupon detail record holding shop, validity and receive-state data, all as strings.
 */
package com.pelvedor.gzq.entity;

/**
 * 优惠券详情
 */
public class CouponsDetailEntity {
    public String name;
    public String code;
    public String rank;
    public String logo;
    public String usedate;
    public String type;
    public String count;
    public String address;
    public String rule;
    public String phone;
    public String preferentialWay;
    public String yendtime;
    public String ystarttime;
    /**
     * Coordinates are strings here, so lng and lat must be parsed before any numeric use.
     */
    public String lng;
    public String lat;
    public String isreceive;// 0可以继续领取，1手机已领取过
    public String isholiday;// 是否可用 0不可用 1可用
    public String rnum;
    public String actname;
    public String imgurl;
}
