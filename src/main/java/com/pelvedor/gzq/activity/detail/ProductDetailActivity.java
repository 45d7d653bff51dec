/*
 * Shows one listed product's detail screen and lets the signed-in user like, collect, share,
 * comment on it and open related screens. onCreate builds every view and adapter first, then reads
 * the "id" extra and starts two independent async requests: one for the product detail and one for
 * its comment list. The detail callback fills texts, images, likers, topic tags and counters, and
 * sets the fields that the click handlers later read (isPraised, isCollected, commentCount,
 * userType, shareUrl, bigPictures). Likes update the screen before the request is sent and are
 * rolled back if it fails, while the collect state changes only when its response arrives. Sending
 * a comment bumps the counter and reloads the list, and the image viewer hands the collect state
 * back through onActivityResult.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.pelvedor.gzq.activity.CarTypeActivity;
import com.pelvedor.gzq.activity.ImageViewerActivity;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.PraiseListActivity;
import com.pelvedor.gzq.activity.cases.TopicDetailActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.DetailCommentAdapter;
import com.pelvedor.gzq.adapter.DetailLoveAdapter;
import com.pelvedor.gzq.adapter.DetailPictureAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailCommentEntity;
import com.pelvedor.gzq.entity.DetailCommentListEntity;
import com.pelvedor.gzq.entity.DetailLoveEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.UsedDetailEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.glide.BlurTransformation;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 良品详情
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topCommentLayout, topZanLayout, topWenLayout; // 上面三个布局（点赞，评论，问）
    private LinearLayout bottomCollectLayout, bottomZanLayout, bottomCommentsLayout, bottomShareLayout,
            bottomBigLayout, bottomCommentLayout;//底部布局（收藏，点赞，评论,分享，大小图切换，评论）；
    private LinearLayout zanListLayout, typeLayout, phoneLayout; // 赞列表，车型，电话布局
    private RelativeLayout zanListRelativeLayout;
    private ImageView topZanIcon, bottomZanIcon; // 点赞图标
    private ImageView collectIcon; // 收藏icon
    private ImageView backImage, photoTypeImage;
    private RoundedImageView photoImage;//头像
    private ImageView backgroundImage; //大图的背景虚化图片
    private ScrollableListView commentListView, imageListView; // 评论列表和图片列表
    private MyGridView imageGridView; // 图片列表
    private GridView zanListGrid; // 点赞列表
    private LinearLayout commentLayout, topicLayout; //评论，话题布局
    private FlowLayout topicFlow;
    private TextView topZanText, topCommentText; // 顶部赞，评论数
    private TextView priceText, titleText, nameText, timeText, commentNumText,
            moreCommentText, zanListNumText, typeText, lineText, moreText, contentText, phoneText, addressText, photoTypeText, modifiedTypeText, modifiedPpsText;//信息标题，价格，简述，发布时间，用户名，更多，车型，流，联系人号码，地址，评论,大小图切换，改装配置,改装
    private View moreLineView, modifiedTypeLine, modifiedPpsLine;//横线，更多线,改装线
    private DetailPictureAdapter listAdapter, gridAdapter;// 列表和图片gridview的适配器
    private DetailCommentAdapter commentAdapter; // 评论列表适配器
    private DetailLoveAdapter loveAdapter; // 赞列表适配器
    /**
     * Filled only when the detail response arrives, with the same pictures as smallPictures in the
     * same order. This list backs the large-image list adapter (mode 1), is the list handed to the
     * image viewer, and its first entry supplies the blurred background and the share image.
     */
    private List<DetailPictureEntity> bigPictures = new ArrayList<>();// 大图片集合
    /**
     * Backs the small-image grid adapter (mode 2). Because it holds the same items in the same
     * order as bigPictures, a grid position can be used directly as an index into bigPictures.
     */
    private List<DetailPictureEntity> smallPictures = new ArrayList<>();// 大小图标集合
    /**
     * Stays empty when the intent has no usable "id" extra, and in that case no request is ever
     * started. Once set, it is the key for the detail, comment, like, collect and praise-list
     * calls.
     */
    public String productId = "";// 点赞和评论要用到的id
    private List<DetailCommentEntity> comments = new ArrayList<>();
    private List<DetailLoveEntity> loves = new ArrayList<>();
    private int pageNum = 1;  //分页
    /**
     * Total comment count taken from the detail response. Until that response arrives it is 0, so
     * a comment list that loads first compares its size against 0 and hides the more-comments
     * link.
     */
    private int commentCount = 0;
    /**
     * Author type from the detail response. It decides which profile screen a tap on the avatar or
     * name opens: "2" opens the shop screen, "0", "1", "3" and "4" open the user screen, and any
     * other value or empty does nothing.
     */
    private String userType = "";
    private String userId = "";
    /**
     * isPraised starts from the detail's praise flag, turns true as soon as a like is tapped, and
     * goes back to false only if the praise request fails. isCollected follows the detail's
     * iscollect value, collect responses and the image viewer's result.
     */
    private boolean isPraised = false, isCollected = false; // 点赞标识，收藏标识
    /**
     * Top like counter text saved just before an optimistic like, so a failed praise request can
     * put back the exact previous value, including "99+".
     */
    private String previousZanText = "";
    /**
     * Product link from the detail response. It is used as the share title link, page and site
     * URL, and is also passed to the image viewer.
     */
    private String shareUrl = "";
    private LinearLayout bottomVisibleLayout, topVisibleLayout;
    /**
     * seriesId and modelId come from the first entry of the detail's models list. They are the ids
     * sent to CarTypeActivity when the series or model text is tapped.
     */
    private String seriesId = "";
    private String modelId = "";
    private LinearLayout modifiedTypeLayout;//改装
    private LinearLayout modifiedPpsLayout;//改装配置
    /**
     * Holds the most recently built comment dialog. showCommentDialog checks it to decide whether
     * to dismiss or build a new one, and sendComment uses it to close the dialog once the comment
     * is posted.
     */
    private Dialog commentDialog;//评论弹框
    private ScrollView dampScrollView;//阻尼ScrollView
    /**
     * Full description text. It is kept here so the "more" tap can restore the whole text after
     * setClampedText has cut the view down to three lines.
     */
    private String refitList = ""; // 描述

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadExtras, because the request callbacks write into views and
        // adapters that only exist after initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initViews();
        loadExtras();
    }

    private void loadExtras() {
        // Both the key and a non-empty value are required. When either is missing, neither request
        // is sent and the top and bottom action bars stay as the layout defines them, since only
        // bindDetail makes them visible.
        if (getIntent().hasExtra("id") && !StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            productId = getIntent().getStringExtra("id");
            // The detail and comment requests run at the same time and may return in either order.
            // For that reason both callbacks re-check comments.size() against commentCount.
            loadDetail();
            loadComments(); // 获取评论
        }
    }

    /**
     * 加载详细数据
     */
    private void loadDetail() {
        // A fresh ApiService proxy is created from the shared secure client on each call, in the
        // same way as the other request methods here.
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.requestUsedDetailData(productId).enqueue(new JsonCallback<UsedDetailEntity>() {
            @Override
            public void onResponse(UsedDetailEntity response, int code, String desc) {
                bindDetail(response, code, desc);
            }

            @Override
            public void onResponseFail(Call<UsedDetailEntity> call, Throwable caught) {

            }

            // Each field is applied only when the response carries a non-empty value, so a missing
            // field leaves whatever the layout or an earlier step put in that view. String values
            // are trimmed before they are shown.
            public void bindDetail(UsedDetailEntity data, int code, String desc) {
                if (!StringUtils.isEmpty(data.ulogo)) {
                    Glide.with(MyApplication.getInstance())
                            .load(data.ulogo.trim())
                            .placeholder(R.drawable.gray)
                            .dontAnimate()
                            .error(R.drawable.gray)
                            .into(photoImage);
                }
                if (!StringUtils.isEmpty(data.refitList)) {
                    refitList = data.refitList;
                    // Text is set first and clamped after layout, because the line count is only
                    // known once the view has been laid out.
                    setClampedText(refitList, contentText, moreText);//  模拟未知行数简述
                }
                if (!StringUtils.isEmpty(data.price)) {
                    // Example: a price of " 3500 " is shown as "¥3500".
                    priceText.setText("¥" + data.price.trim());
                }
                // Only the exact value "1" counts as already liked. An empty or any other value
                // resets the state to not liked, which also re-enables the like buttons.
                if (!StringUtils.isEmpty(data.praise) && data.praise.trim().equals("1")) {
                    isPraised = true;
                    bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
                    topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
                } else {
                    isPraised = false;
                    bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
                    topZanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
                }
                if (!StringUtils.isEmpty(data.uid)) {
                    userId = data.uid.trim();
                }
                if (!StringUtils.isEmpty(data.tel) ) {
                    phoneText.setText(data.tel.trim());
                }
                if (!StringUtils.isEmpty(data.shipaddresss)) {
                    addressText.setText(data.shipaddresss.trim());
                }
                // Joins every type name that is non-null, non-empty and not "无", each followed by
                // a space. Example: names "A", "无", "B" give "A B ". The modified-type row and its
                // divider appear only when at least one name survives.
                if (data.type != null && !data.type.isEmpty()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < data.type.size(); i++) {
                        if (data.type.get(i) != null && !StringUtils.isEmpty(data.type.get(i).name) && !data.type.get(i).name.trim().equals("无")) {
                            stringBuffer.append(data.type.get(i).name.trim()).append(" ");
                        }
                    }
                    if (!StringUtils.isEmpty(stringBuffer.toString())) {
                        modifiedTypeLayout.setVisibility(View.VISIBLE);//改装布局
                        modifiedTypeLine.setVisibility(View.VISIBLE);//改装线
                        modifiedTypeText.setText(stringBuffer.toString());
                    }
                }
                if (!StringUtils.isEmpty(data.utype)) {
                    userType = data.utype.trim();
                }
                // The modification configuration row and its divider are shown only when the
                // response carries that text.
                if (!StringUtils.isEmpty(data.modifyPPs)) {
                    modifiedPpsLine.setVisibility(View.VISIBLE);
                    modifiedPpsLayout.setVisibility(View.VISIBLE);//改装配置布局
                    modifiedPpsText.setText(data.modifyPPs.trim());
                }

                // Only the first model entry is read. Either a model name or a series name other
                // than "无" is enough to show the car info row.
                if (data.models != null && !data.models.isEmpty()) {
                    if (!StringUtils.isEmpty(data.models.get(0).name) && !data.models.get(0).name.trim().equals("无")) {
                        typeLayout.setVisibility(View.VISIBLE);
                        typeText.setText(data.models.get(0).name.trim());
                    }
                    if (!StringUtils.isEmpty(data.models.get(0).sname) && !data.models.get(0).sname.trim().equals("无")) {
                        typeLayout.setVisibility(View.VISIBLE);
                        lineText.setText(data.models.get(0).sname.trim());
                    }
                    if(!StringUtils.isEmpty(data.models.get(0).sid)){
                        seriesId = data.models.get(0).sid;
                    }
                    if(!StringUtils.isEmpty(data.models.get(0).id)){
                        modelId = data.models.get(0).id;
                    }
                }

                // Example: love_number "12" becomes "12人赞了" in the liker header.
                if (!StringUtils.isEmpty(data.love_number)) {
                    zanListNumText.setText(data.love_number + "人赞了");
                }

                // Likers are appended, not cleared first, because the detail is loaded only once
                // per screen. The grid is hidden when the response has no likers.
                if (data.love != null && !data.love.isEmpty()) {
                    zanListLayout.setVisibility(View.VISIBLE);
                    loves.addAll(data.love);
                    loveAdapter.notifyDataSetChanged();
                } else {
                    zanListLayout.setVisibility(View.GONE);
                }
                // Each topic becomes a "#name#" tag view inflated into the flow layout. The tag
                // view carries its Topic object, which its click listener reads back and passes to
                // TopicDetailActivity.
                if (data.topic != null && !data.topic.isEmpty()) {
                    topicLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(ProductDetailActivity.this);
                    for (int i = 0; i < data.topic.size(); i++) {
                        final TextView tagView = (TextView) inflater.inflate(R.layout.tv, topicFlow, false);
                        tagView.setText("#" + data.topic.get(i).getName() + "#");
                        tagView.setTextColor(getResources().getColor(R.color.theme_title_color));
                        tagView.setTag(data.topic.get(i));
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ProductDetailActivity.this, TopicDetailActivity.class);
                                intent.putExtra("topic_detail_list_topic_object", (Topic) tagView.getTag());
                                startActivity(intent);
                            }
                        });
                        topicFlow.addView(tagView);
                    }
                } else {
                    topicLayout.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(data.name)) {
                    titleText.setText(data.name.trim());
                }
                if (!StringUtils.isEmpty(data.time)) {
                    timeText.setText(data.time.trim());
                }
                if (!StringUtils.isEmpty(data.uname)) {
                    nameText.setText(data.uname.trim());
                }
                // Counts above 99 are capped for display. For example, "150" shows as "99+" and
                // "7" shows as "7". The like handler relies on this text being either a plain
                // number or "99+".
                if (!StringUtils.isEmpty(data.love_number)) {
                    if (Integer.parseInt(data.love_number) > 99) {
                        topZanText.setText("99+");
                    } else {
                        topZanText.setText(data.love_number.trim());
                    }
                }
                if (!StringUtils.isEmpty(data.comment_number)) {
                    if (Integer.parseInt(data.comment_number) > 99) {
                        topCommentText.setText("99+");
                    } else {
                        topCommentText.setText(data.comment_number.trim());
                    }
                    // The comment header shows the uncapped count, so "150" reads "评论 150" while
                    // the top counter reads "99+".
                    commentNumText.setText("评论 " + data.comment_number);
                    // commentCount decides whether the more-comments link is shown.
                    commentCount = Integer.parseInt(data.comment_number);
                    // This covers the case where the comment list arrived before the detail and
                    // was then compared against the old commentCount of 0.
                    if (comments.size() < commentCount) {
                        moreCommentText.setVisibility(View.VISIBLE);
                        moreLineView.setVisibility(View.VISIBLE);
                    }
                }
                // "0" means not collected and "1" means collected. Any other value leaves
                // isCollected and the star icon unchanged.
                if (!StringUtils.isEmpty(data.iscollect)) {
                    if (data.iscollect.trim().equals("0")) {
                        isCollected = false;
                        collectIcon.setImageResource(R.drawable.used_detail_star_img);
                    } else if (data.iscollect.trim().equals("1")) {
                        isCollected = true;
                        collectIcon.setImageResource(R.drawable.used_detail_star_img_default);
                    }
                }
                if (!StringUtils.isEmpty(data.url)) {
                    shareUrl = data.url;
                }
                if (data.love != null && !data.love.isEmpty()) {

                }

                // Both picture lists receive the same items. The first picture's large path is
                // blurred into the header background, and both adapters are refreshed because they
                // wrap these lists directly.
                if (data.picture != null && !data.picture.isEmpty()) {
                    bigPictures.addAll(data.picture);
                    smallPictures.addAll(data.picture);
                    Glide.with(getApplicationContext())
                            .load(bigPictures.get(0).bigpath)
                            .placeholder(R.drawable.img_detail_top_default)
                            .bitmapTransform(new Transformation[]{new BlurTransformation(getApplicationContext())})
                            .into(backgroundImage);
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.notifyDataSetChanged();
                }
                // The action bars are revealed only after a successful detail response, so likes,
                // comments and shares cannot be used before the data they depend on is loaded.
                topVisibleLayout.setVisibility(View.VISIBLE);
                bottomVisibleLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        // Looks up every view, builds the adapters over the field lists and wires all click
        // listeners. It must complete before any request callback runs.
        dampScrollView = (ScrollView) findViewById(R.id.product_detail_dampview_dv);
        backgroundImage = (ImageView) findViewById(R.id.product_detail_background_iv);//背景图片
        priceText = (TextView) findViewById(R.id.product_detail_sale_tv);//价格
        titleText = (TextView) findViewById(R.id.product_detail_title_tv);//信息标题
        photoImage = (RoundedImageView) findViewById(R.id.product_detail_photo_iv);//头像
        nameText = (TextView) findViewById(R.id.product_detail_name_tv);// 昵称
        timeText = (TextView) findViewById(R.id.product_detail_time_tv);//时间
        backImage = (ImageView) findViewById(R.id.product_detail_back_iv);
        imageListView = (ScrollableListView) findViewById(R.id.product_detail_image_lv);//列表
        imageGridView = (MyGridView) findViewById(R.id.product_detail_image_gv);//小图
        // Both picture views live inside the scroll view. Making them non-focusable keeps them
        // from taking focus there.
        imageListView.setFocusable(false);
        imageGridView.setFocusable(false);
        moreLineView = findViewById(R.id.product_detail_more_line_view);
        moreCommentText = (TextView) findViewById(R.id.product_detail_more_comment_tv);
        commentListView = (ScrollableListView) findViewById(R.id.product_detail_comment_lv);// 评论列表
        commentNumText = (TextView) findViewById(R.id.product_detail_comment_num_tv);//评论
        commentLayout = (LinearLayout) findViewById(R.id.product_detail_comment_ll);//评论布局
        topZanIcon = (ImageView) findViewById(R.id.product_detail_top_zan_iv);//顶部赞按钮
        topZanText = (TextView) findViewById(R.id.product_detail_top_zan_tv);//顶部赞数
        topCommentText = (TextView) findViewById(R.id.product_detail_top_comment_tv);//顶部评论数
        topicFlow = (FlowLayout) findViewById(R.id.product_detail_topic_fl);
        topicLayout = (LinearLayout) findViewById(R.id.product_detail_topic_ll);
        topZanLayout = (RelativeLayout) findViewById(R.id.product_detail_top_zan_rl);
        topCommentLayout = (RelativeLayout) findViewById(R.id.product_detail_top_comment_rl);
        topWenLayout = (RelativeLayout) findViewById(R.id.product_detail_top_wen_rl);
        // BottomMenu2
        bottomCommentLayout = (LinearLayout) findViewById(R.id.product_detail_bottom_comment_ll);
        bottomZanIcon = (ImageView) findViewById(R.id.treds_detail_zan_iv);//底部赞按钮
        bottomCollectLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_collect_ll);
        bottomZanLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_zan_ll);
        bottomCommentsLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_comments_ll);
        bottomShareLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_share_ll);
        bottomBigLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_big_ll);
        collectIcon = (ImageView) findViewById(R.id.treds_detail_collect_iv);//收藏按钮
        photoTypeImage = (ImageView) findViewById(R.id.treds_detail_photo_iv);
        photoTypeText = (TextView) findViewById(R.id.treds_detail_photo_tv);
        // 点赞列表
        zanListLayout = (LinearLayout) findViewById(R.id.product_detail_zanlist_ll);
        zanListNumText = (TextView) findViewById(R.id.product_detail_zanlist_num_tv);
        zanListGrid = (GridView) findViewById(R.id.product_detail_zanlist_gv);
        zanListRelativeLayout = (RelativeLayout) findViewById(R.id.product_detail_zanlist_rl);
        // 车信息
        typeLayout = (LinearLayout) findViewById(R.id.product_detail_type_rl);
        typeText = (TextView) findViewById(R.id.product_detail_type_tv);
        lineText = (TextView) findViewById(R.id.product_detail_line_tv);
        // Sets the car info row background to an alpha of 85 out of 255, which is about one-third
        // opaque.
        typeLayout.getBackground().setAlpha(85);
        // 描述
        moreText = (TextView) findViewById(R.id.product_detail_more_tv);
        contentText = (TextView) findViewById(R.id.product_detail_content_tv);
        // 联系人
        phoneLayout = (LinearLayout) findViewById(R.id.product_detail_phone_ll);
        phoneText = (TextView) findViewById(R.id.product_detail_phone_tv);
        addressText = (TextView) findViewById(R.id.product_detail_address_tv);

        //改装
        modifiedTypeText = (TextView) findViewById(R.id.product_detail_modified_type_tv);
        modifiedTypeLayout = (LinearLayout) findViewById(R.id.product_detail_modified_type_ll);
        modifiedTypeLine = findViewById(R.id.product_detail_modified_type_line);

        //改装配置
        modifiedPpsLine = findViewById(R.id.product_detail_modifiedpps_line);
        modifiedPpsLayout = (LinearLayout) findViewById(R.id.product_detail_modifiedpps_ll);
        modifiedPpsText = (TextView) findViewById(R.id.product_detail_modifiedpps_tv);

        topVisibleLayout = (LinearLayout) findViewById(R.id.product_detail_top_visible_ll);
        bottomVisibleLayout = (LinearLayout) findViewById(R.id.product_detail_bottom_visible_ll);

        // The adapters wrap the field lists themselves rather than copies of them. Every later
        // change to loves, bigPictures, smallPictures or comments therefore only needs a
        // notifyDataSetChanged call to show up on screen.
        loveAdapter = new DetailLoveAdapter(ProductDetailActivity.this, loves, 1);
        zanListGrid.setAdapter(loveAdapter);
        listAdapter = new DetailPictureAdapter(this, bigPictures, 1, this);//大图
        gridAdapter = new DetailPictureAdapter(this, smallPictures, 2, this);//小图
        commentAdapter = new DetailCommentAdapter(this, comments, this);
        imageGridView.setAdapter(gridAdapter);
        imageListView.setAdapter(listAdapter);
        commentListView.setAdapter(commentAdapter);

        bottomCommentLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        moreCommentText.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        topZanLayout.setOnClickListener(this);
        topCommentLayout.setOnClickListener(this);
        topWenLayout.setOnClickListener(this);
        bottomCollectLayout.setOnClickListener(this);
        bottomZanLayout.setOnClickListener(this);
        bottomCommentsLayout.setOnClickListener(this);
        bottomShareLayout.setOnClickListener(this);
        bottomBigLayout.setOnClickListener(this);
        zanListRelativeLayout.setOnClickListener(this);
        typeText.setOnClickListener(this);
        lineText.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        // Removes the three-line clamp set by setClampedText, hides the "more" link and restores
        // the full stored description.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentText.setMaxLines(Integer.MAX_VALUE);
                moreText.setVisibility(View.GONE);
                contentText.setText(refitList);
            }
        });
        // Opens the viewer on the full large-picture list at the tapped position, together with
        // the id, title, share URL and current collect state. The viewer's result comes back in
        // onActivityResult.
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("view_image_list", (Serializable) bigPictures);
                bundle.putInt("view_image_index", position);
                bundle.putString("id", productId);
                bundle.putString("title", titleText.getText().toString());
                bundle.putString("url", shareUrl);
                bundle.putBoolean("is_collected", isCollected);
                openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
            }
        });
        // Works the same as the grid handler. Positions match because both lists hold the same
        // pictures in the same order.
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("view_image_list", (Serializable) bigPictures);
                bundle.putInt("view_image_index", position);
                bundle.putString("id", productId);
                bundle.putString("title", titleText.getText().toString());
                bundle.putString("url", shareUrl);
                bundle.putBoolean("is_collected", isCollected);
                openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
            }
        });
    }

    /**
     * Every view registered with this listener in initViews is dispatched here by its id. Views
     * with no case here do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_detail_top_zan_rl:
            case R.id.used_detail_bottom_zan_ll:
                // The network check runs before anything changes on screen, so an offline tap
                // leaves both the icons and the counter as they were.
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                } else {
                    // This handles a like, never an unlike. The counter, the liker grid and the
                    // icons update before praiseProduct is sent, and isPraised blocks any further
                    // tap on this screen unless the praise request fails.
                    if (checkLogin() && !isPraised) {
                        isPraised = true;
                        // 超过99时只显示"99+"，无法再累加
                        previousZanText = topZanText.getText().toString();
                        if (!topZanText.getText().toString().equals("99+")) {
                            int zanCount = Integer.parseInt(topZanText.getText().toString()) + 1;
                            topZanText.setText(zanCount > 99 ? "99+" : "" + zanCount);
                        }
                        // The liker header is rebuilt from the new top counter, so a capped count
                        // reads "99+人赞了".
                        zanListNumText.setText(topZanText.getText().toString() + "人赞了");
                        // The current user is non-null here because checkLogin has just returned
                        // true. A liker entry is built from that user so the grid shows them right
                        // away.
                        User user = MyApplication.getCurrentUser();
                        DetailLoveEntity love = new DetailLoveEntity();
                        love.id = "" + user.getUid();
                        love.logo = user.getAvatar();
                        love.utype = "" + user.getType();
                        love.username = user.getName();
                        // The new liker is appended last, and the praise failure handler relies on
                        // that position when it removes the newest entry.
                        loves.add(love);
                        loveAdapter.notifyDataSetChanged();
                        zanListLayout.setVisibility(View.VISIBLE);
                        bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
                        topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
                        praiseProduct(productId);
                    }
                }
                break;
            // Sends "2" to remove the item from the collection and "1" to add it. The icon and
            // isCollected change only once the response arrives.
            case R.id.used_detail_bottom_collect_ll:
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                } else {
                    if (checkLogin()) {
                        if (isCollected) {
                            collectProduct("2");
                        } else {
                            collectProduct("1");
                        }
                    }
                }
                break;
            // All four comment entry points open the same dialog for this product. If no user is
            // signed in, checkLogin opens the login screen instead.
            case R.id.used_detail_bottom_comments_ll:
            case R.id.product_detail_bottom_comment_ll:
            case R.id.product_detail_top_comment_rl:
            case R.id.product_detail_top_wen_rl:
                if (checkLogin()) {
                    showCommentDialog(v,productId);
                }
                break;
            // The title is built from the title and author name currently on screen, so a share
            // started before the detail loads uses whatever the layout shows at that moment.
            case R.id.used_detail_bottom_share_ll:
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                } else {
                    ShareEntity shareEntity = new ShareEntity();
                    shareEntity.setTitle("分享改装圈app的《" + titleText.getText().toString() + "》——" + nameText.getText().toString());// 自定义标题
                    shareEntity.setTitleUrl(shareUrl); // 标题的超链接
                    shareEntity.setUrl(shareUrl); // 点击后跳转到的页面
                    // The share image is the first picture, and it is left unset when no picture
                    // is loaded.
                    if (!bigPictures.isEmpty()) {
                        shareEntity.setImageUrl(bigPictures.get(0).bigpath);// 图片的路径
                    }
                    shareEntity.setSiteName("改装圈");// 站点
                    shareEntity.setSiteUrl(shareUrl);// 站点路径
                    shareEntity.setContent(titleText.getText().toString());// 内容
                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.showShareDialog(shareEntity);
                }
                break;
            // The label names the mode that a tap will switch to. When it reads "小图", the grid is
            // shown and the label changes to "大图"; otherwise the large-image list is shown and the
            // label changes to "小图".
            case R.id.used_detail_bottom_big_ll:
                if (photoTypeText.getText().toString().trim().equals("小图")) {
                    photoTypeText.setText("大图");
                    photoTypeImage.setImageResource(R.drawable.used_detail_big_img);
                    imageGridView.setVisibility(View.VISIBLE);
                    imageListView.setVisibility(View.GONE);
                } else {
                    photoTypeText.setText("小图");
                    photoTypeImage.setImageResource(R.drawable.used_detail_small_img);
                    imageListView.setVisibility(View.VISIBLE);
                    imageGridView.setVisibility(View.GONE);
                }
                break;
            case R.id.product_detail_photo_iv:
            case R.id.product_detail_name_tv:
                // Nothing happens until the detail has supplied userType, and an unrecognised type
                // is also ignored.
                if (!StringUtils.isEmpty(userType)) {
                    if ((userType.trim().equals("0") || userType.trim().equals("1") || userType.trim().equals("3") || userType.trim().equals("4"))) {
                        Intent intent = new Intent(ProductDetailActivity.this, UserDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", userId);
                        startActivity(intent);
                    } else if (userType.trim().equals("2")) {
                        Intent intent = new Intent(ProductDetailActivity.this, ShopDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", userId);
                        startActivity(intent);
                    }
                }
                break;
            // Opens the car type screen for the first model, using the text on screen as its
            // title.
            case R.id.product_detail_type_tv:
                Intent typeIntent = new Intent(ProductDetailActivity.this,CarTypeActivity.class);
                typeIntent.putExtra("title", typeText.getText().toString());
                typeIntent.putExtra("id", modelId);
                startActivity(typeIntent);
                break;
            // Opens the same screen for the series id, titled with the series text.
            case R.id.product_detail_line_tv:
                Intent lineIntent = new Intent(ProductDetailActivity.this,CarTypeActivity.class);
                lineIntent.putExtra("title",lineText.getText().toString());
                lineIntent.putExtra("id",seriesId);
                startActivity(lineIntent);
                break;
            // Only opens the dialer prefilled with the shown number, so no call is placed without
            // the user's action. A missing SIM is reported with a toast instead.
            case R.id.product_detail_phone_ll:
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
                    ToastUtil.showCentered("请确认sim卡是否插入或者sim卡暂时不可用！");
                }else{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneText.getText().toString().trim()));
                    startActivity(intent);
                }

                break;
            // The grid shows only the likers returned with the detail, and the full list is opened
            // on its own screen by product id.
            case R.id.product_detail_zanlist_rl:
                Intent zanIntent = new Intent(ProductDetailActivity.this, PraiseListActivity.class);
                zanIntent.putExtra("id", productId);
                startActivity(zanIntent);
                break;
            // This does not fetch a further page. loadComments reloads and replaces the whole
            // comment list.
            case R.id.product_detail_more_comment_tv:
                loadComments();
                break;
            case R.id.product_detail_back_iv:
                finish();
                break;
        }
    }

    /**
     * 收藏商品
     */
    private void collectProduct(final String collectType) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.collectContent(productId, collectType).enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response, int code, String desc) {
                bindCollect(response, code, desc);
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable caught) {

            }

            public void bindCollect(BaseEntity data, int code, String desc) {
                if (collectType.trim().equals("1")) {
                    isCollected = true;
                    collectIcon.setImageResource(R.drawable.used_detail_star_img_default);
                } else {
                    isCollected = false;
                    collectIcon.setImageResource(R.drawable.used_detail_star_img);
                }
            }

        });
    }

    /**
     * 加载评论
     */
    public void loadComments() {
        // The list is emptied when the response arrives, so each call replaces the comments
        // instead of appending to them. This includes the reload after sending a comment and the
        // more-comments tap.
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.requestDetailCommentListData(productId).enqueue(new JsonCallback<DetailCommentListEntity>() {
            @Override
            public void onResponse(DetailCommentListEntity response, int code, String desc) {
                bindComments(response, code, desc);
            }

            @Override
            public void onResponseFail(Call<DetailCommentListEntity> call, Throwable caught) {

            }

            // The list is replaced only when the response has at least one comment, so an empty
            // response keeps the comments already shown. The more-comments link is then
            // re-evaluated either way. Example: with commentCount 25 and 10 comments loaded, the
            // link stays visible.
            public void bindComments(DetailCommentListEntity data, int code, String desc) {
                if (data.list != null && !data.list.isEmpty()) {
                    LogHelper.error("AA","展现评论");
                    commentLayout.setVisibility(View.VISIBLE);
                    comments.clear();
                    comments.addAll(data.list);
                    commentAdapter.notifyDataSetChanged();
                    pageNum++;
                }
                if (comments.size() < commentCount) {
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreLineView.setVisibility(View.VISIBLE);
                } else {
                    moreCommentText.setVisibility(View.GONE);
                    moreLineView.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * 给商品点赞
     */
    private void praiseProduct(String id) {
        // Always sends "1", so this call only likes. The screen has already been updated before it
        // is sent.
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.praiseCase(id, "1").enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response, int code, String desc) {
                bindPraise(response, code, desc);
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable caught) {
                // Undoes every optimistic change from the like tap: the flag, both counter texts,
                // the appended liker, the grid visibility when no likers remain, and both icons.
                // After this the user can tap like again.
                isPraised = false;
                topZanText.setText(previousZanText);
                zanListNumText.setText(previousZanText + "人赞了");
                if (!loves.isEmpty()) {
                    loves.remove(loves.size() - 1);
                }
                loveAdapter.notifyDataSetChanged();
                if (loves.isEmpty()) {
                    zanListLayout.setVisibility(View.GONE);
                }
                bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
                topZanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
            }

            public void bindPraise(BaseEntity data, int code, String desc) {

            }

        });
    }

    /**
     * Opens the login screen and returns false when no user is signed in. Callers go on only when
     * it returns true.
     */
    private boolean checkLogin() {
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 显示评论对话框
     */
    private void showCommentDialog(View v, final String targetId) {
        // Works as a toggle: a showing dialog is dismissed, and otherwise a brand-new dialog and
        // content view are built. A typed draft is therefore not kept once the dialog is closed.
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        } else {
            commentDialog = new Dialog(ProductDetailActivity.this, R.style.Push_Dialog_Fullscreen);
            View editView = LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.dialog_used_detail_edit, null);
            TextView cancleText = (TextView) editView.findViewById(R.id.used_detail_pop_cacle_tv);
            TextView sendText = (TextView) editView.findViewById(R.id.used_detail_pop_send_tv);
            final EditText contentEdit = (EditText) editView.findViewById(R.id.used_detail_pop_content_et);
            cancleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringUtils.hideKeyboard(contentEdit);
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.dismiss();
                    }
                }
            });
            sendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input made only of whitespace counts as empty, and the text that is sent is
                    // trimmed.
                    if (contentEdit.getText().toString().trim().equals("")) {
                        ToastUtil.showCentered("评论不能为空");
                    } else {
                        // The send button stays disabled from this tap until sendComment's success
                        // or failure callback, which blocks double submissions.
                        v.setClickable(false);
                        StringUtils.hideKeyboard(contentEdit);
                        sendComment(contentEdit.getText().toString().trim(), targetId, null, v);
                    }
                }
            });
            commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // The keyboard is requested 100 ms after the dialog shows, once the edit field
                    // is attached and able to take focus.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            StringUtils.showKeyboard(contentEdit);
                        }
                    };
                    handler.postDelayed(runnable, 100);
                }
            });
            commentDialog.show();
            commentDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Window window = commentDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // This assignment replaces every existing window flag with FLAG_DIM_BEHIND alone,
            // rather than adding it to them.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            // The content view is set after show and after the window attributes have been
            // adjusted.
            commentDialog.setContentView(editView);

        }
    }

    /**
     * 发送评论
     *
     * @param content 评论内容
     * @param id      接口需要的ID
     * @param fuid    当二级评论时，父评论ID
     * @param view    发送评论按钮
     */
    private void sendComment(String content, String id, String fuid, final View view) {
        // The fuid argument is null for a top-level comment on the product, which is the only case
        // this screen sends.
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.commentParts(content, id, fuid).enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response, int code, String desc) {
                bindComment(response, code, desc);
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable caught) {
                view.setClickable(true);
            }

            public void bindComment(BaseEntity data, int code, String desc) {
                // The button is re-enabled and the dialog closed before the counter update.
                view.setClickable(true);
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
                // Example: "98" becomes "99", while "99" becomes 100 and is shown as "99+". Once
                // the counter reads "99+" it stays there. The header then copies the top counter,
                // so it can read "评论 99+".
                if (topCommentText.getText().toString().equals("99+")
                        || Integer.parseInt(topCommentText.getText().toString()) + 1 > 99) {
                    topCommentText.setText("99+");
                } else {
                    topCommentText.setText("" + (Integer.parseInt(topCommentText.getText().toString()) + 1));
                }
                commentNumText.setText("评论 " + topCommentText.getText().toString());
                // The list is reloaded from the server so that the new comment appears, replacing
                // the current list.
                loadComments();
            }

        });
    }

    /**
     * 模拟未知行数简述
     */
    private void setClampedText(final String text, final TextView view, final TextView moreView) {
        view.setText(text);
        view.post(new Runnable() {
            @Override
            public void run() {
                // More than three lines clamps the text to three and shows the "more" link. Three
                // lines or fewer lifts the limit, hides the link and sets the text again.
                if (view.getLineCount() > 3) {
                    view.setMaxLines(3);
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    view.setMaxLines(Integer.MAX_VALUE);
                    moreView.setVisibility(View.GONE);
                    view.setText(text);
                }
            }
        });
    }

    /**
     * Only a result from the image viewer that carries "is_collected" is applied here. It updates
     * both the collect flag and the star icon so they match what the user did in the viewer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_IMAGE_VIEWER && resultCode == AppConstants.RESULT_IMAGE_VIEWER) {
            if (data != null && data.hasExtra("is_collected")) {
                isCollected = data.getBooleanExtra("is_collected", false);
                if (isCollected) {
                    collectIcon.setImageResource(R.drawable.used_detail_star_img_default);
                } else {
                    collectIcon.setImageResource(R.drawable.used_detail_star_img);
                }
            }
        }
    }
}
