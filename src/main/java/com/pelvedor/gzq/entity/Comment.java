/*
 * One comment, holding its author fields, text and a prestige string. love_number and praise have
 * setters, so both can change after creation. Every other field is read-only.
 */
package com.pelvedor.gzq.entity;

/**
 * 评论
 */
public class Comment {

	/**
	 * The id is an int, so a missing value reads 0.
	 */
	private int id;
	private String uid;
	private String uname;
	private String ulogo;
	private int utype;
	private String time;
	private String content;
	/**
	 * Prestige is kept as text, not as a number.
	 */
	private String prestige;
	private int love_number;
	private int praise;

	public int getId() {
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

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getPrestige() {
		return prestige;
	}

	public int getLove_number() {
		return love_number;
	}

	public void setLove_number(int love_number) {
		this.love_number = love_number;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}
}
