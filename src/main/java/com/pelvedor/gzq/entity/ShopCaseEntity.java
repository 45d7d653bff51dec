/*
 * Pairs a list of ShopCaseInfo items with a total that is held as a string.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class ShopCaseEntity extends BaseEntity {

    public String total;
    public List<ShopCaseInfo> list;
}
