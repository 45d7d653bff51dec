package com.pelvedor.gzq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatHistoryFragment;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseFragmentActivity;
import com.pelvedor.gzq.config.AppConstants;

/**
 * 程序主界面：底部五个标签切换五个页面，私信未读数显示在 unread_msg_number 上。
 * 标签序号按各界面设置的 AppConstants.mainTabIndex：0 动态（发布案例后），1 改装（发布商品后），
 * 2 二手（发布二手后），3 我的（登录、退出后），4 发现。每次 onResume 时切换到该标签。
 */
public class TabHostActivity extends BaseFragmentActivity implements View.OnClickListener {

	private final TabDynamicFragment dynamicFragment = new TabDynamicFragment();

	private final Fragment[] tabFragments = { dynamicFragment, new TabCaseFragment(), new TabUsedFragment(),
			new TabMeFragment(), new TabDiscoverFragment() };

	private final int[] tabButtonIds = { R.id.tab_host_dynamic, R.id.tab_host_case, R.id.tab_host_used,
			R.id.tab_host_me, R.id.tab_host_discover };

	private final View[] tabButtons = new View[tabButtonIds.length];

	private int currentTabIndex = -1;

	/**
	 * 私信列表，由 TabDynamicFragment 显示
	 */
	private final ChatHistoryFragment chatHistoryFragment = new ChatHistoryFragment();

	private TextView unreadLabel;

	private MessageReceiver messageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_host);
		for (int i = 0; i < tabButtonIds.length; i++) {
			tabButtons[i] = findViewById(tabButtonIds[i]);
			tabButtons[i].setOnClickListener(this);
		}
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		messageReceiver = new MessageReceiver();
		registerReceiver(messageReceiver, new IntentFilter("com.pelvedor.message"));
	}

	@Override
	public void onResume() {
		super.onResume();
		switchTab(AppConstants.mainTabIndex);
		updateUnreadLabel();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabButtonIds.length; i++) {
			if (v.getId() == tabButtonIds[i]) {
				AppConstants.mainTabIndex = i;
				switchTab(i);
			}
		}
	}

	/**
	 * 显示第 index 个标签，隐藏当前标签；标签页第一次显示时加入
	 */
	private void switchTab(int index) {
		if (index == currentTabIndex) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTabIndex >= 0) {
			transaction.hide(tabFragments[currentTabIndex]);
			tabFragments[currentTabIndex].setUserVisibleHint(false);
			tabButtons[currentTabIndex].setSelected(false);
		}
		tabFragments[index].setUserVisibleHint(true);
		if (!tabFragments[index].isAdded()) {
			transaction.add(R.id.tab_host_content, tabFragments[index]);
		}
		transaction.show(tabFragments[index]).commit();
		getSupportFragmentManager().executePendingTransactions();
		tabButtons[index].setSelected(true);
		currentTabIndex = index;
	}

	/**
	 * 私信未读数
	 */
	private int updateUnreadLabel() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
		if (dynamicFragment.isAdded()) {
			dynamicFragment.refreshUnreadBadge();
		}
		return count;
	}

	public ChatHistoryFragment getChatHistoryFragment() {
		return chatHistoryFragment;
	}

	/**
	 * 提醒数变化（"com.pelvedor.message"）时刷新未读数，并以 "com.pelvedor.message.red" 通知各标签页刷新红点，
	 * "num" 为私信未读数
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int count = updateUnreadLabel();
			sendBroadcast(new Intent("com.pelvedor.message.red").putExtra("num", count));
		}
	}
}
