/*
 * Holds one activity record together with its related users, pictures and topics, and exposes them
 * through getters only. The class declares no constructor or setter, so any field not written from
 * outside reads as 0 or null, including the lists.
 */
package com.pelvedor.gzq.entity;

import java.util.ArrayList;

/**
 * 活动（旧版接口）
 */
public class Activity {

	private int id;
	private String name;
	private int userId;
	private String userName;
	private String userLogo;
	private User author;
	private String time;
	private String address;
	private String phone;
	private String distance;
	private String url;
	private int activityNumber;
	private int iscollect;
	private int praise;
	private int loveNumber;
	private int commentNumber;
	private ArrayList<Picture> pictureList;
	private ArrayList<Topic> topicList;
	private ArrayList<User> activityUserList;
	private ArrayList<User> loveUserList;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public User getAuthor() {
		return author;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getDistance() {
		return distance;
	}

	public String getUrl() {
		return url;
	}

	public int getActivityNumber() {
		return activityNumber;
	}

	public int getIscollect() {
		return iscollect;
	}

	public int getPraise() {
		return praise;
	}

	public int getLoveNumber() {
		return loveNumber;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	/**
	 * Each list getter returns the stored list itself, so any change a caller makes to it changes
	 * this record.
	 */
	public ArrayList<Picture> getPictureList() {
		return pictureList;
	}

	public ArrayList<Topic> getTopicList() {
		return topicList;
	}

	public ArrayList<User> getActivityUserList() {
		return activityUserList;
	}

	public ArrayList<User> getLoveUserList() {
		return loveUserList;
	}

}
