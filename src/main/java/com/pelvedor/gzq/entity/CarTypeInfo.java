package com.pelvedor.gzq.entity;

/**
 * 车型entity
 */
public class CarTypeInfo {

}
