/*
 * Wraps one UserDataEntity in its data field on top of BaseEntity.
 */
package com.pelvedor.gzq.entity;

public class UserEntity extends BaseEntity {
    public UserDataEntity data;
}
