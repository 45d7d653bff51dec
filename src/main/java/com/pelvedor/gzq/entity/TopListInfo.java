/*
 * Response wrapping the list of topics, read through getList; the list stays null until it is set.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 话题列表
 */
public class TopListInfo extends BaseEntity {

	private List<Topic> list;

	public List<Topic> getList() {
		return list;
	}
}
