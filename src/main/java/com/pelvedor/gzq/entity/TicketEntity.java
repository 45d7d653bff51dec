/*
 * Holds one ticket: its use date, code, expiry, note, name, reminder, address, phone, image url,
 * and latitude and longitude as strings.
 */
package com.pelvedor.gzq.entity;

public class TicketEntity extends BaseEntity {
    public String usedate;
    public String code;
    public String extime ;
    public String note;
    public String name ;
    public String reminder;      // 提醒
    public String address;
    public String phone;
    public String imgurl ;      // 二维码图片地址
    public String lat;
    public String lng;
}
