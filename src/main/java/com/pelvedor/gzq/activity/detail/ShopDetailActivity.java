/*
 * Shows one shop's profile screen: a header with name, rating, address, phone, brand tags, coupons
 * and the newest review, plus three paged lists (all, cases, products) switched by radio tabs with
 * a sliding cursor. onCreate binds views and adapters, computes cursor offsets, then reads the
 * shop id extra and requests the type "0", "2" and "1" pages. Every response goes through one
 * handler that may fill the header and appends its items to the list of its own type. Paging state
 * per tab, a page number and a last item id, advances only on non-empty responses and feeds the
 * pull-up request. Share, collect and chat first require a logged-in user, and collecting calls a
 * separate endpoint whose result is mirrored in two star icons.
 */
package com.pelvedor.gzq.activity.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.SearchAttentionActivity;
import com.pelvedor.gzq.activity.cases.ShopCaseActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.discover.AddShopCommentActivity;
import com.pelvedor.gzq.activity.discover.ShopCommentsActivity;
import com.pelvedor.gzq.adapter.CouponsAdapter;
import com.pelvedor.gzq.adapter.ShopDetailAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.customview.HorizontialListView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CouponsEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.ShopDetailCase;
import com.pelvedor.gzq.entity.ShopDetailEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.glide.BlurTransformation;
import com.pelvedor.gzq.utils.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every view it registers and tells them apart by view id in one
 * switch.
 */
public class ShopDetailActivity extends BaseActivity implements OnClickListener{

	private ImageView backImage,photoBackgroundImage,topShareImage,topCollectImage,topPhotoImage;
	private TextView titleText,bottomShareText,bottomCollectText,bottomCommentText,bottomTaskText,typeText,addressText,phoneText,carCommentCountText,commentNameText,commentContentText;
	private RadioButton allTabRadio,caseTabRadio,productTabRadio;
	private LinearLayout addressLayout,phoneLayout,modifiedBrandLayout,cursorLayout,allLayout,caseLayout,productLayout;
	/**
	 * Pixel x positions used as start and end points of the cursor's TranslateAnimation, computed
	 * once in initCursor from the screen width.
	 */
	int cursorOffset1 , cursorOffset2, cursorOffset3;
	int currentOffset;
	private int cursorWidth;
	private ImageView userImage,commentPhotoImage,bottomRightImage;
	private FlowLayout modifiedBrandFlow,saleBrandFlow,agencyBrandFlow,brandFlow;
	private ClearEditText searchEdit;
	private ShopDetailAdapter allAdapter,caseAdapter,productAdapter;
	/**
	 * Backing list of the "all" adapter. It only grows: nothing in this class clears it, so each
	 * non-empty page is appended after the previous ones.
	 */
	private List<ShopDetailCase> allCases = new ArrayList<ShopDetailCase>();
	private ScrollableListView allListView,caseListView,productListView;
	private PullToRefreshScrollView scrollView;
	private LinearLayout bottomButtonLayout,bottomHorizontalLayout,saleLayout,agencyLayout,userLayout,saleBrandLayout;
	private HorizontialListView bottomHorizontalList;
	private List<ShopDetailCase> caseCases = new ArrayList<ShopDetailCase>();
	private List<ShopDetailCase> productCases = new ArrayList<ShopDetailCase>();
	private RatingBar levelRatingBar,commentRatingBar;
	private RadioButton saleBrandRadio,agencyBrandRadio;
	private TextView userNameText;
	private CouponsAdapter couponAdapter;
	private List<CouponsEntity> coupons = new ArrayList<CouponsEntity>();
	private String shopId = "",shopLogoUrl="",shopName="",shopUrl="",ownerId = "",
			latitude="",longitude="",shopAddress = "";
	/**
	 * Visible tab as a string code: "0" all, "1" cases, "2" products. These are the same codes
	 * passed as the type argument of loadShopDetail, and pull-up reads this to choose which paging
	 * state to send.
	 */
	private String currentTab = "0";
	private String chatUserId = "";
	/**
	 * Set from the header's attention field and after each collect call. It decides whether the
	 * next collect tap sends "1" or "2".
	 */
	private Boolean isCollected = false;
	/**
	 * Each tab's next page number. It starts at 1, rises by one per non-empty response of that
	 * type, and is sent as the page argument.
	 */
	private int allPage = 1,casePage = 1 ,productPage = 1;
	/**
	 * Id of the last item appended to each list. It stays an empty string until the first
	 * non-empty page and is sent on pull-up.
	 */
	private String allLastId = "",caseLastId = "",productLastId = "";

	/**
	 * shopInfoPending stays true until a type "0" response has been handled, so header fields are
	 * applied from every response handled before that one. The other two flags drop to false when
	 * the first request of their type is sent and return to true if that request fails, so later
	 * tab switches do not request again while it is pending or after it succeeded.
	 */
	private Boolean shopInfoPending = true,caseNeedsLoad = true,productNeedsLoad = true;
	
	/**
	 * Start position of the cursor when it leaves the first tab. It is zero until initCursor runs.
	 */
	private int cursorOffset0 = 0,
			   cursorOffset4 = 0;
	
	/**
	 * Holds the most recent cursor animation. A new one replaces it on each tab switch that moves
	 * the cursor.
	 */
	Animation animation = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_shopdetail);
		// Views and adapters must exist before loadExtras sends requests, because the callbacks
		// write into them.
		initViews();
		initCursor();
		loadExtras();
	}

	/**
	 * Takes the cursor width from its layout params, so it is a pixel count only when the layout
	 * gives the cursor a fixed width. Match or wrap widths are negative constants and would skew
	 * every offset below.
	 */
	private void initCursor() {
		cursorLayout = (LinearLayout) findViewById(R.id.cursor);  

		// 选中背景 宽度
		cursorWidth = cursorLayout.getLayoutParams().width;  
		
		// 获取windowManager
		WindowManager wm = this.getWindowManager();  
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int screenW = outMetrics.widthPixels;
		
		// 偏移间距
		cursorOffset0 = (int) ((screenW / 3.0 - cursorWidth) / 2);
		// With screenW 1080 and cursorWidth 120, offset0 is (360 - 120) / 2 = 120, which centres
		// the cursor in the first third. offset1 is 360 - 120 = 240 and offset2 is 720 - 120 =
		// 600. The int casts drop any fraction.
		cursorOffset1 = (int) (screenW / 3.0 - cursorWidth); 
		cursorOffset2 = (int) (screenW * 2 / 3.0 - cursorWidth); 
		cursorOffset3 = (int) (screenW/3.0 + cursorWidth);
	}
	
	/**
	 * Without a non-empty "id" extra it returns before any request, so the header keeps its
	 * defaults and the lists stay empty. Otherwise it sends the first page of all three types.
	 * Both flags start true, so both checks pass here, and each call clears its flag so the first
	 * tab click does not repeat the request.
	 */
	private void loadExtras() {
		if(getIntent().hasExtra("id") && !StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
			shopId = getIntent().getStringExtra("id");
		} else return;
		loadShopDetail(shopId, "0", null, null,allPage+"");
		if(productNeedsLoad){
			loadShopDetail(shopId, "2", null, null, productPage+"");
		}
		if(caseNeedsLoad){
			loadShopDetail(shopId, "1", null, null, casePage+"");
		}
	}
	/**
	 * Binds every view by id, gives each adapter the list that loadShopDetail later appends to and
	 * notifies, and registers listeners. It must run before any request is made.
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.shop_detail_back_iv);
		searchEdit = (ClearEditText) findViewById(R.id.shop_detail_search_et);
		topShareImage = (ImageView) findViewById(R.id.shop_detail_top_share_iv);
		photoBackgroundImage = (ImageView) findViewById(R.id.shop_detail_photo_background_iv);
		titleText = (TextView) findViewById(R.id.shop_detailt_title_tv);
		typeText = (TextView) findViewById(R.id.shop_detailt_title_type_tv);
		levelRatingBar = (RatingBar) findViewById(R.id.shop_detail_level_rb);
		topCollectImage = (ImageView) findViewById(R.id.shop_detail_top_collent_iv);
		topPhotoImage = (ImageView) findViewById(R.id.shop_detail_top_photo_iv);
		addressLayout = (LinearLayout) findViewById(R.id.shop_detail_address_ll);
		addressText = (TextView) findViewById(R.id.shop_detail_address_tv);
		phoneLayout = (LinearLayout) findViewById(R.id.shop_detail_phone_ll);
		phoneText = (TextView) findViewById(R.id.shop_detail_phone_tv);
		modifiedBrandFlow = (FlowLayout )findViewById(R.id.shop_detail_modified_brand_fl);
		modifiedBrandLayout = (LinearLayout) findViewById(R.id.shop_detail_modified_brand_ll);
		carCommentCountText = (TextView) findViewById(R.id.shop_detail_carfrends_num_tv);
		commentPhotoImage = (ImageView) findViewById(R.id.shop_detail_carfrends_comment_photo_iv);
		commentNameText = (TextView) findViewById(R.id.shop_detail_carfrends_comment_name_tv);
		commentRatingBar = (RatingBar) findViewById(R.id.shop_detail_carfrends_comment_ratingbar);
		commentContentText = (TextView) findViewById(R.id.shop_detail_carfrends_comment_content_tv);
		userLayout = (LinearLayout) findViewById(R.id.shop_detail_user_ll);
		userImage = (ImageView) findViewById(R.id.shop_detail_user_name_iv);
		userNameText = (TextView) findViewById(R.id.shop_detail_user_name_tv);
		allTabRadio = (RadioButton) findViewById(R.id.shop_detail_one_rb);
		caseTabRadio = (RadioButton) findViewById(R.id.shop_detail_two_rb);
		productTabRadio = (RadioButton) findViewById(R.id.shop_detail_three_rb);
		allListView = (ScrollableListView) findViewById(R.id.shop_detail_one_lv);
		caseListView = (ScrollableListView) findViewById(R.id.shop_detail_two_lv);
		productListView = (ScrollableListView) findViewById(R.id.shop_detail_three_lv);
		allLayout = (LinearLayout) findViewById(R.id.shop_detail_one_ll);
		caseLayout = (LinearLayout) findViewById(R.id.shop_detail_two_ll);
		productLayout = (LinearLayout) findViewById(R.id.shop_detail_three_ll);
		
		bottomShareText = (TextView) findViewById(R.id.shop_detail_bottom_share_tv);
		bottomCollectText = (TextView) findViewById(R.id.shop_detail_bottom_collent_tv);
		bottomCommentText = (TextView) findViewById(R.id.shop_detail_bottom_comment_tv);
		bottomTaskText = (TextView) findViewById(R.id.shop_detail_bottom_task_tv);
		saleBrandRadio = (RadioButton )findViewById(R.id.shop_detail_sale_brand_rb);
		agencyBrandRadio = (RadioButton )findViewById(R.id.shop_detail_daili_brand_rb);
		saleBrandFlow = (FlowLayout) findViewById(R.id.shop_detail_sale_brand_fl);
		agencyBrandFlow = (FlowLayout) findViewById(R.id.shop_detail_daili_brand_fl);
		saleBrandLayout = (LinearLayout) findViewById(R.id.shop_detail_sale_brand_ll);
		saleLayout = (LinearLayout) findViewById(R.id.shop_detail_sale_ll);
		agencyLayout = (LinearLayout) findViewById(R.id.shop_detail_daili_ll);
		bottomButtonLayout = (LinearLayout) findViewById(R.id.shop_detail_bottom_button_tv);
		bottomRightImage = (ImageView) findViewById(R.id.shop_detail_bottom_right_iv);
		bottomHorizontalLayout = (LinearLayout) findViewById(R.id.shop_detail_bottom_hv_ll);
		
		scrollView = (PullToRefreshScrollView) findViewById(R.id.shop_detail_sv);
		setupScrollRefreshLabels(scrollView, this);
		bottomHorizontalList = (HorizontialListView) findViewById(R.id.shop_detail_bottom_hv);
		couponAdapter = new CouponsAdapter(this, coupons);
		bottomHorizontalList.setAdapter(couponAdapter);
		allAdapter = new ShopDetailAdapter(this, allCases);
		allListView.setAdapter(allAdapter);
		caseAdapter = new ShopDetailAdapter(this, caseCases);
		caseListView.setAdapter(caseAdapter);
		productAdapter = new ShopDetailAdapter(this, productCases);
		productListView.setAdapter(productAdapter);
		
		// Pull-down only completes the refresh on the scroll view and requests nothing. Pull-up
		// requests the next page of the visible tab.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				scrollView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (currentTab.trim().equals("0")) {
					loadShopDetail(shopId, currentTab, "1", allLastId,allPage + "");
				}else if(currentTab.trim().equals("1")){
					loadShopDetail(shopId, currentTab, "1", caseLastId,casePage + "");
				}else if(currentTab.trim().equals("2")){
					loadShopDetail(shopId, currentTab, "1", productLastId,productPage + "");
				}
			}
		});
		
		backImage.setOnClickListener(this);
		topShareImage.setOnClickListener(this);
		bottomShareText.setOnClickListener(this);
		bottomCollectText.setOnClickListener(this);
		topCollectImage.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		carCommentCountText.setOnClickListener(this);
		commentContentText.setOnClickListener(this);
		bottomCommentText.setOnClickListener(this);
		saleBrandRadio.setOnClickListener(this);
		agencyBrandRadio.setOnClickListener(this);
		bottomRightImage.setOnClickListener(this);
		allTabRadio.setOnClickListener(this);
		caseTabRadio.setOnClickListener(this);
		productTabRadio.setOnClickListener(this);
		bottomTaskText.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. Returning false for other actions
				// lets the default editor handling continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					StringUtils.hideKeyboard(v);
					// Whitespace-only text shows a toast instead of opening the search screen, and
					// the event is consumed in both cases. The search screen receives type 3 and
					// the trimmed text.
					if (!searchEdit.getText().toString().trim().isEmpty()) {
						Intent intent = new Intent(ShopDetailActivity.this,SearchAttentionActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("searchStr",searchEdit.getText().toString().trim());
						startActivity(intent);
					} else {
						ToastUtil.showCentered("搜索内容不能为空");
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_detail_back_iv:
			finish();
			break;
		case R.id.shop_detail_top_share_iv:
		case R.id.shop_detail_bottom_share_tv:
			// When no user is logged in, isLoggedIn opens the login screen and returns false, so
			// this share is dropped and not resumed after login. Title, url and logo come from the
			// header response and are empty strings until it arrives.
			if (isLoggedIn()) {
				String content = titleText.getText().toString();
		        ShareEntity entity = new ShareEntity();
		        entity.setTitle(titleText.getText().toString());
		        entity.setTitleUrl(shopUrl);
		        entity.setUrl(shopUrl);
		        entity.setImageUrl(shopLogoUrl);
		        entity.setSiteName("改装圈");
		        entity.setSiteUrl(shopUrl);
		        entity.setContent(content + ">>" + shopUrl);
		        new ShareDialog(this).showShareDialog(entity);
			}
			break;
		case R.id.shop_detail_top_collent_iv:
		case R.id.shop_detail_bottom_collent_tv:
			if (isLoggedIn()) {
				// A collected shop sends "2", otherwise "1". The icons change only after
				// collectShop gets a response.
				if(isCollected) collectShop("2");
				else collectShop("1");
			}
			break;
		case R.id.shop_detail_user_ll:
			// ownerId stays empty until a response carries userId, and this row is only made
			// visible at that point.
			Intent intent = new Intent(ShopDetailActivity.this,UserDetailActivity.class);
			intent.putExtra("id", ownerId);
			startActivity(intent);
			break;
		case R.id.shop_detail_address_ll:
			try {
				// With lat "22.5", lng "114.1" and address "A B" this builds
				// geo:22.5,114.1?q=A%20B. If no installed app handles the intent, the exception is
				// printed and nothing else happens.
				Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(shopAddress));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case R.id.shop_detail_phone_ll:
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int simState = mTelephonyManager.getSimState();
			// Only an absent SIM is refused. ACTION_DIAL opens the dialer with the number filled
			// in but does not place the call. The number is the shown phone text, which is empty
			// when no phone was provided.
			if (simState == TelephonyManager.SIM_STATE_ABSENT) {
				ToastUtil.showCentered("请确认sim卡是否插入或者sim卡暂时不可用！");
			} else {
				Intent phoneIntent = new Intent();
				phoneIntent.setAction(Intent.ACTION_DIAL);
				phoneIntent.setData(Uri.parse("tel:"
						+ phoneText.getText().toString().trim()));
				startActivity(phoneIntent);
			}
			break;
		case R.id.shop_detail_sale_brand_rb:
			// The two brand radios are switched by hand: each click checks one, unchecks the other
			// and swaps which flow and layout are visible.
			saleBrandRadio.setChecked(true);
			agencyBrandRadio.setChecked(false);
			saleBrandFlow.setVisibility(View.VISIBLE);
			saleLayout.setVisibility(View.VISIBLE);
			agencyLayout.setVisibility(View.GONE);
			agencyBrandFlow.setVisibility(View.GONE);
			break;
		case R.id.shop_detail_daili_brand_rb:
			agencyBrandRadio.setChecked(true);
			saleBrandRadio.setChecked(false);
			agencyBrandFlow.setVisibility(View.VISIBLE);
			agencyLayout.setVisibility(View.VISIBLE);
			saleLayout.setVisibility(View.GONE);
			saleBrandFlow.setVisibility(View.GONE);
			break;
		case R.id.shop_detail_carfrends_num_tv:
		case R.id.shop_detail_carfrends_comment_content_tv:
			// The review-count label and the review text both open the full review list, with the
			// shop's id, logo, name and url taken from the header fields.
			Intent commentsIntent = new Intent(ShopDetailActivity.this,ShopCommentsActivity.class);
			commentsIntent.putExtra("id", shopId);
			commentsIntent.putExtra("shop_icon",shopLogoUrl);
			commentsIntent.putExtra("shop_name",shopName);
			commentsIntent.putExtra("shop_url",shopUrl);
			startActivity(commentsIntent);
			break;
		case R.id.shop_detail_one_rb: //全部
			allTabRadio.setChecked(true);
			caseTabRadio.setChecked(false);
			productTabRadio.setChecked(false);
			allLayout.setVisibility(View.VISIBLE);
			caseLayout.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			
			// The cursor slides back so that it ends at cursorWidth. In the initCursor example,
			// coming from cases animates from 240 to 120. When "all" is already selected, no
			// animation starts.
			if(currentTab.equals("1")){
				animation = new TranslateAnimation(cursorOffset1, cursorWidth, 0, 0);  
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);  
				cursorLayout.startAnimation(animation);
			}else if(currentTab.equals("2")){
				animation = new TranslateAnimation(cursorOffset2, cursorWidth, 0, 0);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);  
				cursorLayout.startAnimation(animation);
			}
			// Switching to "all" never requests anything. That tab is loaded in loadExtras.
			currentTab = "0";
			break;
		case R.id.shop_detail_two_rb: //案例
			caseTabRadio.setChecked(true);
			allTabRadio.setChecked(false);
			productTabRadio.setChecked(false);
			caseLayout.setVisibility(View.VISIBLE);
			allLayout.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			
			// From the first tab the cursor moves from offset0 to offset1, 120 to 240 in the
			// initCursor example. From products it moves 600 to 240. fillAfter keeps the drawn
			// cursor at the end point, since a TranslateAnimation does not move the view's layout
			// position.
			if(currentTab.equals("0")){
				animation = new TranslateAnimation(cursorOffset0, cursorOffset1, 0, 0);  
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);  
				cursorLayout.startAnimation(animation);
			}else if(currentTab.equals("2")){
				animation = new TranslateAnimation(cursorOffset2, cursorOffset1, 0, 0);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);  
				cursorLayout.startAnimation(animation);
			}
			
			// Assigned only after the animation choice, because the branches above read the
			// previous tab.
			currentTab = "1";
			
			// Usually false by now, since loadExtras already sent this request. It is true again
			// only when that initial request failed, so the click retries it from the current
			// casePage.
			if(caseNeedsLoad){
				loadShopDetail(shopId, currentTab, null, null,casePage + "");
			}
			break;
		case R.id.shop_detail_three_rb: //产品
			productTabRadio.setChecked(true);
			caseTabRadio.setChecked(false);
			allTabRadio.setChecked(false);
			productLayout.setVisibility(View.VISIBLE);
			allLayout.setVisibility(View.GONE);
			caseLayout.setVisibility(View.GONE);
			
			if(currentTab.equals("0")){
				animation = new TranslateAnimation(cursorOffset0, cursorOffset2, 0, 0);  
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);  
				cursorLayout.startAnimation(animation);
			}else if(currentTab.equals("1")){
				animation = new TranslateAnimation(cursorOffset1, cursorOffset2, 0, 0);  
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);  
				cursorLayout.startAnimation(animation);
			}
			
			currentTab = "2";
			
			// As with the cases tab, this requests again only after a failed initial product load.
			if(productNeedsLoad){
				loadShopDetail(shopId, currentTab, null, null, productPage + "");
			}
			break;
		case R.id.shop_detail_bottom_task_tv:
			// The chat screen gets the uid taken from the header response, which is an empty
			// string until one arrives, and a User whose name is the shown title.
			if (isLoggedIn()) {
				User user = new User();
				user.setName(this.titleText.getText().toString());
				LogHelper.error("AA", chatUserId);
				Intent intentChat = new Intent(ShopDetailActivity.this,
						ChatActivity.class);
				intentChat.putExtra("chatType", 1);
				intentChat.putExtra("userId", chatUserId);
				intentChat.putExtra("user_object", user);
				startActivity(intentChat);
			}
			break;
		case R.id.shop_detail_bottom_comment_tv:
			// Unlike share, collect and chat, adding a review has no login check here. It passes
			// the same four shop extras as the review list.
			Intent addCommentIntent = new Intent(ShopDetailActivity.this,AddShopCommentActivity.class);
			addCommentIntent.putExtra("id", shopId);
			addCommentIntent.putExtra("shop_icon",shopLogoUrl);
			addCommentIntent.putExtra("shop_name",shopName);
			addCommentIntent.putExtra("shop_url",shopUrl);
			startActivity(addCommentIntent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests one page for a shop and tab type. On success it may fill the header, appends the
	 * items to that tab's list and advances its paging state. Both outcomes call onRefreshComplete on
	 * the scroll view when isRefreshing reports true.
	 */
	private void loadShopDetail(String shopId, String type,String sort,String lastId,String page) {
		// The flags are cleared before enqueueing, so a tab click made while this request is in
		// flight does not send it again.
		if(type.trim().equals("1")) caseNeedsLoad = false;
		if(type.trim().equals("2")) productNeedsLoad = false;
		// type picks the list ("0", "1" or "2"). sort and lastId are null for first loads and
		// non-null on pull-up, and the failure handler relies on that difference.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getShopDetails(shopId,type,sort,lastId,page)
			.enqueue(new JsonCallback<ShopDetailEntity>(ShopDetailActivity.this,true,true) {
				@Override
				public void onResponse(ShopDetailEntity response,int code,String message) {
					handleShopDetail(response,code,message);
				}
				// Applies one response. The header is filled only while shopInfoPending is true.
				// Items are always appended to the list of this call's type, and the refresh
				// spinner is stopped at the end.
				public void handleShopDetail(ShopDetailEntity shopDetailEntity,int code,String message){
					if(type.trim().equals("1")) {
						caseNeedsLoad = false;
					}
					if(type.trim().equals("2")) {
						productNeedsLoad = false;
					}
					if(shopInfoPending) {
						if(!StringUtils.isEmpty(shopDetailEntity.ulogo)) {
							shopLogoUrl = shopDetailEntity.ulogo;
							// The background always shows the local shop image blurred, not the
							// logo. It is loaded only when a logo url is present.
							Glide.with(getApplicationContext()).load(R.drawable.img_shop_bg).placeholder(R.drawable.img_shop_bg).bitmapTransform(new Transformation[]{new BlurTransformation(getApplicationContext())}).into(photoBackgroundImage);
							Glide.with(getApplicationContext()).load(shopDetailEntity.ulogo).placeholder(R.drawable.img_shop_detail_logo).dontAnimate().error(R.drawable.img_shop_detail_logo).into(topPhotoImage);
						}
						if(!StringUtils.isEmpty(shopDetailEntity.url)) {
							shopUrl = shopDetailEntity.url;
						}
						if(!StringUtils.isEmpty(shopDetailEntity.userId)) {
							ownerId = shopDetailEntity.userId;
							userLayout.setVisibility(View.VISIBLE);
							userNameText.setText(shopDetailEntity.userName);
							// The owner row is revealed only when userId is non-empty. Name and
							// avatar come from the same response, with a gray placeholder and
							// error image.
							Glide.with(getApplicationContext()).load(shopDetailEntity.userLogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(userImage);
						}
						if(!StringUtils.isEmpty(shopDetailEntity.uid)) {
							chatUserId = shopDetailEntity.uid;
						}
						if(!StringUtils.isEmpty(shopDetailEntity.uname)) {
							titleText.setText(shopDetailEntity.uname.trim());
							shopName = shopDetailEntity.uname.trim();
						}
						if(!StringUtils.isEmpty(shopDetailEntity.type)) {
							typeText.setText("业务类型:" + shopDetailEntity.type.trim());
						}
						if(!StringUtils.isEmpty(shopDetailEntity.rank)) {
							// rank is parsed with Float.valueOf, so it must be decimal text;
							// anything else throws NumberFormatException here.
							levelRatingBar.setRating(Float.valueOf(shopDetailEntity.rank));
						}
						if(!StringUtils.isEmpty(shopDetailEntity.attention)) {
							// Only "0" means not collected. Any other non-empty value counts as
							// collected and shows the pressed stars.
							if(shopDetailEntity.attention.trim().equals("0")) { // 0 - 未收藏 1 收藏
								isCollected = false;
								Drawable drawable = getResources().getDrawable(R.drawable.img_shop_detail_star_bottom_unpressed);
								drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
								bottomCollectText.setCompoundDrawables(null, drawable, null, null);
								topCollectImage.setImageResource(R.drawable.img_shop_detail_star_pressed);
							} else {
								isCollected = true;
								Drawable drawable = getResources().getDrawable(R.drawable.img_shop_detail_star_bottom_pressed);
								drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
								bottomCollectText.setCompoundDrawables(null, drawable, null, null);
								topCollectImage.setImageResource(R.drawable.img_shop_detail_star_bottom_pressed);
							}
						}
						if(!StringUtils.isEmpty(shopDetailEntity.address)) {
							shopAddress = shopDetailEntity.address;
							addressText.setText(shopDetailEntity.address.trim());
						}
						if(!StringUtils.isEmpty(shopDetailEntity.lat)) {
							latitude = shopDetailEntity.lat;
						}
						if(!StringUtils.isEmpty(shopDetailEntity.lng)) {
							longitude = shopDetailEntity.lng;
						}
						if(!StringUtils.isEmpty(shopDetailEntity.phone)) {
							phoneText.setText(shopDetailEntity.phone.trim());
						}
						// An empty value, or one equal to the literal compared here, skips the
						// block and leaves the layout's visibility as the XML declares it.
						if((!StringUtils.isEmpty(shopDetailEntity.models)) && !("无".equals(shopDetailEntity.models.trim()))) {
							modifiedBrandLayout.setVisibility(View.VISIBLE);
							modifiedBrandFlow.removeAllViews();
							// Only the first five comma-separated entries become tags. With
							// "a,b,c,d,e,f,g" the loop runs seven times but adds only a to e. Each
							// tag stores its text as its view tag, and the click handler reads it
							// back as the search keyword.
							String[] arrays = StringUtils.normalizeSeparators(shopDetailEntity.models).split(",");
							for (int i = 0; i < arrays.length; i++) {
					 			if(i < 5) {
					 				// Inflated against the flow only for layout params, then
					 				// attached by addView below. removeAllViews above keeps a
					 				// second header pass from doubling the tags.
					 				TextView textView = (TextView) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.tv, modifiedBrandFlow, false);
									textView.setText(arrays[i]);
									textView.setTag(arrays[i]);
									StringUtils.applyDimensions(textView, 60, 20, 0, 0);
									textView.setTextColor(getResources().getColor(R.color.color_999999));
									Drawable drawable = getResources().getDrawable(R.drawable.img_shop_detail_modified);
									drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
									textView.setCompoundDrawables(drawable, null, null, null);
									textView.setCompoundDrawablePadding(5);
									textView.setTextSize(15);
									textView.setGravity(Gravity.CENTER_VERTICAL);
									textView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ShopDetailActivity.this,ShopCaseActivity.class);
											// Modified-brand tags open the case screen with type
											// "z". The agency and sale tags below use "s".
											intent.putExtra("shopid", shopDetailEntity.id);
											intent.putExtra("keywords",(String) textView.getTag());
											intent.putExtra("type", "z");
											startActivity(intent);
										}
									});
									modifiedBrandFlow.addView(textView);
					 			}
							}
						}
						// This block checks the agency radio and shows its flow. The sale block
						// runs after it and switches to sale, so when both are present the sale
						// brands are shown first.
						if((!StringUtils.isEmpty(shopDetailEntity.agency)) && !("无".equals(shopDetailEntity.agency.trim())) ) {
							saleBrandLayout.setVisibility(View.VISIBLE);
							agencyBrandRadio.setChecked(true);
							saleBrandRadio.setChecked(false);
							agencyBrandFlow.setVisibility(View.VISIBLE);
							agencyLayout.setVisibility(View.VISIBLE);
							saleLayout.setVisibility(View.GONE);
							saleBrandFlow.setVisibility(View.GONE);
							
							agencyBrandFlow.removeAllViews();
							String[] arrays = StringUtils.normalizeSeparators(shopDetailEntity.agency).split(",");
							for (int i = 0; i < arrays.length; i++) {
								if(i < 5) {
									// Inflated with the modified-brand flow as the parent for
									// params only. The view is then added to the agency flow.
									TextView textView = (TextView) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.tv, modifiedBrandFlow, false);
									textView.setText(arrays[i]);
									textView.setTag(arrays[i]);
									StringUtils.applyDimensions(textView, 60, 20, 0, 0);
									textView.setTextSize(12);
									textView.setSingleLine();
									textView.setEllipsize(TruncateAt.END);
									textView.setPadding(20, 12, 20, 12);
									textView.setBackgroundResource(R.drawable.selector_check_tv_shape);
									textView.setTextColor(getResources().getColor(R.color.theme_title_color));
									textView.setGravity(Gravity.CENTER_VERTICAL);
									textView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ShopDetailActivity.this,ShopCaseActivity.class);
											intent.putExtra("shopid", shopDetailEntity.id);
											intent.putExtra("keywords",(String) textView.getTag());
											intent.putExtra("type", "s");
											startActivity(intent);
										}
									});
									agencyBrandFlow.addView(textView);
					 			}
							}
						}
						// Sale tags are built like agency tags and share their click type "s".
						// This block runs last, so its radio state wins.
						if((!StringUtils.isEmpty(shopDetailEntity.sell)) && !("无".equals(shopDetailEntity.sell.trim())) ) {
							saleBrandLayout.setVisibility(View.VISIBLE);
							saleBrandRadio.setChecked(true);
							agencyBrandRadio.setChecked(false);
							saleBrandFlow.setVisibility(View.VISIBLE);
							saleLayout.setVisibility(View.VISIBLE);
							agencyLayout.setVisibility(View.GONE);
							agencyBrandFlow.setVisibility(View.GONE);
							
							saleBrandFlow.removeAllViews();
							String[] arrays = StringUtils.normalizeSeparators(shopDetailEntity.sell).split(",");
							for (int i = 0; i < arrays.length; i++) {
					 			if(i < 5) {
					 				TextView textView = (TextView) LayoutInflater.from(ShopDetailActivity.this)
											.inflate(R.layout.tv, modifiedBrandFlow, false);
									textView.setText(arrays[i]);
									textView.setTag(arrays[i]);
									StringUtils.applyDimensions(textView, 60, 20, 0, 0);
									textView.setTextColor(getResources().getColor(R.color.theme_title_color));
									textView.setTextSize(12);
									textView.setSingleLine();
									textView.setEllipsize(TruncateAt.END);
									textView.setPadding(20, 12, 20, 12);
									textView.setBackgroundResource(R.drawable.selector_check_tv_shape);
									textView.setGravity(Gravity.CENTER_VERTICAL);
									textView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ShopDetailActivity.this,ShopCaseActivity.class);
											intent.putExtra("shopid", shopDetailEntity.id);
											intent.putExtra("keywords",(String) textView.getTag());
											intent.putExtra("type", "s");
											startActivity(intent);
										}
									});
									saleBrandFlow.addView(textView);
					 			}
							}
						}
						// Coupons are replaced, not appended, each time this header block runs.
						if(shopDetailEntity.couponslist!=null && !shopDetailEntity.couponslist.isEmpty()) {
							bottomHorizontalLayout.setVisibility(View.VISIBLE);
							coupons.clear();
							coupons.addAll(shopDetailEntity.couponslist);
							couponAdapter.notifyDataSetChanged();
						}
						if((shopDetailEntity.comment!=null) && !shopDetailEntity.comment.isEmpty()) {
							// The count is the size of the review list in this response. Only
							// element 0 is shown, each of its fields is applied only when
							// non-empty, and its rank must parse as a float like the shop rank.
							carCommentCountText.setText("车友点评"+"("+shopDetailEntity.comment.size()+")");
							if(shopDetailEntity.comment.get(0)!=null) {
								if(!StringUtils.isEmpty(shopDetailEntity.comment.get(0).ulogo)) {
									Glide.with(ShopDetailActivity.this).load(shopDetailEntity.comment.get(0).ulogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(commentPhotoImage);
								}
								if(!StringUtils.isEmpty(shopDetailEntity.comment.get(0).uname)) {
									commentNameText.setText(shopDetailEntity.comment.get(0).uname.trim());
								}
								if(!StringUtils.isEmpty(shopDetailEntity.comment.get(0).rank)) {
									commentRatingBar.setRating(Float.valueOf(shopDetailEntity.comment.get(0).rank));
								}
								if(!StringUtils.isEmpty(shopDetailEntity.comment.get(0).content)) {
									commentContentText.setText(shopDetailEntity.comment.get(0).content.trim());
								}
							}
						}
						if(type.trim().equals("0")){
							shopInfoPending = false;
						}
					}
					
					// If a first case page ends with item id "c9", casePage becomes 2 and
					// caseLastId "c9", and the next pull-up sends both. A null or empty list
					// advances nothing and leaves the tab labels unchanged, so repeated pull-ups
					// resend the same page.
					if((shopDetailEntity.caselist!=null) && !shopDetailEntity.caselist.isEmpty()){
						if(type.trim().equals("0")){
							allPage++;
							allCases.addAll(shopDetailEntity.caselist);
							allLastId = allCases.get(allCases.size() - 1).id;
						}
						if(type.trim().equals("1")){
							casePage++;
							caseCases.addAll(shopDetailEntity.caselist);
							caseLastId = caseCases.get(caseCases.size() - 1).id;
						}
						if(type.trim().equals("2")){
							productPage++;
							productCases.addAll(shopDetailEntity.caselist);
							productLastId = productCases.get(productCases.size() - 1).id;
						}
						
						// The tab labels get counts from whichever response type arrives, as long
						// as it carried items.
						if(!StringUtils.isEmpty(shopDetailEntity.allCount)) {
							allTabRadio.setText("全部("+shopDetailEntity.allCount.trim()+")");
						}
						if(!StringUtils.isEmpty(shopDetailEntity.showCount)) {
							caseTabRadio.setText("案例("+shopDetailEntity.showCount.trim()+")");
						}
						if(!StringUtils.isEmpty(shopDetailEntity.productCount)) {
							productTabRadio.setText("产品("+shopDetailEntity.productCount.trim()+")");
						}
						// All three adapters are notified whatever the type, so a list that did
						// not change is simply redrawn.
						allAdapter.notifyDataSetChanged();
						caseAdapter.notifyDataSetChanged();
						productAdapter.notifyDataSetChanged();
					}
					// The bottom buttons stay hidden until the first successful response of any
					// type.
					bottomButtonLayout.setVisibility(View.VISIBLE);
					if (scrollView.isRefreshing()) {
						scrollView.onRefreshComplete();
					}
				}
				@Override
				public void onResponseFail(Call<ShopDetailEntity> call, Throwable e) {
					// Flags are re-armed only for requests sent without a lastId, which are the
					// first loads and tab clicks. Pull-ups always pass a non-null lastId, so a
					// failed pull-up never triggers a reload on tab switch.
					if(lastId == null && type.trim().equals("1")) caseNeedsLoad = true;
					if(lastId == null && type.trim().equals("2")) productNeedsLoad = true;
					if (scrollView.isRefreshing()) {
						scrollView.onRefreshComplete();
					}
				}
		});
	}
	
	/**
	 * Returns true when a current user exists. Otherwise it opens the login screen and returns
	 * false, and the caller drops its action.
	 */
	private boolean isLoggedIn() {
		if (MyApplication.getCurrentUser() == null) {
			openActivity(LoginActivity.class);
			return false;
		}
		return true;
	}
	
	/**
	 * type "1" collects the shop and "2" removes it. isCollected and both star icons change only
	 * in the success callback, and nothing changes optimistically.
	 */
	private void collectShop(final String type){
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).changeShopCollectStatus(shopId,type)
			.enqueue(new JsonCallback<BaseEntity>() {
				@Override
				public void onResponse(BaseEntity response,int code,String message) {
					handleCollectResult(response,code,message);
				}
				public void handleCollectResult(BaseEntity entity,int code,String message){
					// The new state follows the requested type rather than the response body or
					// code. Any onResponse counts as success.
					if(type.equals("2")) {
						isCollected = false;
						Drawable drawable = getResources().getDrawable(R.drawable.img_shop_detail_star_bottom_unpressed);
						drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
						bottomCollectText.setCompoundDrawables(null, drawable, null, null);
						// Uses the same drawables as the attention handling in loadShopDetail, so
						// both paths show identical icons for each state.
						topCollectImage.setImageResource(R.drawable.img_shop_detail_star_pressed);
					}else {
						isCollected = true;
						Drawable drawable = getResources().getDrawable(R.drawable.img_shop_detail_star_bottom_pressed);
						drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
						bottomCollectText.setCompoundDrawables(null, drawable, null, null);
						topCollectImage.setImageResource(R.drawable.img_shop_detail_star_bottom_pressed);
					}
				}
				@Override
				public void onResponseFail(Call<BaseEntity> call, Throwable e) {
				}
		});
	}
}
