/*
 * Recursive city node: areas holds child CityInfo entries, forming a tree of regions.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 城市信息，areas 为下级区域
 */
public class CityInfo {
    public String id;
    public String name;
    public List<CityInfo> areas;
}
