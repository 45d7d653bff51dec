/*
 * Car-friend profile mixing location, counts and identity; every field is a string except the int
 * utype.
 */
package com.pelvedor.gzq.entity;

/**
 * 车友entity
 */
public class FriendEntity {
    public String uid;
    public String nickname;//车友昵称
    public String gender;//性别 1男 0女
    public String ulogo;
    /**
     * lng, lat and distance are strings, so any sorting by distance needs parsing first.
     */
    public String lng;
    public String lat;
    public String brand;//车型
    public String prestige;
    public String uname;
    public String attcount;
    public String sharecount;
    public String fanscount;
    public String isfriend;
    public String distance;
    public String prestigevalue;
    public int utype;
    public String share;// 分享
    public String fans;//粉丝
    public String attention;//关注
    public String car_brandid;
}
