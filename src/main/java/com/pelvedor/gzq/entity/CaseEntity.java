/*
 * One case in a list feed, holding author fields prefixed with u, the text, car type, pictures and
 * counters. Only praise and love_number can be changed after creation.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 案例列表中的一条
 */
public class CaseEntity {

	/**
	 * The id is a string here, while Comment and AtMeEntity use int ids, so compare it as text.
	 */
	private String id;
	private String type;
	private String uid;
	private String uname;
	private String ulogo;
	private int utype;
	private String content;
	private String cartype;
	private String time;
	private String url;
	/**
	 * praise and love_number are the only settable fields, so a like action can update both in
	 * place.
	 */
	private int praise;
	private int love_number;
	private int comment_number;
	/**
	 * Null when not sent.
	 */
	private List<String> picture;

	public String getId() {
		return id;
	}

	public String getType() {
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

	public String getContent() {
		return content;
	}

	public String getCartype() {
		return cartype;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getLove_number() {
		return love_number;
	}

	public void setLove_number(int love_number) {
		this.love_number = love_number;
	}

	public int getComment_number() {
		return comment_number;
	}

	public List<String> getPicture() {
		return picture;
	}
}
