/*
 * One item in the likes-on-me feed, recording who liked, when, the content and its pictures. Every
 * field is read-only, unlike AtMeEntity, which also carries counters and mentions.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 赞我的内容中的一条
 */
public class PraiseMeEntity {

	private int id;
	private int type;
	private String uid;
	private String uname;
	private String ulogo;
	private int utype;
	private String time;
	private String content;
	/**
	 * Null when not sent.
	 */
	private List<String> picture;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getUlogo() {
		return ulogo;
	}

	public int getUtype() {
		return utype;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public List<String> getPicture() {
		return picture;
	}
}
