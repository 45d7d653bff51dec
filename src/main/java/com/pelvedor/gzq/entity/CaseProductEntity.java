/*
 * Serializable product entry for a case; price is a string, and models lists the matching car
 * types.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 案例 相关产品
 */

public class CaseProductEntity implements Serializable {
    public String id;
    public String price;
    public String name;
    public String picture;
    public List<CarTypeEntity> models;
    public String delyaddress;//发货地址
}
