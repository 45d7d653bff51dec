/*
 * Pairs a ShowTimeEntity list with an int total. Nothing ties total to the list size.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class SearchListEntity {
    public List<ShowTimeEntity> list;
    public int total ;
}
