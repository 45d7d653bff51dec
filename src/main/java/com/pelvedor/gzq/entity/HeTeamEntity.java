package com.pelvedor.gzq.entity;

/**
 * 和馆长组队
 */
public class HeTeamEntity {
    /**
     * All fields are strings, including counts such as fans and share.
     */
    public String name;
    public String logo;
    public String prestige;//名望
    public String share;//报道量
    public String uid;//用户ID
    public String time;//时间
    public String fans;//粉丝
    public String type;//0 没有权限  1有权限
    public String adaptshop_id;
    public String attention;
}
