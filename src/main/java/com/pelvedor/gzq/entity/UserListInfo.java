/*
 * Carries UserHistoryInfo items in an ArrayList rather than a List, so callers must pass that
 * exact type to the setter. The getter and setter keep the reference unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.ArrayList;

/**
 * Description:用户列表
 */
public class UserListInfo extends BaseEntity {

    private ArrayList<UserHistoryInfo> list;

    public ArrayList<UserHistoryInfo> getList() {
        return list;
    }

    public void setList(ArrayList<UserHistoryInfo> list) {
        this.list = list;
    }
}
