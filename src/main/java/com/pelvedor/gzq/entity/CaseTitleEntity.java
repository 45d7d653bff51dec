/*
 * Wraps a list of Topic items together with the shared state and message.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 推荐话题
 */
public class CaseTitleEntity extends BaseEntity {

	private List<Topic> list;

	public List<Topic> getList() {
		return list;
	}
}
