/*
 * Shows an invitation screen for one contact whose name and phone number arrive as intent extras,
 * and hands a prepared SMS to the device's messaging app. onCreate sets up the title bar with a
 * back action and inflates the layout, then initViews fills the text views and wires the send
 * button, which reads the current user only when tapped.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.LogHelper;

/**
 * 发送短信邀请
 */
public class SendMsgActivity extends TitleActivity {

	private TextView nameView;
	private TextView phoneView;
	private TextView tieView;
	private TextView sendView;
	private String name;
	private String phone;
	/**
	 * Prefix of the invitation text; the click handler appends the current user's uid directly
	 * after it, so this text must end exactly where the uid belongs.
	 */
	private String smsBody = "改装圈是一个车友分享社区，推荐你用一下，下载地址是：http://app.example/app?uid=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextAndAllIcons("邀请好友", R.drawable.title_back_selector, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						LogHelper.debug(className, "返回");
						finish();
					}
				}, 0, 0, null);
		setContentLayout(R.layout.send_msg_activity);
		initViews();
	}

	private void initViews() {
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		nameView = (TextView) findViewById(R.id.name);
		nameView.setText(name);
		phoneView = (TextView) findViewById(R.id.phone);
		phoneView.setText("手机号：" + phone);
		tieView = (TextView) findViewById(R.id.tie);
		tieView.setText(name + "还未开通改装圈");
		sendView = (TextView) findViewById(R.id.send);
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(className, "sms to Phone:" + phone);
				User user = MyApplication.getCurrentUser();
				String body = smsBody + user.getUid() + ", 记得加我的改装号：" + user.getName();
				Uri smsToUri = Uri.parse("smsto:" + phone);
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to this phone,
				// with the text prefilled through the sms_body extra, instead of sending from this
				// app.
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", body);
				startActivity(intent);
			}
		});
	}

}
