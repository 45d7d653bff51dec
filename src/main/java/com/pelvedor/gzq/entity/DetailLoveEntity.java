/*
 * Small user card: id, username, utype and logo, all strings.
 */
package com.pelvedor.gzq.entity;

public class DetailLoveEntity {
    public String id;
    public String username;
    public String utype;
    public String logo;
}
