/*
 * Shows the detail screen for one sale listing. onCreate binds every view and adapter, then, given
 * a usable "id" extra, starts the detail and comment requests one after the other without waiting
 * on either. Their callbacks fill text views, the two picture lists and the comment list in place.
 * Every tap routed to this activity goes through one onClick switch, which checks connectivity and
 * login before praise, dislike, collect, share and comment actions. The collected flag is shared
 * by the bottom bar, submitCollect, the image viewer and onActivityResult. A successful detail
 * response may also raise a popup, which onDestroy dismisses.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.CarTypeActivity;
import com.pelvedor.gzq.activity.ImageViewerActivity;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.TopicDetailActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.discover.SpecialActivity;
import com.pelvedor.gzq.adapter.DetailPictureAdapter;
import com.pelvedor.gzq.adapter.SaleCommentAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailCommentEntity;
import com.pelvedor.gzq.entity.DetailCommentListEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.UsedDetailEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.glide.BlurTransformation;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.PreferenceUtil;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情
 *
 */
public class SaleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Closes the screen through the onClick switch.
     */
    private ImageView backImage;
    /**
     * Filled from the seller's avatar URL; tapping it opens the seller's profile, the same as
     * tapping nameText.
     */
    private RoundedImageView photoImage;

    /**
     * Shows a blurred copy of the first picture behind the header once pictures arrive.
     */
    private ImageView backgroundImage;
    /**
     * Shows the collected flag. The detail response, submitCollect and onActivityResult each set
     * it, always together with that flag.
     */
    private ImageView collectIcon;
    /**
     * The checked or default image here always matches zanChecked, including after a failed praise
     * is undone.
     */
    private ImageView zanIcon;//赞图标
    private ImageView caiIcon;//踩图标
    private ImageView soldIcon;

    private TextView titleText;
    private TextView priceText;
    private TextView nameText;
    private TextView timeText;
    private TextView contentText;
    /**
     * Section header in the form "评论 N". The detail response fills it with the raw count;
     * postComment fills it from the capped top counter.
     */
    private TextView commentNumText;
    /**
     * Holds either a number from 0 to 99 or "99+", because parseCount can only read those two
     * forms back.
     */
    private TextView zanCountText;//赞的数量
    private TextView caiCountText;//踩的数量
    private TextView commentCountText;//评论的数量
    private TextView wenCountText;//问的数量
    /**
     * Its text, trimmed, becomes the number passed to the dialer.
     */
    private TextView telText;
    private TextView addressText;
    /**
     * Shown only when the detail response carries modifyPPs; otherwise it keeps its layout
     * visibility.
     */
    private TextView modifiedPpsText;
    private TextView modifiedTypeText;//改装类型

    /**
     * The "more" link, made visible by setCollapsibleText when the content runs past three lines;
     * its click expands the text in full.
     */
    private TextView moreText;
    /**
     * Visible while fewer comments are loaded than commentTotal; a tap reloads the comment list
     * through loadComments.
     */
    private TextView moreCommentText;
    private TextView buyText;

    /**
     * The grid and the list each show the same pictures, from two separate backing lists that hold
     * the same items.
     */
    private MyGridView imageGridView;
    private ScrollableListView imageListView;
    private ScrollableListView commentListView;


    /**
     * Adapters keep references to the lists below. Those lists are changed in place and followed
     * by notifyDataSetChanged, so they must never be reassigned.
     */
    private DetailPictureAdapter imageListAdapter;//图片列表
    private DetailPictureAdapter imageGridAdapter;//图片
    private SaleCommentAdapter commentAdapter;//评论列表

    /**
     * Shown and hidden together with moreCommentText.
     */
    private View moreLineView;
    private View modifiedTypeLine;
    private View modifiedPpsLine;

    private LinearLayout commentLayout;//评论所在的layout
    private LinearLayout bottomCommentLayout;//评论所在的layout
    private LinearLayout usedTimeLayout;
    private LinearLayout typeLayout;
    /**
     * These three sections are made visible only after a detail response with state "1".
     */
    private LinearLayout topVisibleLayout;
    private LinearLayout bottomVisibleLayout;
    private LinearLayout middleVisibleLayout;
    private LinearLayout collectLayout;
    private LinearLayout serviceLayout;
    private LinearLayout modifiedTypeLayout;
    private LinearLayout modifiedPpsLayout;
    private LinearLayout shareLayout;
    private View usedTimeLine;

    /**
     * The four counter rows each route their click to onClick by view id.
     */
    private RelativeLayout zanRow;//赞所在的行
    private RelativeLayout caiRow;//踩所在的行
    private RelativeLayout commentRow;//评论所在的行
    private RelativeLayout wenRow;//问所在的行
    private TextView saleTypeText;
    private TextView carTypeText;
    /**
     * Made visible only when the listing has topics, and hidden when it has none.
     */
    private LinearLayout topicContainer;
    /**
     * Receives one inflated "#name#" view per topic.
     */
    private FlowLayout topicLayout;

    /**
     * Keeps the full description so the "more" click can put it back after the view was cut to
     * three lines.
     */
    private String refitText = ""; // 全部文本
    private Dialog otherDialog;
    /**
     * Holds at most one comment dialog at a time; showCommentDialog dismisses it if it is showing
     * and builds a new one otherwise.
     */
    private Dialog editDialog;

    /**
     * Passed to the image viewer as its picture list. Its first entry supplies the blurred
     * background and the share image.
     */
    private List<DetailPictureEntity> pictureList = new ArrayList<DetailPictureEntity>();//图片列表
    private List<DetailPictureEntity> gridPictureList = new ArrayList<DetailPictureEntity>();//图片列表
    /**
     * Replaced in full on each non-empty comment load. Its size is compared with commentTotal.
     */
    private List<DetailCommentEntity> commentList = new ArrayList<DetailCommentEntity>();//评论列表

    /**
     * saleId stays "" until loadExtras reads a non-empty "id" extra.
     */
    public String saleId = "";
    private int commentPage = 1;//评论加载的页数
    /**
     * Parsed from the detail response's comment_number. It stays 0 if the response lacks that
     * field.
     */
    private int commentTotal = 0;//评论总数
    private ScrollView scrollView;
    /**
     * The seller's uid and type from the detail response. They pick the profile screen and give
     * the chat its userId.
     */
    private String sellerId = "";
    private String sellerType = "";//卖家类型
    /**
     * zanChecked and caiChecked exclude each other: onClick refuses a praise after a dislike and a
     * dislike after a praise.
     */
    private boolean zanChecked = false;//是否赞
    /**
     * The praise count label as it read just before the optimistic +1. A failed praise writes it
     * back.
     */
    private String previousZanText = "";
    private boolean caiChecked = false;//是否踩
    /**
     * Starts as "" and holds the detail response's url once one arrives. It is used by sharing and
     * passed to the image viewer.
     */
    private String shareUrl = "";
    /**
     * True while the listing is in the user's collection. It decides whether the collect button
     * sends "1" or "2".
     */
    private boolean collected = false; // 是否已收藏
    /**
     * Series and model ids from the first model entry. The two type labels pass them to
     * CarTypeActivity and pass "" if the response lacked them.
     */
    private String carSeriesId = "";//车系类型
    private String carModelId = "";//车型类型

    private TextView extraText;
    private LinearLayout extraLayout;

    private View dividerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls search it.
        setContentView(R.layout.activity_sale_detail);
        // initViews must run before loadExtras, because the response callbacks write directly
        // into these views and adapter lists.
        initViews();
        // A missing or blank id sends no request, so the hidden sections stay in their initial
        // state.
        loadExtras();
    }
    /**
     * The two requests are sent one after the other without waiting, so their callbacks can arrive
     * in either order. For that reason both callbacks re-check the more-comments row.
     */
    private void loadExtras() {
        if (getIntent().hasExtra("id")) {
            if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
                return;
            }
            saleId = getIntent().getStringExtra("id");
            loadDetail();
            loadComments();
        }
    }
    private void loadDetail() {
        // The JsonCallback constructor takes this activity and two true flags, whose meaning lies
        // in JsonCallback itself.
        ApiClient.getInstance().getRetrofit().create(ApiService.class).getShareData(saleId, "true").enqueue(new JsonCallback(this, true, true) {

            @Override
            public void onResponse(Object o, int code, String message) {
                // The cast relies on getShareData producing a UsedDetailEntity.
                handleResponse((UsedDetailEntity) o, code, message);
            }

            public void handleResponse(UsedDetailEntity info, int code, String message) {
                // Nothing is shown unless the entity is non-null and its state equals "1". Any
                // other state leaves the screen as initViews left it.
                if (info!=null){
                    if (info.getState() != null && info.getState().equals("1")){
                        // The gray drawable serves as both placeholder and error image, and
                        // dontAnimate skips the crossfade into the rounded view.
                        if (!StringUtils.isEmpty(info.ulogo)) {
                            Glide.with(SaleDetailActivity.this).load(info.ulogo.trim()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photoImage);
                        }
                        // Only the first model entry is read. A name of "无" counts as absent, so
                        // typeLayout keeps its initial visibility.
                        if (info.models != null && !info.models.isEmpty()) {
                            if (!StringUtils.isEmpty(info.models.get(0).name)) {
                                if (!info.models.get(0).name.trim().equals("无")){
                                    typeLayout.setVisibility(View.VISIBLE);
                                    carTypeText.setText(info.models.get(0).name.trim());
                                }
                            }
                            // An sname of "无" leaves saleTypeText unchanged, the same as an empty
                            // value.
                            if (!StringUtils.isEmpty(info.models.get(0).sname)) {
                                if (!info.models.get(0).sname.trim().equals("无")){
                                    saleTypeText.setText(info.models.get(0).sname.trim());
                                }
                            }
                            // Series id comes from sid and model id from id. The two type labels
                            // in onClick read these back.
                            if (!StringUtils.isEmpty(info.models.get(0).sid)) {
                                carSeriesId = info.models.get(0).sid;
                            }
                            if (!StringUtils.isEmpty(info.models.get(0).id)) {
                                carModelId = info.models.get(0).id;
                            }
                        }
                        // Only "1" marks the item as already praised. Any other value, or an empty
                        // one, resets both flag and icon to the default.
                        if (!StringUtils.isEmpty(info.praise)) {//赞
                            if (info.praise.trim().equals("1")) {
                                zanChecked = true;
                                zanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
                            } else {
                                zanChecked = false;
                                zanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
                            }
                        } else {
                            zanChecked = false;
                            zanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
                        }
                        // Counts above 99 show as "99+": "150" becomes "99+" and "42" stays "42".
                        // The same cap is used for praise and comment counts below.
                        if (!StringUtils.isEmpty(info.unlove_number)) {//踩
                            if (Integer.parseInt(info.unlove_number) > 99) {
                                caiCountText.setText("99+");
                            } else {
                                caiCountText.setText(info.unlove_number.trim());
                            }
                        }
                        // Unlike the praise field, this has no else branch: any value other than
                        // "1" leaves caiChecked and its icon unchanged.
                        if (!StringUtils.isEmpty(info.unlove)) {
                            if (info.unlove.trim().equals("1")) {
                                caiChecked = true;
                                caiIcon.setImageResource(R.drawable.img_user_detail_cai_checked);
                            }
                        }

                        if (!StringUtils.isEmpty(info.tel)) {
                            telText.setText(info.tel.trim());
                        }

                        // The layout and its divider line are shown together, and only when the
                        // field is present.
                        if (!StringUtils.isEmpty(info.modifyPPs)) {
                            modifiedPpsLayout.setVisibility(View.VISIBLE);
                            modifiedPpsLine.setVisibility(View.VISIBLE);
                            modifiedPpsText.setText(info.modifyPPs.trim());
                        }

                        if (!StringUtils.isEmpty(info.shipaddresss)) {
                            addressText.setText(info.shipaddresss.trim());
                        }
                        // Joins the non-null, non-empty type names except "无", each followed by a
                        // space: ["A", "无", null, "B"] gives "A B ".
                        if (info.type != null && !info.type.isEmpty()) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < info.type.size(); i++) {
                                if (info.type.get(i) != null) {
                                    if (!StringUtils.isEmpty(info.type.get(i).name)){
                                        if (!info.type.get(i).name.trim().equals("无")){
                                            sb.append(info.type.get(i).name.trim()).append(" ");
                                        }
                                    }
                                }
                            }
                            // If every entry was filtered out, the buffer stays empty and the
                            // modified-type row stays hidden.
                            if (!StringUtils.isEmpty(sb.toString())) {
                                modifiedTypeLayout.setVisibility(View.VISIBLE);
                                modifiedTypeLine.setVisibility(View.VISIBLE);
                                modifiedTypeText.setText(sb);
                            }
                        }
                        if (!StringUtils.isEmpty(info.uid)) {
                            sellerId = info.uid.trim();
                        }
                        if (!StringUtils.isEmpty(info.utype)) {
                            sellerType = info.utype.trim();
                        }
                        // addView appends, so the chips from each successful response are added to
                        // any already in topicLayout.
                        if (info.topic != null && !info.topic.isEmpty()) {
                            topicContainer.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(SaleDetailActivity.this);
                            for (int i = 0; i < info.topic.size(); i++) {
                                // 标签话题
                                final TextView topicView = (TextView) inflater.inflate(R.layout.tv, topicLayout, false);
                                topicView.setText("#" + info.topic.get(i).getName() + "#");
                                topicView.setTextColor(getResources().getColor(R.color.theme_title_color));
                                // The Topic is stored as the view's tag. The click handler reads
                                // it back from the captured view and casts it, then hands it to
                                // TopicDetailActivity.
                                topicView.setTag(info.topic.get(i));
                                topicView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SaleDetailActivity.this, TopicDetailActivity.class);
                                        intent.putExtra("topic_detail_list_topic_object", (Topic) topicView.getTag());
                                        startActivity(intent);
                                    }
                                });
                                topicLayout.addView(topicView);
                            }
                        } else {
                            topicContainer.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(info.name)) {
                            titleText.setText(info.name.trim());
                        }
                        if (!StringUtils.isEmpty(info.price)) {
                            priceText.setText("¥" + info.price.trim());
                        }
                        if (!StringUtils.isEmpty(info.time)) {
                            timeText.setText(info.time.trim());
                        }
                        if (!StringUtils.isEmpty(info.uname)) {
                            nameText.setText(info.uname.trim());
                        }
                        // The raw, untrimmed text is kept in refitText for the expand click.
                        if (!StringUtils.isEmpty(info.refitList)) {
                            refitText = info.refitList;
                            setCollapsibleText(refitText, contentText, moreText);
                        }
                        if (!StringUtils.isEmpty(info.love_number)) {
                            if (Integer.parseInt(info.love_number) > 99) {
                                zanCountText.setText("99+");
                            } else {
                                zanCountText.setText(info.love_number.trim());
                            }
                        }
                        // One field feeds three places. For "120", the top counter shows "99+",
                        // the header shows "评论 120" and commentTotal becomes 120.
                        if (!StringUtils.isEmpty(info.comment_number)) {
                            if (Integer.parseInt(info.comment_number) > 99) {
                                commentCountText.setText("99+");
                            } else {
                                commentCountText.setText(info.comment_number.trim());
                            }
                            commentNumText.setText("评论 " + info.comment_number);
                            // commentTotal decides whether the "more comments" row is shown.
                            commentTotal = Integer.parseInt(info.comment_number);
                            // This only ever shows the row. If the comment callback ran first with
                            // fewer comments than the total, the row becomes visible here.
                            if (commentList.size() < commentTotal) {
                                moreCommentText.setVisibility(View.VISIBLE);
                                moreLineView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Only "0" and "1" change the state; any other value leaves collected and
                        // its icon as they were.
                        if (!StringUtils.isEmpty(info.iscollect)) {
                            if (info.iscollect.trim().equals("0")) {
                                collected = false;
                                collectIcon.setImageResource(R.drawable.img_sale_detail_love);
                            } else if (info.iscollect.trim().equals("1")) {
                                collected = true;
                                collectIcon.setImageResource(R.drawable.img_sale_detail_love_checked);
                            }
                        }

                        if (!StringUtils.isEmpty(info.url)) {
                            shareUrl = info.url;
                        }

                        if (info.love != null && !info.love.isEmpty()) {
                        }
                        // Pictures are appended to both lists rather than replacing them. Glide is
                        // given the application context, so the blurred background load is not
                        // tied to this activity's lifecycle.
                        if (info.picture != null && !info.picture.isEmpty()) {
                            pictureList.addAll(info.picture);
                            gridPictureList.addAll(info.picture);
                            Glide.with(getApplicationContext()).load(pictureList.get(0).bigpath).placeholder(R.drawable.img_detail_top_default).bitmapTransform(new Transformation[]{new BlurTransformation(getApplicationContext())}).into(backgroundImage);
                            imageListAdapter.notifyDataSetChanged();
                            imageGridAdapter.notifyDataSetChanged();
                        }
                        // The three sections become visible only here, after every field above has
                        // been applied.
                        topVisibleLayout.setVisibility(View.VISIBLE);
                        bottomVisibleLayout.setVisibility(View.VISIBLE);
                        middleVisibleLayout.setVisibility(View.VISIBLE);

                        /**
                         *   注意这个地方  是否显示弹框
                         * */
                        if (info.isShowMask==1){//为1的时候显示
                            // showPopup also checks a preference before it shows anything.
                            showPopup();
                        }

                    }

                }
            }
            // A failed detail request is ignored, so the sections stay hidden.
            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sale_detail_dampview_dv);
        backgroundImage = (ImageView) findViewById(R.id.sale_detail_background_iv);
        contentText = (TextView) findViewById(R.id.detail_content_tv);
        moreText = (TextView) findViewById(R.id.detail_more_tv);
        carTypeText = (TextView) findViewById(R.id.car_detail_type_tv);
        saleTypeText = (TextView) findViewById(R.id.sale_detail_type_tv);
        titleText = (TextView) findViewById(R.id.sale_detail_title_tv);
        photoImage = (RoundedImageView) findViewById(R.id.sale_detail_photo_iv);
        nameText = (TextView) findViewById(R.id.sale_detail_name_tv);
        timeText = (TextView) findViewById(R.id.sale_detail_time_tv);
        backImage = (ImageView) findViewById(R.id.sale_detail_back_iv);
        imageListView = (ScrollableListView) findViewById(R.id.detail_image_lv);
        imageGridView = (MyGridView) findViewById(R.id.detail_image_gv);
        // Making the nested picture lists non-focusable keeps them from taking focus when they are
        // filled inside the ScrollView.
        imageListView.setFocusable(false);
        imageGridView.setFocusable(false);
        collectIcon = (ImageView) findViewById(R.id.sale_buttom_collect_iv);
        moreLineView = (View) findViewById(R.id.sale_detail_more_line_view);
        moreCommentText = (TextView) findViewById(R.id.sale_detail_more_comment_tv);
        commentListView = (ScrollableListView) findViewById(R.id.model_detail_comment_lv);
        commentNumText = (TextView) findViewById(R.id.sale_detail_comment_num_tv);
        commentLayout = (LinearLayout) findViewById(R.id.carmodel_detail_comment_ll);
        priceText = (TextView) findViewById(R.id.sale_detail_sale_prise_tv);
        zanIcon = (ImageView) findViewById(R.id.sale_detail_top_zan_iv);
        zanCountText = (TextView) findViewById(R.id.sale_detail_top_zan_tv);
        caiCountText = (TextView) findViewById(R.id.sale_detail_top_shit_tv);
        caiIcon = (ImageView) findViewById(R.id.sale_detail_top_shit_iv);
        commentCountText = (TextView) findViewById(R.id.sale_detail_top_comment_tv);
        wenCountText = (TextView) findViewById(R.id.sale_detail_top_wen_tv);
        telText = (TextView) findViewById(R.id.sale_detail_tel_tv);
        addressText = (TextView) findViewById(R.id.sale_detail_address_tv);
        modifiedTypeText = (TextView) findViewById(R.id.sale_detail_modified_type_tv);
        topicLayout = (FlowLayout) findViewById(R.id.sale_detail_topic_fl);
        topicContainer = (LinearLayout) findViewById(R.id.sale_detail_topic_ll);
        zanRow = (RelativeLayout) findViewById(R.id.sale_detail_top_zan_rl);
        caiRow = (RelativeLayout) findViewById(R.id.sale_detail_top_shit_rl);
        commentRow = (RelativeLayout) findViewById(R.id.sale_detail_top_comment_rl);
        wenRow = (RelativeLayout) findViewById(R.id.sale_detail_top_wen_rl);
        bottomCommentLayout = (LinearLayout) findViewById(R.id.sale_detail_bottom_comment_ll);
        collectLayout = (LinearLayout) findViewById(R.id.sale_buttom_collect_ll);
        shareLayout = (LinearLayout) findViewById(R.id.sale_buttom_share_ll);
        soldIcon = (ImageView) findViewById(R.id.sale_detail_yishou_iv);
        typeLayout = (LinearLayout) findViewById(R.id.sale_detail_type_rl);
        // 85 of 255 is about one-third opacity. This assumes the layout gives typeLayout a
        // background, since getBackground() is called on it directly.
        typeLayout.getBackground().setAlpha(85);
        usedTimeLine = (View) findViewById(R.id.used_used_time_line);
        usedTimeLayout = (LinearLayout) findViewById(R.id.used_used_time_ll);
        modifiedPpsLayout = (LinearLayout) findViewById(R.id.sale_detail_modifiedpps_ll);
        modifiedPpsLine = (View) findViewById(R.id.sale_detail_modifiedpps_line);
        modifiedPpsText = (TextView) findViewById(R.id.sale_detail_modifiedpps_tv);
        serviceLayout = (LinearLayout) findViewById(R.id.sale_buttom_service_ll);
        buyText = (TextView) findViewById(R.id.sale_buttom_buy_tv);
        topVisibleLayout = (LinearLayout) findViewById(R.id.sale_detail_top_visible_ll);
        bottomVisibleLayout = (LinearLayout) findViewById(R.id.sale_detail_bottom_visible_ll);
        middleVisibleLayout = (LinearLayout) findViewById(R.id.sale_detail_middle_visible_ll);

        modifiedTypeLayout = (LinearLayout) findViewById(R.id.sale_detail_modified_type_ll);
        modifiedTypeLine = (View) findViewById(R.id.sale_detail_modified_type_line);


        // Both adapters get the same arguments apart from their backing list and the int value (1
        // or 2); how that value is used is decided inside DetailPictureAdapter.
        imageListAdapter = new DetailPictureAdapter(this, pictureList, 1, this);
        imageGridAdapter = new DetailPictureAdapter(this, gridPictureList, 2, this);
        commentAdapter = new SaleCommentAdapter(this, commentList, this);
        imageGridView.setAdapter(imageGridAdapter);
        imageListView.setAdapter(imageListAdapter);
        commentListView.setAdapter(commentAdapter);
        // Each listener registered as this is handled by a case in onClick keyed on the view id. A
        // clickable view added here needs a matching case.
        bottomCommentLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        moreCommentText.setOnClickListener(this);

        photoImage.setOnClickListener(this);
        nameText.setOnClickListener(this);

        zanRow.setOnClickListener(this);
        caiRow.setOnClickListener(this);
        commentRow.setOnClickListener(this);
        wenRow.setOnClickListener(this);
        telText.setOnClickListener(this);
        carTypeText.setOnClickListener(this);
        saleTypeText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        buyText.setOnClickListener(this);
        // Expanding lifts the three-line cap, hides the link and sets the full text again.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentText.setMaxLines(Integer.MAX_VALUE);
                moreText.setVisibility(View.GONE);
                contentText.setText(refitText);
            }
        });
        // The position indexes pictureList even though the grid's adapter is backed by
        // gridPictureList. Both lists receive the same items in the same order, so the indexes
        // match.
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The viewer gets the current collected flag and may return a changed one, which
                // onActivityResult applies.
                bundle.putSerializable("view_image_list", (Serializable) pictureList);
                bundle.putInt("view_image_index", position);
                bundle.putString("id", saleId);
                bundle.putString("title", titleText.getText().toString());
                bundle.putString("url", shareUrl);
                bundle.putBoolean("is_collected", collected);
                openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
            }
        });
        // Builds the same bundle as the grid click above, so the list and the grid open the viewer
        // the same way.
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("view_image_list", (Serializable) pictureList);
                bundle.putInt("view_image_index", position);
                bundle.putString("id", saleId);
                bundle.putString("title", titleText.getText().toString());
                bundle.putString("url", shareUrl);
                bundle.putBoolean("is_collected", collected);
                openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
            }
        });
    }

    /**
     * 设置可伸缩文本
     *
     * @param text       文本内容
     * @param contentTV  定义文本内容的TextView
     * @param moreTV     显示“全部”的TextView
     */
    private void setCollapsibleText(final String text, final TextView contentTV,
                                    final TextView moreTV) {
        // The full text is set first so the TextView can lay it out; getLineCount is only
        // meaningful after layout, so the check is posted.
        contentTV.setText(text);
        contentTV.post(new Runnable() {

            @Override
            public void run() {
                // Five laid-out lines means maxLines becomes 3 and the link appears. Two lines
                // means unlimited lines and the link stays hidden.
                if (contentTV.getLineCount() > 3) {
                    contentTV.setMaxLines(3);
                    moreTV.setVisibility(View.VISIBLE);
                } else {
                    contentTV.setMaxLines(Integer.MAX_VALUE);
                    moreTV.setVisibility(View.GONE);
                    contentTV.setText(text);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every case either acts or returns. A view id with no case here does nothing.
        switch (v.getId()) {
            case R.id.sale_detail_photo_iv:
            case R.id.sale_detail_name_tv:
                // Seller types "0", "1", "3" and "4" open the user profile, and "2" opens the shop
                // page. An empty or any other type does nothing.
                if (!StringUtils.isEmpty(sellerType)) {
                    if (sellerType.trim().equals("0") || sellerType.trim().equals("1") || sellerType.trim().equals("3") || sellerType.trim().equals("4")) {
                        intent = new Intent(this, UserDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", sellerId);
                        startActivity(intent);
                    } else if (sellerType.trim().equals("2")) {//商家
                        intent = new Intent(this, ShopDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", sellerId);
                        startActivity(intent);
                    }
                }
                break;
            // The model label opens CarTypeActivity with carModelId, and the series label below
            // does the same with carSeriesId; each passes its own label text as the title.
            case R.id.car_detail_type_tv:
                intent = new Intent(this, CarTypeActivity.class);
                intent.putExtra("title", carTypeText.getText().toString());
                intent.putExtra("id", carModelId);
                startActivity(intent);
                break;
            case R.id.sale_detail_type_tv:
                intent = new Intent(this, CarTypeActivity.class);
                intent.putExtra("title", saleTypeText.getText().toString());
                intent.putExtra("id", carSeriesId);
                startActivity(intent);
                break;
            case R.id.sale_detail_top_zan_rl:
                // Checks run in this order: connectivity, login, already praised (silent return),
                // then already disliked (toast).
                if (!NetworkUtil.isConnected(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                if (!checkLogin()) {
                    return;
                }
                if (zanChecked) {//已经赞过
                    return;
                } else {//没有赞
                    if (caiChecked) {
                        ToastUtil.showCentered("您已踩过");
                        return;
                    }
                    // The flag, count and icon change before the request is sent, and a failed
                    // praise changes them back.
                    zanChecked = true;
                    previousZanText = zanCountText.getText().toString();
                    // parseCount runs twice on the old label. "98" gives "99", "99" gives "99+",
                    // and "99+" is read as 99, so it stays "99+".
                    zanCountText.setText((parseCount(zanCountText) + 1) > 99 ? "99+" : "" + (parseCount(zanCountText) + 1));
                    zanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
                    praise(saleId);
                }
                break;
            // Uses the same checks as praise, in the same order. The optimistic count and icon
            // change here is not undone if the request fails.
            case R.id.sale_detail_top_shit_rl:
                if (!NetworkUtil.isConnected(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                if (!checkLogin()) {
                    return;
                }
                if (caiChecked) {//已经踩过
                    return;
                } else {//没有踩
                    if (zanChecked) {
                        ToastUtil.showCentered("您已赞过");
                        return;
                    }
                    caiChecked = true;
                    // With the cap: "12" becomes "13", and both "99" and "99+" become "99+".
                    if ((parseCount(caiCountText) + 1) > 99) {
                        caiCountText.setText("99+");
                    } else {
                        caiCountText.setText("" + (parseCount(caiCountText) + 1));
                    }

                    caiIcon.setImageResource(R.drawable.img_user_detail_cai_checked);
                    dislike(saleId);
                }
                break;
            // The counter rows and the bottom bar all open the same comment dialog, after a login
            // check but no connectivity check.
            case R.id.sale_detail_top_comment_rl:
            case R.id.sale_detail_top_wen_rl:
            case R.id.sale_detail_bottom_comment_ll:
                if (!checkLogin()) {
                    return;
                }
                showCommentDialog(v, saleId);
                break;
            case R.id.sale_detail_tel_tv:
                // Only an absent SIM blocks dialing; every other SIM state goes on. ACTION_DIAL
                // opens the dialer with the number filled in, so no call permission is needed.
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                int simstate = tm.getSimState();
                if (simstate == TelephonyManager.SIM_STATE_ABSENT) {
                    ToastUtil.showCentered("请确认sim卡是否插入或者sim卡暂时不可用！");
                    return;
                }
                Intent dialIntent = new Intent();
                dialIntent.setAction("android.intent.action.DIAL");
                dialIntent.setData(Uri.parse("tel:" + telText.getText().toString().trim()));
                startActivity(dialIntent);
                break;
            // This reloads the full list rather than fetching a next page.
            case R.id.sale_detail_more_comment_tv:
                loadComments();
                break;
            case R.id.sale_detail_back_iv:
                finish();
                break;
            case R.id.sale_buttom_service_ll:
                if (!checkLogin())
                    return;
                // The User object passed to the chat has a fixed name and id, while the "userId"
                // extra carries the seller's id.
                User user = new User();
                user.setName("改装圈特卖");
                user.setId(885327);
                intent = new Intent(this, ChatActivity.class);
                intent.putExtra("userId", sellerId);
                intent.putExtra("user_object", user);
                startActivity(intent);
                break;
            case R.id.sale_buttom_collect_ll:
                if (!NetworkUtil.isConnected(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                if (!checkLogin())
                    return;
                // "2" is sent to remove from the collection and "1" to add. The icon changes only
                // when the response arrives, in submitCollect.
                if (collected)
                    submitCollect("2");
                else
                    submitCollect("1");
                break;
            case R.id.sale_buttom_share_ll:
                if (!NetworkUtil.isConnected(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                if (!checkLogin()) {
                    return;
                }
                // The share title is built from whatever the title and name labels show now. The
                // image is the first picture, or null when there are no pictures.
                ShareEntity entity = new ShareEntity();
                entity.setTitle("分享改装圈app的《" + titleText.getText().toString() + "》——" + nameText.getText().toString());
                entity.setTitleUrl(shareUrl);
                entity.setUrl(shareUrl);
                entity.setImageUrl(pictureList.isEmpty() ? null : pictureList.get(0).bigpath);
                entity.setSiteName("改装圈");
                entity.setSiteUrl(shareUrl);
                entity.setContent(titleText.getText().toString());
                ShareDialog dialog = new ShareDialog(SaleDetailActivity.this);
                dialog.showShareDialogWithId(entity, saleId);
                break;
            // Buying requires login only and passes the sale id to SpecialActivity.
            case R.id.sale_buttom_buy_tv:
                if (!checkLogin()) {
                    return;
                }
                intent = new Intent(this, SpecialActivity.class);
                intent.putExtra("id", saleId);
                startActivity(intent);
                break;
        }
    }

    private void submitCollect(final String state) {
        // This callback uses JsonCallback's no-argument constructor, unlike loadDetail's.
        ApiClient.getInstance().getRetrofit().create(ApiService.class).collectContent(saleId, state).enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object o, int code, String message) {
                handleResponse((BaseEntity) o, code, message);
            }

            public void handleResponse(BaseEntity entity, int code, String message) {
                // Any response that reaches onResponse sets collected to match the requested
                // state, without reading the entity or code. A failed request leaves the state
                // unchanged.
                if (state.trim().equals("1")) {
                    collected = true;
                    collectIcon.setImageResource(R.drawable.img_sale_detail_love_checked);
                } else {
                    collected = false;
                    collectIcon.setImageResource(R.drawable.img_sale_detail_love);
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });
    }

    public void loadComments() {
        // The list is replaced when the response arrives and getCommentList takes only the sale
        // id, so each call reloads all comments rather than appending a page.
        ApiClient.getInstance().getRetrofit().create(ApiService.class)
                .requestDetailCommentListData(saleId)
                .enqueue(new JsonCallback() {

                    @Override
                    public void onResponse(Object o, int code, String message) {
                        // The cast relies on requestDetailCommentListData producing a
                        // DetailCommentListEntity.
                        handleResponse((DetailCommentListEntity) o, code, message);
                    }

                    public void handleResponse(DetailCommentListEntity result, int code, String message) {
                        // A null or empty list keeps the comments already shown and leaves the
                        // section's visibility unchanged.
                        if (result.list != null && !result.list.isEmpty()) {
                            commentLayout.setVisibility(View.VISIBLE);
                            commentList.clear();
                            commentList.addAll(result.list);
                            commentAdapter.notifyDataSetChanged();
                            commentPage++;
                        }
                        // commentTotal comes from the detail response and stays 0 until that
                        // response arrives, and both requests start together in loadExtras.
                        // Example: 10 comments loaded of 25 total shows the "more" row; 25 of 25
                        // hides it.
                        if (commentList.size() < commentTotal) {
                            // Unlike the check in the detail callback, this one can also hide the
                            // row.
                            moreCommentText.setVisibility(View.VISIBLE);
                            moreLineView.setVisibility(View.VISIBLE);
                        } else {
                            moreCommentText.setVisibility(View.GONE);
                            moreLineView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResponseFail(Call call, Throwable throwable) {
                    }
                });
    }

    /**
     * Sends a praise for the given id. The UI has already changed; a failure sets it back.
     */
    private void praise(String id) {
        // praiseCase is called with the id and "1". The response body is ignored, and only a
        // transport failure undoes the optimistic change.
        ApiClient.getInstance().getRetrofit().create(ApiService.class).praiseCase(id, "1").enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object o, int code, String message) {
                handleResponse((BaseEntity) o, code, message);
            }

            public void handleResponse(BaseEntity entity, int code, String message) {

            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                // Puts back the flag, the label text saved before the +1, and the default icon.
                zanChecked = false;
                zanCountText.setText(previousZanText);
                zanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
            }
        });
    }

    /**
     * Sends a dislike for the given id. The UI has already changed and the result is ignored.
     */
    private void dislike(String id) {
        // Sends the dislike through chatService with the id and "1". Both outcomes are ignored.
        ApiClient.getInstance().getRetrofit()
                .create(ApiService.class)
                .chatService(id, "1")
                .enqueue(new JsonCallback() {

                    @Override
                    public void onResponse(Object o, int code, String message) {
                        handleResponse((BaseEntity) o, code, message);
                    }

                    public void handleResponse(BaseEntity entity, int code, String message) {

                    }

                    @Override
                    public void onResponseFail(Call call, Throwable throwable) {
                    }
                });
    }

    private boolean checkLogin() {
        boolean isLogin = true;
        // With no current user it opens LoginActivity and returns false. Every caller then
        // returns, so the user has to tap again after logging in.
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * Reads a count label, treating the capped "99+" text as 99.
     */
    private int parseCount(TextView tv) {
        // The label must hold digits, optionally padded with spaces, or "99+"; " 12 " reads as 12.
        // Any other text makes Integer.parseInt throw NumberFormatException.
        String s = tv.getText().toString().trim();
        return s.equals("99+") ? 99 : Integer.parseInt(s);
    }


    @SuppressWarnings("deprecation")
    private void showCommentDialog(final View view, final String targetId) {
        // Calling this while the dialog is showing only dismisses it. Otherwise a fresh dialog
        // with an empty EditText is built.
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
        } else {
            editDialog = new Dialog(this, R.style.Push_Dialog_Fullscreen);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_used_detail_edit, null);
            final TextView cancelTV = (TextView) dialogView.findViewById(R.id.used_detail_pop_cacle_tv);
            final TextView sendTV = (TextView) dialogView.findViewById(R.id.used_detail_pop_send_tv);
            final EditText contentET = (EditText) dialogView.findViewById(R.id.used_detail_pop_content_et);
            cancelTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StringUtils.hideKeyboard(contentET);
                    if (editDialog != null && editDialog.isShowing()) {
                        editDialog.dismiss();
                    }
                }
            });
            sendTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Text that is blank after trimming is rejected with a toast and no request is
                    // sent.
                    if (contentET.getText().toString().trim().equals("")) {
                        ToastUtil.showCentered("评论不能为空");
                        return;
                    }
                    // The send view stays unclickable until postComment gets an answer, which
                    // stops repeat taps from posting twice. Both outcomes make it clickable again.
                    v.setClickable(false);
                    StringUtils.hideKeyboard(contentET);
                    // The comment is posted against the sale id, with null as the comment id.
                    postComment(contentET.getText().toString().trim(), targetId, null, v);
                }
            });
            editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The keyboard is requested 100 ms after the dialog appears rather than
                    // directly in onShow.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StringUtils.showKeyboard(contentET);
                        }
                    }, 100);
                }
            });
            editDialog.show();
            // Window settings are applied after show(). Assigning lp.flags replaces all window
            // flags with FLAG_DIM_BEHIND alone.
            editDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Window window = editDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            editDialog.setContentView(dialogView);
        }
    }

    private void postComment(final String content, final String targetId, String commentId, final View sendView) {
        // commentParts gets the text, the target id and the comment id, which is null from the
        // dialog.
        ApiClient.getInstance().getRetrofit().create(ApiService.class).commentParts(content, targetId, commentId).enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object o, int code, String message) {
                handleResponse((BaseEntity) o, code, message);
            }

            public void handleResponse(BaseEntity entity, int code, String message) {
                // On success the send view is made clickable again, the dialog closes, and the
                // counters change before the list is reloaded.
                sendView.setClickable(true);
                if (editDialog != null && editDialog.isShowing()) {
                    editDialog.dismiss();
                }

                // Uses the same cap as the other counters. The header then copies the capped
                // label, so from 99 it reads "评论 99+" rather than the raw number.
                if ((parseCount(commentCountText) + 1) > 99) {
                    commentCountText.setText("99+");
                } else {
                    commentCountText.setText("" + (parseCount(commentCountText) + 1));
                }
                commentNumText.setText("评论 " + commentCountText.getText().toString());
                loadComments();
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                // On failure the dialog stays open with its text, so the user can tap send again.
                sendView.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer reports its collect state through the RESULT_IMAGE_VIEWER result code. Any other
        // code, or a missing extra, keeps the current state.
        if (requestCode == AppConstants.REQUEST_IMAGE_VIEWER && resultCode == AppConstants.RESULT_IMAGE_VIEWER) {
            if (data != null && data.hasExtra("is_collected")) {
                // The false default is never used, because hasExtra was checked first.
                collected = data.getBooleanExtra("is_collected", false);
                if (collected) {
                    collectIcon.setImageResource(R.drawable.img_sale_detail_love_checked);
                } else {
                    collectIcon.setImageResource(R.drawable.img_sale_detail_love);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed so it does not outlive the activity's window.
        if (popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }


    /**
     * Stays null until showPopup builds a popup. onDestroy checks for null before dismissing.
     */
    PopupWindow popupWindow ;
    // 显示弹框
    private void showPopup() {

        // "isShareProduct" defaults to true when unset. Nothing in this class writes it, so the
        // preference is the only thing that turns the popup off.
        if (PreferenceUtil.getInstance().getBoolean(this,"isShareProduct", true)){
            View contentView =LayoutInflater.from(this).inflate(R.layout.pop_detail,null);
            // Focusable is true, so the popup takes touches. With outside touch enabled, a tap
            // outside closes it, and a tap on its content closes it too.
            popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            LayoutInflater.from(this).inflate(R.layout.activity_sale_detail,null);
            popupWindow.setOutsideTouchable(true);
            // The popup is anchored to the activity's decor view and centered with no offset.
            popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
        }
    }
}
