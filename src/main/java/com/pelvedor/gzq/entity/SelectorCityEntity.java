/*
 * Holds a full city list and a separate hot-city list on top of BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class SelectorCityEntity extends BaseEntity{
    public List<CityEntity> list ;

    public List<CityEntity> hot;
}
