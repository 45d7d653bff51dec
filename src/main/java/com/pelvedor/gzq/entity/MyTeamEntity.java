package com.pelvedor.gzq.entity;

/**
 * 看馆长组队情况 entity
 */
public class MyTeamEntity {
    /**
     * Team member record; every field, utype included, is a string.
     */
    public String uid;
    public String ulogo;
    public String uname;
    public String time;
    public String utype;//普通用户 0 品牌馆长 1 达人馆长 2

}
