/*
 * Wraps a list of related-product entries; setList stores the given reference and getList returns
 * that same list.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 案例相关产品 info
 */

public class AboutProductInfo extends BaseEntity {
    private List<AboutProductEntity> list;

    public List<AboutProductEntity> getList() {
        return list;
    }

    public void setList(List<AboutProductEntity> list) {
        this.list = list;
    }
}
