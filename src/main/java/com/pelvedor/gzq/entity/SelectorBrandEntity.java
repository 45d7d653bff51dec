/*
 * Holds one brand option as a category id, a category name and a brand name.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

public class SelectorBrandEntity implements Serializable {
    public String cid;
    public String cname;
    public String bname;
}
