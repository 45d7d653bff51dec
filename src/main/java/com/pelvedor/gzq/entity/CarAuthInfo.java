/*
 * Wraps a single car-authentication record, which stays null until setData is called.
 */
package com.pelvedor.gzq.entity;

/**
 * 车认证中心
 */
public class CarAuthInfo extends BaseEntity {

    private CarAuthEntity data;

    public void setData(CarAuthEntity data) {
        this.data = data;
    }

    public CarAuthEntity getData() {
        return data;
    }
}
