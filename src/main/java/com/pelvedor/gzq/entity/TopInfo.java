package com.pelvedor.gzq.entity;

/**
 * 创建话题的返回，id 为新话题的 id
 */
public class TopInfo extends BaseEntity {

	private int id;

	public int getId() {
		return id;
	}
}
