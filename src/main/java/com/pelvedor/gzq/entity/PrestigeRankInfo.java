/*
 * Carries a list of PrestigeRankEntity rows on top of BaseEntity. The getter and setter keep the
 * given reference unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class PrestigeRankInfo extends BaseEntity {

    private List<PrestigeRankEntity> list;

    public List<PrestigeRankEntity> getList() {
        return list;
    }

    public void setList(List<PrestigeRankEntity> list) {
        this.list = list;
    }
}
