/*
 * Shows another user's profile and case list, and lets the viewer follow them, edit the friendship
 * or start a chat. The user id comes from the int extra "id" and is fetched through
 * ApiClient.getUserDetail on every resume; showUser then fills the views and records isFriend,
 * which decides what the right button does. The follow, edit and chat actions first pass
 * checkLogin, which sends a signed-out viewer to the login screen instead.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.discover.EditFriendActivity;
import com.pelvedor.gzq.adapter.CaseListAdapter;
import com.pelvedor.gzq.util.Logger;
import com.pelvedor.gzq.util.ToastUtil;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.service.ApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
	
	User user;
	private ImageView backBtn;
	TextView rightBtn;
	private ImageView avatarView;
	private ImageView genderIcon;
	private ImageView msgBtn;
	private TextView nameView;
	private TextView prestigeView;
	private TextView shareView;
	private TextView attendView;
	private TextView fansView;
	private TextView attendBrandView;
	private ScrollableListView caseListView;
	CaseListAdapter caseAdapter;
	ScrollView scrollView;
	
	int isFriend;
	private String userId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_activity);
		initViews();
	}
	
	private void initViews(){
		// getIntExtra falls back to 0, so a missing extra requests user "0"; an id of 42 becomes
		// the string "42".
		userId = "" + getIntent().getIntExtra("id", 0);
		
		scrollView = (ScrollView) findViewById(R.id.user_details_ll);
		
		backBtn = (ImageView) findViewById(R.id.left_btn);
		backBtn.setOnClickListener(this);
		
		rightBtn = (TextView)findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);

		avatarView = (ImageView) findViewById(R.id.logo);
		genderIcon = (ImageView) findViewById(R.id.icon);
		msgBtn = (ImageView) findViewById(R.id.msg);
		msgBtn.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.name);
		prestigeView = (TextView) findViewById(R.id.prestige);
		shareView = (TextView) findViewById(R.id.share);
		attendView = (TextView) findViewById(R.id.attend);
		fansView = (TextView) findViewById(R.id.fans);
		attendBrandView = (TextView) findViewById(R.id.attend_brand);
		
		caseListView = (ScrollableListView) findViewById(R.id.list_view);
		// The adapter starts with no data and is filled by showUser once the profile arrives.
		caseAdapter = new CaseListAdapter(this, null, 2);
		caseListView.setAdapter(caseAdapter);
		caseListView.setOnItemClickListener(new CaseItemClickListener(this));
	}
	
	@Override
	public void onResume(){
		super.onResume();
		loadUser();
	}
	
	private void loadUser(){
		ApiClient.getUserDetail(userId, new UserLoadCallback(this));
	}
	
	/**
	 * The right button is made visible only once a user is shown: isFriend 1 labels it for
	 * editing, and any other value labels it for following. Gender 1 and 0 pick icons, other
	 * values keep the current icon, and a null models value leaves the brand text unchanged.
	 */
	private void showUser(User user){
		isFriend = user.getIsfriend();
		rightBtn.setVisibility(View.VISIBLE);
		if (isFriend == 1) {
			rightBtn.setText("编辑");
		} else {
			rightBtn.setText("+关注");
		}
		ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, MyApplication.avatarOptions);
		nameView.setText(user.getName());
		prestigeView.setText("威望：" + user.getPrestige());
		shareView.setText("分享 " + user.getShare());
		attendView.setText("关注 " + user.getAttention());
		fansView.setText("粉丝 " + user.getFans());
		if (user.getGender() == 1) {
			genderIcon.setImageResource(R.drawable.modified_nv_icon);
		} else if(user.getGender() == 0) {
			genderIcon.setImageResource(R.drawable.modified_lan_icon);
		}
		if (user.getModels() != null) {
			attendBrandView.setText("关注品牌：" + user.getModels());
		}
		
		caseAdapter.setData(user.getModifiedCaseList());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// isFriend picks the branch: 1 opens the edit screen with the user's current shield,
			// attention and report values, and anything else sends a follow request.
			if (checkLogin()) {
				if (isFriend == 1) {
					Intent intent = new Intent(this, EditFriendActivity.class);
					intent.putExtra("id", userId);
					intent.putExtra("name", user.getName());
					intent.putExtra("shield", user.getShield());
					intent.putExtra("attention", isFriend);
					intent.putExtra("report", user.getIsReport());
					
					Logger.log("AA", "send:" + user.getShield());
					openIntent(intent);
				} else {
					followUser(userId);
				}
			}
			break;
		case R.id.msg:
			if(checkLogin()) {
				// The break leaves the switch, so for a type 1 user only the toast shows and no
				// chat opens.
				if(user.getType() == 1){
					ToastUtil.show("只有改联认证用户才能预约模特");
					break;
				}
				String targetId = "" + user.getId();
				// The ids are compared as strings against the logged-in id to stop the viewer
				// chatting with themselves.
				if (targetId.equals(MyApplication.getInstance().getLoginUserId())) {
					ToastUtil.show("不能和自己聊天");
					break;
				}
				Intent intent = new Intent(this, ChatActivity.class);
				EMGroup group = null;
				// Scans the locally known chat groups for one whose id equals this user's id; a
				// match opens a group chat with chatType 2, and otherwise a one-to-one chat
				// carries the id and the User object.
				for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
					if (g.getGroupId().equals(targetId)) {
						group = g;
						break;
					}
				}
				
				if(group!=null&&group instanceof EMGroup){
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", group.getGroupId());
				}else{
					intent.putExtra("userId", targetId);
					intent.putExtra("user_object", user);
				}
				startActivity(intent);
			}
			break;
		}
	}
	
	private void followUser(String toId){
		// Sends the target id with the fixed value "1" to setAttention, and FollowCallback handles
		// the reply.
		ApiClient.setAttention("" + toId, "1", new FollowCallback(this));
	}
	
	private boolean checkLogin() {
		// With no logged-in user the login screen opens and false is returned, so the caller skips
		// its action.
		if (MyApplication.getLoginUser() == null) {
			openActivity(LoginActivity.class);
			return false;
		}
		return true;
	}

}
