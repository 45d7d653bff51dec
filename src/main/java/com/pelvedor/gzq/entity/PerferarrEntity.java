/*
 * Groups a type string with two brand lists and one city list, all public fields.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class PerferarrEntity extends BaseEntity {
    public String type ;
    public List<BrandEntity> brandList ;
    public List<BrandEntity> hotspotList ;
    public List<CityEntity> list ;
}
