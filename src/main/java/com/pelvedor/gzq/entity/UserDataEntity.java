/*
 * Holds one user's profile: account type, name, gender, phone, followed brand and series, owner
 * style, personal details, list fields, shop data, friend and shop flags, and counts. Every field
 * is a public string except isShareProduct, which is an int. It has no logic, and UserEntity
 * carries an instance in its data field.
 */
package com.pelvedor.gzq.entity;

public class UserDataEntity {

    public String type;
    public String name ;
    public String gender;              // 1:男，2:女，0：不明
    public String phoneNum;
    public String brand_id ;     // 默认关注品牌
    public String subbrand_id ; // 默认关注车系

    public String style ;      // 车主类型    1，车友 2，车店 3，车会
    public String sign ;
    public String birthday;
    public String school ;
    public String company;
    public String job;
    public String constellation;
    public String weight ;
    public String length ;
    public String time ;
    public String show_id;
    public String show; // 宣传页id
    /**
     * These list fields are single strings, so any separation between items is left to the code
     * that reads them.
     */
    public String changeList; // 改装列表
    public String modelList; // 车型列表
    public String photoList; // 传图列表
    public String club ;
    public String introducer ;          // 推荐人ID
    public String cityId;
    public String place;
    public String fromPlace;

    public String apptype;
    public String avatarSouce;
    public String avatar;
    public String showType ;
    /**
     * As an int it defaults to 0, and by the rule above 0 means not shown.
     */
    public int isShareProduct;  // 展示分享件 1：显示   其他：不显示
    public String myBrand ;

    public String shopId ; // 店铺ID
    public String shopName ; // 店铺名称
    /**
     * Counts and amounts are strings and must be parsed before any arithmetic.
     */
    public String integralCount ; // 积分
    public String saleAmount ; // 销售金额
    public String fansCount ; // 店铺粉丝
    public String  shopCarType ;
    public String appAccount ; // 用户名
    public String adviseProductId ; // 爆款id，如果没有传0
    public String teamCount ; // 团队
    public String createTime ; // 注册时间
    public String device ; // 手机类型


    public String u3w;
    public String isFriend; // 0：非车友   1：是车友
    public String shop ; // 0：非店铺    1：是店铺
    public String prestige ;


    public String shopLogo ;
    public String xiema ;

    public String pics;

    public String attentionCount ;  // 关注的人数

    public String attentionBrand ;  // 品牌名
    public String attentionSubBrand ;
}
