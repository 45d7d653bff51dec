package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 城市名称
 */
public class CityEntity implements Serializable {
	/** 城市ID */
	public String cid;
	/** 城市名称 */
	public String cname;
}
