/*
 * Offers three ways to add a friend: a title bar whose back icon closes the screen, and three
 * tappable rows. This activity handles the row clicks itself. Each click launches a contacts
 * screen, a nearby-people screen or a QR scanner.
 */
package com.pelvedor.gzq.activity.modified;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.discover.NearFriendActivity;
import com.pelvedor.gzq.utils.LogHelper;
import com.mining.app.zxing.QrScanActivity;

public class AddFriendActivity extends TitleActivity implements View.OnClickListener {
	private RelativeLayout phoneLayout;
	private RelativeLayout groupLayout;
	private RelativeLayout scanLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTextAndAllIcons("添加好友", R.drawable.title_back_selector, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogHelper.debug(className, "返回");
				finish();
			}
		}, 0, 0, null);

		setContentLayout(R.layout.add_friend_activity);

		// initViews runs after setContentLayout so that the row ids it looks up are already in the
		// view tree.
		initViews();
	}

	/**
	 * 绑定各添加方式的点击事件
	 */
	private void initViews() {
		// 手机联系人
		phoneLayout = (RelativeLayout) findViewById(R.id.add_friend_by_phone);
		phoneLayout.setOnClickListener(this);
		// 查看附近人
		groupLayout = (RelativeLayout) findViewById(R.id.add_friend_by_group);
		groupLayout.setOnClickListener(this);
		// 扫一下
		scanLayout = (RelativeLayout) findViewById(R.id.add_friend_by_scan);
		scanLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks whose id matches no case are ignored. The row held in groupLayout opens the
		// nearby-people screen.
		switch (v.getId()) {
		// 手机联系人
		case R.id.add_friend_by_phone:
			openActivity(ContractActivity.class);
			break;
		// 查看附近人
		case R.id.add_friend_by_group:
			openActivity(NearFriendActivity.class);
			break;
		// 扫一下
		case R.id.add_friend_by_scan:
			openActivity(QrScanActivity.class);

			break;
		}

	}

}
