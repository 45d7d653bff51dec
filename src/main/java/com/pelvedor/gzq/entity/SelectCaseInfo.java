/*
 * Carries SelectCaseEntity items in a field named data rather than list. The getter and setter
 * keep the given reference unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class SelectCaseInfo extends BaseEntity {

    private List<SelectCaseEntity> data;

    public List<SelectCaseEntity> getData() {
        return data;
    }

    public void setData(List<SelectCaseEntity> data) {
        this.data = data;
    }
}
