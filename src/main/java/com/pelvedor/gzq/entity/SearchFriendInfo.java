/*
 * Carries a list of SearchFriendsEntity results on top of BaseEntity. The getter and setter store
 * and return that same reference without copying it.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * Description:搜索车友列表
 */
public class SearchFriendInfo extends BaseEntity {

    private List<SearchFriendsEntity> list;

    public List<SearchFriendsEntity> getList() {
        return list;
    }

    public void setList(List<SearchFriendsEntity> list) {
        this.list = list;
    }
}
