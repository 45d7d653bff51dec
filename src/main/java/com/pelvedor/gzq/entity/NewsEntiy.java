/*
 * One news item with an id, title, image, link and two counts, each of them a read-only string.
 */
package com.pelvedor.gzq.entity;

/**
 * 资讯
 */
public class NewsEntiy {

	private String id;
	private String title;
	private String img;
	private String url;
	/**
	 * Both counts are strings, so parse them before any arithmetic.
	 */
	private String commentCount;
	private String supportCount;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getSupportCount() {
		return supportCount;
	}
}
