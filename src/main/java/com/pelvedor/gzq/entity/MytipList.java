package com.pelvedor.gzq.entity;

import java.util.List;

/**我的提醒列表*/
public class MytipList {
    /**
     * state is a String, and the class does not extend BaseEntity.
     */
    public String state;
    public List<MyTipEntity> list;

    /**
     * Non-static inner class: instances need an enclosing MytipList to be created.
     */
    public class MyTipEntity{
        public String id;//主键id
        public String title;//标题
        public String content;//内容
        public String time;//时间
        public String praise;//(1已赞 0未赞)
        public String love_number;//点赞数量
        public String uid;//用户id
        public String uname;//车友昵称
        public String utype;//看车友类型(0 普通用户 1品牌馆长 2达人馆长)
        public String comment_number;//评论量
        public List<String> picture;//用户动态图片
        public String url;//链接
        public String imgpath;//图片路径
        public String type;
        public String webtype;//跳转类型
    }

}
