/*
 * Shows the profile of the user whose id arrives as the "id" intent extra. onCreate binds every
 * view and listener, then requests the profile; the response fills a header and an info tab whose
 * sections depend on the user's type code. A second tab lists the cases the user published. These
 * are fetched in pages keyed by the id of the last case already loaded, and each page is appended
 * to publishCases, the list handed to the adapter. The radio-group listener, the pull-to-refresh
 * listener and the network callbacks share tabIndex, firstLoad, lastCaseId and publishCases.
 * Values stored from the profile response (userType, showId, showType, shopId, avatarSource) are
 * read later by onClick to decide which screen a tap opens.
 */
package com.pelvedor.gzq.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.me.HeTeamActivity;
import com.pelvedor.gzq.activity.me.MyFansActivity;
import com.pelvedor.gzq.activity.me.MyFriendActivity;
import com.pelvedor.gzq.activity.me.UserPhotoActivity;
import com.pelvedor.gzq.adapter.MinePublishCaseAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.MinePublishCaseEntity;
import com.pelvedor.gzq.entity.MinePublishInfo;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.entity.UserEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.glide.BlurTransformation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener. Every view registered at the end of initViews reaches
 * the single onClick below, which dispatches on the view id.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These text views are filled by bindUserData. attentionSettingText also serves as the follow
     * state: onClick reads its text to decide whether the next tap follows or unfollows.
     */
    private TextView typeText, attentionNumText, fansNumText, prestigeNumText, integralNumText, attentionSettingText, carClubText,// 用户类型，关注数，粉丝数，威望，积分
    carNameText, modifiedCarShopText, modifiedCarChangeListText, sixinText, titleText, contentNumText, mineShopNameText, mineShopCarTypeText, mineGoShopText, modelText, modelListText,
            professionRightText, hometownRightText, locationRightText, birthdayRightText, constellationRightText, attentionCarTypeRightText, workRightText, schoolRightText,
            joinDateRightText,// 职业，家乡，所在地，生日，星座，关注车系，工作，学校，创建日期
            heTeamRightText, attentionText, fansText;
    private ImageView backImage, photoTypeImage, carPicOneImage, carPicTwoImage, modifiedCarPicOneImage, modifiedCarPicTwoImage, constellationRightIcon, mineShopIconImage;// 车图片，改装图片，星座图标，店铺图标
    private ScrollableListView publishListView;// 案例列表
    private LinearLayout detailLayout, messageLayout, publishLayout, carLayout, modifiedCarLayout, mineShopLayout, constellationRightLayout,
    birthdayRightLayout, locationRightLayout, hometownRightLayout, professionRightLayout, joinDateLayout, schoolLayout, workLayout, attentionCarTypeLayout, modifiedImgLayout;
    private ImageView backgroundImage;// 用户大背景
    private RoundedImageView photoImage;// 用户图片
    private RelativeLayout heTeamRightLayout;// 他的团队
    private RadioGroup pageRadioGroup;
    private TextView noPublishText;
    /**
     * This is the list given to publishAdapter when the adapter is created. loadPublishList clears
     * it or appends to it and then calls notifyDataSetChanged. The tab listener checks its size to
     * choose between the list and the empty-state text.
     */
    private List<MinePublishCaseEntity> publishCases = new ArrayList<>();
    private MinePublishCaseAdapter publishAdapter;
    /**
     * 0 means the info tab and 1 means the published-cases tab. It decides what a pull gesture
     * reloads and whether the publish callback may change which layouts are visible.
     */
    private int tabIndex = 0;
    /**
     * Starts true so that the first switch to the cases tab requests page one automatically. It is
     * cleared as soon as that request is enqueued, so later loads come only from pull gestures.
     */
    private Boolean firstLoad = true;
    /**
     * Paging cursor for the cases list. An empty value asks for the first page. After each
     * non-empty page it holds the id of the last case in publishCases.
     */
    private String lastCaseId = "";
    /**
     * Set in loadExtras from the intent. It is used as the profile id, the chat target and the uid
     * extra for the follow, fans and team screens.
     */
    private String userId = "";
    /**
     * Showcase id and type from the profile response. Both stay empty until the response supplies
     * them, and onClick uses them to route taps on the two showcase pictures.
     */
    private String showId = "";
    private String showType = "";
    private String avatarSource = "";// 用户头像源
    /**
     * Keeps the type exactly as the server sent it, without trimming. onClick compares it to "4"
     * and "5" with equals.
     */
    private String userType = "";
    /**
     * Only the type "2" branch of bindUserData assigns this. For other users it stays empty when
     * passed to ShopDetailActivity.
     */
    private String shopId = "";
    private PullToRefreshScrollView messageScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadExtras, because the request callbacks and listeners write
        // to view fields that initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initViews();// 初始化控件
        loadExtras();// 加载用户详情
    }

    /**
     * 读取用户ID并加载用户详情
     */
    private void loadExtras() {
        // When the extra is empty no request is made. detailLayout is then never made visible,
        // since only bindUserData does that.
        userId = getIntent().getStringExtra("id");
        if (!StringUtils.isEmpty(userId)) {
            loadUserDetail(userId);// 用户详情
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        messageScrollView = (PullToRefreshScrollView) findViewById(R.id.user_detail_message_sv);
        // PULL_FROM_END enables only the pull-up gesture. The pull-down branch of the listener
        // below is still handled.
        messageScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只上拉
        backgroundImage = (ImageView) findViewById(R.id.user_detail_bg_iv);
        // The header background is a fixed local drawable run through BlurTransformation, not the
        // viewed user's picture. The application context ties this Glide load to the application
        // lifecycle rather than to this activity.
        Glide.with(getApplicationContext()).load(Integer.valueOf(R.drawable.img_myself)).placeholder(R.drawable.img_detail_top_default)
                .bitmapTransform(new Transformation[]{new BlurTransformation(getApplicationContext())}).into(backgroundImage);// 背景
        typeText = (TextView) findViewById(R.id.user_detail_type_tv);
        titleText = (TextView) findViewById(R.id.user_detail_title_tv);
        backImage = (ImageView) findViewById(R.id.user_detail_back_iv);
        photoImage = (RoundedImageView) findViewById(R.id.user_detail_photo_rv);
        photoTypeImage = (ImageView) findViewById(R.id.user_detail_photo_type_rv);
        attentionNumText = (TextView) findViewById(R.id.user_detail_attention_num_tv);
        fansNumText = (TextView) findViewById(R.id.user_detail_fans_num_tv);
        attentionText = (TextView) findViewById(R.id.user_detail_attention_tv);
        fansText = (TextView) findViewById(R.id.user_detail_fans_tv);// 关注，粉丝
        prestigeNumText = (TextView) findViewById(R.id.user_detail_prestige_num_tv);
        integralNumText = (TextView) findViewById(R.id.user_detail_integral_num_tv);
        contentNumText = (TextView) findViewById(R.id.user_detail_content_num_tv);
        sixinText = (TextView) findViewById(R.id.user_detail_sixin_tv);
        attentionSettingText = (TextView) findViewById(R.id.user_detail_attention_setting_tv);
        mineShopLayout = (LinearLayout) findViewById(R.id.mine_shop_ll);
        mineShopIconImage = (ImageView) findViewById(R.id.mine_shop_icon_iv);
        mineShopNameText = (TextView) findViewById(R.id.mine_shop_name_tv);
        mineShopCarTypeText = (TextView) findViewById(R.id.mine_shop_cartype_tv);
        mineGoShopText = (TextView) findViewById(R.id.mine_go_shop_tv);
        detailLayout = (LinearLayout) findViewById(R.id.user_detail_ll);
        professionRightLayout = (LinearLayout) findViewById(R.id.user_detail_profession_right_ll);
        hometownRightLayout = (LinearLayout) findViewById(R.id.user_detail_hometown_right_ll);
        locationRightLayout = (LinearLayout) findViewById(R.id.user_detail_location_right_ll);
        birthdayRightLayout = (LinearLayout) findViewById(R.id.user_detail_birthday_right_ll);
        constellationRightLayout = (LinearLayout) findViewById(R.id.user_detail_constellation_right_ll);
        attentionCarTypeLayout = (LinearLayout) findViewById(R.id.user_detail_attention_cartype_ll);
        workLayout = (LinearLayout) findViewById(R.id.user_detail_work_ll);
        schoolLayout = (LinearLayout) findViewById(R.id.user_detail_school_ll);
        joinDateLayout = (LinearLayout) findViewById(R.id.user_detail_join_date_ll);
        heTeamRightLayout = (RelativeLayout) findViewById(R.id.he_team_right_rv);
        heTeamRightText = (TextView) findViewById(R.id.he_team_right_tv);
        constellationRightIcon = (ImageView) findViewById(R.id.user_detail_constellation_right_iv);
        professionRightText = (TextView) findViewById(R.id.user_detail_profession_right_tv);
        hometownRightText = (TextView) findViewById(R.id.user_detail_hometown_right_tv);
        locationRightText = (TextView) findViewById(R.id.user_detail_location_right_tv);
        birthdayRightText = (TextView) findViewById(R.id.user_detail_birthday_right_tv);
        constellationRightText = (TextView) findViewById(R.id.user_detail_constellation_right_tv);
        attentionCarTypeRightText = (TextView) findViewById(R.id.user_detail_attention_cartype_right_tv);
        workRightText = (TextView) findViewById(R.id.user_detail_work_right_tv);
        schoolRightText = (TextView) findViewById(R.id.user_detail_school_right_tv);
        joinDateRightText = (TextView) findViewById(R.id.user_detail_join_date_right_tv);
        pageRadioGroup = (RadioGroup) findViewById(R.id.user_detail_page_rg);
        messageLayout = (LinearLayout) findViewById(R.id.user_detail_message_ll);
        publishLayout = (LinearLayout) findViewById(R.id.user_detail_publlish_ll);
        noPublishText = (TextView) findViewById(R.id.user_detail_no_publish_tv);
        carLayout = (LinearLayout) findViewById(R.id.user_detail_car_ll);
        carPicOneImage = (ImageView) findViewById(R.id.user_detail_car_pic_one_iv);
        carPicTwoImage = (ImageView) findViewById(R.id.user_detail_car_pic_two_iv);
        carNameText = (TextView) findViewById(R.id.user_detail_car_name_tv);
        carClubText = (TextView) findViewById(R.id.user_detail_car_club_tv);
        modifiedCarLayout = (LinearLayout) findViewById(R.id.user_detail_modified_car_ll);
        modifiedImgLayout = (LinearLayout) findViewById(R.id.user_detail_modified_img_ll);
        modifiedCarPicOneImage = (ImageView) findViewById(R.id.user_detail_modified_car_pic_one_iv);
        modifiedCarPicTwoImage = (ImageView) findViewById(R.id.user_detail_modified_car_pic_two_iv);
        modifiedCarShopText = (TextView) findViewById(R.id.user_detail_modified_car_shop_tv);
        modifiedCarChangeListText = (TextView) findViewById(R.id.user_detail_modified_car_changelist_tv);
        modelListText = (TextView) findViewById(R.id.user_detail_model_list_tv);// 清单
        modelText = (TextView) findViewById(R.id.user_detail_model_tv);// 改装作品
        publishListView = (ScrollableListView) findViewById(R.id.user_detail_publlish_lv);// 案例列表
        // The adapter renders publishCases. The list is only ever mutated in place, never
        // replaced, so the adapter stays attached to the same data.
        publishAdapter = new MinePublishCaseAdapter(this, this, publishCases);
        publishListView.setAdapter(publishAdapter);
        setupScrollRefreshLabels(messageScrollView, this);
        // On the info tab a pull only ends the refresh animation, because that tab has nothing
        // paged to reload. On the cases tab the two gestures map to refresh and load-more.
        messageScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                switch (tabIndex) {
                    case 0:
                        messageScrollView.onRefreshComplete();// 停止刷新
                        break;
                    case 1:
                        // An empty lastId makes bindPublishList clear publishCases before
                        // appending, so this replaces the list instead of extending it.
                        loadPublishList("", userId);// 拉取第一页
                        break;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                switch (tabIndex) {
                    case 0:
                        messageScrollView.onRefreshComplete();// 停止刷新
                        break;
                    case 1:
                        // Continues from the last loaded case. If a page comes back empty
                        // lastCaseId is unchanged, so the next pull asks for the same cursor
                        // again.
                        loadPublishList(lastCaseId, userId);// 加载更多
                        break;
                }
            }
        });
        pageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.user_detail_rg_one_rb) {// 个人信息
                    // noPublishText is hidden here too, because the cases tab may have shown it
                    // and it lies outside messageLayout.
                    tabIndex = 0;
                    messageLayout.setVisibility(View.VISIBLE);
                    publishLayout.setVisibility(View.GONE);
                    noPublishText.setVisibility(View.GONE);// 设置成不可见
                } else if (checkedId == R.id.user_detail_rg_two_rb) {// 发布的案例
                    // Both content areas are hidden first, then one is chosen from the cached
                    // list. On the first visit the list is still empty, so the empty-state text
                    // shows until bindPublishList swaps in the list.
                    messageLayout.setVisibility(View.GONE);
                    publishLayout.setVisibility(View.GONE);
                    publishLayout.setVisibility(View.GONE);
                    if (publishCases.size() > 0) {// 有发布案例
                        publishLayout.setVisibility(View.VISIBLE);
                    } else {// 没有案例
                        noPublishText.setVisibility(View.VISIBLE);
                    }
                    // tabIndex must already be 1 when the page arrives, otherwise bindPublishList
                    // skips its visibility changes.
                    tabIndex = 1;
                    // The flag is cleared whether or not the request succeeds. After a failed
                    // first load the tab does not fetch again on its own, and a pull is needed.
                    if (firstLoad) {// 首次进入，需要拉取发布案例
                        loadPublishList("", userId);
                        firstLoad = false;
                    }
                }
            }
        });
        // Each view registered from here on is handled by onClick below.
        backImage.setOnClickListener(this);// 返回
        sixinText.setOnClickListener(this);// 私信
        fansNumText.setOnClickListener(this);// 粉丝数
        fansText.setOnClickListener(this);
        attentionNumText.setOnClickListener(this);// 关注数
        attentionText.setOnClickListener(this);
        attentionSettingText.setOnClickListener(this);// 设置关注
        modifiedCarPicOneImage.setOnClickListener(this);// 方案照片一
        modifiedCarPicTwoImage.setOnClickListener(this);// 方案照片二
        photoImage.setOnClickListener(this);// 头像原图
        heTeamRightLayout.setOnClickListener(this);// 他的团队
        mineGoShopText.setOnClickListener(this);// 去店铺
    }

    @Override
    public void onClick(View v) {
        // Taps on a view with no matching case fall through and do nothing.
        switch (v.getId()) {
            case R.id.mine_go_shop_tv:
                Intent intent = new Intent(getCurrentActivity(), ShopDetailActivity.class);
                // shopId is empty unless the profile response was for a type "2" user that
                // included a shop id.
                intent.putExtra("id", shopId);
                startActivity(intent);
                break;
            case R.id.user_detail_photo_rv:
                Intent avatarIntent = new Intent(getCurrentActivity(), UserPhotoActivity.class);
                // Passes the source avatar address stored by bindUserData. It is empty if the
                // response has not arrived or had none.
                avatarIntent.putExtra("photoStr", avatarSource);
                startActivity(avatarIntent);
                break;
            case R.id.user_detail_attention_num_tv:
            case R.id.user_detail_attention_tv:
                Intent myFriendIntent = new Intent(this, MyFriendActivity.class);
                // The count and its label both open the same list, keyed by the viewed user's id
                // under "uid".
                myFriendIntent.putExtra("uid", userId);
                startActivity(myFriendIntent);
                break;
            case R.id.user_detail_fans_num_tv:
            case R.id.user_detail_fans_tv:
                Intent myFansIntent = new Intent(this, MyFansActivity.class);
                myFansIntent.putExtra("uid", userId);
                startActivity(myFansIntent);
                break;
            case R.id.user_detail_sixin_tv:// 私信
                // When nobody is logged in, checkLoggedIn has already opened the login screen and
                // returned false, so nothing else happens.
                if (checkLoggedIn()) {// 已经登陆
                    if (StringUtils.isEmpty(userId)) {
                        return;
                    }
                    // 不能给自己发私信
                    if (userId.equals(MyApplication.getInstance().getHXId())) {
                        ToastUtil.showCentered("不能和自己聊天");
                        return;
                    }
                    Intent messageIntent = new Intent(this, ChatActivity.class);
                    // The chat screen gets only a name, copied from the title view. Before the
                    // profile loads, that is whatever text the layout gave the title.
                    User messageUser = new User();
                    messageUser.setName(titleText.getText().toString());
                    messageIntent.putExtra("userId", userId);
                    messageIntent.putExtra("user_object", messageUser);
                    startActivity(messageIntent);
                }
                break;
            case R.id.user_detail_attention_setting_tv:// 设置关注
                // The button text is the follow state. "关注" (not followed yet) sends action "1".
                // Any other text, including the layout's initial text before isFriend is applied,
                // sends "2".
                if (attentionSettingText.getText().toString().trim().equals("关注")) {// 关注
                    toggleAttention(userId, "1");
                } else {
                    toggleAttention(userId, "2");// 取消关注
                }
                break;
            case R.id.he_team_right_rv:// 他的团队
                Intent myTeamIntent = new Intent(getCurrentActivity(), HeTeamActivity.class);
                myTeamIntent.putExtra("uid", userId);
                startActivity(myTeamIntent);
                break;
            case R.id.user_detail_modified_car_pic_one_iv:// 方案照片一
            case R.id.user_detail_modified_car_pic_two_iv:
                // Showcase taps act only for type "4" or "5" users who have a showId. Type "1"
                // users also get pictures in these views, but tapping them does nothing. showType
                // picks the destination screen, and any value outside "1", "2", "5", "6", "7" and
                // "8" is ignored.
                if ((userType.equals("4") || userType.equals("5"))) {
                    if (!StringUtils.isEmpty(showId)) {
                        if (showType.equals("1")) {// 图片详情
                            Intent detailIntent = new Intent(getCurrentActivity(), PhotoDetailActivity.class);
                            // Each branch except the product one adds FLAG_ACTIVITY_NEW_TASK
                            // before starting the detail screen.
                            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            detailIntent.putExtra("share_type", "1");
                            detailIntent.putExtra("id", showId);
                            startActivity(detailIntent);
                        } else if (showType.equals("2")) {// 图片详情
                            Intent photoIntent = new Intent(getCurrentActivity(), PhotoDetailActivity.class);
                            photoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            photoIntent.putExtra("share_type", "2");
                            photoIntent.putExtra("id", showId);
                            startActivity(photoIntent);
                        } else if (showType.equals("5")) {// 活动
                            Intent activityIntent = new Intent(getCurrentActivity(), ActivityDetailActivity.class);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityIntent.putExtra("id", showId);
                            startActivity(activityIntent);
                        } else if (showType.equals("6")) {// 案例详情
                            Intent improveIntent = new Intent(getCurrentActivity(), CaseDetailActivity.class);
                            improveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            improveIntent.putExtra("share_type", "6");
                            improveIntent.putExtra("id", showId);
                            startActivity(improveIntent);
                        } else if (showType.equals("7")) {// 二手改装
                            Intent usedIntent = new Intent(getCurrentActivity(), UsedDetailActivity.class);
                            usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            usedIntent.putExtra("share_type", "7");
                            usedIntent.putExtra("id", showId);
                            startActivity(usedIntent);
                        } else if (showType.equals("8")) {// 商品详情
                            // Unlike the other showcase branches, this one starts the product
                            // screen without FLAG_ACTIVITY_NEW_TASK.
                            Intent intent2Product = new Intent(getCurrentActivity(), ProductDetailActivity.class);
                            intent2Product.putExtra("id", showId);
                            intent2Product.putExtra("share_type", "8");
                            startActivity(intent2Product);
                        }
                    }
                }
                break;
            case R.id.user_detail_back_iv:
                // The back arrow closes this screen.
                finish();
                break;
        }
    }

    /**
     * 用户详情
     */
    private void loadUserDetail(String uid) {
        // The viewer's uid is sent with the request, or an empty string when nobody is logged in.
        // loadPublishList sends null in that case instead.
        String currentUserId = "";
        if (MyApplication.getCurrentUser() != null) {
            currentUserId = MyApplication.getCurrentUser().getUid() + "";
        }
        // The request is asynchronous. onCreate returns before any of the bindings below run.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getSubUserInfo(uid, "false", currentUserId).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object responseBody, int code, String message) {
                // The callback delivers an untyped body, which is cast to the UserEntity that
                // getSubUserInfo is expected to return.
                UserEntity userData = (UserEntity) responseBody;
                bindUserData(userData, code, message);
            }

            // detailLayout is revealed and the refresh animation stopped before the data check. A
            // response with null data still shows the layout with its default contents.
            public void bindUserData(UserEntity userData, int code, String message) {
                detailLayout.setVisibility(View.VISIBLE);
                messageScrollView.onRefreshComplete();
                if (userData.data != null) {
                    // The branches compare the trimmed type, while userType keeps the raw value. A
                    // type outside "0" to "5" matches no branch, so the type-specific sections
                    // keep their layout state.
                    if (!StringUtils.isEmpty(userData.data.type)) {// 设置类型
                        userType = userData.data.type;// 记录类型
                        if (userData.data.type.trim().equals("0")) {// 普通
                            // INVISIBLE keeps the badge's space in the layout, whereas the three
                            // type sections are removed with GONE.
                            typeText.setVisibility(View.INVISIBLE);
                            carLayout.setVisibility(View.GONE);
                            mineShopLayout.setVisibility(View.GONE);
                            modifiedCarLayout.setVisibility(View.GONE);
                        } else if (userData.data.type.trim().equals("1")) {// 模特
                            // Models reuse the modified-car section with relabelled headings. The
                            // shop line is made INVISIBLE because models have no shop.
                            typeText.setText("模特");
                            typeText.setVisibility(View.VISIBLE);
                            mineShopLayout.setVisibility(View.GONE);
                            carLayout.setVisibility(View.GONE);// 先隐藏车子布局
                            modelText.setText("Ta的作品");// 改装作品
                            modelListText.setText("模特资料");
                            modifiedCarLayout.setVisibility(View.VISIBLE);// 显示改装车布局
                            modifiedCarShopText.setVisibility(View.INVISIBLE);
                            modelText.setVisibility(View.VISIBLE);// 改装作品
                            modifiedImgLayout.setVisibility(View.VISIBLE);// 照片
                            if (!StringUtils.isEmpty(userData.data.pics)) {
                                // pics is a comma-separated list of addresses, and only the first
                                // two are shown. "a,b,c" gives length 3, loading a and b. "a"
                                // loads only the first slot. "," splits to length 0 because
                                // trailing empty strings are dropped, so nothing is loaded.
                                String[] picsArr = userData.data.pics.split(",");
                                if (picsArr.length > 1) {
                                    Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicOneImage);// 方案照片一
                                    Glide.with(UserDetailActivity.this).load(picsArr[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicTwoImage);// 方案照片二
                                } else {
                                    if (picsArr.length > 0) {
                                        Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                                .into(modifiedCarPicOneImage);// 方案照片一
                                    }
                                }
                            } else {
                                // With no pictures, the works heading, the picture row and the
                                // shop line are all removed.
                                modifiedCarShopText.setVisibility(View.GONE);
                                modelText.setVisibility(View.GONE);// 改装作品
                                modifiedImgLayout.setVisibility(View.GONE);// 照片
                            }
                            // The details block is shown only when modelList has content.
                            // Otherwise both its heading and its text are removed.
                            if (!StringUtils.isEmpty(userData.data.modelList)) {// 模特资料
                                modifiedCarChangeListText.setVisibility(View.VISIBLE);
                                modelListText.setVisibility(View.VISIBLE);// 模特清单
                                modifiedCarChangeListText.setText(userData.data.modelList);// 清单列表
                            } else {
                                modifiedCarChangeListText.setVisibility(View.GONE);
                                modelListText.setVisibility(View.GONE);// 模特清单
                            }
                        } else if (userData.data.type.trim().equals("2")) {// 改装店
                            // This branch shows the shop card but, unlike the others, leaves
                            // typeText's visibility as it was.
                            typeText.setText("改装店");
                            mineShopLayout.setVisibility(View.VISIBLE);
                            carLayout.setVisibility(View.GONE);
                            modifiedCarLayout.setVisibility(View.GONE);
                            if (!StringUtils.isEmpty(userData.data.shopName)) {
                                mineShopNameText.setText(userData.data.shopName);// 店铺名字
                            }
                            if (!StringUtils.isEmpty(userData.data.shopLogo)) {
                                // Unlike the other image loads, this one uses
                                // BaseActivity.getCurrentActivity() as the Glide context.
                                Glide.with(BaseActivity.getCurrentActivity()).load(userData.data.shopLogo).placeholder(R.drawable.gray).dontAnimate()
                                        .error(R.drawable.gray).into(mineShopIconImage);// 店铺LOGO
                            }
                            if (!StringUtils.isEmpty(userData.data.shopCarType)) {
                                mineShopCarTypeText.setText(userData.data.shopCarType);// 店铺车型
                            }
                            if (!StringUtils.isEmpty(userData.data.shopId)) {
                                // Stored for the go-to-shop tap. If the response has no shopId the
                                // field keeps its previous value.
                                shopId = userData.data.shopId;
                            }
                        } else if (userData.data.type.trim().equals("3")) {// 车主
                            typeText.setText("车主");
                            typeText.setVisibility(View.VISIBLE);// 用户类型
                            // The car section is shown first and then removed again if there are
                            // no pictures, so car owners without photos get no car section.
                            carLayout.setVisibility(View.VISIBLE);// 显示车子布局
                            mineShopLayout.setVisibility(View.GONE);
                            modifiedCarLayout.setVisibility(View.GONE);
                            if (!StringUtils.isEmpty(userData.data.pics)) {// 照片数组
                                String[] picsArr = userData.data.pics.split(",");
                                if (picsArr.length > 1) {
                                    Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(carPicOneImage);// 车主图片
                                    Glide.with(UserDetailActivity.this).load(picsArr[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(carPicTwoImage);// 车主图片
                                } else if (picsArr.length > 0) {
                                    Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(carPicOneImage);// 车主图片
                                }
                            } else {
                                carLayout.setVisibility(View.GONE);// 隐藏车子布局
                            }
                        } else if (userData.data.type.trim().equals("4")) {// 摄影师
                            typeText.setText("摄影师");
                            carLayout.setVisibility(View.GONE);// 先隐藏车子布局
                            typeText.setVisibility(View.VISIBLE);
                            mineShopLayout.setVisibility(View.GONE);
                            // Photographers use the same section as models, but their details text
                            // comes from photoList instead of modelList.
                            modelText.setText("Ta的作品");// 改装作品
                            modelListText.setText("摄影师资料");
                            modifiedCarLayout.setVisibility(View.VISIBLE);// 显示改装车布局
                            modifiedCarShopText.setVisibility(View.INVISIBLE);
                            modelText.setVisibility(View.VISIBLE);// 改装作品
                            modifiedImgLayout.setVisibility(View.VISIBLE);// 照片
                            if (!StringUtils.isEmpty(userData.data.pics)) {
                                String[] picsArr = userData.data.pics.split(",");
                                if (picsArr.length > 1) {
                                    Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicOneImage);// 方案照片一
                                    Glide.with(UserDetailActivity.this).load(picsArr[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicTwoImage);// 方案照片二
                                } else if (picsArr.length > 0) {
                                    Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicOneImage);// 方案照片一
                                }
                            } else {
                                modifiedCarShopText.setVisibility(View.GONE);
                                modelText.setVisibility(View.GONE);// 改装作品
                                modifiedImgLayout.setVisibility(View.GONE);// 照片
                            }
                            if (!StringUtils.isEmpty(userData.data.photoList)) {// 清单
                                modifiedCarChangeListText.setVisibility(View.VISIBLE);
                                modelListText.setVisibility(View.VISIBLE);// 模特清单
                                modifiedCarChangeListText.setText(userData.data.photoList);// 清单列表
                            } else {
                                modifiedCarChangeListText.setVisibility(View.GONE);
                                modelListText.setVisibility(View.GONE);// 模特清单
                            }
                        } else if (userData.data.type.trim().equals("5")) {// 改装车主
                            typeText.setText("改装车主");
                            typeText.setVisibility(View.VISIBLE);
                            carLayout.setVisibility(View.GONE);
                            mineShopLayout.setVisibility(View.GONE);
                            modelText.setText("Ta的改装案例");// 改装作品
                            modelListText.setText("改装清单");
                            modifiedCarLayout.setVisibility(View.VISIBLE);// 显示改装车布局
                            // Only this type shows the shop line, and its text is set below from
                            // the shop field.
                            modifiedCarShopText.setVisibility(View.VISIBLE);
                            modelText.setVisibility(View.VISIBLE);// 改装作品
                            modifiedImgLayout.setVisibility(View.VISIBLE);// 照片
                            if (!StringUtils.isEmpty(userData.data.pics)) {
                                String[] picsArr = userData.data.pics.split(",");
                                if (picsArr.length > 1) {
                                    Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicOneImage);// 方案照片一
                                    Glide.with(UserDetailActivity.this).load(picsArr[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicTwoImage);// 方案照片二
                                } else if (picsArr.length > 0) {
                                    Glide.with(UserDetailActivity.this).load(picsArr[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                            .into(modifiedCarPicOneImage);// 方案照片一
                                }
                            } else {
                                modifiedCarShopText.setVisibility(View.GONE);
                                modelText.setVisibility(View.GONE);// 改装作品
                                modifiedImgLayout.setVisibility(View.GONE);// 照片
                            }
                            if (!StringUtils.isEmpty(userData.data.shop)) {// 改装店
                                // For example, shop "X" produces the line "改装 由X".
                                modifiedCarShopText.setText("改装 由" + userData.data.shop);
                            }
                            if (!StringUtils.isEmpty(userData.data.changeList)) {// 清单
                                modifiedCarChangeListText.setVisibility(View.VISIBLE);
                                modelListText.setVisibility(View.VISIBLE);// 模特清单
                                modifiedCarChangeListText.setText(userData.data.changeList);// 清单列表
                            } else {
                                modifiedCarChangeListText.setVisibility(View.GONE);
                                modelListText.setVisibility(View.GONE);// 模特清单
                            }
                        }
                    }
                    // Brand and club are applied for every type code. Their text and visibility
                    // change only when the field has content.
                    if (!StringUtils.isEmpty(userData.data.myBrand)) {
                        carNameText.setText(userData.data.myBrand);// 爱车品牌
                        carNameText.setVisibility(View.VISIBLE);
                    }
                    if (!StringUtils.isEmpty(userData.data.club)) {
                        carClubText.setText(userData.data.club);// 车俱乐部名字
                        carClubText.setVisibility(View.VISIBLE);
                    }
                    // showId and showType are recorded whatever the type, but onClick uses them
                    // only for types "4" and "5".
                    if (!StringUtils.isEmpty(userData.data.show_id)) {
                        showId = userData.data.show_id;// 进入方案的ID
                    }
                    if (!StringUtils.isEmpty(userData.data.showType)) {
                        showType = userData.data.showType;// 设置方案类型
                    }
                    // For the header fields, an empty value leaves the view's existing text in
                    // place rather than clearing it.
                    if (!StringUtils.isEmpty(userData.data.name)) {
                        titleText.setText(userData.data.name.trim());
                    }
                    if (!StringUtils.isEmpty(userData.data.sign)) {
                        // The user's signature is written into contentNumText.
                        contentNumText.setText(userData.data.sign.trim());
                    }
                    if (!StringUtils.isEmpty(userData.data.attentionCount)) {
                        attentionNumText.setText(userData.data.attentionCount.trim());
                    }
                    if (!StringUtils.isEmpty(userData.data.show_id)) {
                        showId = userData.data.show_id;
                    }
                    if (!StringUtils.isEmpty(userData.data.fansCount)) {
                        fansNumText.setText(userData.data.fansCount.trim());
                    }
                    if (!StringUtils.isEmpty(userData.data.avatarSouce)) {
                        avatarSource = userData.data.avatarSouce.trim();// 用户头像源
                    }
                    if (!StringUtils.isEmpty(userData.data.integralCount)) {
                        // Integral and prestige get a label prefix, so "12" is shown as "积分 12".
                        integralNumText.setText("积分 " + userData.data.integralCount.trim());
                    }
                    if (!StringUtils.isEmpty(userData.data.prestige)) {
                        prestigeNumText.setText("威望 " + userData.data.prestige.trim());
                    }
                    if (!StringUtils.isEmpty(userData.data.teamCount)) {
                        // teamCount is appended untrimmed with a "人" suffix, for example "3"
                        // becomes "3人".
                        heTeamRightText.setText(userData.data.teamCount + "人");
                    }
                    // "0" sets the text that onClick treats as not followed, and "1" sets the
                    // followed text. Any other value leaves the button text unchanged.
                    if (!StringUtils.isEmpty(userData.data.isFriend)) {
                        if (userData.data.isFriend.trim().equals("0")) {
                            attentionSettingText.setText("关注");
                        } else if (userData.data.isFriend.trim().equals("1")) {
                            attentionSettingText.setText("已关注");
                        }
                    }
                    if (!StringUtils.isEmpty(userData.data.gender)) {
                        // "0" shows the boy icon and "1" the girl icon. Other values keep whatever
                        // image the layout set.
                        if (userData.data.gender.trim().equals("0")) {
                            photoTypeImage.setImageResource(R.drawable.img_mine_boy);
                        } else if (userData.data.gender.trim().equals("1")) {
                            photoTypeImage.setImageResource(R.drawable.img_mine_girl);
                        }
                    }
                    if (!StringUtils.isEmpty(userData.data.avatar)) {
                        Glide.with(UserDetailActivity.this).load(userData.data.avatar.trim()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                                .into(photoImage);
                    }
                    // Each info row below is shown with its trimmed value or removed when the
                    // value is empty. Only the join-date row has no else branch.
                    if (!StringUtils.isEmpty(userData.data.job)) {
                        professionRightLayout.setVisibility(View.VISIBLE);
                        professionRightText.setText(userData.data.job.trim());
                    } else {
                        professionRightLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(userData.data.fromPlace)) {
                        hometownRightText.setText(userData.data.fromPlace.trim());
                        hometownRightLayout.setVisibility(View.VISIBLE);
                    } else {
                        hometownRightLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(userData.data.place)) {
                        locationRightLayout.setVisibility(View.VISIBLE);
                        locationRightText.setText(userData.data.place.trim());
                    } else {
                        locationRightLayout.setVisibility(View.GONE);
                        // The fallback text is set while the row is hidden, so it is not visible
                        // unless something shows the row again.
                        locationRightText.setText("未填写");
                    }
                    if (!StringUtils.isEmpty(userData.data.birthday)) {
                        birthdayRightText.setText(userData.data.birthday.trim());
                        birthdayRightLayout.setVisibility(View.VISIBLE);
                    } else {
                        birthdayRightLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(userData.data.constellation)) {
                        constellationRightLayout.setVisibility(View.VISIBLE);
                        constellationRightText.setText(userData.data.constellation.trim());
                    } else {
                        constellationRightLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(userData.data.attentionBrand)) {
                        attentionCarTypeLayout.setVisibility(View.VISIBLE);
                        attentionCarTypeRightText.setText(userData.data.attentionBrand.trim());
                    } else {
                        attentionCarTypeLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(userData.data.company)) {
                        workLayout.setVisibility(View.VISIBLE);
                        workRightText.setText(userData.data.company.trim());
                    } else {
                        workLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(userData.data.school)) {
                        schoolLayout.setVisibility(View.VISIBLE);
                        schoolRightText.setText(userData.data.school.trim());
                    } else {
                        schoolLayout.setVisibility(View.GONE);
                    }
                    // Without createTime the join-date row keeps whatever visibility the layout
                    // gave it.
                    if (!StringUtils.isEmpty(userData.data.createTime)) {
                        joinDateLayout.setVisibility(View.VISIBLE);
                        joinDateRightText.setText(userData.data.createTime.trim());
                    }
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                // On failure the refresh animation stops but detailLayout stays in its layout
                // state, because only bindUserData reveals it.
                messageScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 拉取发布的案例
     */
    private void loadPublishList(final String lastId, String uId) {
        // This local userId shadows the field. It holds the viewer's uid, or null when nobody is
        // logged in, while uId carries the profile owner's id.
        User currentUser = MyApplication.getCurrentUser();
        String userId = null;
        if (currentUser != null) {
            userId = currentUser.getUid() + "";
        }
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getUserPublish(lastId, uId, userId).enqueue(new JsonCallback(this, true, true) {
            @Override
            public void onResponse(Object responseBody, int code, String message) {
                MinePublishInfo responseData = (MinePublishInfo) responseBody;
                bindPublishList(responseData, code, message);
            }

            public void bindPublishList(MinePublishInfo mineResponse, int code, String message) {
                // The list changes only when the response state trims to "1". Any other state or a
                // null response leaves publishCases unchanged, but the refresh animation is still
                // stopped below.
                if (mineResponse != null && mineResponse.getState() != null && mineResponse.getState().trim().equals("1")) {
                    // An empty lastId marks a first-page request, so the old cases are dropped
                    // before this page is added. A refresh therefore replaces the list instead of
                    // duplicating it.
                    if (lastId.trim().equals("")) {
                        publishCases.clear();
                    }
                    if (mineResponse.data != null && mineResponse.data.size() > 0) {
                        // These visibility changes run only while the cases tab is selected.
                        if (tabIndex == 1) {
                            publishLayout.setVisibility(View.VISIBLE);
                            messageLayout.setVisibility(View.GONE);
                            noPublishText.setVisibility(View.GONE);
                        }
                        publishCases.addAll(mineResponse.data);
                        // For example, if the first page holds ten cases, lastCaseId becomes the
                        // tenth case's id. The next pull-up sends that id and appends the
                        // following page after it.
                        lastCaseId = publishCases.get(publishCases.size() - 1).id;// 记录最后一条的ID，用于加载更多
                    } else {
                        // An empty first page on the cases tab shows the empty-state text. An
                        // empty later page means there is nothing more to load, and the view is
                        // left as it was.
                        if (lastId.trim().equals("") && tabIndex == 1) {
                            publishLayout.setVisibility(View.GONE);
                            messageLayout.setVisibility(View.GONE);
                            noPublishText.setVisibility(View.VISIBLE);
                        }
                    }
                    // Called after every accepted response, because the list may have been cleared
                    // even when the new page is empty.
                    publishAdapter.notifyDataSetChanged();
                }
                // The animation is stopped on every delivered response, accepted or not, so the
                // pull indicator never stays stuck.
                messageScrollView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                // On failure the list and cursor are unchanged, so pulling again retries the same
                // page.
                messageScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 检测是否处于登录状态
     */
    private boolean checkLoggedIn() {
        // Callers must stop when this returns false, because the login screen has already been
        // opened.
        if (MyApplication.getCurrentUser() == null) {// 没登陆成功，需要登陆
            openActivity(LoginActivity.class);
            return false;// 返回没有登陆
        }
        return true;// 已登录，返回true
    }

    /**
     * 关注（"1"）或取消关注（"2"）
     */
    private void toggleAttention(String userId, final String action) {
        // The userId parameter shadows the field. action "1" follows and "2" unfollows, matching
        // what onClick sends.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).followSomePeople(userId + "", action).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object responseBody, int code, String message) {
                BaseEntity data = (BaseEntity) responseBody;
                bindFollowResult(data, code, message);
            }

            public void bindFollowResult(BaseEntity followResponse, int code, String message) {
                // The button text is set from the requested action without reading followResponse.
                // Any delivered response flips the button between "关注" and "已关注".
                if (action.equals("2")) {
                    attentionSettingText.setText("关注");
                } else {
                    attentionSettingText.setText("已关注");
                }
            }

            // A failed request leaves the button text unchanged, so the next tap sends the same
            // action again.
            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });

    }
}
