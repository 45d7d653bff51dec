/*
 * A response envelope that wraps a list of RecommendEntity items.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 推荐列表
 */
public class RecommendInfo extends BaseEntity {

	private List<RecommendEntity> list;

	public List<RecommendEntity> getList() {
		return list;
	}
}
