/*
 * Carries a public list of CouponEntity items on BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 优惠券列表entity
 */
public class CouponListEntity extends BaseEntity {
    public List<CouponEntity> list;
}
