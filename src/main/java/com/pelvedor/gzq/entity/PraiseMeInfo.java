/*
 * Carries a list of PraiseMeEntity items on top of BaseEntity. The plain getter and setter store
 * and return that reference as given.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class PraiseMeInfo extends BaseEntity {

    private List<PraiseMeEntity> list;

    public List<PraiseMeEntity> getList() {
        return list;
    }

    public void setList(List<PraiseMeEntity> list) {
        this.list = list;
    }
}
