/*
 * Single-field holder for a modification type name.
 */
package com.pelvedor.gzq.entity;

/**
 * 案例相关产品 改装类型
 */
public class ModifiedTypeEmtity {
    public String name;
}
