package com.pelvedor.gzq.entity;

/**
 * 用户列表中的一条（UserListInfo）
 */
public class UserHistoryInfo {
}
