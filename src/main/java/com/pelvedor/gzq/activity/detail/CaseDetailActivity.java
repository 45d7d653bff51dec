/*
 * Shows one case: its pictures, author, car model, topics, praises, comments, recommendations and
 * related products, driven by the "id" extra. loadExtras starts detail, recommendation and comment
 * requests, and handleDetail starts the related-products request once it knows the author uid.
 * Each request's callback hands its result to a matching handle method, which fills a field list
 * that an adapter from initViews already wraps and then notifies that adapter. Praise is shown at
 * once and undone if the request fails, while the collect icon changes only after its request
 * answers. One onClick switch serves the buttons on the page and those in the product dialog, and
 * onScroll moves the product button between two containers past a threshold computed on focus
 * gain.
 */
package com.pelvedor.gzq.activity.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.CarTypeActivity;
import com.pelvedor.gzq.activity.ImageViewerActivity;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.AboutNativeActicity;
import com.pelvedor.gzq.activity.cases.AboutOtherActicity;
import com.pelvedor.gzq.activity.cases.DialogProductActivity;
import com.pelvedor.gzq.activity.cases.PraiseListActivity;
import com.pelvedor.gzq.activity.cases.TopicDetailActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.DetailPictureAdapter;
import com.pelvedor.gzq.adapter.DetailLoveAdapter;
import com.pelvedor.gzq.adapter.ProductListAdapter;
import com.pelvedor.gzq.adapter.RecommendAdapter;
import com.pelvedor.gzq.adapter.CommentListAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.customview.MyScrollView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CaseAboutEntity;
import com.pelvedor.gzq.entity.CaseProductEntity;
import com.pelvedor.gzq.entity.DetailCommentEntity;
import com.pelvedor.gzq.entity.DetailCommentListEntity;
import com.pelvedor.gzq.entity.DetailLoveEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.RecommendEntity;
import com.pelvedor.gzq.entity.RecommendInfo;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.UsedDetailEntity;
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
 * The activity registers itself as the click listener for most views, including those inside the
 * product dialog, and passes itself to the picture and comment adapters. It also receives scroll
 * callbacks from the MyScrollView it registers with in initViews.
 */
public class CaseDetailActivity extends BaseActivity implements
		View.OnClickListener, MyScrollView.OnScrollListener {
	private MyScrollView scrollView;
	private ImageView backgroundImage;
	private TextView titleTv;// 套图标题
	private RoundedImageView userPhotoImage;
	private TextView nameTv, timeTv;
	private ImageView backImage;
	private ScrollableListView imageListView;
	private MyGridView imageGridView;
	private TextView moreCommentTv;
	private View moreLineView;// 查看全部评论的分割线
	private ScrollableListView commentListView;
	private TextView commentNumTv;
	private LinearLayout commentLayout;
	private TextView topZanCountTv;
	private TextView topCommentCountTv;
	private FlowLayout topicFlow;// 话题流布局
	private LinearLayout topicLayout;// 话题布局
	private RelativeLayout topZanLayout, topCommentLayout,topWenLayout;
	private LinearLayout bottomCommentLayout;
	private DetailPictureAdapter imageListAdapter, imageGridAdapter;
	private CommentListAdapter commentAdapter;
	/**
	 * pictures and pictureList get the same items from the detail response. pictures backs the
	 * list adapter and is the list sent to the image viewer, while pictureList backs the grid
	 * adapter.
	 */
	private List<DetailPictureEntity> pictures = new ArrayList<DetailPictureEntity>();
	private List<DetailPictureEntity> pictureList = new ArrayList<DetailPictureEntity>();
	private List<DetailCommentEntity> commentList = new ArrayList<DetailCommentEntity>();// 评论列表
	private Dialog commentDialog;// 添加评论对话框
	/**
	 * Stays empty unless the intent carries a non-empty "id". Every detail, comment, praise,
	 * collect and product request sends this value.
	 */
	public String caseId = "";// 当前案例id
	/**
	 * Incremented after each comment response that holds at least one item.
	 */
	private int commentPage = 1;// 评论加载页数
	/**
	 * Taken from the detail response's comment_number. handleComments compares it with
	 * commentList.size() to decide whether the "more comments" entry and its divider are shown.
	 */
	private int commentCount = 0;// 评论总数
	private ImageView topZanIcon;
	private ImageView bottomZanIcon;
	private LinearLayout bottomCollectLayout, bottomZanLayout,
			bottomCommentsLayout, bottomShareLayout, bottomBigLayout,bottomVisibleLayout,topVisibleLayout;// 收藏,赞,评论,分享,大图
	private ImageView collectImage, photoImage;
	private TextView photoTv;
	private LinearLayout zanListLayout;
	private TextView zanListNumTv;
	private GridView zanListGrid;
	private RelativeLayout zanListRl;
	private DetailLoveAdapter zanAdapter;// 赞列表
	/**
	 * Both are filled by handleDetail. userId is sent to the product requests and profile screens,
	 * and userType picks which profile screen opens.
	 */
	private String userId = "", userType = "";// 用户id
	/**
	 * Set from the detail response, set to true by a praise tap, and reset to false only by a
	 * failed praise request.
	 */
	private boolean isPraised = false;// 是否已赞
	/**
	 * The top praise count as it read just before an optimistic praise, so a failed request can
	 * put it back.
	 */
	private String previousZanText = "";
	private String shareUrl = "";// 分享链接
	private boolean isCollected = false;// 是否已收藏
	private List<DetailLoveEntity> loveList = new ArrayList<DetailLoveEntity>();// 赞列表
	private TextView typeTv, lineTv;
	private LinearLayout typeLayout;
	private TextView authorTv, authorTopTv, modifiedTypeTv;
	private LinearLayout modifiedTypeLayout;
	private TextView moreTv, contentTv;
	/**
	 * The full refit text. The "more" button restores it after showExpandableText has clamped the
	 * view to three lines.
	 */
	private String refitString = "";// 改装内容
	private RecommendAdapter recommendAdapter;
	private ScrollableListView recommendListView;
	private View recommendView;
	private List<RecommendEntity> recommendList = new ArrayList<RecommendEntity>();// 推荐列表
	/**
	 * Filled from the first entry of the detail response's models and passed to CarTypeActivity by
	 * the brand and series taps.
	 */
	private String seriesId = "",modelId="";
	private TextView aboutProductTv;
	private LinearLayout topProductLayout,middleProductLayout;
	private Dialog productDialog = null;
	/**
	 * Zero until the first window focus gain, so until then onScroll compares its argument against
	 * 0.
	 */
	private int scrollThreshold;
	private FrameLayout aboutProductFrame;
	/**
	 * Replaced by handleAboutProducts only when the response list is non-empty. It is passed whole
	 * to DialogProductActivity and to the product dialog's adapter.
	 */
	public List<CaseProductEntity> productList = new ArrayList<>();// 相关/本店产品列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadExtras, because the response handlers write into views and
		// adapters that initViews creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_detail);
		initViews();
		loadExtras();
	}

	/**
	 * Without a non-empty "id" extra no request is sent, and the top and bottom layouts that
	 * handleDetail reveals stay as the layout defines them.
	 */
	private void loadExtras() {
		// 参数传递过来的案例赋值
		if (getIntent().hasExtra("id")
				&& !StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
			// The three requests run in parallel and may answer in any order. Both handleDetail
			// and handleComments recompute the visibility of "more comments" from commentList and
			// commentCount, so it comes out right in either order.
			caseId = getIntent().getStringExtra("id");
			loadDetail();
			loadRecommend();
			loadComments();// 加载评论
		}
	}

	// 加载推荐列表
	private void loadRecommend() {

		// Recommendations are requested with the app's version name only, not with the case id.
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class)
				.subpagesRecommend(MyApplication.getInstance().getVersionName())
				.enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object response,
							int returnCode, String returnMsg) {

						handleRecommend((RecommendInfo) response, returnCode, returnMsg);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}
				});

	}

	/**
	 * Appends to recommendList without clearing it. The list view and its divider become visible
	 * only when at least one item arrives.
	 */
	protected void handleRecommend(RecommendInfo response, int returnCode,
			String returnMsg) {
		if (response != null) {
			if (response.getList() != null && !response.getList().isEmpty()) {
				recommendList.addAll(response.getList());
				recommendAdapter.notifyDataSetChanged();
				recommendListView.setVisibility(View.VISIBLE);
				recommendView.setVisibility(View.VISIBLE);
			}
		}

	}

	// 加载案例数据接口
	private void loadDetail() {
		// The response is cast to UsedDetailEntity and handed to handleDetail, which fills most of
		// the page.
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class).requestUsedDetailData(caseId)
				.enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object response,
							int returnCode, String returnMsg) {
						handleDetail((UsedDetailEntity) response, returnCode, returnMsg);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}
				});

	}

	/**
	 * Each field is applied only when present, so a missing field leaves that view as the layout
	 * or an earlier call left it.
	 */
	protected void handleDetail(UsedDetailEntity response, int returnCode,
			String returnMsg) {
		// The avatar is loaded through the application context, with the gray drawable shown while
		// loading and on error.
		if (!StringUtils.isEmpty(response.ulogo)) {
			Glide.with(MyApplication.getInstance())
					.load(response.ulogo.trim())
					.placeholder(R.drawable.gray).dontAnimate()
					.error(R.drawable.gray)
					.into(userPhotoImage);
		}
		// The refit text goes through showExpandableText, which decides after layout whether to
		// clamp it to three lines.
		if (!StringUtils.isEmpty(response.refitList)) {
			refitString = response.refitList;
			showExpandableText(refitString, contentTv, moreTv);// 展示内容
		}
		// A non-empty user name shows both author labels, and the bottom one reads "由" followed by
		// the name.
		if (!StringUtils.isEmpty(response.user)) {// 作者
			authorTv.setText("由" + response.user);
			authorTv.setVisibility(View.VISIBLE);
			authorTopTv.setVisibility(View.VISIBLE);
		}
		// Only a trimmed "1" counts as praised. Any other value, including a missing one, sets
		// both praise icons to the unpraised images.
		if (!StringUtils.isEmpty(response.praise)
				&& response.praise.trim().equals("1")) {// 是否被赞过
			isPraised = true;
			bottomZanIcon
					.setImageResource(R.drawable.used_detail_zan_img_default);
			topZanIcon
					.setImageResource(R.drawable.img_user_detail_zan_checked);
		} else {
			isPraised = false;
			bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
			topZanIcon
					.setImageResource(R.drawable.img_user_detail_zan_default);
		}
		// The related-products request needs userId, so it is started here and never when the
		// response has no uid.
		if (!StringUtils.isEmpty(response.uid)) {// uid
			userId = response.uid.trim();
			loadAboutProducts();// 加载相关产品
		}
		// Names are joined with a trailing space and null or empty entries are skipped. For
		// example, names "A" and "B" give "A B ".
		if (response.type != null && !response.type.isEmpty()) {// 改型风格
			modifiedTypeLayout.setVisibility(View.VISIBLE);
			StringBuffer type = new StringBuffer();
			for (int i = 0; i < response.type.size(); i++) {
				if (response.type.get(i) != null
						&& !StringUtils.isEmpty(response.type.get(i).name)) {
					type.append(response.type.get(i).name.trim()).append(" ");
				}
			}
			modifiedTypeTv.setText(type.toString());// 改型风格
		}
		if (!StringUtils.isEmpty(response.utype)) {// 用户类别
			userType = response.utype.trim();
		}
		// Only the first model is used, and a name of "无" counts as unset. The brand sets
		// typeLayout visible, while the series only sets lineTv's text.
		if (response.models != null && !response.models.isEmpty()) {// 品牌车系，有可能没有设置
			if (!StringUtils.isEmpty(response.models.get(0).name)
					&& !response.models.get(0).name.trim().equals("无")) {// 品牌
				typeLayout.setVisibility(View.VISIBLE);
				typeTv.setText(response.models.get(0).name.trim());// 品牌
			}
			if (!StringUtils.isEmpty(response.models.get(0).sname)
					&& !response.models.get(0).sname.trim().equals("无")) {// 车系
				lineTv.setText(response.models.get(0).sname.trim());// 车系
			}
			if (!StringUtils.isEmpty(response.models.get(0).sid)) {// 车系id
				seriesId = response.models.get(0).sid;
			}
			if(!StringUtils.isEmpty(response.models.get(0).id)){//车款id
				modelId = response.models.get(0).id;
			}
		}
		// For example, a love_number of "5" becomes "5人赞了".
		if (!StringUtils.isEmpty(response.love_number)) {// 赞数量
			zanListNumTv.setText(response.love_number + "人赞了");
		}
		// The praise list is appended to and not cleared. The praise tap adds the current user to
		// the same list.
		if (response.love != null && !response.love.isEmpty()) {// 赞列表
			zanListLayout.setVisibility(View.VISIBLE);
			loveList.addAll(response.love);
			zanAdapter.notifyDataSetChanged();
		} else {
			zanListLayout.setVisibility(View.GONE);
		}
		// Each topic becomes a TextView inflated from R.layout.tv and tagged with its Topic. A tap
		// sends that Topic to TopicDetailActivity under "topic_detail_list_topic_object".
		if (response.topic != null && !response.topic.isEmpty()) {// 话题列表
			topicLayout.setVisibility(View.VISIBLE);// 出现话题布局
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < response.topic.size(); i++) {
				final TextView topicView = (TextView) inflater.inflate(
						R.layout.tv, topicFlow, false);
				topicView.setText("#" + response.topic.get(i).getName() + "#");
				topicView.setTextColor(getResources().getColor(
						R.color.theme_title_color));
				topicView.setTag(response.topic.get(i));
				topicView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CaseDetailActivity.this,
								TopicDetailActivity.class);
						intent.putExtra(
								"topic_detail_list_topic_object",
								(Topic) topicView.getTag());
						startActivity(intent);
					}
				});
				// Topic views are added to topicFlow without removing earlier ones.
				topicFlow.addView(topicView);
			}
		} else {
			topicLayout.setVisibility(View.GONE);// 无话题
		}

		if (!StringUtils.isEmpty(response.name)) {
			titleTv.setText(response.name.trim());
		}
		if (!StringUtils.isEmpty(response.time)) {
			timeTv.setText(response.time.trim());
		}
		if (!StringUtils.isEmpty(response.uname)) {
			nameTv.setText(response.uname.trim());
		}
		// Counts above 99 show as "99+". For example, "120" shows "99+" and "42" shows "42".
		if (!StringUtils.isEmpty(response.love_number)) {
			if (Integer.parseInt(response.love_number) > 99) {
				topZanCountTv.setText("99+");
			} else {
				topZanCountTv.setText(response.love_number.trim());
			}
		}
		if (!StringUtils.isEmpty(response.comment_number)) {
			if (Integer.parseInt(response.comment_number) > 99) {
				topCommentCountTv.setText("99+");
			} else {
				topCommentCountTv.setText(response.comment_number.trim());
			}
			commentNumTv.setText("评论 " + response.comment_number);
			// commentCount keeps the full number even when the label shows "99+".
			commentCount = Integer.parseInt(response.comment_number);
			// This only turns the entry on. handleComments can also turn it off once the loaded
			// list reaches the count.
			if (commentList.size() < commentCount) {
				moreCommentTv.setVisibility(View.VISIBLE);
				moreLineView.setVisibility(View.VISIBLE);
			}
		}
		// "0" and "1" set the collect state and star icon. Any other value leaves both unchanged.
		if (!StringUtils.isEmpty(response.iscollect)) {
			if (response.iscollect.trim().equals("0")) {// 未收藏
				isCollected = false;
				collectImage
						.setImageResource(R.drawable.used_detail_star_img);
			} else if (response.iscollect.trim().equals("1")) {// 已经收藏
				isCollected = true;
				collectImage
						.setImageResource(R.drawable.used_detail_star_img_default);
			}
		}
		if (!StringUtils.isEmpty(response.url)) {
			shareUrl = response.url;
		}
		if (response.love != null && !response.love.isEmpty()) {

		}
		// The first picture's bigpath is blurred into the header background, and the same items
		// fill both picture lists.
		if (response.picture != null && !response.picture.isEmpty()) {
			pictures.addAll(response.picture);
			pictureList.addAll(response.picture);
			Glide.with(getApplicationContext())
					.load(pictures.get(0).bigpath)
					.placeholder(R.drawable.img_detail_top_default)
					.bitmapTransform(new BlurTransformation(getApplicationContext()))
					.into(backgroundImage);
			imageListAdapter.notifyDataSetChanged();
			imageGridAdapter.notifyDataSetChanged();
		}

		// These two layouts are shown last, so the page's action bars appear only after a detail
		// response has been applied.
		topVisibleLayout.setVisibility(View.VISIBLE);
		bottomVisibleLayout.setVisibility(View.VISIBLE);

	}

	// 初始化界面
	private void initViews() {
		scrollView = (MyScrollView) findViewById(R.id.case_detail_dampview_dv);
		scrollView.setOnScrollListener(this);
		backgroundImage = (ImageView) findViewById(R.id.case_detail_background_iv);
		titleTv = (TextView) findViewById(R.id.case_detail_title_tv);
		userPhotoImage = (RoundedImageView) findViewById(R.id.case_detail_photo_iv);
		nameTv = (TextView) findViewById(R.id.case_detail_name_tv);
		timeTv = (TextView) findViewById(R.id.case_detail_time_tv);
		backImage = (ImageView) findViewById(R.id.case_detail_back_iv);
		imageListView = (ScrollableListView) findViewById(R.id.case_detail_image_lv);
		imageGridView = (MyGridView) findViewById(R.id.case_detail_image_gv);
		imageListView.setFocusable(false);
		imageGridView.setFocusable(false);
		moreLineView = findViewById(R.id.case_detail_more_line_view);
		moreCommentTv = (TextView) findViewById(R.id.case_detail_more_comment_tv);
		commentListView = (ScrollableListView) findViewById(R.id.case_detail_comment_lv);
		commentNumTv = (TextView) findViewById(R.id.case_detail_comment_num_tv);
		commentLayout = (LinearLayout) findViewById(R.id.case_detail_comment_ll);
		topZanIcon = (ImageView) findViewById(R.id.case_detail_top_zan_iv);
		topZanCountTv = (TextView) findViewById(R.id.case_detail_top_zan_tv);
		topCommentCountTv = (TextView) findViewById(R.id.case_detail_top_comment_tv);
		topicFlow = (FlowLayout) findViewById(R.id.case_detail_topic_fl);// 话题容器
		topicLayout = (LinearLayout) findViewById(R.id.case_detail_topic_ll);// 话题布局
		topZanLayout = (RelativeLayout) findViewById(R.id.case_detail_top_zan_rl);
		topCommentLayout = (RelativeLayout) findViewById(R.id.case_detail_top_comment_rl);
		topWenLayout = (RelativeLayout) findViewById(R.id.case_detail_top_wen_rl);
		bottomCommentLayout = (LinearLayout) findViewById(R.id.case_detail_bottom_comment_ll);
		bottomZanIcon = (ImageView) findViewById(R.id.treds_detail_zan_iv);
		bottomCollectLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_collect_ll);
		bottomZanLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_zan_ll);
		bottomCommentsLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_comments_ll);
		bottomShareLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_share_ll);
		bottomBigLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_big_ll);
		collectImage = (ImageView) findViewById(R.id.treds_detail_collect_iv);
		photoImage = (ImageView) findViewById(R.id.treds_detail_photo_iv);
		photoTv = (TextView) findViewById(R.id.treds_detail_photo_tv);
		zanListLayout = (LinearLayout) findViewById(R.id.case_detail_zanlist_ll);// 赞布局
		zanListNumTv = (TextView) findViewById(R.id.case_detail_zanlist_num_tv);// 赞数量
		zanListGrid = (GridView) findViewById(R.id.case_detail_zanlist_gv);// 赞列表
		zanListRl = (RelativeLayout) findViewById(R.id.case_detail_zanlist_rl);
		typeLayout = (LinearLayout) findViewById(R.id.case_detail_type_rl);// 品牌车系布局
		typeTv = (TextView) findViewById(R.id.case_detail_type_tv);// 品牌
		lineTv = (TextView) findViewById(R.id.case_detail_line_tv);// 车系
		aboutProductTv = (TextView) findViewById(R.id.case_detail_about_product_tv);// 产品
		topProductLayout = (LinearLayout) findViewById(R.id.activity_detail_top_product_ll);// 顶部产品布局
		middleProductLayout = (LinearLayout) findViewById(R.id.case_detail_about_product__middle_ll);// 中间产品布局
		aboutProductFrame = (FrameLayout) findViewById(R.id.case_detail_about_product_fl);// 产品布局
		topVisibleLayout = (LinearLayout) findViewById(R.id.case_detail_top_visible_ll);//顶部可视布局
		bottomVisibleLayout = (LinearLayout) findViewById(R.id.case_detail_bottom_visible_ll);//底部可视布局
		// Alpha runs from 0 to 255, so 55 is about 22% opacity and the 85 below is one third.
		aboutProductTv.getBackground().setAlpha(55);// 0~255透明度值
		typeLayout.getBackground().setAlpha(85);

		moreTv = (TextView) findViewById(R.id.case_detail_more_tv);// 更多
		contentTv = (TextView) findViewById(R.id.case_detail_content_tv);// 内容
		authorTv = (TextView) findViewById(R.id.case_detail_author_tv);// 作者底部
		authorTopTv = (TextView) findViewById(R.id.case_detail_author_top_tv);// 作者顶部
		modifiedTypeTv = (TextView) findViewById(R.id.case_detail_modifide_type_tv);// 类别风格
		modifiedTypeLayout = (LinearLayout) findViewById(R.id.case_detail_modifide_type_ll);// 类别风格布局
		recommendListView = (ScrollableListView) findViewById(R.id.case_detail_tui_lv);// 推荐
		recommendView = findViewById(R.id.case_detail_tui_view);

		

		// Each adapter wraps a field list. The handlers change those lists in place and call
		// notifyDataSetChanged, so the adapters see new data only because the same list objects
		// are kept.
		zanAdapter = new DetailLoveAdapter(CaseDetailActivity.this, loveList,
				1);// 赞列表
		// The list and grid adapters differ in their list and in the int argument, 1 or 2.
		imageListAdapter = new DetailPictureAdapter(CaseDetailActivity.this,
				pictures, 1, this);
		imageGridAdapter = new DetailPictureAdapter(CaseDetailActivity.this,
				pictureList, 2, this);
		commentAdapter = new CommentListAdapter(CaseDetailActivity.this,
				commentList, this);
		recommendAdapter = new RecommendAdapter(CaseDetailActivity.this,
				recommendList);
		recommendListView.setAdapter(recommendAdapter);
		zanListGrid.setAdapter(zanAdapter);
		imageGridView.setAdapter(imageGridAdapter);
		imageListView.setAdapter(imageListAdapter);
		commentListView.setAdapter(commentAdapter);

		authorTv.setOnClickListener(this);
		bottomCommentLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		moreCommentTv.setOnClickListener(this);
		userPhotoImage.setOnClickListener(this);
		nameTv.setOnClickListener(this);
		topZanLayout.setOnClickListener(this);
		topCommentLayout.setOnClickListener(this);
		topWenLayout.setOnClickListener(this);
		bottomCollectLayout.setOnClickListener(this);
		bottomZanLayout.setOnClickListener(this);
		bottomCommentsLayout.setOnClickListener(this);
		bottomShareLayout.setOnClickListener(this);
		bottomBigLayout.setOnClickListener(this);
		zanListRl.setOnClickListener(this);
		typeTv.setOnClickListener(this);
		lineTv.setOnClickListener(this);
		aboutProductTv.setOnClickListener(this);

		// Lifts the line limit set by showExpandableText, hides the button and sets the full refit
		// text again.
		moreTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentTv.setMaxLines(Integer.MAX_VALUE);
				moreTv.setVisibility(View.GONE);
				contentTv.setText(refitString);
			}
		});

		// The viewer receives the pictures list, the tapped position, case id, title, share URL
		// and current collect state. Its result comes back through onActivityResult as an updated
		// collect state.
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"view_image_list",
						(Serializable) pictures);
				bundle.putInt("view_image_index",
						position);
				bundle.putString("id", caseId);
				bundle.putString("title", titleTv.getText().toString());
				bundle.putString("url", shareUrl);
				bundle.putBoolean("is_collected", isCollected);
				openActivityForResult(ImageViewerActivity.class, bundle,
						AppConstants.REQUEST_IMAGE_VIEWER);
			}
		});
		// This does the same as the grid listener, because both views show the same items in the
		// same order.
		imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"view_image_list",
						(Serializable) pictures);
				bundle.putInt("view_image_index",
						position);
				bundle.putString("id", caseId);
				bundle.putString("title", titleTv.getText().toString());
				bundle.putString("url", shareUrl);
				bundle.putBoolean("is_collected", isCollected);
				openActivityForResult(ImageViewerActivity.class, bundle,
						AppConstants.REQUEST_IMAGE_VIEWER);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.case_detail_photo_iv:// 头像
		case R.id.case_detail_name_tv:// 昵称
			// A trimmed userType of "0", "1", "3" or "4" opens UserDetailActivity and "2" opens
			// ShopDetailActivity. An empty or other value does nothing.
			if (!StringUtils.isEmpty(userType)) {
				if (userType.trim().equals("0") || userType.trim().equals("1")
						|| userType.trim().equals("3")
						|| userType.trim().equals("4")) {
					Intent intent = new Intent(CaseDetailActivity.this,
							UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", userId);
					startActivity(intent);
				} else if (userType.trim().equals("2")) {// 门店
					Intent intent = new Intent(CaseDetailActivity.this,
							ShopDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", userId);
					startActivity(intent);
				}
			}

			break;
		// The author label always opens ShopDetailActivity, whatever userType is.
		case R.id.case_detail_author_tv:
			Intent intent = new Intent(CaseDetailActivity.this,
					ShopDetailActivity.class);
			intent.putExtra("id", userId);
			startActivity(intent);
			break;
		// The brand tap sends modelId with type "brand", while the series tap sends seriesId with
		// no type extra. Either id is empty when the detail response lacked it.
		case R.id.case_detail_type_tv:// 品牌
			intent = new Intent(CaseDetailActivity.this,
					CarTypeActivity.class);
			intent.putExtra("title", typeTv.getText().toString());
			intent.putExtra("id", modelId);
			intent.putExtra("type", "brand");
			startActivity(intent);
			break;
		case R.id.case_detail_line_tv:// 车系
			intent = new Intent(CaseDetailActivity.this,
					CarTypeActivity.class);
			intent.putExtra("title", lineTv.getText().toString());
			intent.putExtra("id", seriesId);
			startActivity(intent);
			break;
		case R.id.case_detail_top_zan_rl:// 顶部点赞
		case R.id.used_detail_bottom_zan_ll:// 底部点赞
			// The network check comes before the login check, so an offline tap shows the toast
			// without sending the user to log in.
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
				ToastUtil.showCentered("网络异常");
				return;
			}
			if (checkLogin()) {// 登录
				// Praising only goes one way. Once isPraised is true, further taps do nothing, and
				// only a failed praise request sets it back to false.
				if (!isPraised) {
					isPraised = true;
					// The count goes up locally before the request is sent. For example, "41"
					// becomes "42", "99" becomes "99+" because 100 > 99, and "99+" stays "99+".
					previousZanText = topZanCountTv.getText().toString().trim();
					topZanCountTv.setText(previousZanText.equals("99+")
							|| Integer.parseInt(previousZanText) + 1 > 99 ? "99+"
							: Integer.parseInt(previousZanText) + 1 + "");
					zanListNumTv.setText(topZanCountTv.getText().toString()
							+ "人赞了");
					// The current user is appended as the last entry of loveList, which is the
					// entry the failure callback removes.
					User user = MyApplication.getCurrentUser();
					DetailLoveEntity loveUser = new DetailLoveEntity();
					loveUser.id = user.getUid() + "";
					loveUser.logo = user.getAvatar();
					loveUser.utype = user.getType() + "";
					loveUser.username = user.getName();
					loveList.add(loveUser);
					zanAdapter.notifyDataSetChanged();
					zanListLayout.setVisibility(View.VISIBLE);
					bottomZanIcon
							.setImageResource(R.drawable.used_detail_zan_img_default);
					topZanIcon
							.setImageResource(R.drawable.img_user_detail_zan_checked);
					submitPraise(caseId);
				}
			}
			break;
		case R.id.case_detail_top_comment_rl:// 顶部评论
		case R.id.case_detail_top_wen_rl:// 顶部文字
		case R.id.case_detail_bottom_comment_ll:// 底部评论文字
		case R.id.used_detail_bottom_comments_ll:// 底部评论
			// All four comment entry points open the same dialog for this case, but only for a
			// logged-in user.
			if (checkLogin()) {
				showCommentDialog(v, caseId);// 评论对话框
			}
			break;
		case R.id.case_detail_about_product_tv:// 查看产品
			intent = new Intent(CaseDetailActivity.this,
					DialogProductActivity.class);
			// The product list and the button's current label ("本店产品" or "相关产品") are sent as they
			// stand when tapped.
			intent.putExtra("productList", (Serializable) productList);
			intent.putExtra("id", caseId);
			intent.putExtra("uid", userId);
			intent.putExtra("aboutStr", aboutProductTv.getText().toString()
					.trim());
			startActivity(intent);
			overridePendingTransition(R.anim.dialog_case_enter,R.anim.dialog_case_exit);
			break;
		case R.id.case_detail_zanlist_rl:// 赞列表
			intent = new Intent(CaseDetailActivity.this,
					PraiseListActivity.class);
			intent.putExtra("id", caseId);
			startActivity(intent);
			break;
		case R.id.case_detail_more_comment_tv:// 更多评论
			// This re-requests the comment list, which replaces the current list when it arrives.
			loadComments();
			break;
		case R.id.case_detail_back_iv:// 返回
			finish();
			break;
		case R.id.used_detail_bottom_collect_ll:// 底部收藏
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
				ToastUtil.showCentered("网络异常");
				return;
			}
			if (checkLogin()) {// 登录
				// "2" asks to remove the collect and "1" to add it. The icon and isCollected
				// change only in handleCollect after a response.
				if (isCollected) {// 已经收藏
					submitCollect("2");// 取消收藏
				} else {
					submitCollect("1");// 未收藏 ，去进行收藏
				}
			}
			break;
		case R.id.used_detail_bottom_share_ll:// 底部分享
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
				ToastUtil.showCentered("网络异常");
				return;
			}
			// For example, title "T" and author "N" give the share title "分享改装圈app的《T》——N". The
			// image is set only when at least one picture was loaded.
			ShareEntity shareEntity = new ShareEntity();
			shareEntity.setTitle("分享改装圈app的《" + titleTv.getText().toString() + "》——"
					+ nameTv.getText().toString());
			shareEntity.setTitleUrl(shareUrl);
			shareEntity.setUrl(shareUrl);
			if (!pictures.isEmpty()) {
				shareEntity.setImageUrl(pictures.get(0).bigpath);
			}
			shareEntity.setSiteName("改装圈");
			shareEntity.setSiteUrl(shareUrl);
			shareEntity.setContent(titleTv.getText().toString());
			new ShareDialog(CaseDetailActivity.this).showShareDialog(shareEntity);
			break;
		case R.id.used_detail_bottom_big_ll:// 底部大图
			// A label of "小图" switches to the grid and relabels it "大图". Any other label switches
			// to the list and relabels it "小图", so each tap swaps the two views.
			if (photoTv.getText().toString().trim().equals("小图")) {// 变成大图
				photoTv.setText("大图");
				photoImage.setImageResource(R.drawable.used_detail_big_img);
				imageGridView.setVisibility(View.VISIBLE);
				imageListView.setVisibility(View.GONE);
			} else {// 变成小图
				photoTv.setText("小图");
				photoImage.setImageResource(R.drawable.used_detail_small_img);
				imageListView.setVisibility(View.VISIBLE);
				imageGridView.setVisibility(View.GONE);
			}
			break;
			
		// These three ids belong to the product dialog's layout and reach this switch because
		// showProductDialog registers this activity as their listener.
		case R.id.dialog_case_product_back_ll :
			dismissProductDialog();
			break;
		case R.id.dialog_case_product_more_tv://所有本店产品
			// AboutNativeActicity is started with no extras.
			startActivity(new Intent(this,AboutNativeActicity.class));
			break;
		case R.id.dialog_case_product_other_tv://所有相关产品
			intent = new Intent(CaseDetailActivity.this,
					AboutOtherActicity.class);
			intent.putExtra("id", caseId);
			intent.putExtra("uid", userId);
			startActivity(intent);
			break;
		}
	}

	// 提交收藏
	private void submitCollect(final String collectType) {
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class).collectContent(caseId, collectType)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object response,
							int returnCode, String returnMsg) {
						handleCollect((BaseEntity) response, returnCode, returnMsg, collectType);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}
				});
	}

	/**
	 * The new state follows the requested type, not the response's contents. If the request fails,
	 * state and icon stay as they were.
	 */
	protected void handleCollect(BaseEntity response, int returnCode,
			String returnMsg, String collectType) {
		if (collectType.trim().equals("1")) {// 收藏状态
			isCollected = true;
			collectImage
					.setImageResource(R.drawable.used_detail_star_img_default);
		} else {// 取消收藏
			isCollected = false;
			collectImage.setImageResource(R.drawable.used_detail_star_img);
		}

	}

	// 接口加载评论
	public void loadComments() {
		// The list is replaced when the response arrives, so the current list stays shown until then.
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class).requestDetailCommentListData(caseId)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(
							Object response, int returnCode,
							String returnMsg) {
						handleComments((DetailCommentListEntity) response, returnCode, returnMsg);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}
				});

	}

	/**
	 * Example: with commentCount 12, a loaded list of 10 shows "more comments" and a list of 12
	 * hides it.
	 */
	protected void handleComments(DetailCommentListEntity response,
			int returnCode, String returnMsg) {
		// An empty or missing list leaves commentList as it was.
		if (response.list != null
				&& !response.list.isEmpty()) {
			// Clearing happens only inside this branch, so the old comments are dropped only when
			// a non-empty replacement arrives.
			commentList.clear();
			commentLayout.setVisibility(View.VISIBLE);
			commentList.addAll(response.list);
			commentAdapter.notifyDataSetChanged();
			commentPage++;
		}

		if (commentList.size() < commentCount) {
			moreCommentTv.setVisibility(View.VISIBLE);
			moreLineView.setVisibility(View.VISIBLE);
		} else {
			moreCommentTv.setVisibility(View.GONE);
			moreLineView.setVisibility(View.GONE);
		}

	}

	// 接口提交点赞
	private void submitPraise(String id) {
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class).praiseCase(id, "1")
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object response,
							int returnCode, String returnMsg) {
						handlePraise((BaseEntity) response, returnCode, returnMsg);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {
						// Undoes the optimistic praise by restoring the saved count text, removing
						// the last praise entry and resetting both icons. The list hides again
						// when that leaves it empty.
						isPraised = false;
						topZanCountTv.setText(previousZanText);
						zanListNumTv.setText(topZanCountTv.getText().toString()
								+ "人赞了");
						if (!loveList.isEmpty()) {
							loveList.remove(loveList.size() - 1);
						}
						zanAdapter.notifyDataSetChanged();
						if (loveList.isEmpty()) {
							zanListLayout.setVisibility(View.GONE);
						}
						bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
						topZanIcon
								.setImageResource(R.drawable.img_user_detail_zan_default);
					}
				});
	}

	/**
	 * Left empty, so a successful praise keeps the UI as onClick set it.
	 */
	protected void handlePraise(BaseEntity response, int returnCode,
			String returnMsg) {

	}

	// 是否登录
	private boolean checkLogin() {
		// As well as returning false, this opens LoginActivity, so callers only need to stop.
		if (MyApplication.getCurrentUser() == null) {
			openActivity(LoginActivity.class);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Calling this while the dialog shows only dismisses it. Otherwise a new dialog and view are
	 * built, so nothing typed before is kept.
	 */
	private void showCommentDialog(final View vv, final String caseId) {
		if (null != commentDialog && commentDialog.isShowing()) {
			commentDialog.dismiss();
		} else {
			commentDialog = new Dialog(this,
					R.style.Push_Dialog_Fullscreen);
			View view = LayoutInflater.from(CaseDetailActivity.this).inflate(
					R.layout.dialog_used_detail_edit, null);
			TextView cacleTv = (TextView) view
					.findViewById(R.id.used_detail_pop_cacle_tv);
			TextView sendTv = (TextView) view
					.findViewById(R.id.used_detail_pop_send_tv);
			final EditText contentEt = (EditText) view
					.findViewById(R.id.used_detail_pop_content_et);
			cacleTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringUtils.hideKeyboard(contentEt);
					if (null != commentDialog && commentDialog.isShowing()) {
						commentDialog.dismiss();
					}
				}
			});
			sendTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (contentEt.getText().toString().trim().equals("")) {// 没有输入内容
						ToastUtil.showCentered("评论不能为空");
					} else {
						// The send button is disabled to block repeat submits until
						// submitComment's response or failure enables it again.
						v.setClickable(false);
						StringUtils.hideKeyboard(contentEt);// 关闭键盘
						submitComment(contentEt.getText().toString().trim(),
								caseId, null, v);// 提交评论
					}
				}
			});
			commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// The keyboard is requested 100 ms after the dialog shows.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							StringUtils.showKeyboard(contentEt);// 打开键盘
						}
					}, 100);
				}
			});
			commentDialog.show();
			// The content view is set after show() and after the window's soft-input, gravity and
			// attribute changes.
			commentDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			Window window = commentDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// 设置背景
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(lp);
			commentDialog.setContentView(view);
		}
	}

	// 提交评论
	private void submitComment(String content, String caseId, String id,
			final View view) {
		// The third argument is the id passed in, which the only caller here passes as null.
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class)
				.commentParts(content, caseId, id)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object response,
							int returnCode, String returnMsg) {
						handleComment((BaseEntity) response, returnCode, returnMsg, view);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {
						view.setClickable(true);// 再次可点击
					}
				});

	}

	/**
	 * The view is enabled again and the dialog closed before the counts change, so a later parse
	 * of the count text does not leave the button disabled.
	 */
	protected void handleComment(BaseEntity response, int returnCode,
			String returnMsg, View view) {
		view.setClickable(true);// 再次可点击
		if (null != commentDialog && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
		// Increments the shown count locally. For example, "7" becomes "8", and "99" or "99+"
		// becomes "99+". commentCount is not changed here.
		String commentText = topCommentCountTv.getText().toString().trim();
		if (commentText.equals("99+") || Integer.parseInt(commentText) + 1 > 99) {
			topCommentCountTv.setText("99+");
		} else {
			topCommentCountTv.setText(Integer.parseInt(topCommentCountTv
					.getText().toString()) + 1 + "");
		}
		// The comment header copies the capped top count, so it can read "评论 99+".
		commentNumTv.setText("评论 " + topCommentCountTv.getText().toString());

		// 加载评论列表
		loadComments();

	}

	/**
	 * The line count is read in a posted Runnable because getLineCount() is only meaningful after
	 * the TextView has been laid out.
	 */
	private void showExpandableText(final String desc,
			final TextView contentTextView, final TextView moreBtn) {
		contentTextView.setText(desc);
		contentTextView.post(new Runnable() {
			@Override
			public void run() {
				int lineCount = contentTextView.getLineCount();
				// More than three lines clamps the text to three and shows the "more" button.
				// Three or fewer shows all of it and hides the button.
				if (lineCount > 3) {
					contentTextView.setMaxLines(3);
					moreBtn.setVisibility(View.VISIBLE);
				} else {
					contentTextView.setMaxLines(Integer.MAX_VALUE);
					moreBtn.setVisibility(View.GONE);
					contentTextView.setText(desc);
				}
			}
		});
	}

	/**
	 * 加载相关产品
	 */

	private void loadAboutProducts() {
		// Called only from handleDetail after userId is set, and sends both the case id and that
		// uid.
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class).getRelatedCaseProducts(caseId, userId)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object response,
							int returnCode, String returnMsg) {
						handleAboutProducts((CaseAboutEntity) response, returnCode, returnMsg);
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}

				});
	}

	/**
	 * 处理相关产品
	 */
	public void handleAboutProducts(CaseAboutEntity response, int returnCode,
			String returnMsg) {
		// The button appears only when isrelation is non-empty. A trimmed "1" labels it "本店产品" and
		// any other value "相关产品".
		if (response != null && response.isrelation != null
				&& !StringUtils.isEmpty(response.isrelation)) {
				aboutProductTv.setVisibility(View.VISIBLE);
				if(response.isrelation.trim().equals("1")){//本店
					aboutProductTv.setText("本店产品");
				} else {
					aboutProductTv.setText("相关产品");
				}
			// An empty or missing list keeps whatever productList held before.
			if (response.list != null && !response.list.isEmpty()) {
				productList.clear();
				productList.addAll(response.list);
			}
		}

	}

	/**
	 * 弹出本店产品、相关产品对话框
	 */
	private void showProductDialog() {
		// The view is inflated before the check, so it is built even on calls that only dismiss
		// the dialog.
		View view = View.inflate(this, R.layout.dialog_case_product, null);
		if (null != productDialog && productDialog.isShowing()) {
			productDialog.dismiss();
		} else {
			productDialog = new Dialog(this,
					R.style.Case_Dialog_Fullscreen);
			view.findViewById(R.id.dialog_case_product_more_tv)
					.setOnClickListener(this);
			view.findViewById(R.id.dialog_case_product_other_tv)
					.setOnClickListener(this);
			// The "other products" entry is hidden when the button reads "相关产品" and shown
			// otherwise.
			if(aboutProductTv.getText().toString().trim().equals("相关产品")){//相关产品
				view.findViewById(R.id.dialog_case_product_other_tv).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.dialog_case_product_other_tv).setVisibility(View.VISIBLE);
			}
			view.findViewById(R.id.dialog_case_product_back_ll)
					.setOnClickListener(this);
			ScrollableListView listView = (ScrollableListView) view
					.findViewById(R.id.dialog_case_product_lv);
			final ProductListAdapter productAdapter = new ProductListAdapter(this,
					productList);
			listView.setAdapter(productAdapter);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.dialog_case_product_back_iv);
			// Start and end values are equal, one own width along x and zero along y. For 600 ms
			// the back image is offset to the right by its width without moving.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(600);
			imageView.startAnimation(animation);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the tapped product's detail screen with that product's id.
					Intent intent = new Intent(CaseDetailActivity.this, ProductDetailActivity.class);
					String pId = ((CaseProductEntity) productAdapter.getItem(position)).id;
					intent.putExtra("id", pId);
					startActivity(intent);
				}
			});
			productDialog.show();
			Window window = productDialog.getWindow();
			window.setGravity(Gravity.CENTER_VERTICAL);
			window.setWindowAnimations(R.style.casestyle);
			productDialog.setContentView(view);
		}
	}

	/**
	 * 取消显示产品对话框
	 */
	private void dismissProductDialog() {
		// Does nothing when no product dialog exists or it is already closed.
		if (productDialog != null && productDialog.isShowing()) {
			productDialog.dismiss();
		}

	}

	@Override
	public void onScroll(int l) {
		// The parent checks stop the view from being moved again on every call. Android's addView
		// also throws if the child still has a parent, so the remove must come before the add.
		if (l >= scrollThreshold) {
			if (aboutProductTv.getParent() != topProductLayout) {
				middleProductLayout.removeView(aboutProductTv);
				topProductLayout.addView(aboutProductTv);
			}
		} else {
			if (aboutProductTv.getParent() != middleProductLayout) {
				topProductLayout.removeView(aboutProductTv);
				middleProductLayout.addView(aboutProductTv);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus loss keeps the last threshold.
		if (hasFocus) {
			// The threshold depends only on AppConstants.screenHeight and uses integer division.
			// For example, 1280 gives 594 and 720 gives 334. It is recomputed on every focus gain.
			int checkPixel = AppConstants.screenHeight * 594 / 1280;
			scrollThreshold = checkPixel;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request code paired with this result code is handled. Without the
		// "is_collected" extra the current state is kept, and with it the state and star icon
		// follow the viewer's value.
		if (requestCode == AppConstants.REQUEST_IMAGE_VIEWER && resultCode == AppConstants.RESULT_IMAGE_VIEWER) {
			if(data != null){
				if(data.hasExtra("is_collected")){
					isCollected = data.getBooleanExtra("is_collected", false);
					if(isCollected){
						collectImage
						.setImageResource(R.drawable.used_detail_star_img_default);
					}else {
						collectImage.setImageResource(R.drawable.used_detail_star_img);
					}
				}
			}
		}
	}

}
