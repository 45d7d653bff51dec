/*
 * Flat holder for one activity-show detail, mixing scalar values kept as strings with lists of
 * pictures, likers, topics and related activities.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 活动秀详情UI界面 entity
 */
public class ActivityDetailEntity extends BaseEntity {
    public String id;
    public String tid;
    public String name;
    public String praise;//1我赞  0 没赞
    /**
     * Counts such as love_number and comment_number are strings, so callers must parse them before
     * doing arithmetic.
     */
    public String love_number;
    public String type;
    public String linkman;
    public String comment_number;
    public String time;
    public String address;
    public String describe;
    public String active_status;
    public String ismessage;
    public String uid;
    public String url;
    public String utype;
    public String uname;
    public String ulogo;
    public String iscollect;
    public String tel;
    public String active_stopdate;
    public String detailtype;
    public String number;
    public String activitycount;
    public String refitList;
    public String apptype;
    public String province2;
    public String province3;
    public String userid;
    public String activity_uid;
    public List<DetailPictureEntity> picture;
    public List<DetailLoveEntity> love;
    public List<Topic> topic;
    /**
     * Both love and activity hold DetailLoveEntity items, so these two lists share one shape: id,
     * username, utype and logo.
     */
    public List<DetailLoveEntity> activity;
}
