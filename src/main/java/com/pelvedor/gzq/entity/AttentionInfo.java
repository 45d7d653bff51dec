/*
 * Keeps the followed-users list; the setter stores the given reference and the getter returns it
 * unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 我关注界面的entity
 */
public class AttentionInfo extends BaseEntity {
	/** 我关注界面的信息 */
	private List<AttentionEntity> list;

	public List<AttentionEntity> getList() {
		return list;
	}

	public void setList(List<AttentionEntity> list) {
		this.list = list;
	}
	
}
