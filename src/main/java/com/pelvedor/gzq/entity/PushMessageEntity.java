/*
 * Holds one push message: target ids and types, a link, a title and a message type. A separate
 * group of fields holds share url, image, title and content.
 */
package com.pelvedor.gzq.entity;

public class PushMessageEntity {
    public String uid ;
    public String type ;
    public String link;
    public String title;
    public String utype;
    public String yid;
    public String c;
    public String ctype;
    public String cid;
    public String msgType;


    public String shareurl;
    public String shareimg;
    public String sharetitle;
    public String sharecontent;
}
