/*
 * Final registration step: the newly registered User from the Intent either picks a referee
 * through SearchRefereeActivity or skips. Both choices end the same way. The User becomes current,
 * an asynchronous Easemob login starts, the login screen and registration steps one to three are
 * finished along with this one, and TabHostActivity opens. Confirming first needs a referee id
 * from onActivityResult and a successful addReferee call.
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterFourActivity extends TitleActivity implements
		View.OnClickListener {
	private View contentView;

	private LinearLayout chooseRefereeLayout;
	private TextView refereeNameText;
	/**
	 * Stays null until onActivityResult delivers a referee, and confirm is refused while it is
	 * null.
	 */
	private String refereeId;
	private TextView jumpBtn, confirmBtn;
	/**
	 * Read from the "user" Serializable extra, passed on to SearchRefereeActivity, and made the
	 * current user when the flow ends.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextAndButtons("我的推荐人", null, null);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.register_four_activity, null, false);
		setContent(contentView);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled, so its default behaviour does not close
		// this step; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 重写返回键
			return true;// 不执行父类点击事件
		}

		return super.onKeyDown(keyCode, event);// 继续执行父类其他点击事件
	}

	private void initViews() {
		Intent intent = getIntent();
		user = (User) intent.getSerializableExtra("user");

		chooseRefereeLayout = (LinearLayout) findViewById(R.id.choose_referee);
		chooseRefereeLayout.setOnClickListener(this);
		refereeNameText = (TextView) findViewById(R.id.referee);
		jumpBtn = (TextView) findViewById(R.id.referee_jump);
		jumpBtn.setOnClickListener(this);
		confirmBtn = (TextView) findViewById(R.id.referee_confirm);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_referee:
			Intent intent = new Intent(this, SearchRefereeActivity.class);
			intent.putExtra("user", user);
			// Request code 100; onActivityResult matches on result code 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.referee_jump:
			// Skipping runs the same closing steps as a successful referee submission, without any
			// server call.
			MyApplication.setCurrentUser(user);
			loginEasemob(user);
			finishRegisterFlow();
			openActivity(TabHostActivity.class);
			break;
		case R.id.referee_confirm:
			if (refereeId == null) {
				ToastUtil.showCentered("请先选择推荐人");
				return;
			}
			submitReferee();
			break;
		}
	}

	/**
	 * Only onResponse continues the flow; a failed call leaves the user on this screen with the
	 * referee still selected.
	 */
	private void submitReferee() {
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class);
		apiService.addReferee(refereeId).enqueue(
				new JsonCallback() {
					@Override
					public void onResponse(Object t, int result, String msg) {
						handleRefereeSuccess((BaseEntity) t, result, msg);
					}

					public void handleRefereeSuccess(BaseEntity t, int result,
							String msg) {
						MyApplication.setCurrentUser(user);
						loginEasemob(user);
						finishRegisterFlow();
						openActivity(TabHostActivity.class);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable t) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据返回的结果码来区别
		if (100 == resultCode) {
			// The returned extras must carry referee_name and referee_id, and the id is what lets
			// confirm proceed.
			refereeNameText.setText(data.getExtras().getString("referee_name"));
			refereeId = data.getExtras().getString("referee_id");
			LogHelper.debug(className, "推荐人：" + refereeNameText.getText()
					+ "-- 推荐人ID：" + refereeId);
		}
	}

	/**
	 * Closes the login screen and registration steps one to three through their static hooks, then
	 * this one. LoginActivity.closeScreen requires that a LoginActivity was created earlier.
	 */
	private void finishRegisterFlow() {
		LoginActivity.closeScreen();
		RegisterOneActivity.closeScreen();
		RegisterTwoActivity.closeScreen();
		RegisterThreeActivity.closeScreen();
		// finish() only schedules closing, so the caller's openActivity after this still starts
		// TabHostActivity.
		finish();
	}

	/**
	 * Logs in with the uid as a string and the User's password, and then does the same contact and
	 * group setup as LoginActivity.loginEasemob. This method does not set hxLoggedIn.
	 */
	private void loginEasemob(final User loginUser) {
		EMChatManager.getInstance().login(loginUser.getUid() + "",
				loginUser.getPassword(), new EMCallBack() {

					@Override
					public void onSuccess() {
						LogHelper.debug(className, "环信登陆成功！！！");
						MyApplication.getInstance().setHXId(
								"" + loginUser.getUid());
						MyApplication.getInstance().setPassword(
								loginUser.getPassword());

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
							// The fixed "item_new_friends" and "item_groups" entries are put after
							// the loop, so they replace any contact with those usernames.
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
							UserDao dao = new UserDao(RegisterFourActivity.this);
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
						// Runs only after contacts and groups loaded without an exception, and is
						// skipped when the name is empty.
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
						LogHelper.error(className, "login easemob failed!"
								+ message);
					}
				});
	}

	/**
	 * Takes the nick, or the username when the nick is empty. It gives "" for "item_new_friends"
	 * and "#" for a leading digit such as "7up". Otherwise it uses the upper-cased first letter of
	 * HanziToPinyin's first token for the first character, or "#" if that letter is outside A–Z.
	 * An empty name throws on charAt(0), which loginEasemob catches.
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
}
