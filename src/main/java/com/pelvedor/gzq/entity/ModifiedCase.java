/*
 * A published case from the older interface. It holds the author and the mentioned users as User
 * objects and the pictures as DetailPictureEntity objects. Its counters use camelCase names,
 * unlike love_number in CaseEntity. Only loveNumber and praise can change after creation.
 */
package com.pelvedor.gzq.entity;

import java.util.ArrayList;

/**
 * 案例、街拍等发布内容（旧版接口）
 */
public class ModifiedCase {

	private int id;
	private int type;
	private String name;
	private String content;
	private String time;
	private String url;
	private User author;
	/**
	 * Both lists are null until they are filled.
	 */
	private ArrayList<User> atUserList;
	private ArrayList<DetailPictureEntity> pictureList;
	/**
	 * width and height read 0 when they are not sent.
	 */
	private int width;
	private int height;
	private int commentNumber;
	private int loveNumber;
	private int praise;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public User getAuthor() {
		return author;
	}

	public ArrayList<User> getAtUserList() {
		return atUserList;
	}

	public ArrayList<DetailPictureEntity> getPictureList() {
		return pictureList;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public int getLoveNumber() {
		return loveNumber;
	}

	public void setLoveNumber(int loveNumber) {
		this.loveNumber = loveNumber;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}
}
