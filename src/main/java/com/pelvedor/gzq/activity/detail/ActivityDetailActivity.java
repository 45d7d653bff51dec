/*
 * Shows the detail page for one gathering, chosen by the "id" extra of the launching intent, and
 * lets the user praise, collect, comment on, share, sign up for or end it. onCreate binds every
 * view and adapter before it enqueues two independent requests: one for the detail and one for the
 * comment list. The detail callback fills the text fields, the praise, collect and sign-up state,
 * the praiser and participant grids, the topic tags and the pictures, and only then reveals the
 * top and bottom bars. Fields set from that response (isZanned, isCollected, joinCount,
 * commentTotal, userType, shareUrl) are later read by the single click handler and by the comment
 * loader. Results returned from the end screen and the image viewer update the state badge, the
 * description and the collect icon.
 */
package com.pelvedor.gzq.activity.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.ImageViewerActivity;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.PraiseListActivity;
import com.pelvedor.gzq.activity.cases.TopicDetailActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.discover.JoinActivityListActivity;
import com.pelvedor.gzq.adapter.DetailPictureAdapter;
import com.pelvedor.gzq.adapter.DetailLoveAdapter;
import com.pelvedor.gzq.adapter.ActivityCommentAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.ActivityDetailEntity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailCommentEntity;
import com.pelvedor.gzq.entity.DetailCommentListEntity;
import com.pelvedor.gzq.entity.DetailLoveEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.glide.BlurTransformation;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ShareDialog;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情(活动聚会)
 */
public class ActivityDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Both picture adapters receive the same pictures in the detail callback but hold separate
	 * lists, one built with mode 1 for the large-image list and one with mode 2 for the grid.
	 */
	private DetailPictureAdapter pictureListAdapter;
	private DetailPictureAdapter pictureGridAdapter;
	private ActivityCommentAdapter commentAdapter;

	private ScrollableListView commentListView;
	private LinearLayout commentLayout;

	/**
	 * Holds the praise count, capped at "99+". The click handler parses this text back to a number
	 * unless it ends with "+".
	 */
	private TextView zanCountTv;
	private TextView commentCountTv;
	private TextView wenTv;

	private TextView addressTv;
	private TextView linkmanTv;
	private TextView phoneTv;

	private ImageView topZanIcon;
	private ImageView bottomZanIcon;

	private FlowLayout topicFlowLayout;
	private LinearLayout topicLayout;

	private RelativeLayout topZanLayout;// 顶部赞
	private RelativeLayout topCommentLayout;// 顶部评论
	private RelativeLayout topWenLayout;

	private LinearLayout topVisibleLayout;
	private LinearLayout bottomVisibleLayout;

	private Dialog shareDialog;

	private LinearLayout bottomCommentLayout;
	private LinearLayout bottomCollectLayout;
	private LinearLayout bottomZanLayout;// 底部赞
	private LinearLayout bottomCommentsLayout;// 底部评论
	private LinearLayout bottomShareLayout;// 底部分享
	private LinearLayout bottomBigLayout;// 切换图片显示方式

	private LinearLayout zanListLayout;// 赞 列表
	private TextView zanNumTv;// 赞列表的赞数量
	private GridView zanListGrid;
	private DetailLoveAdapter zanAdapter;

	private DetailLoveAdapter joinAdapter;

	private RelativeLayout zanListRelativeLayout;
	private LinearLayout joinActivityLayout;
	private RelativeLayout joinActivityRelativeLayout;
	private TextView joinNumTv;
	private GridView joinGrid;

	private TextView stateTv;// 报名状态

	private LinearLayout endContentLayout;
	private TextView endContentTv;

	private ScrollView scrollView;

	private ImageView backgroundIv;

	private ImageView bigIconIv;
	private TextView bigIconTv;

	private TextView contentTv;// 活动内容
	private TextView moreTv;// 更多
	private TextView titleTv;
	private RoundedImageView photoIv;

	private TextView nameTv;

	private TextView timeTv;

	private TextView endTimeTv;

	private ImageView backIv;

	private ScrollableListView pictureListView;// 图片大图列表
	private MyGridView pictureGrid;// 图片小图列表

	private TextView bottomZanTv;

	private TextView bottomCommentTv;

	private TextView commentNumTv;

	private ImageView collectIv;// 收藏

	private TextView moreCommentTv; // 更多评论
	private View moreLineView;

	/**
	 * Keeps the full description so the "more" link can restore it after it has been collapsed to
	 * three lines. An end result prepends a note to it.
	 */
	private String contentText = "";// 保存文字text

	private List<DetailPictureEntity> pictures = new ArrayList<DetailPictureEntity>();
	private List<DetailPictureEntity> gridPictures = new ArrayList<DetailPictureEntity>();
	private List<DetailCommentEntity> comments = new ArrayList<DetailCommentEntity>();
	/**
	 * Empty until loadExtras copies it from the intent. Every request and every launched screen in
	 * this class uses this id.
	 */
	public String activityId = "";
	private int commentPage = 1;
	/**
	 * Set from comment_number in the detail response. loadComments compares it with the number of
	 * loaded comments to decide whether to show "more comments".
	 */
	private int commentTotal = 0;
	/**
	 * userId and userType are taken from the detail response. On an avatar or name tap, userType
	 * picks the user or shop profile screen.
	 */
	private String userId = "";// 用户ID
	private String userType = "";// 用户类型
	/**
	 * Becomes true once the detail says this user has praised, or after a local praise. While
	 * true, further praise taps do nothing.
	 */
	private boolean isZanned = false;
	private String shareUrl = "";
	/**
	 * Picks the status sent by collect: "2" when already collected, "1" otherwise. The image
	 * viewer's result can also change it.
	 */
	private boolean isCollected = false;
	private List<DetailLoveEntity> zanList = new ArrayList<DetailLoveEntity>();
	private List<DetailLoveEntity> joinList = new ArrayList<DetailLoveEntity>();
	/**
	 * Participant count parsed from activitycount. signUp displays this value plus one and does
	 * not store the new count here.
	 */
	private int joinCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		// initViews must run before loadExtras, because the request callbacks write into the
		// adapters and views it creates.
		initViews();
		loadExtras();
	}

	// 读取传入的活动ID，加载详情和评论
	private void loadExtras() {
		// The extra must be present and non-empty. Otherwise no request is made, and the bars that
		// only the detail callback makes visible are never shown.
		if (getIntent().hasExtra("id") && !StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
			activityId = getIntent().getStringExtra("id");
			// Both requests run at the same time and may finish in either order. If the comments
			// arrive first, commentTotal is still 0, so the "more comments" link is hidden.
			loadDetail();
			loadComments();
		}
	}

	// 装载详情
	private void loadDetail() {
		// Builds the API service from the secure client's Retrofit instance on each call. The same
		// pattern is used by every request in this class.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestActivityDetailData(activityId)
				.enqueue(new JsonCallback<ActivityDetailEntity>() {
					@Override
					public void onResponse(ActivityDetailEntity response, int statusCode, String message) {
						onDetailLoaded(response, statusCode, message);
					}

					public void onDetailLoaded(ActivityDetailEntity entity, int statusCode, String message) {
						// The avatar is loaded only when a logo URL is present. The gray drawable
						// serves both as placeholder and as error image.
						if (!StringUtils.isEmpty(entity.ulogo)) {
							Glide.with(ActivityDetailActivity.this).load(entity.ulogo.trim())
									.placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photoIv);
						}
						if (!StringUtils.isEmpty(entity.address))
							addressTv.setText(entity.address.trim());
						if (!StringUtils.isEmpty(entity.linkman))
							linkmanTv.setText(entity.linkman.trim());
						if (!StringUtils.isEmpty(entity.tel))
							phoneTv.setText(entity.tel.trim());
						// A praise value of "1" marks the current user as having praised and shows
						// the checked icons. Any other value, or a missing one, resets both icons
						// to the default.
						if (!StringUtils.isEmpty(entity.praise) && entity.praise.trim().equals("1")) {
							isZanned = true;
							bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
							topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
						} else {
							isZanned = false;
							bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
							topZanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
						}
						if (!StringUtils.isEmpty(entity.uid))
							userId = entity.uid.trim();
						if (!StringUtils.isEmpty(entity.utype))
							userType = entity.utype.trim();
						// Picks the state badge. With status "1", the owner (whose current user id
						// equals activity_uid) sees the end option. Everyone else sees "sign up"
						// for type "0" or "signed up" for type "1". Status "0" shows "ended". Any
						// other value leaves the badge text from the layout.
						if (!StringUtils.isEmpty(entity.active_status)) {
							if (entity.active_status.trim().equals("1")) {
								if (!StringUtils.isEmpty(entity.activity_uid)) {
									// The uid is concatenated with "" so it is compared as text
									// with the trimmed activity_uid, whatever its numeric type.
									if (MyApplication.getInstance().getCurrentUser() != null
											&& (MyApplication.getInstance().getCurrentUser().getUid() + "").trim()
													.equals(entity.activity_uid.trim())) {
										stateTv.setText("终止\n聚会");
										stateTv.setBackgroundResource(R.drawable.activity_state_shape);
									} else {
										if (!StringUtils.isEmpty(entity.type)) {
											if (entity.type.trim().equals("0")) {
												stateTv.setText("报名\n参加");
												stateTv.setBackgroundResource(
														R.drawable.activity_state_shape);
											} else if (entity.type.trim().equals("1")) {
												stateTv.setText("已经\n报名");
												stateTv.setBackgroundResource(
														R.drawable.activity_state_shape);
											}
										}
									}
								}
							} else if (entity.active_status.trim().equals("0")) {
								stateTv.setText("聚会\n结束");
								stateTv.setBackgroundResource(R.drawable.activity_state_end_shape);
							}
						}

						if (!StringUtils.isEmpty(entity.love_number)) {
							zanNumTv.setText(entity.love_number + "人赞了");
						}
						// The praiser and participant grids append to lists that start empty.
						// loadDetail runs once per onCreate, so they are not duplicated.
						if (entity.love == null || entity.love.isEmpty()) {
							zanListLayout.setVisibility(View.GONE);
						} else {
							zanListLayout.setVisibility(View.VISIBLE);
							zanList.addAll(entity.love);
							zanAdapter.notifyDataSetChanged();
						}
						if (entity.activity == null || entity.activity.isEmpty()) {
							joinActivityLayout.setVisibility(View.GONE);
						} else {
							joinActivityLayout.setVisibility(View.VISIBLE);
							joinList.addAll(entity.activity);
							joinAdapter.notifyDataSetChanged();
						}
						if (!StringUtils.isEmpty(entity.activitycount)) {
							// Parsed from the trimmed count. signUp later shows joinCount + 1
							// without waiting for a reload.
							joinCount = Integer.parseInt(entity.activitycount.trim());
							joinNumTv.setText(entity.activitycount.trim() + "人参加");
						}

						if (entity.topic == null || entity.topic.isEmpty()) {
							topicLayout.setVisibility(View.GONE);
						} else {
							topicLayout.setVisibility(View.VISIBLE);
							LayoutInflater inflater = LayoutInflater.from(ActivityDetailActivity.this);
							// Each topic becomes an inflated TextView written as "#name#". The
							// Topic object is stored as its tag, so the click listener can pass
							// that exact object to the topic detail screen.
							for (int i = 0; i < entity.topic.size(); i++) {
								final TextView topicView = (TextView) inflater.inflate(R.layout.tv, topicFlowLayout,
										false);
								topicView.setText("#" + entity.topic.get(i).getName() + "#");
								topicView.setTextColor(getResources().getColor(R.color.theme_title_color));
								topicView.setTag(entity.topic.get(i));
								topicView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(ActivityDetailActivity.this,
												TopicDetailActivity.class);
										intent.putExtra("topic_detail_list_topic_object", (Topic) topicView.getTag());
										startActivity(intent);
									}
								});
								// Tags are added to the flow layout, which wraps them into rows.
								// This runs only once, so tags are not repeated.
								topicFlowLayout.addView(topicView);
							}
						}

						if (!StringUtils.isEmpty(entity.name))
							titleTv.setText(entity.name.trim());
						if (!StringUtils.isEmpty(entity.time))
							timeTv.setText(entity.time.trim());
						if (!StringUtils.isEmpty(entity.active_stopdate))
							endTimeTv.setText(entity.active_stopdate.trim());

						if (!StringUtils.isEmpty(entity.uname))
							nameTv.setText(entity.uname.trim());

						// The description goes through setCollapsibleText, so long text starts
						// trimmed to three lines with a "more" link.
						if (!StringUtils.isEmpty(entity.refitList)) {
							contentText = entity.refitList;
							setCollapsibleText(contentText, contentTv, moreTv);
						}
						if (!StringUtils.isEmpty(entity.love_number)) {
							// Top counters are capped for display: "120" shows as "99+", while
							// "42" shows as it is. Unlike the others, this check parses the
							// untrimmed string.
							if (Integer.parseInt(entity.love_number) > 99) {
								zanCountTv.setText("99+");
							} else {
								zanCountTv.setText(entity.love_number.trim());
							}
						}
						if (!StringUtils.isEmpty(entity.comment_number)) {
							if (Integer.parseInt(entity.comment_number) > 99) {
								commentCountTv.setText("99+");
							} else {
								commentCountTv.setText(entity.comment_number.trim());
							}

							// The comment header shows the raw count. commentTotal keeps it as a
							// number for the "more comments" check.
							commentNumTv.setText("评论 " + entity.comment_number);
							commentTotal = Integer.parseInt(entity.comment_number);
						}
						if (!StringUtils.isEmpty(entity.iscollect)) {
							// Only "0" and "1" change the collect state and icon. Other values
							// leave both untouched.
							if (entity.iscollect.trim().equals("0")) {
								isCollected = false;
								collectIv.setImageResource(R.drawable.used_detail_star_img);
							} else if (entity.iscollect.trim().equals("1")) {
								isCollected = true;
								collectIv.setImageResource(R.drawable.used_detail_star_img_default);
							}
						}
						if (!StringUtils.isEmpty(entity.url)) {
							shareUrl = entity.url;
						}
						if (entity.love != null && !entity.love.isEmpty()) {
						}
						// Pictures go into both adapter lists. The first picture's large path,
						// blurred, becomes the header background. It is loaded through the
						// application context and not the activity.
						if (entity.picture != null && !entity.picture.isEmpty()) {
							pictures.addAll(entity.picture);
							gridPictures.addAll(entity.picture);

							Glide.with(getApplicationContext())
									.load(pictures.get(0).bigpath)
									.placeholder(R.drawable.img_detail_top_default)
									.bitmapTransform(new Transformation[] { new BlurTransformation(getApplicationContext()) })
									.into(backgroundIv);
							pictureListAdapter.notifyDataSetChanged();
							pictureGridAdapter.notifyDataSetChanged();
						}

						// The top bar, the bottom bar and the state badge become visible only once
						// a detail response has been processed.
						topVisibleLayout.setVisibility(View.VISIBLE);
						bottomVisibleLayout.setVisibility(View.VISIBLE);
						stateTv.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResponseFail(Call<ActivityDetailEntity> call, Throwable e) {
					}
				});
	}

	private void initViews() {

		scrollView = (ScrollView) findViewById(R.id.activity_detail_dampview_dv);

		backgroundIv = (ImageView) findViewById(R.id.activity_detail_background_iv);

		moreTv = (TextView) findViewById(R.id.activity_detail_more_tv);
		titleTv = (TextView) findViewById(R.id.activity_detail_title_tv);
		photoIv = (RoundedImageView) findViewById(R.id.activity_detail_photo_iv);
		nameTv = (TextView) findViewById(R.id.activity_detail_name_tv);
		timeTv = (TextView) findViewById(R.id.activity_detail_time_tv);
		endTimeTv = (TextView) findViewById(R.id.activity_detail_endtime_tv);

		backIv = (ImageView) findViewById(R.id.activity_detail_back_iv);

		contentTv = (TextView) findViewById(R.id.activity_detail_content_tv);

		pictureListView = (ScrollableListView) findViewById(R.id.activity_detail_image_lv);

		pictureGrid = (MyGridView) findViewById(R.id.activity_detail_image_gv);
		// The nested picture lists are made non-focusable so they don't take focus inside the
		// scroll view.
		pictureListView.setFocusable(false);
		pictureGrid.setFocusable(false);

		moreLineView = findViewById(R.id.activity_detail_more_line_view);
		moreCommentTv = (TextView) findViewById(R.id.activity_detail_more_comment_tv);
		commentListView = (ScrollableListView) findViewById(R.id.activity_detail_comment_lv);
		commentNumTv = (TextView) findViewById(R.id.activity_detail_comment_num_tv);
		commentLayout = (LinearLayout) findViewById(R.id.activity_detail_comment_ll);

		topZanIcon = (ImageView) findViewById(R.id.activity_detail_top_zan_iv);
		zanCountTv = (TextView) findViewById(R.id.activity_detail_top_zan_tv);
		commentCountTv = (TextView) findViewById(R.id.activity_detail_top_comment_tv);
		wenTv = (TextView) findViewById(R.id.activity_detail_top_wen_tv);
		topicFlowLayout = (FlowLayout) findViewById(R.id.activity_detail_topic_fl);
		topicLayout = (LinearLayout) findViewById(R.id.activity_detail_topic_ll);

		topZanLayout = (RelativeLayout) findViewById(R.id.activity_detail_top_zan_rl);
		topCommentLayout = (RelativeLayout) findViewById(R.id.activity_detail_top_comment_rl);
		topWenLayout = (RelativeLayout) findViewById(R.id.activity_detail_top_wen_rl);

		bottomCommentLayout = (LinearLayout) findViewById(R.id.activity_detail_bottom_comment_ll);
		bottomCollectLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_collect_ll);
		bottomZanLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_zan_ll);
		bottomCommentsLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_comments_ll);
		bottomShareLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_share_ll);
		bottomBigLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_big_ll);

		bottomZanIcon = (ImageView) findViewById(R.id.treds_detail_zan_iv);
		bottomZanTv = (TextView) findViewById(R.id.treds_detail_zan_tv);
		bottomCommentTv = (TextView) findViewById(R.id.treds_detail_comment_tv);
		collectIv = (ImageView) findViewById(R.id.treds_detail_collect_iv);

		bigIconIv = (ImageView) findViewById(R.id.treds_detail_photo_iv);
		bigIconTv = (TextView) findViewById(R.id.treds_detail_photo_tv);

		zanListLayout = (LinearLayout) findViewById(R.id.activity_detail_zanlist_ll);
		zanNumTv = (TextView) findViewById(R.id.activity_detail_zanlist_num_tv);
		zanListGrid = (GridView) findViewById(R.id.activity_detail_zanlist_gv);
		zanListRelativeLayout = (RelativeLayout) findViewById(R.id.activity_detail_zanlist_rl);

		addressTv = (TextView) findViewById(R.id.activity_detail_address_tv);
		linkmanTv = (TextView) findViewById(R.id.activity_detail_linkman_tv);
		phoneTv = (TextView) findViewById(R.id.activity_detail_phone_tv);

		joinActivityLayout = (LinearLayout) findViewById(R.id.activity_detail_join_activity_ll);
		joinNumTv = (TextView) findViewById(R.id.activity_detail_join_activity_num_tv);
		joinActivityRelativeLayout = (RelativeLayout) findViewById(R.id.activity_detail_join_activity_rl);
		joinGrid = (GridView) findViewById(R.id.activity_detail_join_activity_gv);

		stateTv = (TextView) findViewById(R.id.activity_detail_state_tv);
		endContentLayout = (LinearLayout) findViewById(R.id.activity_detail_end_content_ll);
		endContentTv = (TextView) findViewById(R.id.activity_detail_end_content_tv);

		topVisibleLayout = (LinearLayout) findViewById(R.id.activity_detail_top_ovisible_ll);
		bottomVisibleLayout = (LinearLayout) findViewById(R.id.activity_detail_bottom_visible_ll);

		// Participant and praiser grids use the same adapter class, built with modes 0 and 1 over
		// their own lists.
		joinAdapter = new DetailLoveAdapter(this, joinList, 0);
		joinGrid.setAdapter(joinAdapter);

		zanAdapter = new DetailLoveAdapter(this, zanList, 1);
		zanListGrid.setAdapter(zanAdapter);

		pictureListAdapter = new DetailPictureAdapter(this, pictures, 1, this);
		pictureGridAdapter = new DetailPictureAdapter(this, gridPictures, 2, this);
		commentAdapter = new ActivityCommentAdapter(this, comments, this);

		pictureGrid.setAdapter(pictureGridAdapter);
		pictureListView.setAdapter(pictureListAdapter);
		commentListView.setAdapter(commentAdapter);

		// Every view registered here is handled by the switch in onClick. Only the "more" link and
		// the two picture views get their own listeners.
		joinActivityRelativeLayout.setOnClickListener(this);
		bottomCommentLayout.setOnClickListener(this);
		backIv.setOnClickListener(this);
		moreCommentTv.setOnClickListener(this);
		photoIv.setOnClickListener(this);
		nameTv.setOnClickListener(this);
		topZanLayout.setOnClickListener(this);
		topCommentLayout.setOnClickListener(this);
		topWenLayout.setOnClickListener(this);

		bottomCollectLayout.setOnClickListener(this);
		bottomZanLayout.setOnClickListener(this);
		bottomCommentsLayout.setOnClickListener(this);
		bottomShareLayout.setOnClickListener(this);
		bottomBigLayout.setOnClickListener(this);

		zanListRelativeLayout.setOnClickListener(this);

		stateTv.setOnClickListener(this);
		phoneTv.setOnClickListener(this);

		// Expanding lifts the three-line cap, hides the link and sets the full text again.
		moreTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentTv.setMaxLines(Integer.MAX_VALUE);
				moreTv.setVisibility(View.GONE);
				contentTv.setText(contentText);
			}
		});

		// Both picture views open the image viewer with the full pictures list and the tapped
		// position. This works because the grid and the list hold the same pictures in the same
		// order. The collect state and share data are passed along, and the changed collect state
		// comes back in onActivityResult.
		pictureGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("view_image_list", (Serializable) pictures);
				bundle.putInt("view_image_index", position);
				bundle.putString("id", activityId);
				bundle.putString("title", titleTv.getText().toString());
				bundle.putString("url", shareUrl);
				bundle.putBoolean("is_collected", isCollected);
				openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
			}
		});

		pictureListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("view_image_list", (Serializable) pictures);
				bundle.putInt("view_image_index", position);
				bundle.putString("id", activityId);
				bundle.putString("title", titleTv.getText().toString());
				bundle.putString("url", shareUrl);
				bundle.putBoolean("is_collected", isCollected);
				openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
			}
		});
	}

	/**
	 * getLineCount is only valid after layout, so the check is posted to run after the text has
	 * been measured. For example, five lines are capped to three and the "more" link is shown. Two
	 * lines stay uncapped and the link stays hidden.
	 */
	private void setCollapsibleText(final String text, final TextView contentView, final TextView moreView) {
		contentView.setText(text);
		contentView.post(new Runnable() {
			@Override
			public void run() {
				if (contentView.getLineCount() > 3) {
					contentView.setMaxLines(3);
					moreView.setVisibility(View.VISIBLE);
				} else {
					contentView.setMaxLines(Integer.MAX_VALUE);
					moreView.setVisibility(View.GONE);
					contentView.setText(text);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A login is required. The action is chosen by the badge's current text, which the detail
		// callback, signUp and onActivityResult set. "Sign up" calls signUp and "end gathering"
		// opens the end screen. The "signed up" and "ended" texts do nothing.
		case R.id.activity_detail_state_tv:
			if (isLoggedIn()) {
				if (stateTv.getText().toString().trim().equals("报名\n参加"))
					signUp();
				else if (stateTv.getText().toString().trim().equals("终止\n聚会")) {
					Intent intent = new Intent(ActivityDetailActivity.this, ActivityEndActivity.class);
					intent.putExtra("id", activityId);
					// Request code 13007 pairs with result code 13008, both checked in
					// onActivityResult.
					startActivityForResult(intent, 13007);
				}
			}
			break;
		case R.id.activity_detail_photo_iv:
		case R.id.activity_detail_name_tv:
			// User types "0", "1", "3" and "4" open the user profile, and "2" opens the shop
			// profile. An empty or unknown type does nothing.
			if (!StringUtils.isEmpty(userType)) {
				if (userType.trim().equals("0") || userType.trim().equals("1") || userType.trim().equals("3")
						|| userType.trim().equals("4")) {
					Intent intent = new Intent(ActivityDetailActivity.this, UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", userId);
					startActivity(intent);
				} else if (userType.trim().equals("2")) {
					Intent intent = new Intent(ActivityDetailActivity.this, ShopDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", userId);
					startActivity(intent);
				}
			}
			break;
		case R.id.activity_detail_phone_tv:
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// With no SIM a toast is shown. Otherwise ACTION_DIAL opens the dialer pre-filled with
			// the shown number, without placing the call.
			int simState = manager.getSimState();
			if (simState == TelephonyManager.SIM_STATE_ABSENT) {
				ToastUtil.showCentered("请确认sim卡是否插入或者sim卡暂时不可用！");
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneTv.getText().toString().trim()));
				startActivity(intent);
			}
			break;
		case R.id.activity_detail_top_zan_rl:
		case R.id.used_detail_bottom_zan_ll:
			// The network check comes before the login check, so with no network no login screen
			// is opened.
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
				ToastUtil.showCentered("网络异常");
				return;
			}
			// The praise is applied on screen before the request is sent, and it can happen only
			// once per page.
			if (isLoggedIn() && !isZanned) {
				isZanned = true;
				// A capped "99+" stays as it is. Otherwise the count goes up by one, e.g. "42"
				// becomes "43" and the header becomes "43人赞了".
				if (!zanCountTv.getText().toString().endsWith("+")) {
					zanCountTv.setText((Integer.parseInt(zanCountTv.getText().toString()) + 1) + "");
					zanNumTv.setText(zanCountTv.getText().toString() + "人赞了");
				}
				// The current user is added to the praiser grid locally, and the grid is shown
				// even if it was hidden before.
				User user = MyApplication.getCurrentUser();
				DetailLoveEntity detailLoveEntity = new DetailLoveEntity();
				detailLoveEntity.id = user.getUid() + "";
				detailLoveEntity.logo = user.getAvatar();
				detailLoveEntity.utype = user.getType() + "";
				detailLoveEntity.username = user.getName();
				zanList.add(detailLoveEntity);
				zanAdapter.notifyDataSetChanged();
				zanListLayout.setVisibility(View.VISIBLE);

				bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
				topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);

				praise(activityId);
			}
			break;
		// All four comment entry points open the same input dialog, and only for a logged-in user.
		case R.id.activity_detail_top_comment_rl:
		case R.id.activity_detail_top_wen_rl:
		case R.id.activity_detail_bottom_comment_ll:
		case R.id.used_detail_bottom_comments_ll:
			if (isLoggedIn()) {
				showCommentDialog(v, activityId);
			}
			break;
		// The participant list opens without a login check.
		case R.id.activity_detail_join_activity_rl:
			Intent intent = new Intent(ActivityDetailActivity.this, JoinActivityListActivity.class);
			intent.putExtra("id", activityId);
			startActivity(intent);
			break;

		case R.id.activity_detail_zanlist_rl:
			Intent praiseListIntent = new Intent(ActivityDetailActivity.this, PraiseListActivity.class);
			praiseListIntent.putExtra("id", activityId);
			startActivity(praiseListIntent);
			break;
		case R.id.activity_detail_more_comment_tv:
			// Reloads the whole comment list. loadComments does not fetch by page.
			loadComments();
			break;
		case R.id.activity_detail_back_iv:
			finish();
			break;
		case R.id.used_detail_bottom_collect_ll:
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
				ToastUtil.showCentered("网络异常");
				return;
			}
			if (isLoggedIn()) {
				// Sends "2" to remove a collection and "1" to add one. The icon changes only when
				// the response arrives.
				if (isCollected)
					collect("2");
				else
					collect("1");
			}
			break;
		case R.id.used_detail_bottom_share_ll:
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
				ToastUtil.showCentered("网络异常");
				return;
			}
			// The share title combines the shown title and the author name. The first picture is
			// used as the image only if there is one.
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.setTitle("分享改装圈app的《" + titleTv.getText().toString() + "》——"
					+ nameTv.getText().toString());
			shareEntity.setTitleUrl(shareUrl);
			shareEntity.setUrl(shareUrl);
			if (!pictures.isEmpty())
				shareEntity.setImageUrl(pictures.get(0).bigpath);
			shareEntity.setSiteName("改装圈");
			shareEntity.setSiteUrl(shareUrl);
			shareEntity.setContent(titleTv.getText().toString());
			new ShareDialog(this).showShareDialog(shareEntity);
			break;
		case R.id.used_detail_bottom_big_ll:
			// The label's own text is the toggle state. When it reads "小图", the grid is shown and
			// the label switches to "大图". Otherwise the large-image list is shown.
			if (bigIconTv.getText().toString().trim().equals("小图")) {
				bigIconTv.setText("大图");
				bigIconIv.setImageResource(R.drawable.used_detail_big_img);
				pictureGrid.setVisibility(View.VISIBLE);
				pictureListView.setVisibility(View.GONE);
			} else {
				bigIconTv.setText("小图");
				bigIconIv.setImageResource(R.drawable.used_detail_small_img);
				pictureListView.setVisibility(View.VISIBLE);
				pictureGrid.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void collect(final String status) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.collectContent(activityId, status).enqueue(new JsonCallback<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response, int statusCode, String message) {
						onCollectResult(response, statusCode, message);
					}

					// The collect state is set from the status that was requested; the response
					// body is not checked.
					public void onCollectResult(BaseEntity entity, int statusCode, String message) {
						if (status.trim().equals("1")) {
							isCollected = true;
							collectIv.setImageResource(R.drawable.used_detail_star_img_default);
						} else {
							isCollected = false;
							collectIv.setImageResource(R.drawable.used_detail_star_img);
						}
					}

					@Override
					public void onResponseFail(Call<BaseEntity> call, Throwable e) {
					}
				});
	}

	/**
	 * 加载评论列表
	 */
	public void loadComments() {
		// The list is cleared and the adapter notified before the request, so old comments
		// disappear at once. The response then fills the list again from the start.
		comments.clear();
		commentAdapter.notifyDataSetChanged();
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.requestDetailCommentListData(activityId).enqueue(new JsonCallback<DetailCommentListEntity>() {
					@Override
					public void onResponse(DetailCommentListEntity response, int statusCode, String message) {
						onCommentsLoaded(response, statusCode, message);
					}

					public void onCommentsLoaded(DetailCommentListEntity entity, int statusCode, String message) {
						// The comment section is shown only when the response has comments.
						// commentPage counts each non-empty batch.
						if (entity.list != null && !entity.list.isEmpty()) {
							commentLayout.setVisibility(View.VISIBLE);
							comments.addAll(entity.list);
							commentAdapter.notifyDataSetChanged();
							commentPage += 1;
						}
						// For example, a total of 25 with 10 loaded shows the link. Loaded equal
						// to or above the total hides it.
						if (comments.size() < (commentTotal)) {
							moreCommentTv.setVisibility(View.VISIBLE);
							moreLineView.setVisibility(View.VISIBLE);
						} else {
							moreCommentTv.setVisibility(View.GONE);
							moreLineView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onResponseFail(Call<DetailCommentListEntity> call, Throwable e) {
					}
				});
	}

	private void praise(String id) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.praiseCase(id, "1").enqueue(new JsonCallback<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response, int statusCode, String message) {
						onPraiseResult(response, statusCode, message);
					}

					public void onPraiseResult(BaseEntity entity, int statusCode, String message) {
					}

					@Override
					public void onResponseFail(Call<BaseEntity> call, Throwable e) {
					}
				});
	}

	/**
	 * 判断是否登陆
	 */
	private boolean isLoggedIn() {
		// Has a side effect: with no current user it opens the login screen and returns false, so
		// callers only need to stop.
		if (MyApplication.getCurrentUser() != null) {
			return true;
		} else {
			openActivity(LoginActivity.class);
			return false;
		}
	}

	private void showCommentDialog(final View view, final String activityId) {
		// Acts as a toggle. If the dialog is showing it is dismissed, otherwise a new dialog with
		// a new input field is built each time.
		if (shareDialog != null && shareDialog.isShowing())
			shareDialog.dismiss();
		else {
			shareDialog = new Dialog(this, R.style.Push_Dialog_Fullscreen);
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_used_detail_edit, null);
			TextView cancelText = (TextView) dialogView.findViewById(R.id.used_detail_pop_cacle_tv);
			TextView sendText = (TextView) dialogView.findViewById(R.id.used_detail_pop_send_tv);
			final EditText inputEdit = (EditText) dialogView.findViewById(R.id.used_detail_pop_content_et);

			cancelText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StringUtils.hideKeyboard(inputEdit);
					if (shareDialog != null && shareDialog.isShowing()) {
						shareDialog.dismiss();
					}
				}
			});
			sendText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Input that is blank after trimming is rejected. Send is made unclickable
					// until either request callback makes it clickable again, so repeated taps
					// cannot post the same comment twice.
					if (inputEdit.getText().toString().trim().equals(""))
						ToastUtil.showCentered("评论不能为空");
					else {
						view.setClickable(false);
						StringUtils.hideKeyboard(inputEdit);
						sendComment(inputEdit.getText().toString().trim(), activityId, null, view);
					}
				}
			});
			shareDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// The keyboard is shown 100 ms after the dialog is displayed, through a
					// handler on the main thread.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							StringUtils.showKeyboard(inputEdit);
						}
					}, 100);
				}
			});
			shareDialog.show();
			// The window's soft-input mode, gravity and dim flag are set after show, and the
			// content view is attached last.
			shareDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			Window dialogWin = shareDialog.getWindow();
			dialogWin.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWin.getAttributes();
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			dialogWin.setAttributes(lp);
			shareDialog.setContentView(dialogView);
		}
	}

	private void sendComment(String comment, String id, String pid, final View view) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.commentParts(comment, id, pid).enqueue(new JsonCallback<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response, int statusCode, String message) {
						onCommentSent(response, statusCode, message);
					}

					public void onCommentSent(BaseEntity entity, int statusCode, String message) {
						view.setClickable(true);
						if (shareDialog != null && shareDialog.isShowing()) {
							shareDialog.dismiss();
						}
						// Increments the shown count up to a cap: "5" becomes "6", while "99" and
						// "99+" both show "99+". The header then copies the capped text.
						// commentTotal is not changed here.
						if (commentCountTv.getText().toString().endsWith("+")
								|| Integer.parseInt(commentCountTv.getText().toString()) + 1 > 99)
							commentCountTv.setText("99+");
						else
							commentCountTv.setText((Integer.parseInt(commentCountTv.getText().toString()) + 1) + "");
						commentNumTv.setText("评论 " + commentCountTv.getText().toString());
						// After a successful post the whole list is reloaded, so the new comment
						// appears.
						loadComments();
					}

					@Override
					public void onResponseFail(Call<BaseEntity> call, Throwable e) {
						view.setClickable(true);
					}
				});
	}

	private void signUp() {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.JoinInActivity(activityId).enqueue(new JsonCallback<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response, int statusCode, String message) {
						onSignUpResult(response, statusCode, message);
					}

					public void onSignUpResult(BaseEntity entity, int statusCode, String message) {
						// On response the badge becomes "signed up", the user is added to the
						// participant grid and the count shows joinCount + 1. For example, 7
						// becomes "8人参加".
						stateTv.setText("已经\n报名");
						stateTv.setBackgroundResource(R.drawable.activity_state_shape);
						User user = MyApplication.getInstance().getCurrentUser();
						DetailLoveEntity detailLoveEntity = new DetailLoveEntity();
						detailLoveEntity.id = user.getUid() + "";
						detailLoveEntity.logo = user.getAvatar();
						detailLoveEntity.username = user.getName();

						joinList.add(detailLoveEntity);
						joinAdapter.notifyDataSetChanged();
						joinNumTv.setText((joinCount + 1) + "人参加");
						joinActivityLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onResponseFail(Call<BaseEntity> call, Throwable e) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the end screen with the matching result marks the gathering as ended. If
		// a note came back, it is placed above the current text with a dashed separator, and the
		// combined text is collapsed again.
		if (requestCode == 13007 && resultCode == 13008) {
			stateTv.setText("聚会\n结束");
			stateTv.setBackgroundResource(R.drawable.activity_state_end_shape);
			if (data != null && data.hasExtra("content") && !StringUtils.isEmpty(data.getStringExtra("content"))) {
				contentText = data.getStringExtra("content").trim()
						+ "\r\n\r\n----------------------------------------\r\n\r\n"
						+ contentTv.getText().toString();
			}
			setCollapsibleText(contentText, contentTv, moreTv);
		} else if (requestCode == AppConstants.REQUEST_IMAGE_VIEWER && resultCode == AppConstants.RESULT_IMAGE_VIEWER && data != null
				&& data.hasExtra("is_collected")) {
			isCollected = data.getBooleanExtra("is_collected", false);
			if (isCollected)
				collectIv.setImageResource(R.drawable.used_detail_star_img_default);
			else
				collectIv.setImageResource(R.drawable.used_detail_star_img);

		}
	}
}
