package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 收藏图片List
 */
public class CollectInfo extends BaseEntity {
	/** 收藏图片信息 */
	public List<CollectEntity> data;

}
