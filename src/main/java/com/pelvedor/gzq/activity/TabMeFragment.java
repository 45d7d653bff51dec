/*
 * Shows the signed-in user's profile page as three switchable sections inside one pull-to-refresh
 * scroll view: profile details, the user's published items and the user's collected items.
 * onResume calls loadData, which fetches the profile only when the view is bound, the tab is
 * visible and a global reload flag is set. handleUserEntity then fills the header, the card for
 * the user's type and the detail rows. The publish and collect lists are fetched on the first
 * visit to their tab and paged with cursors taken from the last loaded entry. Taps open an edit
 * dialog, a date picker, a two-level province and city picker or other screens; edits are saved
 * through saveProfileField, and screen results return through onActivityResult, which usually
 * reloads the profile. A single-thread executor parses the city asset and hands off to the
 * handler, which also draws the blurred header background, while a broadcast receiver toggles the
 * team red dot.
 */
package com.pelvedor.gzq.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.AttentionTypeActivity;
import com.pelvedor.gzq.activity.common.LazyBaseFragment;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.me.CouponActivity;
import com.pelvedor.gzq.activity.me.IdentityActivity;
import com.pelvedor.gzq.activity.me.IntegralActivity;
import com.pelvedor.gzq.activity.me.MineBaseSetActivity;
import com.pelvedor.gzq.activity.me.MineMessageActivity;
import com.pelvedor.gzq.activity.me.MyFansActivity;
import com.pelvedor.gzq.activity.me.MyFriendActivity;
import com.pelvedor.gzq.activity.me.MyOrderActivity;
import com.pelvedor.gzq.activity.me.SaleAmountActivity;
import com.pelvedor.gzq.activity.me.SetActivity;
import com.pelvedor.gzq.activity.modified.PrestigeRankActivity;
import com.pelvedor.gzq.adapter.CityInfoAdapter;
import com.pelvedor.gzq.adapter.CollectAdapter;
import com.pelvedor.gzq.adapter.ListAdapterCase;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CityInfo;
import com.pelvedor.gzq.entity.CityListInfo;
import com.pelvedor.gzq.entity.CollectEntity;
import com.pelvedor.gzq.entity.CollectInfo;
import com.pelvedor.gzq.entity.MinePublishCaseEntity;
import com.pelvedor.gzq.entity.MinePublishInfo;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.entity.UserEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.PreferenceUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch serves every tappable view registered in
 * bindViews, plus the cancel button of the edit dialog.
 */
public class TabMeFragment extends LazyBaseFragment implements OnClickListener{

	private RoundedImageView avatarImageView;
	private ImageView gender;
	private TextView title;

	/**
	 * Shared by showEdit and showCompleteProfileDialog. If either dialog is still showing when the
	 * other is requested, the request only dismisses the open one and shows nothing new.
	 */
	private Dialog dialog;
	private TextView dialogTitle;
	private EditText dialogInfo;

	/**
	 * Inflated in onCreateView and bound in onActivityCreated, because bindViews needs the
	 * inflated tree before any lookups.
	 */
	private View rootView;
	/**
	 * Set true only as the last step of bindViews. loadData checks it, so no profile request can
	 * start before every view it updates is bound.
	 */
	private boolean isViewReady;

	private LinearLayout carShowRrLayout;
	private RelativeLayout attentionCarLayout;
	/**
	 * Request code for the settings screen; onActivityResult reads a new phone number back when
	 * that screen returns result code 108.
	 */
	private static final int SETTING = 107;

	private PullToRefreshScrollView refreshView;

	/**
	 * Holds the decoded header image only so that onDestroy can recycle it.
	 */
	private Bitmap backgroundBitmap = null;
	private ImageView mineBg;

	private TextView attention, fans,  attentionSizeText, fansSizeText,
			prestige, integral, signText, buy, couponsText;

	private TextView professionText, hometownText, locationText, birthText, constellationText,
	teamText, referrerText;
	private TextView carTypeText, workText, schoolText, joinDateText;

	private TextView attentSetting;
	private RelativeLayout referrerRow;
	private RelativeLayout professionRow, hometownRow, locationRow, birthRow, constellationRow, rrTeam;
	private RelativeLayout workRow, schoolRow, joinDateRow;

	private ImageView recommendImage;
	private TextView type;

	private ImageView carPicOneImageView, carPicTwoImageView;
	private TextView carNameText, carClubText;

	private LinearLayout printMessageLinear, printPublishLinear, printCollectLinear;
	/**
	 * Handed to the publish adapter in bindViews. The load handler only clears and appends to this
	 * same list, then calls notifyDataSetChanged.
	 */
	private List<MinePublishCaseEntity> publishList = new ArrayList<MinePublishCaseEntity>();

	private ScrollableListView publishListView;
	private com.pelvedor.gzq.adapter.ListAdapterCase adapter;

	private RadioGroup tab;
	/**
	 * Index of the visible section: 0 is profile details, 1 is published items, 2 is collected
	 * items. Both pull-to-refresh callbacks switch on it to decide what to reload.
	 */
	private int checked = 0;
	private ImageView constellationImageView;
	/**
	 * True until the published section is first fetched; the tab listener clears it after starting
	 * the load, and loadData sets it true again so the next visit fetches fresh data.
	 */
	private Boolean loadPublish = true;
	/**
	 * Same first-visit rule as loadPublish, applied to the collected section.
	 */
	private Boolean loadCollect = true;
	/**
	 * Paging cursor for published items: the id of the last entry loaded so far. An empty string
	 * means the first page.
	 */
	private String mineCursor = "";
	private List<CollectEntity> collectList = new ArrayList<CollectEntity>();
	private CollectAdapter collectAdapter;
	/**
	 * Collected items use two cursors, this show id and the create time below, both taken from the
	 * last loaded entry and sent together for the next page.
	 */
	private String collectShowIdCursor = "";

	private String collectTimeCursor = "";

	private LinearLayout shopLayout;
	private LinearLayout modifiedRelativeLayout;
	private LinearLayout modifiedLinearLayout;
	private ImageView modifiedPicOneImageView, modifiedPicTwoImageView;
	private ImageView shopIconImageView;
	private TextView shopNameText, shopCarTypeText, goShopText;
	/**
	 * Set only when the profile reports a non-empty shop id; the go-to-shop tap passes it as the
	 * "id" extra.
	 */
	private String shopId = "";
	private TextView modifiedShopText, modifiedChangeText;
	private TextView noPublish;
	private TextView noCollect;
	/**
	 * showId and showType come from the profile and decide which detail screen the modified-car
	 * pictures open. They are kept only when the server sends non-empty values.
	 */
	private String showId = "";
	private String showType = "";
	private TextView modelText;
	private TextView modelChangeText;

	private RelativeLayout rrSaleAmount;
	private TextView saleAmount;
	private String adviseProductId = "";//推荐产品ID
	private int isShareProduct = 0;//0:推荐产品1:分享产品
	private ScrollableListView collectListView;
	/**
	 * Current user captured by loadProfile. onClick reads its type to decide whether the
	 * modified-car pictures are tappable.
	 */
	private User user = null;

	/**
	 * Latest profile values, cached so they can be passed as extras to the profile-editing and
	 * settings screens.
	 */
	private String mavatar = "", mgender = "", msign = "", mname = "", phone = "";
	/**
	 * brandId and cityId are forwarded to MineBaseSetActivity only when the matching row does not
	 * show the placeholder text.
	 */
	private String brandId = "";
	private String cityId = "";

	/**
	 * Written on the executor thread by loadCityList and read on the main thread by the handler.
	 * The message send is what orders the write before the read.
	 */
	private CityListInfo cityList;
	String cityName = "";
	/**
	 * Built by showCityPicker in two steps as "provinceId,cityId" and then saved as the chosen
	 * place field.
	 */
	String cityCode = "";
	private ImageView ivTeam;

	/**
	 * Non-null only while registered; unregisterRedDotReceiver uses that to ignore repeated calls.
	 */
	private RedDotReceiver redDotReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_mine, container, false);
        return rootView;
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run before the receiver is registered, because the receiver writes to
        // ivTeam, which bindViews looks up.
        bindViews(rootView);
        registerRedDotReceiver();

	}

	private void bindViews(View view){
		refreshView = (PullToRefreshScrollView) view.findViewById(R.id.mine_message_sv);
		mineBg = (ImageView) view.findViewById(R.id.mine_bg_iv);
		// mineBg is bound just above. The decode and blur are queued to the handler, so they run
		// after bindViews returns instead of inside it.
		handler.sendEmptyMessage(1);

		type = (TextView) view.findViewById(R.id.mine_type_tv);
		title = (TextView) view.findViewById(R.id.mine_title_tv); // 标题

		ivSetting = (ImageView) view.findViewById(R.id.mine_setting_iv); // 设置

		avatarImageView = (RoundedImageView) view
				.findViewById(R.id.mine_photo_rv); // 头像

		gender = (ImageView) view
				.findViewById(R.id.mine_photo_type_rv); // 性别图标
		attentionSizeText = (TextView) view
				.findViewById(R.id.mine_attention_num_tv); // 关注数量
		fansSizeText = (TextView) view.findViewById(R.id.mine_fans_num_tv); // 粉丝

		attention = (TextView) view.findViewById(R.id.mine_attention_tv); // 关注
		fans = (TextView) view.findViewById(R.id.mine_fans_tv); // 粉丝
		prestige = (TextView) view.findViewById(R.id.mine_prestige_num_tv); // 威望
		integral = (TextView) view.findViewById(R.id.mine_integral_num_tv); // 积分
		signText = (TextView) view.findViewById(R.id.mine_content_num_tv); // 签名
		couponsText = (TextView) view.findViewById(R.id.mine_coupons_tv); // 优惠卷

		attentSetting = (TextView) view
				.findViewById(R.id.mine_attention_setting_tv);
		buy = (TextView) view.findViewById(R.id.mine_attention_buy_tv); // 购买

		referrerRow = (RelativeLayout) view.findViewById(R.id.mine_referrer_right_rv);
		rrTeam = (RelativeLayout) view.findViewById(R.id.mine_team_right_rv);
		ivTeam = (ImageView) view.findViewById(R.id.mine_team_red_iv);
		professionRow = (RelativeLayout) view
				.findViewById(R.id.mine_profession_right_rv); // 职业
		hometownRow = (RelativeLayout) view.findViewById(R.id.mine_hometown_right_rv); // 家乡
		locationRow = (RelativeLayout) view.findViewById(R.id.mine_location_right_rv); // 所在地
		birthRow = (RelativeLayout) view.findViewById(R.id.mine_birthday_right_rv); // 出生日期
		constellationRow = (RelativeLayout) view.findViewById(R.id.mine_constellation_right_rv); // 星座
		attentionCarLayout = (RelativeLayout) view.findViewById(R.id.mine_attention_cartype_rv); // 关注车型

		workRow = (RelativeLayout) view.findViewById(R.id.mine_work_rv); //工作单位
		schoolRow = (RelativeLayout) view
				.findViewById(R.id.mine_school_rv); //毕业学校
		joinDateRow = (RelativeLayout) view.findViewById(R.id.mine_join_date_rv); //加入日期

		recommendImage = (ImageView) view.findViewById(R.id.mine_referrer_right_iv);
		constellationImageView = (ImageView) view
				.findViewById(R.id.mine_constellation_right_iv);
		teamText = (TextView) view.findViewById(R.id.mine_team_right_tv);
		referrerText = (TextView) view.findViewById(R.id.mine_referrer_right_tv); // 推荐人
		professionText = (TextView) view
				.findViewById(R.id.mine_profession_right_tv); // 职业
		hometownText = (TextView) view.findViewById(R.id.mine_hometown_right_tv); // 家乡
		locationText = (TextView) view.findViewById(R.id.mine_location_right_tv); // 所在地
		birthText = (TextView) view.findViewById(R.id.mine_birthday_right_tv); // 出生日期
		constellationText = (TextView) view
				.findViewById(R.id.mine_constellation_right_tv); // 星座
		carTypeText = (TextView) view
				.findViewById(R.id.mine_attention_cartype_right_tv); // 关注车型
		workText = (TextView) view.findViewById(R.id.mine_work_right_tv);
		schoolText = (TextView) view.findViewById(R.id.mine_school_right_tv);
		joinDateText = (TextView) view.findViewById(R.id.mine_join_date_right_tv);

		tab = (RadioGroup) view.findViewById(R.id.mine_page_rg);

		printMessageLinear = (LinearLayout) view.findViewById(R.id.mine_message_ll);
		printPublishLinear = (LinearLayout) view.findViewById(R.id.mine_publlish_ll);
		printCollectLinear = (LinearLayout) view.findViewById(R.id.mine_collect_ll);
		noPublish = (TextView) view.findViewById(R.id.mine_no_publish_tv);
		noCollect = (TextView) view.findViewById(R.id.mine_no_collect_tv);

		carShowRrLayout = (LinearLayout)view.findViewById(R.id.mine_car_ll);

		carPicOneImageView = (ImageView) view.findViewById(R.id.mine_car_pic_one_iv);
		carPicTwoImageView = (ImageView) view.findViewById(R.id.mine_car_pic_two_iv);

		carNameText = (TextView) view.findViewById(R.id.mine_car_name_tv);
		carClubText = (TextView) view.findViewById(R.id.mine_car_club_tv);

		shopLayout = (LinearLayout) view.findViewById(R.id.mine_shop_ll);
		shopIconImageView = (ImageView) view.findViewById(R.id.mine_shop_icon_iv);
		shopNameText = (TextView) view.findViewById(R.id.mine_shop_name_tv);
		shopCarTypeText = (TextView) view.findViewById(R.id.mine_shop_cartype_tv);
		goShopText = (TextView) view.findViewById(R.id.mine_go_shop_tv);

		modifiedRelativeLayout = (LinearLayout) view.findViewById(R.id.mine_modified_car_ll);
		modifiedLinearLayout = (LinearLayout) view.findViewById(R.id.mine_modified_img_ll);
		modifiedPicOneImageView = (ImageView) view.findViewById(R.id.mine_modified_car_pic_one_iv);
		modifiedPicTwoImageView = (ImageView) view.findViewById(R.id.mine_modified_car_pic_two_iv);

		modifiedShopText = (TextView) view.findViewById(R.id.mine_modified_car_shop_tv);//改装店名

		modifiedChangeText = (TextView) view.findViewById(R.id.mine_modified_car_changelist_tv);//改装清单

		modelText = (TextView) view.findViewById(R.id.mine_model_tv);

		modelChangeText = (TextView) view.findViewById(R.id.mine_model_list_tv);

		rrSaleAmount = (RelativeLayout) view.findViewById(R.id.mine_saleamount_right_rv);
		saleAmount = (TextView) view.findViewById(R.id.mine_saleamount_right_tv);

		publishListView = (ScrollableListView) view.findViewById(R.id.mine_publlish_lv);
		// The adapter receives publishList itself, so later in-place changes plus
		// notifyDataSetChanged refresh the list.
		adapter = new com.pelvedor.gzq.adapter.ListAdapterCase(getActivity(), getActivity(), publishList);
		publishListView.setAdapter(adapter);

		collectListView = (ScrollableListView) view.findViewById(R.id.mine_collect_lv);
		// collectClickListener is passed to the adapter. It expects each clicked view's tag to be
		// the CollectEntity to delete.
		collectAdapter = new CollectAdapter(getActivity(), getActivity(), collectList,
				collectClickListener);

		collectListView.setAdapter(collectAdapter);

		setupScrollRefreshLabels(refreshView, getActivity());

		// The listener is two-way: pulling down reloads the first page of the current section, and
		// pulling up loads the next page using the stored cursors.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The outer refreshView field is named explicitly because the callback parameter
				// of the same name shadows it.
				updateScrollRefreshTime(TabMeFragment.this.refreshView, getActivity());
				switch (checked) {
					case 0:
						// The profile has no paging, so pulling down on the details section simply
						// refetches it.
						loadProfile(true);
						break;
					case 1:
						// An empty cursor makes the publish handler clear the list before adding
						// results, so this replaces rather than appends.
						loadPublish("");
						break;
					case 2:
						loadCollect("", "");
						break;
					default:
						break;
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				switch (checked) {
					case 0:
						// The details section has nothing more to load, so pulling up only stops
						// the refresh spinner.
						TabMeFragment.this.refreshView.onRefreshComplete();
						break;
					case 1:
						// Next page, starting after the last published entry; an empty result
						// leaves the existing list and views unchanged.
						loadPublish(mineCursor);
						break;
					case 2:
						// Next page of collected items, keyed on both cursors from the last entry.
						loadCollect(collectShowIdCursor, collectTimeCursor);
						break;
					default:
						break;
				}
			}
		});


		ivSetting.setOnClickListener(this);
		avatarImageView.setOnClickListener(this);
		fansSizeText.setOnClickListener(this);
		prestige.setOnClickListener(this);
		couponsText.setOnClickListener(this);
		attentionSizeText.setOnClickListener(this);
		attentSetting.setOnClickListener(this);
		attention.setOnClickListener(this);
		fans.setOnClickListener(this);

		referrerRow.setOnClickListener(this);
		professionRow.setOnClickListener(this);

		hometownRow.setOnClickListener(this);
		locationRow.setOnClickListener(this);

		birthRow.setOnClickListener(this);
		constellationRow.setOnClickListener(this);
		attentionCarLayout.setOnClickListener(this);

		workRow.setOnClickListener(this);
		schoolRow.setOnClickListener(this);
		joinDateRow.setOnClickListener(this);

		// prestige already had this listener set above; setting it again replaces it with the same
		// fragment.
		prestige.setOnClickListener(this);

		integral.setOnClickListener(this);

		goShopText.setOnClickListener(this);

		type.setOnClickListener(this);
		buy.setOnClickListener(this);
		modifiedPicOneImageView.setOnClickListener(this);
		modifiedPicTwoImageView.setOnClickListener(this);

		rrSaleAmount.setOnClickListener(this);
		rrTeam.setOnClickListener(this);

		// Switching sections only changes visibility and checked. Data is fetched on the first
		// visit, and later visits show the cached list or its empty text.
		tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.mine_rg_one_rb){

					checked = 0;
					printMessageLinear.setVisibility(View.VISIBLE);
					printPublishLinear.setVisibility(View.GONE);
					printCollectLinear.setVisibility(View.GONE);
					noPublish.setVisibility(View.GONE);
					noCollect.setVisibility(View.GONE);
				}else if(checkedId == R.id.mine_rg_two_rb){
					// Every panel is hidden first. The publish load callback reveals either the
					// list or the empty text once data arrives.
					printMessageLinear.setVisibility(View.GONE);
					printCollectLinear.setVisibility(View.GONE);
					noCollect.setVisibility(View.GONE);
					noPublish.setVisibility(View.GONE);
					printPublishLinear.setVisibility(View.GONE);
					checked = 1;
					// First visit: start the fetch and clear the flag so that tab switches alone
					// do not refetch.
					if (loadPublish) {
						loadPublish("");
						loadPublish = false;
					} else {
						// Cached visit: no request. The panel or the empty text is chosen from
						// what is already in publishList.
						if (publishList.size() > 0) {
							printPublishLinear.setVisibility(View.VISIBLE);
						} else {
							noPublish.setVisibility(View.VISIBLE);
						}
					}
				}else if(checkedId == R.id.mine_rg_three_rb){
					printMessageLinear.setVisibility(View.GONE);
					noPublish.setVisibility(View.GONE);
					printPublishLinear.setVisibility(View.GONE);
					checked = 2;
					// First visit to the collected section fetches from the start; later visits
					// reuse collectList the same way as the published section.
					if (loadCollect) {
						loadCollect("", "");
						loadCollect = false;
					} else {
						if (collectList.size() > 0) {
							printCollectLinear.setVisibility(View.VISIBLE);
						} else {
							noCollect.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		isViewReady = true;
	}

	private ImageView ivSetting;

	@Override
	public void onClick(View v) {
		// Each case opens a screen or an editor. Cases using startActivityForResult get their
		// result handled in onActivityResult, keyed by the request code given here.
		switch (v.getId()) {
			case R.id.mine_photo_rv: // 个人资料

				// Passes the cached avatar, gender, sign and name. Returning with request 103 and
				// any data reloads the profile.
				Intent mineIntent = new Intent(getActivity(),
						MineMessageActivity.class);
				mineIntent.putExtra("photo", mavatar);
				mineIntent.putExtra("sex", mgender);
				mineIntent.putExtra("sign", msign);
				mineIntent.putExtra("name", mname);
				startActivityForResult(mineIntent, 103);
				break;

			case R.id.mine_attention_num_tv:
			case R.id.mine_attention_tv: // 关注

				startActivity(new Intent(getActivity(), MyFriendActivity.class));
				break;
			case R.id.mine_type_tv: // 实名认证
				// Returning with result code 109 for request 166 reloads the profile so the type
				// badge updates.
				startActivityForResult(new Intent(getActivity(), IdentityActivity.class), 166);
				break;
			case R.id.mine_fans_num_tv:
			case R.id.mine_fans_tv: // 粉丝
				startActivity(new Intent(getActivity(), MyFansActivity.class));
				break;
			case R.id.mine_prestige_num_tv:
				Intent prestigeIntent = new Intent(getActivity(),
						PrestigeRankActivity.class);
				startActivity(prestigeIntent);
				break;
			case R.id.mine_integral_num_tv: // 积分
				startActivity(new Intent(getActivity(), IntegralActivity.class));
				break;
			case R.id.mine_coupons_tv: // 优惠卷
				startActivity(new Intent(getActivity(), CouponActivity.class));
				break;
			case R.id.mine_attention_buy_tv: // 购买

				startActivity(new Intent(getActivity(), MyOrderActivity.class));
				break;
			case R.id.mine_attention_setting_tv:
			case R.id.mine_attention_cartype_rv:

				// Type 1 is sent with request 101. The result only updates carTypeText and brandId
				// locally, and nothing is saved to the server here.
				Intent attentionTypeIntent = new Intent(getActivity(), AttentionTypeActivity.class);
				attentionTypeIntent.putExtra("type", 1);
				startActivityForResult(attentionTypeIntent, 101);

				break;
			case R.id.mine_go_shop_tv:
				Intent shopIntent = new Intent(getActivity(), ShopDetailActivity.class);
				shopIntent.putExtra("id", shopId);
				startActivity(shopIntent);
				break;
			case R.id.mine_modified_car_pic_one_iv:
			case R.id.mine_modified_car_pic_two_iv:
				// Only users of type 4 or 5, whose card shows these pictures, with a show id from
				// the profile can open a detail. showType picks the screen; for example "6" opens
				// CaseDetailActivity with share_type "6". Any showType not listed does nothing.
				if ((user.getType() == 4 || user.getType() == 5)
						&& !StringUtils.isEmpty(showId)) {
					if (showType.equals("1")) {
						Intent detailIntent = new Intent(getActivity(), PhotoDetailActivity.class);
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						detailIntent.putExtra("share_type", "1");
						detailIntent.putExtra("id", showId);
						startActivity(detailIntent);
					} else if (showType.equals("2")) {
						Intent detailIntent = new Intent(getActivity(), PhotoDetailActivity.class);
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						detailIntent.putExtra("share_type", "2");
						detailIntent.putExtra("id", showId);
						startActivity(detailIntent);
					} else if (showType.equals("5")) {
						Intent detailIntent = new Intent(getActivity(), ActivityDetailActivity.class);
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						detailIntent.putExtra("id", showId);
						startActivity(detailIntent);
					} else if (showType.equals("6")) {
						Intent detailIntent = new Intent(getActivity(), CaseDetailActivity.class);
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						detailIntent.putExtra("share_type", "6");
						detailIntent.putExtra("id", showId);
						startActivity(detailIntent);
					} else if (showType.equals("7")) {
						Intent detailIntent = new Intent(getActivity(), UsedDetailActivity.class);
						detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						detailIntent.putExtra("share_type", "7");
						detailIntent.putExtra("id", showId);
						startActivity(detailIntent);
					} else if (showType.equals("8")) {
						Intent detailIntent = new Intent(getActivity(), ProductDetailActivity.class);
						detailIntent.putExtra("id", showId);
						detailIntent.putExtra("share_type", "8");
						startActivity(detailIntent);
					}


				}

				break;
			case R.id.mine_saleamount_right_rv: // 销售额
				// isShareProduct 0 opens the sale detail for the recommended product, but only
				// when a product id was received. Otherwise the sale amount screen opens with
				// request 10102, and result 10101 triggers a reload.
				if(isShareProduct == 0){
					if(!StringUtils.isEmpty(adviseProductId)){
						Intent saleIntent = new Intent(getActivity(), SaleDetailActivity.class);
						saleIntent.putExtra("id", adviseProductId);
						startActivity(saleIntent);
					}
				}else{
					startActivityForResult(new Intent(getActivity(), SaleAmountActivity.class), 10102);
				}


				break;
			case R.id.mine_referrer_right_rv: // 推荐人

				// The chosen referee comes back with result code 100 and is applied by
				// updateIntroducer. This row stops being clickable once the profile reports an
				// introducer.
				Intent refereeIntent = new Intent(getActivity(), SearchRefereeActivity.class);
				refereeIntent.putExtra("user", MyApplication.getCurrentUser());
				startActivityForResult(refereeIntent, 100);
				break;
			case R.id.mine_team_right_rv:
				// The global count is cleared before "com.pelvedor.message" is broadcast, so receivers
				// see zero. The badge type "introducer" is also posted to the server, and that
				// result is ignored.
				AppConstants.unreadIntroducerCount = 0;
				postIntroducer("introducer");
				Intent intent = new Intent();
				intent.setAction("com.pelvedor.message");
				getActivity().sendBroadcast(intent);
				Intent teamIntent = new Intent(getActivity(), PrestigeRankActivity.class);
				teamIntent.putExtra("team", 1);
				startActivity(teamIntent);
				break;
			case R.id.mine_profession_right_rv:
				// 职业
				 showEdit("修改职业", "job");
				break;
			case R.id.mine_hometown_right_rv:
				// The argument picks the handler message: 1 posts message 2, which saves to
				// "fromPlace", and 2 posts message 3, which saves to "place".
				loadCityList(1);//家乡
				break;
			case R.id.mine_location_right_rv:
				//所在地
				loadCityList(2);
				break;
			case R.id.mine_birthday_right_rv:
				// 出生日期
				final Calendar c = Calendar.getInstance();
				new DatePickerDialog(getActivity(),
						AlertDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero-based, hence the +1. A month index of
								// 2 is saved as 3, and no zero padding is added, giving the form
								// year-3-day.
								saveProfileField("birthday", year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, c.get(Calendar.YEAR), // 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH)).show();
				break;

			case R.id.mine_work_rv:
				// 工作单位
				showEdit("修改工作单位", "company");
				break;
			case R.id.mine_school_rv:
				// 毕业学校
				showEdit("修改毕业学校", "school");
				break;
			case R.id.mine_setting_iv: // 设置

				Intent settingIntent = new Intent(getActivity(), SetActivity.class);
				// The cached phone is passed in; result code 108 for this request brings an
				// updated phone back.
				settingIntent.putExtra("phone", phone);
				startActivityForResult(settingIntent, SETTING);

				break;
			// Cancel button of the edit dialog built in showEdit, which registers this fragment as
			// its listener.
			case R.id.mine_edit_cacle_tv:
				dismissDialog();
				break;
			default:
				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume calls loadData, and loadData decides on its own whether a request is
		// needed.
		loadData();
	}

	@Override
	protected void loadData() {
		// Profile data is fetched only when the view is bound, the tab is visible and
		// AppConstants.isProfileReloadNeeded is true. handleUserEntity sets that flag to false, so
		// later resumes skip the request until the flag is set true again.
		if ( isViewReady && isVisibleToUser && AppConstants.isProfileReloadNeeded) {
			loadProfile(true);
			// loadProfile only enqueues the request, so the flag is still true here whenever a
			// request was started; the section state is reset at the same time.
			if ( AppConstants.isProfileReloadNeeded) {
				checked = 0;

				// The radio button is found through the host activity's view tree, not rootView.
				RadioButton rb = (RadioButton) getActivity().findViewById(R.id.mine_rg_one_rb);
				rb.setChecked(true);
				printMessageLinear.setVisibility(View.VISIBLE);
				printPublishLinear.setVisibility(View.GONE);
				printCollectLinear.setVisibility(View.GONE);
				noPublish.setVisibility(View.GONE);
				noCollect.setVisibility(View.GONE);
				// Forces the published and collected sections to refetch on their next visit after
				// a profile reload.
				loadPublish = true;
				loadCollect = true;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Called from both onDestroyView and onDestroy; the null check in unregisterRedDotReceiver
		// makes the second call do nothing.
		unregisterRedDotReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterRedDotReceiver();
		// Stops the city-loading worker thread. After shutdown, a later loadCityList call would be
		// rejected by the executor.
		executor.shutdown();
		// backgroundBitmap is set only by handler message 1.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	private void  loadProfile(boolean isRefresh){
		// Stored in the field so that onClick can later check the user type.
		user = MyApplication.getCurrentUser();
		if (user == null) {
			// With no signed-in user, the tab index is set to 3 before the login screen opens, and
			// no request is made.
			AppConstants.mainTabIndex = 3;
			openActivity(LoginActivity.class);
			return;
		}
		// The uid is sent as a string. The callback runs handleUserEntity on success and only
		// stops the refresh spinner on failure.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getSubUserInfo(MyApplication.getCurrentUser().getUid() + "", "true", null).enqueue(new JsonCallback(getActivity(), true, true){
			@Override
			public void onResponse(Object data, int code, String msg) {
				handleUserEntity((UserEntity) data, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				refreshView.onRefreshComplete();
			}

			public void handleUserEntity(UserEntity users, int code, String message) {
				// Cleared first, before data is checked, so even an empty response stops later
				// resumes from refetching.
				AppConstants.isProfileReloadNeeded = false;
				if (users.data != null) {
					if (!StringUtils.isEmpty(users.data.type)) {
						// The type must be numeric: Integer.parseInt throws NumberFormatException
						// on any other non-empty string. The updated user is stored back as the
						// current user.
						user.setType(Integer.parseInt(users.data.type));
						MyApplication.getInstance();
                        MyApplication.setCurrentUser(user);

						// Both car texts start hidden. Only the type 3 branch shows them, and only
						// for fields that have values.
						carNameText.setVisibility(View.INVISIBLE);
						carClubText.setVisibility(View.INVISIBLE);

						// Types 0 to 5 each choose which card is visible: none, the work card for
						// 1, 4 and 5, the shop card for 2, or the car card for 3.
						if (users.data.type.trim().equals("0")) {
							carShowRrLayout.setVisibility(View.GONE);
							shopLayout.setVisibility(View.GONE);
							modifiedRelativeLayout.setVisibility(View.GONE);
						} else if (users.data.type.trim().equals("1")) {
							carShowRrLayout.setVisibility(View.GONE);
							shopLayout.setVisibility(View.GONE);

							modelText.setText("我的作品");
							modelChangeText.setText("模特资料");
							modifiedRelativeLayout.setVisibility(View.VISIBLE);
							modifiedShopText.setVisibility(View.INVISIBLE);
							// pics is a comma-separated URL list, and only the first two are
							// shown. For example "a,b,c" fills the two tiles with a and b.
							if (!StringUtils.isEmpty(users.data.pics)) {
								String strPicArray[] = users.data.pics.split(",");
								if (strPicArray.length > 1) {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicOneImageView);
									Glide.with(getActivity()).load(strPicArray[1]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicTwoImageView);
								} else if (strPicArray.length > 0) {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicOneImageView);
								}

								modifiedShopText.setVisibility(View.INVISIBLE);
								modelText.setVisibility(View.VISIBLE);
								modifiedLinearLayout.setVisibility(View.VISIBLE);
							} else {
								modifiedShopText.setVisibility(View.GONE);
								modelText.setVisibility(View.GONE);
								modifiedLinearLayout.setVisibility(View.GONE);
							}

							// The model list text and its heading are shown together, or hidden
							// together when the field is empty.
							if (!StringUtils.isEmpty(users.data.modelList)) {
								modifiedChangeText.setVisibility(View.VISIBLE);
								modelChangeText.setVisibility(View.VISIBLE);
								modifiedChangeText.setText(users.data.modelList);
							} else {
								modifiedChangeText.setVisibility(View.GONE);
								modelChangeText.setVisibility(View.GONE);
							}
						} else if (users.data.type.trim().equals("2")) {
							// Shop fields overwrite earlier text only when non-empty, so a blank
							// field keeps what was shown before.
							shopLayout.setVisibility(View.VISIBLE);
							carShowRrLayout.setVisibility(View.GONE);
							modifiedRelativeLayout.setVisibility(View.GONE);

							if (!StringUtils.isEmpty(users.data.shopName)) {
								shopNameText.setText(users.data.shopName);
							}
							if (!StringUtils.isEmpty(users.data.shopLogo)) {
								Glide.with(getActivity()).load(users.data.shopLogo).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(shopIconImageView);
							}
							if (!StringUtils.isEmpty(users.data.shopCarType)) {
								shopCarTypeText.setText(users.data.shopCarType);
							}
							if (!StringUtils.isEmpty(users.data.shopId)) {
								shopId = users.data.shopId;
							}
						} else if (users.data.type.trim().equals("3")) {
							carShowRrLayout.setVisibility(View.VISIBLE);
							shopLayout.setVisibility(View.GONE);
							modifiedRelativeLayout.setVisibility(View.GONE);

							if (!StringUtils.isEmpty(users.data.myBrand)) {
								carNameText.setText(users.data.myBrand);
								carNameText.setVisibility(View.VISIBLE);
							}
							if (!StringUtils.isEmpty(users.data.club)) {
								carClubText.setText(users.data.club);
								carClubText.setVisibility(View.VISIBLE);
							}
							// With no pics the whole car card is hidden again, even if the brand
							// or club were filled above.
							if (!StringUtils.isEmpty(users.data.pics)) {
								String strPicArray[] = users.data.pics.split(",");
								if (strPicArray.length > 1) {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(carPicOneImageView);
									Glide.with(getActivity()).load(strPicArray[1]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(carPicTwoImageView);
								} else {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(carPicOneImageView);
								}
							} else {
								carShowRrLayout.setVisibility(View.GONE);
							}
						} else if (users.data.type.trim().equals("4")) {
							carShowRrLayout.setVisibility(View.GONE);
							shopLayout.setVisibility(View.GONE);
							modelText.setText("我的作品");
							modelChangeText.setText("摄影师资料");
							modifiedRelativeLayout.setVisibility(View.VISIBLE);
							// Type 4 uses the same work card as type 1, with photographer headings
							// and photoList in place of modelList.
							modifiedShopText.setVisibility(View.INVISIBLE);
							if (!StringUtils.isEmpty(users.data.pics)) {
								String strPicArray[] = users.data.pics.split(",");
								if (strPicArray.length > 1) {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicOneImageView);
									Glide.with(getActivity()).load(strPicArray[1]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicTwoImageView);
								} else {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicOneImageView);
								}

								modifiedShopText.setVisibility(View.INVISIBLE);
								modelText.setVisibility(View.VISIBLE);
								modifiedLinearLayout.setVisibility(View.VISIBLE);
							} else {
								modifiedShopText.setVisibility(View.GONE);
								modelText.setVisibility(View.GONE);
								modifiedLinearLayout.setVisibility(View.GONE);
							}

							if (!StringUtils.isEmpty(users.data.photoList)) {
								modifiedChangeText.setVisibility(View.VISIBLE);
								modelChangeText.setVisibility(View.VISIBLE);
								modifiedChangeText.setText(users.data.photoList);
							} else {
								modifiedChangeText.setVisibility(View.GONE);
								modelChangeText.setVisibility(View.GONE);
							}

						} else if (users.data.type.trim().equals("5")) {
							carShowRrLayout.setVisibility(View.GONE);
							shopLayout.setVisibility(View.GONE);
							modelText.setText("我的改装案例");
							modelChangeText.setText("改装清单");
							modifiedRelativeLayout.setVisibility(View.VISIBLE);
							if (!StringUtils.isEmpty(users.data.pics)) {
								String strPicArray[] = users.data.pics.split(",");
								if (strPicArray.length > 1) {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicOneImageView);
									Glide.with(getActivity()).load(strPicArray[1]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicTwoImageView);
								} else {
									Glide.with(getActivity()).load(strPicArray[0]).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(modifiedPicOneImageView);
								}

								// Type 5 is the only type that shows the shop line under the
								// pictures; its text is set below.
								modifiedShopText.setVisibility(View.VISIBLE);
								modelText.setVisibility(View.VISIBLE);
								modifiedLinearLayout.setVisibility(View.VISIBLE);
							} else {
								modifiedShopText.setVisibility(View.GONE);
								modelText.setVisibility(View.GONE);
								modifiedLinearLayout.setVisibility(View.GONE);
							}
							if (!StringUtils.isEmpty(users.data.shop)) {
								modifiedShopText.setText("改装 由" + users.data.shop);
							}

							if (!StringUtils.isEmpty(users.data.changeList)) {
								modifiedChangeText.setVisibility(View.VISIBLE);
								modelChangeText.setVisibility(View.VISIBLE);
								modifiedChangeText.setText(users.data.changeList);
							} else {
								modifiedChangeText.setVisibility(View.GONE);
								modelChangeText.setVisibility(View.GONE);
							}
						}
					}
					// From here on, counts, name and sign are overwritten only when non-empty, so
					// an empty field leaves the previous value on screen.
					if (!StringUtils.isEmpty(users.data.teamCount)) {
						teamText.setText(users.data.teamCount.trim() + "人");
					}
					if (!StringUtils.isEmpty(users.data.show_id)) {
						showId = users.data.show_id;
					}

					if (!StringUtils.isEmpty(users.data.showType)) {
						showType = users.data.showType;
					}

					if (!StringUtils.isEmpty(users.data.name)) {
						mname = users.data.name;
						title.setText(users.data.name.trim());
					}
					if (!StringUtils.isEmpty(users.data.subbrand_id)) {
						brandId = users.data.subbrand_id;
					}
					if (!StringUtils.isEmpty(users.data.saleAmount)) {
						saleAmount.setText(users.data.saleAmount.trim());
					}

					// Unlike the fields around it, phone is accepted whenever it is non-null,
					// including an empty string.
					if (users.data.phoneNum != null) {
						phone = users.data.phoneNum;
					}
					if (!StringUtils.isEmpty(users.data.sign)) {
						msign = users.data.sign;
						signText.setText(users.data.sign.trim());
					}
					if (!StringUtils.isEmpty(users.data.attentionCount)) {
						attentionSizeText.setText(users.data.attentionCount.trim());
					}
					if (!StringUtils.isEmpty(users.data.fansCount)) {
						fansSizeText.setText(users.data.fansCount.trim());
					}
					if (!StringUtils.isEmpty(users.data.integralCount)) {
						integral.setText("积分 " + users.data.integralCount.trim());
					}
					if (!StringUtils.isEmpty(users.data.prestige)) {
						prestige.setText("威望 " + users.data.prestige.trim());
					}
					// "0" shows the boy icon and "1" the girl icon. Any other value is cached but
					// leaves the icon unchanged.
					if (!StringUtils.isEmpty(users.data.gender)) {
						mgender = users.data.gender;
						if (users.data.gender.trim().equals("0")) {
							gender.setImageResource(R.drawable.img_mine_boy);
						} else if (users.data.gender.trim().equals("1")) {
							gender.setImageResource(R.drawable.img_mine_girl);
						}
					}
					if (!StringUtils.isEmpty(users.data.avatar)) {
						mavatar = users.data.avatar;
						// This local user shadows the field, and the new avatar URL is saved back
						// onto the application's current user.
						User user = MyApplication.getCurrentUser();
						user.setAvatar(mavatar);
						MyApplication.setCurrentUser(user);
						Glide.with(getActivity()).load(users.data.avatar.trim()).placeholder(R.drawable.gray).centerCrop().error(R.drawable.gray).into(avatarImageView);
                    }
					// Once an introducer exists, the row is locked and its arrow hidden. With
					// none, the row shows "请选择" and can be tapped.
					if (!StringUtils.isEmpty(users.data.introducer)) {
						referrerText.setText(users.data.introducer.trim());
						recommendImage.setVisibility(View.INVISIBLE);
						referrerRow.setClickable(false);
					} else {
						referrerText.setText("请选择");
						referrerRow.setClickable(true);
						recommendImage.setVisibility(View.VISIBLE);

					}
					if (!StringUtils.isEmpty(users.data.job)) {
						professionText.setText(users.data.job.trim());
					} else {
						// "未填写" is compared as exact text later, by the completeness check and by
						// showCompleteProfileDialog, so this placeholder must stay the same in all
						// those places.
						professionText.setText("未填写");
					}
					if (!StringUtils.isEmpty(users.data.fromPlace)){
						hometownText.setText(users.data.fromPlace.trim());
					} else {
						hometownText.setText("未填写");
					}
					if (!StringUtils.isEmpty(users.data.place)) {
						locationText.setText(users.data.place.trim());
					} else {
						locationText.setText("未填写");
					}
					if (!StringUtils.isEmpty(users.data.cityId)) {
						cityId = users.data.cityId;
					}
					if (!StringUtils.isEmpty(users.data.birthday)) {
						birthText.setText(users.data.birthday.trim());
					} else {
						birthText.setText("未填写");
					}
					// 星座
					if (!StringUtils.isEmpty(users.data.constellation)) {
						constellationText.setText(users.data.constellation.trim());
					}else{
						constellationText.setText("未填写");
					}
					// The stored preference is the inverse of the flag: 1 stores false, and any
					// other value stores true.
					isShareProduct = users.data.isShareProduct;
					if (isShareProduct == 1) {
						PreferenceUtil.getInstance().putBoolean(getActivity(), "isShareProduct", false);
					}else{
						PreferenceUtil.getInstance().putBoolean(getActivity(), "isShareProduct", true);
					}
					if(!StringUtils.isEmpty(users.data.adviseProductId)){
						adviseProductId =  users.data.adviseProductId;
					}
					if (!StringUtils.isEmpty(users.data.attentionBrand)) {
						carTypeText.setText(users.data.attentionBrand.trim());
					}else{
						carTypeText.setText("未填写");
					}
					if (!StringUtils.isEmpty(users.data.company)) {
						workText.setText(users.data.company.trim());
					}else{
						workText.setText("未填写");
					}

					if (!StringUtils.isEmpty(users.data.school)) {
						schoolText.setText(users.data.school.trim());
					}else{
						schoolText.setText("未填写");
					}
					if (!StringUtils.isEmpty(users.data.createTime)) {
						joinDateText.setText(users.data.createTime.trim());
					}

					// The badge label and color follow the type: red for unverified type 0, blue
					// for types 1 to 5.
					if (!StringUtils.isEmpty(users.data.type)){
						if(users.data.type.trim().equals("0")){
							type.setText("身份未认证");
							type.setBackgroundResource(R.drawable.mine_type_red_shape);
						}else if (users.data.type.trim().equals("1")) {
							type.setText("模特");
							type.setBackgroundResource(R.drawable.mine_type_blue_shape);

						}else if (users.data.type.trim().equals("2")) {
							type.setText("改装店");
							type.setBackgroundResource(R.drawable.mine_type_blue_shape);

						}
						else if (users.data.type.trim().equals("3")) {
							type.setText("车主");
							type.setBackgroundResource(R.drawable.mine_type_blue_shape);

						}else if (users.data.type.trim().equals("4")) {
							type.setText("摄影师");
							type.setBackgroundResource(R.drawable.mine_type_blue_shape);

						}else if (users.data.type.trim().equals("5")) {
							type.setText("改装车主");
							type.setBackgroundResource(R.drawable.mine_type_blue_shape);
						}
					}

				}


				// The completeness dialog opens when the name is blank or the car type or location
				// still shows the placeholder. It runs after every successful load, including a
				// response with no data.
				if ((title.getText().toString() == null || title.getText().toString().isEmpty()) || carTypeText.getText().toString().equals("未填写")|| locationText.getText().toString().equals("未填写")){
					// 基本资料不完整时提示补全
					showCompleteProfileDialog();
				}

				// Only the success path reaches this line; onResponseFail stops the spinner
				// separately.
				refreshView.onRefreshComplete();
			}
		});

	}

	/**
	 * 显示一个编辑框
	 *
	 * @param title
	 *            标题
	 * @param info
	 *            要修改的字段
	 */
	private void showEdit(String title, final String info) {
		// Calling this while the shared dialog is showing only dismisses it. A new dialog is built
		// only when none is showing.
		View editView = View.inflate(getActivity(), R.layout.dialog_mine_edit, null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog = new Dialog(getActivity(), R.style.Push_Dialog_Fullscreen);

			dialogTitle = (TextView) editView.findViewById(R.id.mine_edit_title_tv);
			dialogTitle.setText(title);
			dialogInfo = (EditText) editView.findViewById(R.id.mine_edit_et);
			// Cancel is routed to the fragment's onClick, which closes the dialog through
			// dismissDialog.
			editView.findViewById(R.id.mine_edit_cacle_tv).setOnClickListener(this);
			editView.findViewById(R.id.mine_edit_sure_tv).setOnClickListener(this);

			dialogTitle.setOnClickListener(this);
			editView.findViewById(R.id.mine_edit_et).setOnClickListener(this);


			dialog.setCanceledOnTouchOutside(false);
			// This replaces the listener set on the same button a few lines above, so confirm is
			// handled here and not in the fragment's onClick.
			editView.findViewById(R.id.mine_edit_sure_tv).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Empty input just closes the dialog; any other input is saved under
							// the field name passed in.
							if (!StringUtils.isEmpty(dialogInfo.getText().toString())) {
								saveProfileField(info, dialogInfo.getText().toString());
								dismissDialog();
							} else {
								dismissDialog();
							}
						}
					});

			// The keyboard is requested once the dialog is on screen, so the EditText can take
			// focus.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					StringUtils.showKeyboard(dialogInfo);
				}
			});

			dialog.show();
			dialog.getWindow().setGravity(Gravity.CENTER);

			// The content view is set after show, with the window already centered.
			dialog.setContentView(editView);
		}
	}

	private void dismissDialog() {
		// The keyboard is hidden before dismissal, while the EditText is still attached to a
		// showing window.
		if (dialog != null && dialog.isShowing()) {
			if (dialogInfo != null) {
				StringUtils.hideKeyboard(dialogInfo);
			}
			dialog.dismiss();
		}
	}
	/**
	 * info is the server field name and value is its value. job, company and school update their
	 * rows in place. birthday, fromPlace and place reload the whole profile. Failures are silent.
	 */
	private void saveProfileField(final String info, final String value){
		// The user is read without a null check, so this expects a signed-in user.
		final User user = MyApplication.getCurrentUser();
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).updatePersonCenter(user.getUid() + "", info, value).enqueue(new JsonCallback(){
			@Override
			public void onResponse(Object data, int code, String msg) {
				handleSaveResult((BaseEntity) data, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

			}

			// The screen is updated on any response; the result and code are not inspected.
			public void handleSaveResult(BaseEntity result, int code, String msg) {
				if (info.equals("job")) {
					professionText.setText(value);
				} else if (info.equals("company")) {
					workText.setText(value);
				} else if (info.equals("school")) {
					schoolText.setText(value);
				}else if (info.equals("birthday")) {
					// For these three fields the text is not set directly; the whole profile is
					// reloaded instead.
					loadProfile(false);
				}
				else if (info.equals("fromPlace")) {
					loadProfile(false);
				}
				else if (info.equals("place")) {
					loadProfile(false);
				}
			}
		});

	}


	/**
	 * idValue is sent to the server, and reName is only displayed once any response arrives.
	 */
	private void updateIntroducer(final String idValue, final String reName) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).addReferee(idValue).enqueue(new JsonCallback(){
			@Override
			public void onResponse(Object data, int code, String msg) {
				handleIntroducerResult((BaseEntity) data, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

			}

			public void handleIntroducerResult(BaseEntity result, int code, String msg) {
					referrerText.setText(reName);
					// The row is locked after a referee is set, matching what handleUserEntity
					// does when the profile reports one.
					referrerRow.setClickable(false);
			}
		});

	}

	private void loadPublish(final String id){
		User user = MyApplication.getCurrentUser();
		// uid stays null when no user is signed in, and null is passed to the request as is.
		String uid = null;
		if (user != null) {
			uid = user.getUid() + "";
		}
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getMyPublish(id, uid).enqueue(new JsonCallback(getActivity(), true, true){
			@Override
			public void onResponse(Object data, int code, String msg) {
				handlePublishInfo((MinePublishInfo) data, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				refreshView.onRefreshComplete();
			}

			public void handlePublishInfo(MinePublishInfo info, int code, String msg) {
				// Only state "1" is applied. Any other state or a null info changes nothing but
				// still stops the refresh spinner.
				if (info != null && info.getState() != null && info.getState().trim().equals("1")) {
					// An empty cursor means the first page, so old entries are dropped before the
					// new ones are added.
					if(id.trim().equals("")){
						publishList.clear();
					}
					if (info.data != null && info.data.size() > 0) {
						printPublishLinear.setVisibility(View.VISIBLE);
						printMessageLinear.setVisibility(View.GONE);
						printCollectLinear.setVisibility(View.GONE);
						noPublish.setVisibility(View.GONE);
						noCollect.setVisibility(View.GONE);
						publishList.addAll(info.data);
						// The next cursor is the id of the last entry overall. For example, after
						// loading entries with ids ending in "x", the next pull up requests from
						// "x".
						mineCursor = publishList.get(publishList.size() - 1).id;
					} else if (id.trim().equals("")) {
						printPublishLinear.setVisibility(View.GONE);
						printMessageLinear.setVisibility(View.GONE);
						printCollectLinear.setVisibility(View.GONE);
						noPublish.setVisibility(View.VISIBLE);
						noCollect.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
				refreshView.onRefreshComplete();
			}
		});

	}

	/**
	 * id and time are the two cursors; an empty id means the first page and clears the list on
	 * success.
	 */
	private void loadCollect(final String id, String time){
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getCollectList(id, time).enqueue(new JsonCallback(getActivity(), true, true){
			@Override
			public void onResponse(Object data, int code, String msg) {
				handleCollectInfo((CollectInfo) data, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				refreshView.onRefreshComplete();
			}

			public void handleCollectInfo(CollectInfo info, int code, String msg) {
				if (info != null && info.getState() != null && info.getState().trim().equals("1")) {
					if (id.trim().equals("")) {
						collectList.clear();
					}
					if (info.data != null && info.data.size() > 0) {
						printPublishLinear.setVisibility(View.GONE);
						printMessageLinear.setVisibility(View.GONE);
						printCollectLinear.setVisibility(View.VISIBLE);
						noPublish.setVisibility(View.GONE);
						noCollect.setVisibility(View.GONE);
						collectList.addAll(info.data);
						// Both cursors come from the same last entry and are sent as a pair on the
						// next pull up.
						collectShowIdCursor = collectList.get(collectList.size() - 1).showId;
						collectTimeCursor = collectList.get(collectList.size() - 1).createtime;
					} else if (id.trim().equals("")) {
						printPublishLinear.setVisibility(View.GONE);
						printMessageLinear.setVisibility(View.GONE);
						printCollectLinear.setVisibility(View.GONE);
						noPublish.setVisibility(View.GONE);
						noCollect.setVisibility(View.VISIBLE);
					}
					collectAdapter.notifyDataSetChanged();
				}
				refreshView.onRefreshComplete();
			}
		});

	}

	/**
	 * Asks for confirmation in a full-screen dialog, then removes the entry on the server and
	 * locally.
	 */
	private void deleteCollect(final CollectEntity entity){

		final Dialog dia = new Dialog(getActivity(), R.style.SpellFullScreenDialog);
		dia.setContentView(R.layout.exit_window);
		TextView title = (TextView)dia.findViewById(R.id.tips_content);
		title.setText("确定删除？");
		TextView cancel = (TextView)dia.findViewById(R.id.cancel);
		TextView ok = (TextView)dia.findViewById(R.id.ok);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.cancel();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The entry's showId is sent with the argument "2".
				ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).collectContent(entity.showId, "2").enqueue(new JsonCallback(){
					@Override
					public void onResponse(Object data, int code, String msg) {
						handleDeleteResult((BaseEntity) data, code, msg);
					}

					@Override
					public void onResponseFail(Call call, Throwable t) {

					}

					public void handleDeleteResult(BaseEntity result, int code, String msg) {
							// Only the first entry whose showId matches is removed, and the
							// adapter is notified right away.
							for (int i = 0; i < collectList.size(); i++) {
								if (collectList.get(i).showId.equals(entity.showId)) {
									collectList.remove(i);
									collectAdapter.notifyDataSetChanged();
									break;
								}
							}
							// The dialog closes on any response. On failure it stays open, and
							// nothing is removed.
							dia.dismiss();
						}
				});

			}
		});
		dia.show();

	}

	OnClickListener collectClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The size check skips clicks when the list is empty; otherwise the clicked view's tag
			// supplies the entry.
			if (collectList.size() > 0) {
				CollectEntity entity = (CollectEntity) v.getTag();
				deleteCollect(entity);
			}
		}
	};

	private void loadCityList(final int idValue) {

		// The asset is read and parsed on the worker thread, and the picker is opened by posting
		// to the handler, because dialogs must be shown from the handler's thread.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String cityJson = StringUtils.readAssetFile("city.txt", getActivity());
					JSONObject jb = new JSONObject(cityJson);
					// The Gson parse runs only when the JSON has a "list" key; otherwise nothing
					// is shown.
					if (jb.has("list")) {
						Gson gson = new Gson();
						cityList = gson.fromJson(cityJson, CityListInfo.class);
						// 1 posts message 2, which shows the picker for "fromPlace". 2 posts
						// message 3, which shows the picker for "place". Other values parse the
						// file but show nothing.
						if(idValue == 1){
							handler.sendEmptyMessage(2);
						}else if(idValue == 2){
							handler.sendEmptyMessage(3);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A single thread runs city loads one at a time, in the order they are requested.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * 显示一个城市选择框
	 */
	private void showCityPicker(String cityText, final List<CityInfo> cityList, final int type, final String info) {

		// The content view is set after dia.show, following the same pattern as the other dialogs
		// here.
		final Dialog dia = new AlertDialog.Builder(getActivity()).create();
		View cityView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_address, null);
		TextView dialog_adress_title = (TextView)cityView.findViewById(R.id.dialog_title_tv);
		ListView cityListView = (ListView)cityView.findViewById(R.id.dialog_adress_lv);
		dialog_adress_title.setText(cityText);
		cityListView.setAdapter(new CityInfoAdapter(getActivity(),cityList));
		cityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				switch (type){
					case 1:
						// Starting a new choice resets cityCode, so a cancelled earlier choice
						// does not leak into this one.
						cityCode = "";
						cityCode = cityList.get(position).id;
						cityName = cityList.get(position).name;
						showCityPicker("请选择城市", (cityList.get(position).areas), 2, info);
						dia.dismiss();
						break;
					case 2:
						// The city id is appended to the province id. For example, province "P"
						// and city "C" are saved as "P,C" under the field in info.
						cityCode = cityCode + "," + cityList.get(position).id;
						saveProfileField(info, cityCode);
						dia.dismiss();
						break;
					default:
						break;
				}
			}

		});
		dia.show();
		dia.setContentView(cityView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		// Result 12001 comes from MineBaseSetActivity, started by the completeness dialog, and
		// reloads the profile for any request code.
		if (12001 == resultCode) {
			loadProfile(true);
		}

		if( requestCode == 10102 && 10101 == resultCode ){
			loadProfile(true);
		}

		if (requestCode == 166 && 109 == resultCode) {
			loadProfile(true);
		}

		// The checks below need data. The first one tests only the result code, so any result 100
		// with data is treated as a referee choice before the request code is looked at.
		if (data != null) {
			if (100 == resultCode) {
				// The referee's name and id are read from the extras, logged, and then sent by
				// updateIntroducer.
				String name = data.getExtras().getString("referee_name");
				String id = data.getExtras().getString("referee_id");
				LogHelper.debug(className, "推荐人：" + name + "-- 推荐人ID：" + id);
				updateIntroducer(id, name);

			} else if(101 == requestCode){
				String carName = data.getStringExtra("brand");
				brandId = data.getStringExtra("brandId");
				if(!StringUtils.isEmpty(carName)){
					carTypeText.setText(carName);
				}

			}else if(103 == requestCode){
				// The profile screen returned with data, so the header values shown here are
				// refetched.
				loadProfile(true);
			}else if (requestCode == SETTING && resultCode == 108) {
				// The settings screen returns result 108 with the phone number, which becomes the
				// value passed next time.
				phone = data.getStringExtra("phone");
			}


		}
	}

	/**
	 * Shares the dialog field and the toggle rule with showEdit: if a dialog is showing it is only
	 * dismissed.
	 */
	private void showCompleteProfileDialog() {

		View dialogView = View.inflate(getActivity(), R.layout.dialog_mine, null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog = new Dialog(getActivity(), R.style.Push_Dialog_Fullscreen);
			TextView sureTextView = (TextView) dialogView.findViewById(R.id.dialog_mine_sure_tv);
			sureTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is cancelled before the base settings screen opens. That screen
					// returns 12001, and onActivityResult reloads the profile.
					dialog.cancel();
					Intent intent = new Intent(getActivity(), MineBaseSetActivity.class);
					intent.putExtra("nick", mname);
					// Car type and city are passed only when they hold real values, never the
					// placeholder, along with their cached ids.
					if(!carTypeText.getText().toString().equals("未填写")){
						intent.putExtra("cartype", carTypeText.getText().toString());
						intent.putExtra("carid", brandId);
					}
					if(!locationText.getText().toString().equals("未填写")){
						intent.putExtra("city", locationText.getText().toString());
						intent.putExtra("cityid", cityId);
					}
					startActivityForResult(intent, 12001);

				}
			});
			dialog.show();
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setContentView(dialogView);
		}
	}
	private void  postIntroducer(String type){

		// Sends the badge type with the app's version name. Neither success nor failure changes
		// anything here.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).updateBadge(type, MyApplication.getInstance().getVersionName()).enqueue(new JsonCallback(){
			@Override
			public void onResponse(Object data, int code, String msg) {
				handleIntroducerPost((BaseEntity) data, code, msg);
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
			}

			public void handleIntroducerPost(BaseEntity result, int code, String message) {
			}
		});

	}

	/**
	 * This is registered in onActivityCreated and unregistered in onDestroyView, and it listens for
	 * "com.pelvedor.message.red".
	 */
	private void registerRedDotReceiver() {
		redDotReceiver = new RedDotReceiver();
		IntentFilter filter = new IntentFilter("com.pelvedor.message.red");
		// Registered on the host activity, so it must be unregistered through the same activity
		// before the view is torn down.
		getActivity().registerReceiver(redDotReceiver, filter);
	}

	private void unregisterRedDotReceiver() {
		if (redDotReceiver != null) {
			// Clearing the field after unregistering lets the second call from onDestroy pass over
			// safely.
			getActivity().unregisterReceiver(redDotReceiver);
			redDotReceiver = null;
		}
	}
	/**
	 * The intent's content is ignored, and the red dot follows the global unreadIntroducerCount alone.
	 */
	private class RedDotReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppConstants.unreadIntroducerCount != 0) {
				ivTeam.setVisibility(View.VISIBLE);
			}else {
				ivTeam.setVisibility(View.INVISIBLE);
			}

		}
	}
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that
	 * constructs the fragment. Messages 2 and 3 come from the city executor, and message 1 comes
	 * from bindViews.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// The decoded bitmap is kept in backgroundBitmap so onDestroy can recycle it. Radius 25 is
					// passed straight to StringUtils.blurBitmap.
					backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_myself);
					if (backgroundBitmap != null) {
						mineBg.setImageBitmap(StringUtils.blurBitmap(getActivity(), backgroundBitmap, 25));
					}
					break;
				}
				case 2:
					// Both city messages open the province level first. Only the field name
					// differs: "fromPlace" for hometown, "place" for location.
					showCityPicker("请选择省份", (cityList.list), 1, "fromPlace");
					break;
				case 3:
					showCityPicker("请选择省份", (cityList.list), 1, "place");
					break;
				default:
					break;
			}
		}
	};

}
