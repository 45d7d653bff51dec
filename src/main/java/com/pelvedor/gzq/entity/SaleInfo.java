/*
 * Carries a list of SaleEntity items on top of BaseEntity. The getter and setter keep the given
 * reference unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class SaleInfo extends BaseEntity {

    private List<SaleEntity> list;

    public List<SaleEntity> getList() {
        return list;
    }

    public void setList(List<SaleEntity> list) {
        this.list = list;
    }
}
