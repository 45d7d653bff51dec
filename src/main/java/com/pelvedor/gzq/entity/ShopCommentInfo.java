/*
 * Carries a list of ShopCommentEntity items on top of BaseEntity. The getter and setter store and
 * return that same reference without copying it.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * Description:产品评论
 */
public class ShopCommentInfo extends BaseEntity {


    private List<ShopCommentEntity> list;


    public List<ShopCommentEntity> getList() {
        return list;
    }

    public void setList(List<ShopCommentEntity> list) {
        this.list = list;
    }
}
