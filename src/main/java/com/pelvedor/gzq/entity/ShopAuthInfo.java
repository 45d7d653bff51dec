/*
 * Carries a list of ShopAuthEntity items on top of BaseEntity. The setter and getter store and
 * return that same reference.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class ShopAuthInfo extends BaseEntity {

    private List<ShopAuthEntity> list;

    public void setList(List<ShopAuthEntity> list) {
        this.list = list;
    }

    public List<ShopAuthEntity> getList() {
        return this.list;
    }

}
