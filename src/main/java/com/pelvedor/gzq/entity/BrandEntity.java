/*
 * Serializable brand record with id, name and type all held as strings.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 适配品牌的信息 entity
 */
public class BrandEntity implements Serializable{
    public String id;
    public String name;
    public String type;// 0自己属性 1-正常属性
}
