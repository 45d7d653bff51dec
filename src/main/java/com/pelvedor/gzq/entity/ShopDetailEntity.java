/*
 * Holds one shop's detail page: shop and owner identity, contact, location, counts, and lists of
 * comments, cases and coupons. Latitude and longitude are strings. There are two sets of identity
 * fields: uid, uname and ulogo, alongside userId, userName and userLogo. Nothing in the class
 * fills one set from the other, so callers must read the set that was actually populated.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class ShopDetailEntity extends BaseEntity {

    public String attention ;       // 店铺关注量
    public String rank;              // 提车指数
    public String uname;
    public String uid;
    public String phone;
    public String address;
    public String type;
    public String ulogo;
    public String url;
    public String lat;
    public String lng;

    public String id;
    public String userId;
    public String userName;
    public String userLogo;
    public String showCount;
    public String allCount ;
    public String sell;
    public String city;
    public String province;
    public String province2;
    public String province3;

    public String models;
    public String disVolnum;
    public String disVolurl;
    public String agency;

    public String productCount;

    public List<ShopDetailComment> comment ;
    public List<ShopDetailCase> caselist;
    public List<CouponsEntity> couponslist ;
}
