package com.pelvedor.gzq.entity;

/**
 * 扫码得到的用户（ApiService.getUserInfoAfterScan 的返回）
 */
public class QrUser extends BaseEntity {
}
