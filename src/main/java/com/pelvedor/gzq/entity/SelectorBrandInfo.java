/*
 * Holds the top level of a two-level brand picker. It is a list of SelectorBrandTitleEntity
 * groups, and each group holds its own brand list.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class SelectorBrandInfo extends BaseEntity {

    private List<SelectorBrandTitleEntity> list;

    public List<SelectorBrandTitleEntity> getList() {
        return list;
    }

    public void setList(List<SelectorBrandTitleEntity> list) {
        this.list = list;
    }
}
