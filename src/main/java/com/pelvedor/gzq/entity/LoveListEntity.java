/*
 * Liker entry with uid and uname strings and an integer utype.
 */
package com.pelvedor.gzq.entity;

/**
 *  活动秀详情点赞 entity
 */
public class LoveListEntity {
    public String uid;
    public String uname;
    public int utype;
}
