/*
 * Shows the detail screen for one modified-car case. onCreate inflates the layout and wires the
 * views, and every onResume asks ApiService for the case again through a shared response handler.
 * The static dispatch methods let callback classes hand results into bindCase and showLoveUsers,
 * which fill the views and set the isCollected, isPraised and shareUrl state. Click handling reads
 * that state: collect and praise send add (1) or remove (2) depending on the flags, and share uses
 * shareUrl plus the first grid picture. Collect, praise, comment and share all go through a login
 * check first.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.discover.ShopDetailActivity;
import com.pelvedor.gzq.activity.me.UserDetailActivity;
import com.pelvedor.gzq.adapter.PictureGridviewAdapter;
import com.pelvedor.gzq.adapter.PictureListviewAdapter;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.customview.SpellBox;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.entity.ModifiedType;
import com.pelvedor.gzq.entity.Picture;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.exception.ApiException;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.util.LogUtil;
import com.pelvedor.gzq.util.ShareHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CaseDetailActivity extends TitleActivity implements View.OnClickListener{
	private ImageView logoImage;
	TextView titleText;
	private TextView nameText, timeText, shopText;

	private View carModelNeedLayout;
	private TextView addressText;

	private View notCarModelNeedLayout;
	private TextView carBrandText,typeText, refitListText;

	private ScrollableListView caseListView;
	/** 点赞列表 */
	private View praiseListLayout, noPraiseLayout;
	private ImageView praiseImage1, praiseImage2, praiseImage3, praiseImage4,
			praiseImage5, praiseMoreImage;
	private SpellBox topicBox;

	ImageView collectImage;
	TextView collectText,zanNumText;
	private TextView commentNumText;
	private LinearLayout collectLayout, zanLayout, commentLayout, shareLayout;
	private LinearLayout imgScaleLayout;
	/** 大图按钮 */
	private TextView imgShowText;

	/**
	 * Case id taken from the launch intent's "id" extra; it is passed to every API call and to the
	 * praise-list and comment screens.
	 */
	String caseId;
	/** 分享类型 **/
	private int shareType = 0;
	ModifiedCase modifiedCase;
	boolean isCollected, isPraised;
	ArrayList<User> loveUsers = null;
	/** 大视图图片 **/
	private MyGridView pictureGridView;
	// 大视图显示适配器
	PictureGridviewAdapter pictureGridAdapter = null;
	// 小视图显示适配器
	PictureListviewAdapter pictureListAdapter = null;
	/**
	 * A single handler instance is built with the activity and reused for every load, so repeated
	 * onResume calls all report to the same callback object.
	 */
	private com.loopj.android.http.f responseHandler = new CaseDetailCallback(this);

	/**
	 * Filled by bindCase from the case's URL and used as the title, page and site link when
	 * sharing; it stays null until a case has been bound.
	 */
	private String shareUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty title text with only a back icon on the left; the case name is shown in titleText
		// inside the content layout.
		setTextAndAllIcons("", 
				R.drawable.title_back_selector, 0, new BackClickListener(this),
				0, 0, null);

		setContent(LayoutInflater.from(this).inflate(
				R.layout.case_detail_activity, null, false));

		// Views are looked up once here, while data loading waits for onResume, so every view
		// field is set before any response can be bound.
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		caseId = getIntent().getStringExtra("id");
		shareType = getIntent().getIntExtra("share_type", 0);
		LogUtil.log(TAG, "案例ID: " + caseId);

		logoImage = (ImageView) findViewById(R.id.case_detail_logo_iv);
		logoImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.case_detail_title_tv);
		nameText = (TextView) findViewById(R.id.case_detail_name_tv);
		timeText = (TextView) findViewById(R.id.case_detail_time_tv);
		shopText = (TextView) findViewById(R.id.case_detail_modified_shop_tv);

		carModelNeedLayout = findViewById(R.id.case_detail_car_model_need_layout);
		addressText = (TextView) findViewById(R.id.case_detail_address);

		notCarModelNeedLayout = findViewById(R.id.case_detail_not_car_model_need_layout);
		carBrandText = (TextView) findViewById(R.id.case_detail_car_brand_tv);
		typeText = (TextView) findViewById(R.id.case_detail_type_tv);
		refitListText = (TextView) findViewById(R.id.case_detail_refitList_tv);

		/** 大图显示 */
		pictureGridView = (MyGridView) findViewById(R.id.case_detail_grid_view);
		// Both picture adapters start with a null list and get the same picture list later in
		// bindCase, so the grid/list toggle never needs a second request.
		pictureGridAdapter = new PictureGridviewAdapter(getContext(), null);
		pictureGridView.setAdapter(pictureGridAdapter);
		pictureGridView.setOnItemClickListener(new GridItemClickListener(this));
		caseListView = (ScrollableListView) findViewById(R.id.case_detail_list_view);
		pictureListAdapter = new PictureListviewAdapter(getContext(), null);
		caseListView.setAdapter(pictureListAdapter);
		caseListView
				.setOnItemClickListener(new ListItemClickListener(this));

		praiseListLayout = findViewById(R.id.case_detail_praise_list_layout);
		noPraiseLayout = findViewById(R.id.case_detail_no_praise_layout);
		praiseImage1 = (ImageView) findViewById(R.id.case_detail_praise1);
		praiseImage2 = (ImageView) findViewById(R.id.case_detail_praise2);
		praiseImage3 = (ImageView) findViewById(R.id.case_detail_praise3);
		praiseImage4 = (ImageView) findViewById(R.id.case_detail_praise4);
		praiseImage5 = (ImageView) findViewById(R.id.case_detail_praise5);
		praiseMoreImage = (ImageView) findViewById(R.id.case_detail_praise_more);
		praiseMoreImage.setOnClickListener(this);

		topicBox = (SpellBox) findViewById(R.id.case_detail_spell_box);

		collectImage = (ImageView) findViewById(R.id.case_detail_collect);
		collectText = (TextView) findViewById(R.id.case_detail_collcet_tie);
		zanNumText = (TextView) findViewById(R.id.case_detail_zan_num);
		commentNumText = (TextView) findViewById(R.id.case_detail_comment_num);

		collectLayout = (LinearLayout) findViewById(R.id.case_detail_collect_layout);
		collectLayout.setOnClickListener(this);
		zanLayout = (LinearLayout) findViewById(R.id.case_detail_zan_layout);
		zanLayout.setOnClickListener(this);
		commentLayout = (LinearLayout) findViewById(R.id.case_detail_comment_layout);
		commentLayout.setOnClickListener(this);
		shareLayout = (LinearLayout) findViewById(R.id.case_detail_share_layout);
		shareLayout.setOnClickListener(this);

		imgScaleLayout = (LinearLayout) findViewById(R.id.case_detail_imgscale_layout);
		imgScaleLayout.setOnClickListener(this);
		imgShowText = (TextView) findViewById(R.id.case_detail_img_show);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loading on every resume refreshes counts, flags and praise avatars after the user comes
		// back from the login, comment or praise-list screens.
		loadCaseData();

	}

	/** 加载案例数据 */
	private void loadCaseData() {
		try {
			// Comparing string forms is the same as testing shareType == 1 or 2; for example the
			// default 0 takes the getCaseDetail branch.
			if (!"1".equals(shareType + "") && !"2".equals(shareType + ""))
				ApiService.getCaseDetail(caseId, responseHandler);
			else
				ApiService.getSharedCaseDetail(caseId, responseHandler);
		} catch (ApiException e) {
			// Only an ApiException raised while starting the request is shown here; the response
			// itself goes to responseHandler.
			showToast(e.getErrorMessage());
		}
	}

	/** 供回调类调用的绑定数据入口 */
	static void dispatchBindCase(CaseDetailActivity activity, ModifiedCase modifiedCase) {
		activity.bindCase(modifiedCase);
	}

	/** 绑定数据 */
	private void bindCase(ModifiedCase modifiedCase) {
		StringBuilder str;
		// Types 1 and 2 show the address block; every other type shows the brand,
		// modification-type and refit-list block instead.
		if ("1".equals(modifiedCase.getType() + "")|| "2".equals(modifiedCase.getType() + "")) {
			carModelNeedLayout.setVisibility(View.VISIBLE);
			notCarModelNeedLayout.setVisibility(View.GONE);
			addressText.setText(modifiedCase.getAddress());
		} else {
			carModelNeedLayout.setVisibility(View.GONE);
			notCarModelNeedLayout.setVisibility(View.VISIBLE);

			str = new StringBuilder();
			ArrayList<Car> carBrandTags = modifiedCase.getCarBrandList();
			if (carBrandTags != null) {
				for (Car car : carBrandTags) {
					// Names are joined with a trailing space each, so brands "A" and "B" give "A B
					// "; a null list leaves the text empty.
					str.append(car.getName()).append(" ");
				}
			}
			carBrandText.setText(str.toString());

			str = new StringBuilder();
			ArrayList<ModifiedType> modifiedTypeList = modifiedCase.getTypeList();
			if (modifiedTypeList != null) {
				for (ModifiedType modifiedType : modifiedTypeList) {
					// Removes every occurrence of "改装" from each type name before joining, so only
					// the shorter label is shown.
					str.append(modifiedType.getName().replace("改装", "")).append(" ");
				}
			}
			typeText.setText(str.toString());

			refitListText.setText(modifiedCase.getRefitList());
		}

		// 设置头像
		ImageLoader.getInstance()
		.displayImage(modifiedCase.getAuthor().getAvatar(), logoImage, MyApplication.imageOptions);

		titleText.setText(modifiedCase.getName());
		nameText.setText(modifiedCase.getAuthor().getName());
		timeText.setText(modifiedCase.getTime());
		// Only type 6 shows a shop name; for other types the shop line is hidden.
		if ("6".equals(modifiedCase.getType() + "")) {
			shopText.setText(modifiedCase.getShopName());
			LogUtil.log(TAG, "案例的改装店名===============>" + modifiedCase.getShopName());
		} else {
			shopText.setVisibility(View.GONE);
		}

		// 设置图片
		ArrayList<Picture> pictures = modifiedCase.getPictureList();
		// The grid and the list both display this same picture list; the share action later reads
		// item 0 from the grid adapter.
		pictureGridAdapter.setPictures(pictures);
		pictureListAdapter.setPictures(pictures);
		// 点赞头像显示
		showLoveUsers(modifiedCase.getLoveUserList());
		// 显示话题
		showTopics(modifiedCase.getTopicList());

		// Only the value 1 counts as collected; any other value shows the uncollected icon and
		// text, and the flag set here decides the next collect click's request.
		if (modifiedCase.getIscollect()== 1) {
			isCollected = true;
			collectImage.setImageResource(R.drawable.huo_jiao1);
			collectText.setText("取消收藏");
		} else {
			isCollected = false;
			collectImage.setImageResource(R.drawable.huo_jiao0);
			collectText.setText("收藏");
		}

		// The flag chooses whether the next praise click sends "1" or "2".
		if (modifiedCase.getPraise() == 1) { // 已经点过赞
			isPraised = true;
		} else { // 未点过赞
			isPraised = false;
		}

		zanNumText.setText(modifiedCase.getLoveNumber() + "");
		commentNumText.setText(modifiedCase.getCommentNumber() + "");

		shareUrl = modifiedCase.getUrl();

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		/** 头像点击弹出分享的用户个人页面 或者 店铺详情页面 **/
		case R.id.case_detail_logo_iv:
			if (modifiedCase == null) {
				break;
			}
			// An author of type 2 opens the shop page keyed by the case's shop id; any other
			// author opens the user page keyed by the author's uid.
			if (modifiedCase.getAuthor().getType() == 2) { // 来自改装店
				intent = new Intent(CaseDetailActivity.this, ShopDetailActivity.class);
				intent.putExtra("id", modifiedCase.getShopId() + "");
			} else {
				// 跳转到用户个人页面
				intent = new Intent(CaseDetailActivity.this, UserDetailActivity.class);
				intent.putExtra("id", modifiedCase.getAuthor().getUid());
			}
			openActivity(intent);
			break;
		/** 赞头像列表 **/
		case R.id.case_detail_praise_more:
			/** 跳转到赞的列表页面 */
			intent = new Intent(CaseDetailActivity.this, PraiseListActivity.class);
			intent.putExtra("id", caseId);
			startActivity(intent);
			break;
		/** 收藏功能 */
		case R.id.case_detail_collect_layout:
			// When nobody is logged in, checkLogin has already opened the login screen and the
			// request is not sent.
			if (checkLogin()) {
				if (isCollected) { // 取消收藏
					collectCase("2");
				} else {
					collectCase("1");
				}
			}
			break;
		/** 赞功能 */
		case R.id.case_detail_zan_layout:
			if (checkLogin()) {
				if (isPraised) {
					praiseCase("2"); // 取消赞
				} else {
					praiseCase("1"); // 点赞
				}
			}
			break;
		/** 评论功能 */
		case R.id.case_detail_comment_layout:
			if (checkLogin()) {
				/** 进入评论页面 */
				Intent intentComments = new Intent(CaseDetailActivity.this, CommentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("comment_list_case_id", caseId);
				intentComments.putExtras(bundle);
				// 启动
				startActivity(intentComments);
			}
			break;
		/** 分享功能 */
		case R.id.case_detail_share_layout:
			if (checkLogin()) {
				// The first picture in the grid adapter is the share thumbnail, and the currently
				// displayed title text is the share content; with no picture the share is not
				// started and a toast is shown instead.
				Picture picture = pictureGridAdapter.getItem(0);
				if (picture != null) {
					String thumb = picture.getPath();
					String content = titleText.getText().toString();
					ShareEntity entity = new ShareEntity();
					entity.setTitle("改装圈");
					entity.setTitleUrl(shareUrl);
					entity.setUrl(shareUrl);
					entity.setImageUrl(thumb);
					entity.setSiteName("改装圈");
					entity.setSiteUrl(shareUrl);
					entity.setContent(content);
					ShareHelper shareHelper = new ShareHelper(this);
					shareHelper.share(entity);
				}else{
					showToast("图片分享失败！");
				}
			}
			break;
		/** 大小图切换 */
		case R.id.case_detail_imgscale_layout:
			// Swaps which of the two picture views is visible and updates the label, so exactly
			// one of grid and list is shown after each click.
			if (pictureGridView.getVisibility() == View.VISIBLE) {
				pictureGridView.setVisibility(View.GONE);
				caseListView.setVisibility(View.VISIBLE);
				imgShowText.setText("小图");
			} else {
				pictureGridView.setVisibility(View.VISIBLE);
				caseListView.setVisibility(View.GONE);
				imgShowText.setText("大图");
			}
			break;
		}

	}

	/** 供回调类调用的点赞头像显示入口 */
	static void dispatchShowLoveUsers(CaseDetailActivity activity, ArrayList loveUserList) {
		activity.showLoveUsers(loveUserList);
	}

	/** 点赞头像显示 */
	private void showLoveUsers(ArrayList<User> loveUserList) {
		// A null or empty list shows the empty-praise layout and hides the avatar row.
		if (loveUserList == null || loveUserList.size() < 1) {
			noPraiseLayout.setVisibility(View.VISIBLE);
			praiseListLayout.setVisibility(View.GONE);
		} else {
			praiseListLayout.setVisibility(View.VISIBLE);
			noPraiseLayout.setVisibility(View.GONE);

			// All five slots are hidden before filling, so a reload with fewer users leaves no
			// stale avatars; with three users, slots 1 to 3 show and 4 and 5 stay invisible.
			praiseImage1.setVisibility(View.INVISIBLE);
			praiseImage2.setVisibility(View.INVISIBLE);
			praiseImage3.setVisibility(View.INVISIBLE);
			praiseImage4.setVisibility(View.INVISIBLE);
			praiseImage5.setVisibility(View.INVISIBLE);

			int size = loveUserList.size();

			if (size >= 1) {
				praiseImage1.setVisibility(View.VISIBLE);
				// 设置头像
				ImageLoader.getInstance()
				.displayImage(loveUserList.get(0).getAvatar(), praiseImage1,
						MyApplication.imageOptions);
				// The "more" button is shown whenever at least one user exists; users past the
				// fifth appear only on the praise-list screen.
				praiseMoreImage.setVisibility(View.VISIBLE);
			}
			if (size >= 2) {
				praiseImage2.setVisibility(View.VISIBLE);
				// 设置头像
				ImageLoader.getInstance()
				.displayImage(loveUserList.get(1).getAvatar(), praiseImage2,
						MyApplication.imageOptions);
			}
			if (size >= 3) {
				praiseImage3.setVisibility(View.VISIBLE);
				// 设置头像
				ImageLoader.getInstance()
				.displayImage(loveUserList.get(2).getAvatar(), praiseImage3,
						MyApplication.imageOptions);
			}
			if (size >= 4) {
				praiseImage4.setVisibility(View.VISIBLE);
				// 设置头像
				ImageLoader.getInstance()
				.displayImage(loveUserList.get(3).getAvatar(), praiseImage4,
						MyApplication.imageOptions);
			}
			if (size >= 5) {
				praiseImage5.setVisibility(View.VISIBLE);
				// 设置头像
				ImageLoader.getInstance()
				.displayImage(loveUserList.get(4).getAvatar(), praiseImage5,
						MyApplication.imageOptions);
			}
		}
	}

	/**
	 * 显示话题
	 */
	private void showTopics(ArrayList<Topic> topicList) {
		// Clearing first keeps repeated binds from adding the same topic views again.
		topicBox.removeAllViews();
		if (topicList == null || topicList.size() < 1) {
			return;
		}
		TextView textView;
		Topic topic;
		for (int i = 0; i < topicList.size(); i++) {
			topic = topicList.get(i);
			textView = (TextView) getLayoutInflater().inflate(
					R.layout.topic_spell_item, null);
			textView.setText("#" + topic.getName() + "#");
			// Each topic view carries the topic id as its view id and the Topic object as its tag
			// for the click listener.
			textView.setId(topic.getId());
			textView.setTag(topic);

			textView.setOnClickListener(new TopicClickListener(this));

			topicBox.addView(textView);
		}
	}


	/**
	 * 收藏案例
	 * 
	 * @param isOrNot
	 *            (1-收藏，2-取消收藏)
	 */
	private void collectCase(String isOrNot) {
		try {
			// The request asks to collect or uncollect caseId; CollectCallback handles the
			// response.
			ApiService.setCaseCollect(caseId, isOrNot,
					new CollectCallback(this));
		} catch (ApiException e) {
			showToast(e.getErrorMessage());
		}
	}

	/**
	 * 点赞案例
	 * 
	 * @param isOrNot
	 *            (1-赞，2-取消赞)
	 */
	private void praiseCase(String isOrNot) {
		try {
			// The request asks to praise or unpraise caseId; PraiseCallback handles the response.
			ApiService.setCasePraise(caseId, isOrNot,
					new PraiseCallback(this));
		} catch (ApiException e) {
			showToast(e.getErrorMessage());
		}
	}

	/**
	 * 判断是否已登录
	 */
	private boolean checkLogin() {
		// 先登录
		if (MyApplication.getCurrentUser() == null) {
			// With no current user, the login screen opens and false tells the caller to skip its
			// action.
			openActivity(LoginActivity.class);
			return false;
		}
		return true;
	}
}
