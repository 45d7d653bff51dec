/*
 * Reports login state through one shared instance: the user counts as logged in exactly when the
 * chat manager has a current user.
 */
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

/**
 * 聊天登录状态
 */
public class DemoHelper {

	private static DemoHelper instance = new DemoHelper();

	public static DemoHelper getInstance() {
		return instance;
	}

	/**
	 * 是否已登录聊天服务器
	 */
	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
