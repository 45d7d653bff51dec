/*
 * Groups a banner and three FindEntity recommendation lists, plus a state string.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 次元界面的entity
 */
public class FindFirstEntity {
    public String state;
    public BannerEntity banner;
    public List<FindEntity> carmodel;//车型推荐
    public List<FindEntity> carfriend;//车友推荐
    public List<FindEntity> activity;//活动推荐

    /**
     * Inner classes are non-static, so each instance needs an enclosing FindFirstEntity to be
     * created.
     */
    public class BannerEntity {//banner图
        public String title;
        public String path;
        public String desc;
        public String link;
    }

    public class FindEntity {
        public String path;
        public String name;
        public int id;
    }
}
