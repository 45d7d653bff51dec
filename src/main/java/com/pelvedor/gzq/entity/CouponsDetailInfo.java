/*
 * Wraps a public list of coupon detail records on BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class CouponsDetailInfo extends BaseEntity {
    public List<CouponsDetailEntity> list;
}
