/*
 * Describes one user row in a prestige ranking. The ids, gender, objectid and utype are ints. The
 * prestige, attention, fans and share counts are strings, so they must be parsed before any
 * comparison.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

public class PrestigeRankEntity implements Serializable {
    public String ulogo;
    public int uid;
    public String uname;
    public int gender ;
    public String prestige;
    public String attention;
    public String fans;
    public String brand;
    public String share;
    public int objectid;
    public int utype;
}
