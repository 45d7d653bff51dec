package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 首页广告 entity
 */
public class AdvertisementEntity {
    public String caseid;//案例id
    public String link;
    public String isshow;//是否自定义车主版分享内容  0 否  1是
    public String title;
    public String cid;//区域编号
    public String shareurl;//自定义分享url
    public String sharetitle;//自定义分享标题
    public String imageurl;
    public String type;//广告类型  0案例1链接 2优店活动 3视频 4跳转h5（其他客户端）
    public String sharecontent;//自定义分享内容
    public String shareimg;//自定义分享图
    public String weburl;
    /**
     * A list of codes, so one ad can name several share targets at once.
     */
    public List<String> sharetype;//自定义分享车主版 哪里 1朋友 2朋友圈 3空间
    public String casetype;//0案例 1活动 2专属
}
