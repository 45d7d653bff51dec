/*
 * Carries a public list of advertisement entries on BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class AdvertisementList extends BaseEntity {
    public List<AdvertisementEntity> list;
}
