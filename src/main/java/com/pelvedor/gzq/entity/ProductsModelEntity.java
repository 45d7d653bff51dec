/*
 * Pairs a list of ProductsEntity with an int total. Nothing in the class ties total to the list
 * size.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class ProductsModelEntity extends BaseEntity {
    public List<ProductsEntity> list;
    public int total;
}
