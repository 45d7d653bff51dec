/*
 * Carries a list of ShowTimeEntity items on top of BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class TrendsEntity extends BaseEntity {
    public List<ShowTimeEntity> list ;
}
