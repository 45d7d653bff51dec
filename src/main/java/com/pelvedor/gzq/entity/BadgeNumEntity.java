package com.pelvedor.gzq.entity;

/**
 * 底部角标数量（ApiService.requestFootBadgeNumber 的返回）
 */
public class BadgeNumEntity extends BaseEntity {
}
