/*
 * One activity comment with its author and nested replies in comment; number and love_number are
 * ints while praise stays a string.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 活动秀详情评论列表
 */
public class DetailCommentEntity {
    public String id;
    public String praise;//我赞 1我赞   0没赞
    public String time;
    public int number;
    public int love_number;
    public List<ReplyCommentEntity> comment;
    public String uid;
    public String uname;
    public String shopid;
    public String content;
    public String prestige;
    public String ulogo;
    public int utype;
}
