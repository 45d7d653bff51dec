/*
 * One comment line: author uid and uname, an integer utype and the text.
 */
package com.pelvedor.gzq.entity;

/**
 *  活动秀详情评论 entity
 */
public class CommentListEntity {
    public String uid;
    public String uname;
    public int utype;
    public String contents;
}
