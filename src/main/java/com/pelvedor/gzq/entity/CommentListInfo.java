/*
 * A response envelope holding a list of Comment objects; the list is null when not set.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 评论列表
 */
public class CommentListInfo extends BaseEntity {

	private List<Comment> list;

	public List<Comment> getList() {
		return list;
	}
}
