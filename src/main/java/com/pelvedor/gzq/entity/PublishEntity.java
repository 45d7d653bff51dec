/*
 * Gathers the fields of one publish request: location, text, images, contact, prices, vehicle
 * data, state and a token. Every field is a string except the int id. Because the class is
 * serializable, an instance can pass through Java object streams as a whole.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

public class PublishEntity implements Serializable{
    public int id ;
    /**
     * Coordinates are strings, so callers must format and parse them themselves.
     */
    public String lon ;
    public String lat ;
    public String province ;
    public String city ;
    public String district ;
    public String address ;
    public String topic ;
    public String at ;
    public String imagelist ;
    public String imagedetail ;
    public String linkman ;
    public String tel ;
    public String delyaddress;
    public String price ;
    public String pu_price ;
    public String uid;
    public String carmodel;
    public String yxtime;
    public String usedtime;
    public String year;
    public String mileage;
    public String type ;
    public String token ;
    public String r_shop ;
    public String user ;
    public String models;
    public String refitList;
    public String modifyPPs;
    public String partstype;
    public String name;
    public String state;
    public String relationProducts ;     // 此二手件关联的新件

    // 判断活动过期时间
    public String active_stopdate ;


    public String pictures;
}
