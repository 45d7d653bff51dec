/*
 * Holds the detail of one used part: the poster's identity, text, location, prices, counters and
 * flags, mostly as strings. It also holds lists of car types, pictures, likes, topics and
 * modification types. It has no logic, so every value is exactly what was assigned.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class UsedDetailEntity extends BaseEntity{

    public String id;
    public String uid;
    public String uname;
    public String ulogo;
    public String time;
    public String describe;

    public String address;                         // 发布地址
    public String name ;                           // 配件名称
    public String price;
    public String comment_number;                  // 评论数量
    public String love_number;
    public String unlove_number;

    public String url;
    public String iscollect;
    public String utype;
    public String mileage;
    public String partstype ;
    public String userid ;
    public String ismessage;                      // 是否屏蔽 1:屏蔽 0:为屏蔽
    public String phone ;
    public String praise ;

    public String year;
    public String usedtime;

    public String isexpired;

    public String tel ;
    public String province2;
    public String province3;
    public String pu_price;
    /**
     * u_uid is an int and reads 0 when it is never set, unlike the string uid.
     */
    public int u_uid;
    public String unlove;
    public String shipaddresss;
    public String refitList ;
    public String modifyPPs;
    public String detailtype ;
    public String tid ;
    public String user ;

    public List<CarTypeEntity> models;
    public List<DetailPictureEntity> picture;
    public List<DetailLoveEntity> love;
    public List<Topic> topic;
    /**
     * Here type is a list of ModifiedTypeEmtity, while PhotoDetailEntity.type is a string, so code
     * must not handle the two fields alike.
     */
    public List<ModifiedTypeEmtity> type;

    public String r_shop;

    /**
     * This int flag defaults to 0 until it is assigned.
     */
    public int isShowMask ;
}
