/*
 * Notification record in which type and status are ints; type picks the kind of notice and status
 * the read state.
 */
package com.pelvedor.gzq.entity;

/**
 * 通知消息
 */
public class MessageInfo {
    public String id;
    public String content;
    public String middleContent;
    public String casetype;
    public String did;
    public int uid;
    public String uname;
    public String ulogo;
    public int utype;
    public int prestige;
    public String time;
    public int type;//0.我关注的人的 发布产品的通知  1.评论了我的 3.回复楼主
    public int status;//0,未读，1已读
}
