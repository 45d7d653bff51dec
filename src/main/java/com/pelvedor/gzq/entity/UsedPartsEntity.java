/*
 * Pairs a list of UsedEntity items with an int total.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class UsedPartsEntity {
    public List<UsedEntity> list ;
    public int total ;
}
