package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * Response wrapper for order entries; list stays null until setList is called, so check before
 * iterating.
 */
public class OrderListInfo extends BaseEntity {

    private List<OrderEntity> list;

    /**
     * Setter method for list.
     *
     * @param list the list to set
     */
    public void setList(List<OrderEntity> list) {
        this.list = list;
    }

    /**
     * Getter method for list.
     *
     * @return the list
     */
    public List<OrderEntity> getList() {
        return this.list;
    }

    public static class ListEntity {
    }
}
