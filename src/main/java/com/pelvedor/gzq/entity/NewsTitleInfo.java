/*
 * Holds news title entries in data behind a matching getter and setter.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 新闻标题数据集合
 */
public class NewsTitleInfo extends BaseEntity {

	/** 新闻标题集合 */
	private List<NewsTitleEntity> data;

	public List<NewsTitleEntity> getData() {
		return data;
	}

	public void setData(List<NewsTitleEntity> data) {
		this.data = data;
	}

	
}
