/*
 * Fills the screen with the conversation list fragment. It is added only on a fresh start, because
 * a recreated activity restores it.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;

/**
 * 聊天主界面：会话列表
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatHistoryFragment()).commit();
		}
	}
}
