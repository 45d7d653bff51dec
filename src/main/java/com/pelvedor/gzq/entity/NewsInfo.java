/*
 * Holds news items in data; getData returns null until setData runs.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 资讯相关info
 */
public class NewsInfo extends BaseEntity {
	/** 具体的新闻数据 */
	private List<NewsEntiy> data;

	public List<NewsEntiy> getData() {
		return data;
	}

	public void setData(List<NewsEntiy> data) {
		this.data = data;
	}

	
}
