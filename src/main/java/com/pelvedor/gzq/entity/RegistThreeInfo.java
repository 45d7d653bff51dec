/*
 * Adds one popcon string to BaseEntity, read and written through a plain getter and setter.
 */
package com.pelvedor.gzq.entity;

public class RegistThreeInfo extends BaseEntity {

    private String popcon;

    public String getPopcon() {
        return popcon;
    }

    public void setPopcon(String popcon) {
        this.popcon = popcon;
    }

}
