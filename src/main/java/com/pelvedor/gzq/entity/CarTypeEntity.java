package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 汽车车型
 */
public class CarTypeEntity implements Serializable {
	/** 车型ID */
	public String sid;
	/** 车型名称 */
	public String sname;
    /** id */
    public String id;
    /** name */
    public String name;
}
