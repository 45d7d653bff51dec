package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 我的发布的info
 */
public class MinePublishInfo extends BaseEntity {
	
	/** 我的发布的存在案例数据 */
	public List<MinePublishCaseEntity> data;
	
}
