/*
 * Read-only record of one comment on a shop: the author's id, name, logo and type, plus a rank, a
 * time and the text. It has no setters, so its fields are set only through reflection.
 */
package com.pelvedor.gzq.entity;

/**
 * 店铺评论
 */
public class ShopCommentEntity {

	private String id;
	private String uid;
	private String uname;
	private String ulogo;
	private int utype;
	private String rank;
	private String time;
	private String content;

	public String getId() {
		return id;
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

	public String getRank() {
		return rank;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
