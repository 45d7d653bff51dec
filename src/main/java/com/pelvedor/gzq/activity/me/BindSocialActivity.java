/*
 * Shows whether the user's Weibo, WeChat and QQ accounts are linked and lets a tap on each icon
 * toggle that link. On start it fetches the link state from the server and keeps it in three
 * boolean flags. A tap either asks the server to unlink, or runs the ShareSDK login for that
 * platform. The SDK's outcome is posted as a Message to a Handler, and a successful login's
 * PlatformDb data is sent to the server to create the link. The shared bindType field, set on each
 * tap, tells both the request and its response handler which platform is meant.
 */
package com.pelvedor.gzq.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.BingResult;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

import java.util.HashMap;

public class BindSocialActivity extends TitleActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener {
	private final String bindText = "已绑定";
	private final String unbindText = "未绑定";

	private ImageView wechatIcon;
	private ImageView qqIcon;
	private ImageView weiboIcon;
	private TextView wechatText;
	private TextView qqText;
	private TextView weiboText;

	/**
	 * Created in initViews on the thread running onCreate, so handleMessage runs there; the SDK
	 * listener methods only post to it and never touch views or start requests themselves.
	 */
	private Handler handler;
	/**
	 * These flags mirror the server's link state. onClick reads them to choose between unlinking
	 * and authorizing. They change only after a server response: the status load, a bind success
	 * or an unbind success.
	 */
	private boolean wechatBound;
	private boolean qqBound;
	private boolean weiboBound;
	/**
	 * Platform code sent to the server: "1" Weibo, "2" WeChat, "3" QQ. onClick sets it before the
	 * request, and the bind or unbind response reads it again when it arrives, so the row updated
	 * follows the most recent tap.
	 */
	private String bindType;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTextAndAllIcons("绑定社交账号", R.drawable.title_back_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(className, "返回");
				finish();
			}
		}, 0, 0, null);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.bind_social_activity, null, false);

		setContent(view);

		initViews();
	}

	private void initViews() {
		handler = new Handler(this);

		wechatIcon = (ImageView) findViewById(R.id.bind_wx);
		wechatIcon.setOnClickListener(this);

		qqIcon = (ImageView) findViewById(R.id.bind_qq);
		qqIcon.setOnClickListener(this);

		weiboIcon = (ImageView) findViewById(R.id.bind_wb);
		weiboIcon.setOnClickListener(this);

		wechatText = (TextView) findViewById(R.id.bind_wx_tv);
		qqText = (TextView) findViewById(R.id.bind_qq_tv);
		weiboText = (TextView) findViewById(R.id.bind_wb_tv);

		// The SDK is initialised here in onCreate, before the user can tap an icon and reach
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(this);

		//check bind status
		loadBindStatus();
	}

	@Override
	public void onClick(View v) {
		// Each branch first stores the platform code in bindType, because unbind and bindAccount
		// read that field instead of taking a parameter.
		switch (v.getId()) {
			case R.id.bind_wx: {
				bindType = "2";

				if (wechatBound) {
					unbind();
				} else {
					// Before authorizing, WeChat and Weibo require their client apps to be
					// installed, and a missing app only shows a toast. The QQ branch has no such
					// check and goes straight to the SDK.
					if (!StringUtils.isAppInstalled(this, "com.tencent.mm")) {
						ToastUtil.showCentered("您未安装微信");
						return;
					} else {
						Platform platform = ShareSDK.getPlatform(Wechat.NAME);
						authorize(platform);
					}
				}

				break;
			}

			case R.id.bind_qq: {
				bindType = "3";

				if (qqBound) {
					unbind();
				} else {
					Platform platform = ShareSDK.getPlatform(QZone.NAME);
					authorize(platform);
				}

				break;
			}

			case R.id.bind_wb: {
				bindType = "1";

				if (weiboBound) {
					unbind();
				} else {
					if (!StringUtils.isAppInstalled(this, "com.sina.weibo")) {
						ToastUtil.showCentered("您未安装新浪微博");
						return;
					} else {
						Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
						authorize(platform);
					}
				}

				break;
			}

			default: {
				break;
			}
		}
	}

	private void authorize(Platform platform) {
		// Registering this activity as listener routes the outcome of showUser(null) to
		// onComplete, onError or onCancel, which may arrive after this method returns.
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
		// arg1 tells handleMessage the outcome: 1 success, 2 error, 3 cancel. The Platform travels
		// in obj so that its PlatformDb can be read on the handler's thread.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = platform;
		handler.sendMessage(msg);

		throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int i) {
		// Of the three listener methods, only the cancel path closes the wait dialog directly.
		dismissWaitDialog();

		Message msg = new Message();
		msg.arg1 = 3;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each of the three listener methods puts a Platform in obj, so this cast holds for the
		// codes 1, 2 and 3.
		Platform platform = (Platform) msg.obj;

		switch (msg.arg1) {
			case 1: {
				//authorized, bind the account
				bindAccount(platform.getDb());
				break;
			}

			case 2: {
				ToastUtil.showCentered("授权失败");
				break;
			}
			case 3: {
				ToastUtil.showCentered("授权取消");
				break;
			}

			default: {
				break;
			}
		}

		// Returning false means Handler.dispatchMessage also calls the Handler's own handleMessage
		// after this callback.
		return false;
	}

	/**
	 * 检测是否已绑定社交账号
	 */
	private void loadBindStatus() {
		// Uses the secure client, and JsonCallback hands a parsed BingResult to onResponse. If the
		// fetch fails the activity finishes, so no tap runs while the flags are still at their
		// false defaults.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestSocialNumber().enqueue(new JsonCallback(this,true,true) {
			@Override
			public void onResponse(Object result, int code, String msg) {
				showBindStatus((BingResult) result, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable e) {
				ToastUtil.showCentered("获取绑定状态失败");
				BindSocialActivity.this.finish();
			}

			// For each platform, a value of 1 means linked. Any other value, including 0, is shown
			// as unlinked with the normal icon and its flag cleared.
			public void showBindStatus(BingResult bingResult, int code, String msg) {
				//处理显示
				if (bingResult.getWeibo() == 1) {
					weiboIcon.setImageResource(R.drawable.bind_social_pressed);
					weiboText.setText(bindText);
					weiboBound = true;
				} else {
					weiboIcon.setImageResource(R.drawable.bind_social_normal);
					weiboText.setText(unbindText);
					weiboBound = false;
				}

				if (bingResult.getWeixin() == 1) {
					wechatIcon.setImageResource(R.drawable.bind_social_pressed);
					wechatText.setText(bindText);
					wechatBound = true;
				} else {
					wechatIcon.setImageResource(R.drawable.bind_social_normal);
					wechatText.setText(unbindText);
					wechatBound = false;
				}

				if (bingResult.getQq() == 1) {
					qqIcon.setImageResource(R.drawable.bind_social_pressed);
					qqText.setText(bindText);
					qqBound = true;
				} else {
					qqIcon.setImageResource(R.drawable.bind_social_normal);
					qqText.setText(unbindText);
					qqBound = false;
				}
			}
		});
	}

	/**
	 * 绑定
	 */
	private void bindAccount(PlatformDb platformDb) {
		Gson gson = new Gson();
		// The whole PlatformDb is serialized with Gson and sent along with the user id, avatar and
		// nickname read from it, tagged with the bindType of the tapped platform.
		String dbJson = gson.toJson(platformDb);

		String openid = platformDb.getUserId();
		String headImg = platformDb.getUserIcon();
		String nickname = platformDb.getUserName();

		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).bindSocialAccount(openid, headImg, nickname, bindType, dbJson.toString()).enqueue(new JsonCallback(this,true,true) {
			@Override
			public void onResponse(Object result, int code, String msg) {
				onBindSuccess((BaseEntity) result, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable e) {
			}

			// Only the row whose code matches bindType switches to linked. Setting its flag makes
			// the next tap on that icon call unbind.
			public void onBindSuccess(BaseEntity entity, int code, String msg) {
				ToastUtil.showCentered("绑定成功");
				/*
			1.新浪微博
			2.腾讯微信
			3.QQ空间
			 */
				switch (Integer.parseInt(bindType)) {
					case 1:
						weiboIcon.setImageResource(R.drawable.bind_social_pressed);
						weiboBound = true;
						weiboText.setText(bindText);
						break;
					case 2:
						wechatIcon.setImageResource(R.drawable.bind_social_pressed);
						wechatBound = true;
						wechatText.setText(bindText);
						break;
					case 3:
						qqIcon.setImageResource(R.drawable.bind_social_pressed);
						qqBound = true;
						qqText.setText(bindText);
						break;
				}
			}
		});
	}

	/**
	 * 解绑
	 */
	private void unbind() {
		// Removing a link needs no platform login, only bindType. On success that row's icon,
		// label and flag are reset, so the next tap authorizes again.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).unbindSocialAccount(bindType).enqueue(new JsonCallback(this,true,true) {
			@Override
			public void onResponse(Object result, int code, String msg) {
				onUnbindSuccess((BaseEntity) result, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable e) {
			}

			public void onUnbindSuccess(BaseEntity entity, int code, String msg) {
				ToastUtil.showCentered("解除绑定成功");

				/*
			1.新浪微博
			2.腾讯微信
			3.QQ空间
			 */
				switch (Integer.parseInt(bindType)) {
					case 1:
						weiboIcon.setImageResource(R.drawable.bind_social_normal);
						weiboText.setText(unbindText);
						weiboBound = false;
						break;
					case 2:
						wechatIcon.setImageResource(R.drawable.bind_social_normal);
						wechatText.setText(unbindText);
						wechatBound = false;
						break;
					case 3:
						qqIcon.setImageResource(R.drawable.bind_social_normal);
						qqText.setText(unbindText);
						qqBound = false;
						break;
				}
			}
		});
	}
}
