/*
 * One video entry with an id, type, title, intro, image, video and audio addresses and a sort
 * value. Every field is read-only except support, which has a setter so it can be changed in
 * place.
 */
package com.pelvedor.gzq.entity;

/**
 * 视频
 */
public class VideoEntity {

	private String id;
	private String type;
	private String title;
	private String intro;
	private String img;
	private String url;
	private String audio;
	private String sort;
	private int support;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getAudio() {
		return audio;
	}

	public String getSort() {
		return sort;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}
}
