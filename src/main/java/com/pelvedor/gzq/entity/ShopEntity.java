/*
 * Holds one shop in a list: distance, identity, address, type and a float rank.
 */
package com.pelvedor.gzq.entity;

public class ShopEntity {
    public String distance;
    public String uid;
    public String ulogo;
    public String uname ;
    public float rank ;
    public String address;
    public String type;
}
