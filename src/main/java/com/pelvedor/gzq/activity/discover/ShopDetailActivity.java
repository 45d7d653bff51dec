/*
 * Shows one shop's details, identified by the id intent extra. When that id is non-empty,
 * initViews asks ApiClient for the shop. bindShop fills the header, follow icon, first comment and
 * case list from a ModifiedShop, and keeps the logo and share URL for sharing. Clicks drive the
 * rest: following, sharing and chat first require a logged-in user and otherwise open the login
 * screen, while the coupon and comments rows open other screens. setListHeight stretches the case
 * list to its full content height.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.me.CouponActivity;
import com.pelvedor.gzq.adapter.CaseListAdapter;
import com.pelvedor.gzq.customview.MyRatingBar;
import com.pelvedor.gzq.entity.Comment;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.entity.ModifiedShop;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.service.ApiClient;
import com.pelvedor.gzq.util.Logger;
import com.pelvedor.gzq.util.ShareHelper;
import com.pelvedor.gzq.util.StringUtils;
import com.pelvedor.gzq.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private ImageView shareButton;
	ImageView collectButton;
	private TextView nameView;
	private TextView typeView;
	private MyRatingBar shopRatingBar;
	private TextView phoneView;
	private TextView modifyTypeView;
	private TextView agentBrandView;
	private TextView sellBrandView;
	private TextView couponView;
	private LinearLayout commentBox;
	private TextView commentCountView;
	private ImageView userLogoView;
	private TextView userNameView;
	private MyRatingBar userStarBar;
	private TextView userCommentView;
	private LinearLayout caseBox;
	private View couponLayout;
	private View commentNumLayout;
	private ImageView messageButton;
	PullToRefreshListView caseListView;
	CaseListAdapter caseAdapter;
	ScrollView scrollView;
	private String shopId;
	private String logoUrl;
	private String shareUrl;
	private ImageView logoView;
	/**
	 * Read by the chat and comments actions; the comments action sends null extras while this is
	 * null.
	 */
	ModifiedShop shop = null;
	/**
	 * True when the bound shop's attention value is "1"; it decides which status the follow button
	 * sends.
	 */
	boolean attentionOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_activity);
		initViews();
	}

	private void initViews() {
		shopId = getIntent().getStringExtra("id");
		scrollView = (ScrollView) findViewById(R.id.user_shop_detail_sv);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);
		collectButton = (ImageView) findViewById(R.id.collect_btn);
		collectButton.setOnClickListener(this);

		logoView = (ImageView) findViewById(R.id.shop_logo);
		messageButton = (ImageView) findViewById(R.id.shop_msg);
		messageButton.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.shop_name);
		typeView = (TextView) findViewById(R.id.shop_type);
		shopRatingBar = (MyRatingBar) findViewById(R.id.shop_detail_level_rb);
		phoneView = (TextView) findViewById(R.id.shop_phone);
		modifyTypeView = (TextView) findViewById(R.id.modify_type);
		agentBrandView = (TextView) findViewById(R.id.agent_brand);
		sellBrandView = (TextView) findViewById(R.id.distribution_brand);
		userLogoView = (ImageView) findViewById(R.id.user_logo);
		userNameView = (TextView) findViewById(R.id.user_name);
		commentBox = (LinearLayout) findViewById(R.id.comment_box);
		commentCountView = (TextView) findViewById(R.id.shop_comment_num);
		commentNumLayout = findViewById(R.id.shop_comment_num_layout);
		commentNumLayout.setOnClickListener(this);
		couponView = (TextView) findViewById(R.id.shop_coupon_tv);
		couponLayout = findViewById(R.id.shop_coupon_layout);
		couponLayout.setOnClickListener(this);
		userStarBar = (MyRatingBar) findViewById(R.id.user_star_line);
		userCommentView = (TextView) findViewById(R.id.user_comment);
		caseBox = (LinearLayout) findViewById(R.id.case_box);
		caseListView = (PullToRefreshListView) findViewById(R.id.shop_detail_list_lv);
		// Pull gestures are disabled, so the refresh listener attached below is not fired by
		// pulling.
		caseListView.setMode(PullToRefreshBase.Mode.DISABLED);
		setupListRefreshLabels(caseListView, getApplicationContext());
		caseListView.setOnRefreshListener(new ShopRefreshListener(this));
		caseAdapter = new CaseListAdapter(this, null, 4);
		caseListView.setAdapter(caseAdapter);
		caseListView.setOnItemClickListener(new ShopItemClickListener(this));
		// Without an id no request is made, and the screen keeps its empty layout.
		if (!StringUtils.isEmpty(shopId)) {
			loadShop();
		}
	}

	/**
	 * Sends the follow status for this shop; the reply goes to AttentionCallback.
	 */
	private void attention(String status) {
		ApiClient.attentionShop(shopId, status, new AttentionCallback(this));
	}

	private void loadShop() {
		ApiClient.getShopDetail(shopId, new ShopDataCallback(this));
	}

	/**
	 * Expects non-null attention and comment-list values from the shop; only the case list may be
	 * null.
	 */
	private void bindShop(ModifiedShop shop) {
		if (shop.getAttention().equals("1")) {
			attentionOn = true;
			collectButton.setImageResource(R.drawable.huo_jiao0_hover);
		} else {
			attentionOn = false;
			collectButton.setImageResource(R.drawable.huo_jiao0);
		}

		// Kept for the share button, which reads these fields instead of the views; both are null
		// until this method has run.
		logoUrl = shop.getLogo();
		shareUrl = shop.getShareUrl();
		ImageLoader.getInstance().displayImage(shop.getLogo(), logoView, MyApplication.imageOptions);
		nameView.setText(shop.getName());
		typeView.setText(shop.getType());
		int level = shop.getRank();
		shopRatingBar.setRating(level);
		phoneView.setText(shop.getPhone());
		modifyTypeView.setText(shop.getModels());
		agentBrandView.setText(shop.getAgency());
		sellBrandView.setText(shop.getSell());
		ArrayList<Comment> comments = shop.getCommentList();
		// Only the first comment is shown in full, and the header carries the total. For example,
		// 5 comments give a count of 5 plus the first comment's avatar, name, rating and text.
		if (comments.size() <= 0) {
			commentBox.setVisibility(View.GONE);
		} else {
			commentCountView.setText("车友点评(" + comments.size() + ")");
			Comment comment = comments.get(0);
			ImageLoader.getInstance().displayImage(comment.getLogo(), userLogoView, MyApplication.imageOptions);
			userNameView.setText(comment.getName());
			int rank = comment.getRank();
			userStarBar.setRating(rank);
			userCommentView.setText(comment.getContent());
		}

		// 改装案列
		ArrayList<ModifiedCase> list = shop.getModifiedCaseList();
		// A null or empty list hides the whole case section. Otherwise the adapter gets the list
		// and the list view is resized to fit all rows.
		if (list == null || list != null && list.size() <= 0) {
			caseBox.setVisibility(View.GONE);
		} else {
			caseBox.setVisibility(View.VISIBLE);
			caseAdapter.setData(list);
			caseAdapter.notifyDataSetChanged();
			setListHeight(caseListView);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Sends "2" when attention is on and "1" when it is off, so each tap asks for the opposite
		// of the state last bound.
		case R.id.collect_btn:
			if (checkLogin()) {
				if (attentionOn) {
					attention("2");
				} else {
					attention("1");
				}
			}
			break;
		// Uses the shop name as both title and content, the stored share URL for every link field,
		// and the logo as the image.
		case R.id.share_btn:
			if (checkLogin()) {
				Logger.log(className, "分享改装店详情页");
				String url = shareUrl;
				String imgUrl = logoUrl;
				String content = nameView.getText().toString();
				ShareEntity entity = new ShareEntity();
				entity.setTitle(nameView.getText().toString());
				entity.setTitleUrl(url);
				entity.setUrl(url);
				entity.setImageUrl(imgUrl);
				entity.setSiteName("改装圈");
				entity.setSiteUrl(url);
				entity.setContent(content);
				new ShareHelper(this).share(entity);
			}
			break;
		// A uid below 1, or the user's own id, is rejected with a toast. Otherwise the uid string
		// (e.g. 42 becomes "42") is matched against the ids of joined groups. A match opens a
		// group chat with chatType 2; otherwise a single chat opens, carrying a User built from
		// the shop's uid, name and logo.
		case R.id.shop_msg:
			if (checkLogin()) {
				if (shop.getUid() < 1) {
					ToastUtil.show("店铺没有管理员");
					return;
				}
				String toChatUsername = shop.getUid() + "";
				if (toChatUsername.equals(MyApplication.getInstance().getUserId())) {
					ToastUtil.show("不能和自己聊天");
					return;
				}
				Intent chat = new Intent(ShopDetailActivity.this, ChatActivity.class);
				EMGroup group = null;
				for (EMGroup isGroup : EMGroupManager.getInstance().getAllGroups()) {
					if (isGroup.getGroupId().equals(toChatUsername)) {
						group = isGroup;
						break;
					}
				}
				if (group != null && group instanceof EMGroup) {
					// it is group chat
					chat.putExtra("chatType", 2);
					chat.putExtra("groupId", group.getGroupId());
				} else {
					chat.putExtra("userId", toChatUsername);
					User user = new User();
					user.setUid(shop.getUid());
					user.setName(shop.getName());
					user.setAvatar(shop.getLogo());
					chat.putExtra("user_object", user);
				}
				startActivity(chat);
			}
			break;
		// Opens the coupon screen without passing the shop id.
		case R.id.shop_coupon_layout:
			openActivity(CouponActivity.class);
			break;
		// Always passes the shop id; the logo and share URL are passed only when shop is set, and
		// are null otherwise.
		case R.id.shop_comment_num_layout:
			Intent intent = new Intent(this, ShopCommentsActivity.class);
			intent.putExtra("id", shopId);
			intent.putExtra("shop_icon", shop != null ? shop.getLogo() : null);
			intent.putExtra("shop_url", shop != null ? shop.getShareUrl() : null);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Measures each row unconstrained (measure(0, 0) is an UNSPECIFIED spec) and sets the list
	 * height to the sum plus 2 for each gap between rows. For example, three rows of 100 give 300
	 * + 2 × 2 = 304. The layout params must be MarginLayoutParams, because a margin of 10 is set
	 * on every side. bindShop calls this only when the adapter is non-empty.
	 */
	public void setListHeight(PullToRefreshListView listView) {
		ListAdapter listAdapter = caseAdapter;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + 2 * (listAdapter.getCount() - 1);
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
		p.setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

	/**
	 * Returns true when a user is stored; otherwise it opens the login screen and returns false,
	 * so the caller skips its action.
	 */
	private boolean checkLogin() {
		boolean result = true;
		if (MyApplication.getUser() == null) {
			openActivity(LoginActivity.class);
			result = false;
		}
		return result;
	}

}
