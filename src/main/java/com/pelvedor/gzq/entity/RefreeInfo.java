/*
 * Carries a list of RefreeUserInfo items on top of BaseEntity. The getter and setter keep the
 * given reference unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 推介有奖（查谁的ID）
 */
public class RefreeInfo extends BaseEntity {
    private List<RefreeUserInfo> list;

    public List<RefreeUserInfo> getList() {
        return list;
    }

    public void setList(List<RefreeUserInfo> list) {
        this.list = list;
    }
}
