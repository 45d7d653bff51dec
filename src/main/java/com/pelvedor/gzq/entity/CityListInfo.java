/*
 * Top-level holder for a list of CityInfo trees; it does not extend BaseEntity.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class CityListInfo {
	public List<CityInfo> list;
	
}
