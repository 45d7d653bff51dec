/*
 * Plain data holder pairing a product's name and picture paths with its modification types and car
 * models.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 案例相关产品 entity
 */

public class AboutProductEntity {
    public String id;
    public String name;
    public List<ModifiedTypeEmtity> type;
    public List<String> picture;
    public List<CarTypeEntity> models;
}
