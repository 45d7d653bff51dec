/*
 * Signs a user in either with a phone number and password or through a third-party platform
 * authorized via ShareSDK. Both paths end in the same steps: a User is built from the returned
 * UserInfo, an asynchronous Easemob chat login starts, the user becomes current and
 * TabHostActivity opens. Third-party results arrive through PlatformActionListener callbacks.
 * These are forwarded as Messages to a Handler that switches on arg1, and only a completed
 * authorization leads to the server call. When the Easemob login succeeds, the contact list is
 * built, stored in memory and in the database, and group data is loaded.
 */
package com.pelvedor.gzq.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.entity.UserInfo;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends TitleActivity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {
	/**
	 * Holds the most recently created LoginActivity so the registration flow can close it through
	 * closeScreen.
	 */
	private static LoginActivity instance;

	/**
	 * Input fields and their clear icons; ClearIconWatcher shows each icon only while its field
	 * has text.
	 */
	private EditText phoneInput;
	private EditText pwdInput;
	private ImageView clearPhoneBtn;
	private ImageView clearPwdBtn;
	private TextView loginBtn;
	private TextView registerBtn, forgetPwdBtn;
	private ImageView weiboLoginBtn, qqLoginBtn, wxLoginBtn;

	/**
	 * Fetched fresh on each third-party button press and given this activity as listener in
	 * authorize.
	 */
	private Platform weiboPlatform, qqPlatform, wechatPlatform;
	/**
	 * Created in initViews on the thread running onCreate, so handleMessage runs on that thread.
	 */
	private Handler handler;
	/**
	 * Set per button ("1" for SinaWeibo, "2" for Wechat, "3" for QZone) and sent unchanged with
	 * the loginThirdParty request.
	 */
	private String loginType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentLayout(R.layout.login_activity);
		setTitleText("登录");
		initViews();
	}

	/**
	 * Binds every view and click listener, and one ClearIconWatcher instance serves both text
	 * fields. ShareSDK is initialized and the Handler created here, so the third-party branches of
	 * onClick depend on this having run.
	 */
	private void initViews() {
		ClearIconWatcher cleaIconWatcher = new ClearIconWatcher();
		phoneInput = (EditText) this.findViewById(R.id.phone);
		phoneInput.addTextChangedListener(cleaIconWatcher);
		clearPhoneBtn = (ImageView) this.findViewById(R.id.clear_phone);
		clearPhoneBtn.setOnClickListener(this);
		pwdInput = (EditText) this.findViewById(R.id.pwd);
		pwdInput.addTextChangedListener(cleaIconWatcher);
		clearPwdBtn = (ImageView) this.findViewById(R.id.clear_pwd);
		clearPwdBtn.setOnClickListener(this);
		loginBtn = (TextView) this.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		registerBtn = (TextView) this.findViewById(R.id.go_register);
		registerBtn.setOnClickListener(this);
		forgetPwdBtn = (TextView) this.findViewById(R.id.forget_pwd);
		forgetPwdBtn.setOnClickListener(this);
		weiboLoginBtn = (ImageView) this.findViewById(R.id.login_wb);
		weiboLoginBtn.setOnClickListener(this);
		qqLoginBtn = (ImageView) this.findViewById(R.id.login_qq);
		qqLoginBtn.setOnClickListener(this);
		wxLoginBtn = (ImageView) this.findViewById(R.id.login_wx);
		wxLoginBtn.setOnClickListener(this);

		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		handler = new Handler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_phone:
			phoneInput.setText("");
			break;
		case R.id.clear_pwd:
			pwdInput.setText("");
			break;
		case R.id.login_btn:
			// validateInput shows its own toast on failure, so the branch only needs to return.
			if (!validateInput()) {
				return;
			}
			String phoneNum = phoneInput.getText().toString();
			String password = pwdInput.getText().toString();

			// The ApiService comes from the secure client's Retrofit; the last two login arguments
			// are null on this path.
			ApiService apiService = ApiClient.getSecureInstance().getRetrofit()
					.create(ApiService.class);
			apiService.login(phoneNum, password, null, null).enqueue(
					new JsonCallback(this, true, true) {
						@Override
						public void onResponse(Object t, int result, String msg) {
							handleLoginSuccess((UserInfo) t, result, msg);
						}

						// Easemob login is asynchronous, so the current user is set before its
						// result is known; hxLoggedIn is set once that login succeeds.
						public void handleLoginSuccess(UserInfo t,
								int result, String msg) {
							User user = new User();
							user.setUid(t.getUid());
							user.setToken(t.getToken());
							user.setType(t.getType());
							user.setGender(t.getGender());
							user.setName(t.getName());
							user.setAvatar(t.getLogo());
							user.setPassword(t.getPassword());
							loginEasemob(user);
							MyApplication.setCurrentUser(user);
							AppConstants.mainTabIndex = 3;
							openActivity(TabHostActivity.class);
							finish();
						}

						@Override
						public void onResponseFail(Call call,
								Throwable t) {

						}
					});
			break;
		// All three third-party branches follow one pattern. Any stored valid account is removed,
		// authorize runs, loginType is recorded and the wait dialog is shown. A message with arg1
		// 4 is then posted to dismiss the dialog after 20 * 1000 = 20000 ms, whether or not a
		// callback has arrived.
		case R.id.login_wb:
			weiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (weiboPlatform.isValid()) {
				weiboPlatform.removeAccount();
			}
			authorize(weiboPlatform);
			loginType = "1";
			showWaitDialogWithMessage("正在登录...");
			Message message_weibo = new Message();
			message_weibo.arg1 = 4;
			handler.sendMessageDelayed(message_weibo, 20 * 1000);
			break;
		case R.id.login_qq:
			qqPlatform = ShareSDK.getPlatform(QZone.NAME);
			if (qqPlatform.isValid()) {
				qqPlatform.removeAccount();
			}
			authorize(qqPlatform);
			loginType = "3";
			showWaitDialogWithMessage("正在登录...");
			Message message_qq = new Message();
			message_qq.arg1 = 4;
			handler.sendMessageDelayed(message_qq, 20 * 1000);
			break;
		case R.id.login_wx:
			// Without package com.tencent.mm the branch stops with a toast, before any dialog or
			// timeout message is posted.
			if (!StringUtils.isAppInstalled(this, "com.tencent.mm")) {
				ToastUtil.showCentered("未安装微信，无法登录");
				return;
			}
			wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
			if (wechatPlatform.isValid()) {
				wechatPlatform.removeAccount();
			}
			authorize(wechatPlatform);
			loginType = "2";
			showWaitDialogWithMessage("正在登录...");
			Message message_wx = new Message();
			message_wx.arg1 = 4;
			handler.sendMessageDelayed(message_wx, 20 * 1000);
			break;
		case R.id.go_register:
			openActivity(RegisterOneActivity.class);
			break;
		case R.id.forget_pwd:
			openActivity(ForgetPwdActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * Registers this activity as the listener and asks for the authorized user's info with
	 * showUser(null). The outcome comes back through onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		// 关闭SSO授权，采用OAuth方式获取授权信息
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/**
	 * Each listener callback only wraps the Platform in a Message (arg1 1 complete, 2 error, 3
	 * cancel) and sends it, so the UI work happens in handleMessage on the Handler's thread.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = platform;
		handler.sendMessage(msg);
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// The dialog is dismissed here and again by handleMessage case 3.
		dismissWaitDialog();
		Message msg = new Message();
		msg.arg1 = 3;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	/**
	 * Case 1 reads the platform's PlatformDb and starts loginThirdParty. Cases 2 and 3 dismiss the
	 * dialog and show a toast, and case 4 is the 20-second timeout, which only dismisses. obj is
	 * null for case 4, and the cast accepts null. Returning false lets Handler go on to its own
	 * handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Platform platform = (Platform) msg.obj;
		switch (msg.arg1) {
		case 1: {
			PlatformDb platDB = platform.getDb();
			loginThirdParty(platDB);
		}
			break;
		case 2: {
			dismissWaitDialog();
			ToastUtil.showCentered("授权失败");
		}
			break;
		case 3: {
			dismissWaitDialog();
			ToastUtil.showCentered("授权取消");
		}
			break;
		case 4:
			dismissWaitDialog();
			break;
		}
		return false;
	}

	/**
	 * Sends the platform's user id, icon and name together with loginType. The accessToken
	 * argument is the whole PlatformDb serialized to JSON by Gson, not a single field. Success
	 * repeats the password path's steps after dismissing the wait dialog, and failure only
	 * dismisses it.
	 */
	private void loginThirdParty(PlatformDb db) {
		Gson gson = new Gson();
		String accessToken = gson.toJson(db);
		LogHelper.error("SS", db.getUserId());
		String userId = db.getUserId();
		String userIcon = db.getUserIcon();
		String userName = db.getUserName();

		ApiService apiService = ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class);
		apiService.loginThirdParty(userId, userIcon, userName, loginType,
				accessToken.toString()).enqueue(new JsonCallback() {
			@Override
			public void onResponse(Object t, int result, String msg) {
				handleLoginSuccess((UserInfo) t, result, msg);
			}

			public void handleLoginSuccess(UserInfo t, int result, String msg) {
				dismissWaitDialog();
				User user = new User();
				user.setUid(t.getUid());
				user.setToken(t.getToken());
				user.setType(t.getType());
				user.setGender(t.getGender());
				user.setName(t.getName());
				user.setAvatar(t.getLogo());
				user.setPassword(t.getPassword());
				loginEasemob(user);
				MyApplication.setCurrentUser(user);
				AppConstants.mainTabIndex = 3;
				openActivity(TabHostActivity.class);
				finish();
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				dismissWaitDialog();
			}
		});

	}

	/**
	 * Checks in order and stops at the first failure with a single toast: empty phone, phone
	 * rejected by StringUtils.isMobileNumber, then empty password. For example, an empty phone
	 * with an empty password shows only the phone message.
	 */
	private boolean validateInput() {
		boolean validate = false;
		String phoneNum = phoneInput.getText().toString();
		String password = pwdInput.getText().toString();
		if (phoneNum == null || phoneNum.length() <= 0) {
			ToastUtil.showCentered("手机号不能为空！");
		} else if (!StringUtils.isMobileNumber(phoneNum)) {
			ToastUtil.showCentered("手机号格式不正确！");
		} else if (password == null || password.length() <= 0) {
			ToastUtil.showCentered("密码不能为空！");
		} else {
			validate = true;
		}
		return validate;
	}

	/**
	 * Uses the uid converted to a string as the chat username and the User's password; the result
	 * arrives through the EMCallBack.
	 */
	private void loginEasemob(final User loginUser) {
		LogHelper.error("AA", "" + loginUser.getUid());
		EMChatManager.getInstance().login(loginUser.getUid() + "",
				loginUser.getPassword(), new EMCallBack() {

					@Override
					public void onSuccess() {
						LogHelper.debug(className, "环信登陆成功！！！");
						MyApplication.getInstance().setHXId(
								"" + loginUser.getUid());
						MyApplication.getInstance().setPassword(
								loginUser.getPassword());

						// Any exception while loading groups and conversations, saving contacts or
						// fetching groups posts a logout to the UI thread and returns, so
						// hxLoggedIn stays unset.
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
							// 处理好友和群组
							List<String> usernames = EMContactManager
									.getInstance().getContactUserNames();
							EMLog.d("roster", "contacts size: "
									+ usernames.size());
							// The map is keyed by username, so a contact named "item_new_friends"
							// or "item_groups" is replaced by the fixed entry put after the loop.
							Map<String, EasemobUser> userlist = new HashMap<String, EasemobUser>();
							for (String username : usernames) {
								EasemobUser user = new EasemobUser();
								user.setUsername(username);
								assignContactHeader(username, user);
								userlist.put(username, user);
							}
							// 添加user"申请与通知"
							EasemobUser newFriends = new EasemobUser();
							newFriends
									.setUsername("item_new_friends");
							newFriends.setNick("申请与通知");
							newFriends.setHeader("");
							userlist.put(
									"item_new_friends",
									newFriends);
							// 添加"群聊"
							EasemobUser groupUser = new EasemobUser();
							groupUser
									.setUsername("item_groups");
							groupUser.setNick("群聊");
							groupUser.setHeader("");
							userlist.put("item_groups",
									groupUser);
							// 存入内存
							MyApplication.getInstance().setContactList(userlist);
							// 存入db
							UserDao dao = new UserDao(LoginActivity.this);
							List<EasemobUser> users = new ArrayList<EasemobUser>(
									userlist.values());
							dao.saveContactList(users);

							// 获取群聊列表
							EMGroupManager.getInstance().getGroupsFromServer();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，退出登录
							runOnUiThread(new Runnable() {
								public void run() {
									MyApplication.getInstance().logout(null);
								}
							});
							return;
						}
						// Reached only after contacts were saved and the group fetch finished
						// without an exception. The nick update is skipped for an empty name, and
						// its failure is only logged.
						MyApplication.getInstance().hxLoggedIn = true;
						String nick = loginUser.getName();
						if (!TextUtils.isEmpty(nick) && !EMChatManager.getInstance().updateCurrentUserNick(
								nick.trim())) {
							LogHelper
									.error("LoginActivity",
											"update current user nick fail");
						}
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// Failure is only logged; the caller has already set the current user and
						// left this screen.
						LogHelper.error(className, "login easemob failed!"
								+ message);
					}
				});
	}

	/**
	 * Uses the nick, or the username when the nick is empty, which is always the case from
	 * loginEasemob because it sets only the username. "item_new_friends" gets "", and a leading
	 * digit gives "#" (e.g. "42abc"). Otherwise the first character goes to HanziToPinyin, and the
	 * first letter of its first token's target is upper-cased, with anything outside A–Z becoming
	 * "#". An empty name throws on charAt(0), and loginEasemob's catch turns that into a logout.
	 */
	protected void assignContactHeader(String username, EasemobUser user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(
					headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * Shared by both fields, so every edit rechecks both icons; INVISIBLE keeps their layout
	 * space.
	 */
	private class ClearIconWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String phoneNum = phoneInput.getText().toString();
			if (phoneNum == null || phoneNum.length() <= 0) {
				clearPhoneBtn.setVisibility(View.INVISIBLE);
			} else {
				clearPhoneBtn.setVisibility(View.VISIBLE);
			}
			String pwd = pwdInput.getText().toString();
			if (pwd == null || pwd.length() <= 0) {
				clearPwdBtn.setVisibility(View.INVISIBLE);
			} else {
				clearPwdBtn.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Finishes the LoginActivity held in instance. A LoginActivity must have been created in this
	 * process, otherwise instance is null.
	 */
	public static void closeScreen() {
		instance.finish();
	}
}
