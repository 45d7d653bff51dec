/*
 * Holds search results grouped as a list of SearchModelEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 搜索全部entity
 */
public class FullSearchEntity extends BaseEntity {

    public List<SearchModelEntity> group;
}
