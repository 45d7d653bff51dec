/*
 * Holds comment-me entries; setList stores the given list directly and getList hands back that
 * same object.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 评论我界面的info
 */
public class CommentMeInfo extends BaseEntity {

	/** 评论我界面的数据 */
	private List<CommentMeEntity> list;

	public List<CommentMeEntity> getList() {
		return list;
	}

	public void setList(List<CommentMeEntity> list) {
		this.list = list;
	}

}
