/*
 * Carries a list of Shuffling items on top of BaseEntity. The getter and setter keep the given
 * reference unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class ShufflingInfo extends BaseEntity {

    private List<Shuffling> list;

    public List<Shuffling> getList() {
        return list;
    }

    public void setList(List<Shuffling> list) {
        this.list = list;
    }
}
