/*
 * Holds the detail of one posted item: the poster's identity, text, location, counters and flags
 * as strings, plus lists of pictures, likes and topics. It has no logic, so every value is exactly
 * what was assigned.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class PhotoDetailEntity extends BaseEntity {

    public String id;
    public String uid;
    public String uname;
    public String ulogo;
    public String time;
    public String describe;
    public String address;
    public String name;
    public String u3w;
    public String ulength;            // 灵感值
    public String iscollect;                    // 是否收藏
    /**
     * Counts are kept as strings, so callers must parse them before doing arithmetic.
     */
    public String comment_number;               //评论数量
    public String love_number;                  // 喜欢数量
    public String carmodel;                     // 车的品牌和车型
    public String utype;                        // 1:车迷 2：车店 3：车友会
    public String url;
    public String type;                         // 1:传图 2:配件新 3:配件旧       infodetail   activity:活动
    public String userid;
    public String detailtype;                   // 1:传图 2:配件新 3:配件旧       usercenter
    public String ismessage;                    // 1:屏蔽,
    public String phone;                        // 电话
    public String praise;                       // 是否喜欢
    public String province2;
    public String province3;
    public String refitList;                    // 改装次品牌名称
    public String tid;

    /**
     * These lists start as null when nothing fills them, so callers must check for null before
     * iterating.
     */
    public List<DetailPictureEntity> picture;
    public List<DetailLoveEntity> love;
    public List<Topic> topic;

}
