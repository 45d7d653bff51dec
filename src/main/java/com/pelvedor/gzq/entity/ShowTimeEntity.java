/*
 * One item of a mixed feed: the author's data, text, link, pictures, like state and counts, and
 * the lists of likers and comments. Most fields are public and read directly. Only the address,
 * join count and picture width and height are private and read through getters.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

/**
 * 动态列表中的一条（街拍、车模、活动、案例、二手件等）
 */
public class ShowTimeEntity {

	public String id;
	public int type;
	public String uid;
	public String uname;
	public String ulogo;
	public int utype;
	public int isfriend;
	public String time;
	public String content;
	public String url;
	public int praise;//1我赞  0 没赞
	public String love_number;
	public int comment_number;
	public String isexpired;
	public List<String> picture;
	public List<LoveListEntity> loveList;
	public List<CommentListEntity> commentList;
	private String address;
	private int joinCount;
	private int width;
	private int height;

	public String getAddress() {
		return address;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
