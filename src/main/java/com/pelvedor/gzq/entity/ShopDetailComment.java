/*
 * Holds one shop review: reviewer identity, separate tech, server and price values, an overall
 * rank, the text and the time, all as strings.
 */
package com.pelvedor.gzq.entity;

public class ShopDetailComment {
    public String id ;
    public String shopid ;
    public String uid ;
    public String tech ;
    public String server ;
    public String price;
    public String uname ;
    public String ulogo;
    public String utype;
    public String content;
    public String rank ;
    public String time ;
}
