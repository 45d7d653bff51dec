/*
 * Keeps the chat account id and password in a private preferences file and the contact map in
 * memory. onInit must run first: it creates the preferences that setHXId and setPassword write to,
 * and it starts a login when both values were saved.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.EasemobUser;

import java.util.Map;

/**
 * 环信帮助类：保存聊天账号和密码（偏好设置）与好友列表（内存），启动时用保存的账号自动登录
 */
public class DemoHXSDKHelper {

	private static final String PREF_HX_ID = "hx_id";
	private static final String PREF_PASSWORD = "hx_password";

	private SharedPreferences preferences;

	private Map<String, EasemobUser> contactList;

	private String hxId;

	private String password;

	public void onInit(Context context) {
		preferences = context.getSharedPreferences("easemob_account", Context.MODE_PRIVATE);
		hxId = preferences.getString(PREF_HX_ID, null);
		password = preferences.getString(PREF_PASSWORD, null);
		// 自动登录
		if (hxId != null && password != null) {
			// No callback is passed, so the result of this automatic login is not reported here.
			EMChatManager.getInstance().login(hxId, password, null);
		}
	}

	public Map<String, EasemobUser> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, EasemobUser> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		preferences.edit().putString(PREF_HX_ID, hxId).commit();
	}

	public void setPassword(String password) {
		this.password = password;
		preferences.edit().putString(PREF_PASSWORD, password).commit();
	}

	/**
	 * 退出聊天登录，清除密码和好友列表。这里没有推送要解绑，unbindDeviceToken 不起作用
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// With the saved password cleared, the next onInit skips the automatic login. The id stays
		// stored.
		setPassword(null);
		setContactList(null);
		EMChatManager.getInstance().logout(callback);
	}
}
