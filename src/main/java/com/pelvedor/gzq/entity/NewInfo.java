/*
 * Serializable counter bundle for the message screen, with three int fields that read 0 before any
 * setter runs.
 */
package com.pelvedor.gzq.entity;

import java.io.Serializable;

/**
 * 消息界面信息实体类
 */
public class NewInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized forms readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1511956834598405033L;

	private int refit;//改装相关
	private int friend;// 车友相关
	private int chat;//私信相关

	public int getRefit() {
		return refit;
	}

	public void setRefit(int refit) {
		this.refit = refit;
	}

	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public int getChat() {
		return chat;
	}

	public void setChat(int chat) {
		this.chat = chat;
	}
}
