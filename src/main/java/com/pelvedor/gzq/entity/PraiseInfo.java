/*
 * A response envelope holding the PraiseEntity list; the list is null when not set.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 点赞、报名的人的列表
 */
public class PraiseInfo extends BaseEntity {

	private List<PraiseEntity> list;

	public List<PraiseEntity> getList() {
		return list;
	}
}
