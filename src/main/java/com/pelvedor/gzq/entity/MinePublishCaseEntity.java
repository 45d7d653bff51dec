/*
 * One item of my published content. The public fields are set directly, while width and height are
 * private and have only getters.
 */
package com.pelvedor.gzq.entity;

/**
 * 我发布的内容中的一条
 */
public class MinePublishCaseEntity {

	public String id;
	public String name;
	public String time;
	public int showType;
	public String isExpired;
	public String pics;// 图片地址，逗号分隔
	public String shareURL;
	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
