/*
 * Collects one search response split by category: shops, products, pictures, friends, activities,
 * car models, cases and used parts. Each category has its own holder.
 */
package com.pelvedor.gzq.entity;

public class SearchModelEntity {

    public ShopListEntity shop;
    public ProductsModelEntity products ;
    /**
     * The overall total is a string, unlike the int totals in the shown section classes.
     */
    public String total;
    public SearchListEntity takepic;
    public FriendListEntity carfriends ;
    public SearchListEntity activity;
    public SearchListEntity carmodel;
    public SearchListEntity cases;
    public UsedPartsEntity usedparts;
}
