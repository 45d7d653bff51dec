/*
 * Holds one reply: the replier's uid and uname and the reply content, all as strings.
 */
package com.pelvedor.gzq.entity;

public class ReplyCommentEntity {
    public String id ;           // 评论id
    public String uid ;
    public String uname ;
    public String content ;
}
