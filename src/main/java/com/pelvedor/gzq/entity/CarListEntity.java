package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 馆长汽车展示界面的entity
 */
public class CarListEntity extends BaseEntity{
	/** 车辆展示时间轴 */
	public List<ShowTimeEntity> list;
}
