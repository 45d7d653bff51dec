/*
 * Shows the detail page of one listed item, chosen by the "id" intent extra. onCreate binds every
 * view and adapter first, then loadExtras starts two separate requests. loadDetail fills the
 * prices, seller, pictures, counters and state, and loadComments fills the comment list. The
 * counters are kept as view text capped at "99+". The praise, dislike, collect and comment actions
 * read that text back and update it together with the flags isPraised, isDisliked and isCollected,
 * which loadDetail first sets. A single onClick, switched on view id, handles every tap, including
 * the buttons of the end-listing dialog.
 */
package com.pelvedor.gzq.activity.detail;

import android.app.AlertDialog;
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
import com.pelvedor.gzq.activity.cases.TopicDetailActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.DetailPictureAdapter;
import com.pelvedor.gzq.adapter.UsedDetailCommentAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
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
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.glide.BlurTransformation;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ShareDialog;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This instance is the click listener for its own views and for the end dialog's buttons, and it
 * is also handed to both picture adapters and the comment adapter. Any new clickable view wired to
 * it needs a matching case in onClick, or the default branch ignores the tap.
 */
public class UsedDetailActivity extends BaseActivity implements View.OnClickListener {
    private ScrollView dampScrollView;
    private ImageView backgroundImage;
    private TextView contentText;
    private TextView moreText;
    /**
     * Holds the full description text after loadDetail. The more link restores it once
     * setCollapsibleText has cut the view to three lines. It stays empty when the response has no
     * refitList.
     */
    private String refitContent = "";
    private TextView carTypeText;
    private LinearLayout typeLayout;
    private TextView typeText;
    private TextView titleText;
    private RoundedImageView photoImage;
    private TextView nameText;
    private TextView timeText;
    private ImageView backImage;
    private ScrollableListView imageList;
    private MyGridView imageGrid;

    /**
     * Bottom-bar praise counter. It is always set to the same text as topZanText, both from
     * loadDetail and after a praise tap.
     */
    private TextView zanText;
    private TextView commentText;
    private ImageView collectIcon;
    /**
     * Icon and label of the big/small picture switch. The label text itself decides which picture
     * layout the next tap shows.
     */
    private ImageView photoToggleIcon;
    private TextView photoToggleText;

    /**
     * Divider and link under the comment list. They are shown while fewer comments are loaded than
     * commentCount.
     */
    private View moreCommentLine;
    private TextView moreCommentText;
    private ScrollableListView commentList;
    private TextView commentNumText;
    private LinearLayout commentLayout;

    private TextView salePriceText;
    private TextView buyPriceText;
    private TextView couponText;
    /**
     * Top-bar praise, dislike, comment and ask counters. Their text is parsed back into numbers
     * when a tap increments them, so it only ever holds digits or "99+".
     */
    private ImageView topZanIcon;
    private TextView topZanText;
    private TextView topShitText;
    private ImageView topShitIcon;
    private TextView topCommentText;
    private TextView topAskText;
    /**
     * Shows the seller phone number. Its trimmed text is put into the dial intent.
     */
    private TextView telText;
    private TextView shopText;
    private TextView addressText;
    private TextView modifiedTypeText;
    private TextView buyTimeText;
    private TextView usedTimeText;

    private FlowLayout topicFlow;
    private LinearLayout topicLayout;
    private View shopLine;
    private LinearLayout shopLayout;
    private RelativeLayout topZanLayout;
    private RelativeLayout topShitLayout;
    private RelativeLayout topCommentLayout;
    private RelativeLayout topAskLayout;
    private LinearLayout bottomCommentLayout;
    private ImageView bottomZanIcon;
    private LinearLayout bottomCollectLayout;
    private LinearLayout bottomZanLayout;
    private LinearLayout bottomCommentsLayout;
    private LinearLayout bottomShareLayout;
    private LinearLayout bottomBigLayout;
    /**
     * Shown when the item is expired or has been ended. It is shown in place of the state row.
     */
    private ImageView soldIcon;
    private LinearLayout stateLayout;
    private TextView stateText;
    /**
     * Made visible only when the logged-in user's uid matches the item's u_uid. The state row
     * opens the end dialog only while this arrow is visible.
     */
    private ImageView stateRightIcon;
    private View usedTimeLine;
    private LinearLayout usedTimeLayout;
    private LinearLayout modifiedPpsLayout;
    private View modifiedPpsLine;
    private TextView modifiedPpsText;
    /**
     * These three sections are made visible only at the end of a successful loadDetail response.
     */
    private LinearLayout topVisibleLayout;
    private LinearLayout bottomVisibleLayout;
    private LinearLayout middleVisibleLayout;
    /**
     * Created on the first showEndDialog call and reused afterwards. Its content view is rebuilt
     * on each show.
     */
    private Dialog endDialog;

    /**
     * pictures and gridPictures are filled from the same response in the same order, so a position
     * from either the list or the grid indexes the same picture. Each adapter gets its own backing
     * list. The image viewer is always sent `pictures`.
     */
    private List<DetailPictureEntity> pictures = new ArrayList<>();
    private List<DetailPictureEntity> gridPictures = new ArrayList<>();
    private List<DetailCommentEntity> comments = new ArrayList<>();

    /**
     * The list adapter and the grid adapter differ only in their backing list and the mode
     * argument given in initViews.
     */
    private DetailPictureAdapter pictureAdapter;
    private DetailPictureAdapter gridPictureAdapter;
    private UsedDetailCommentAdapter commentAdapter;

    /**
     * Set from the "id" intent extra. While it is empty no request is made. It is sent with every
     * detail, comment, praise, dislike, collect and end request.
     */
    public String itemId = "";
    /**
     * Incremented after each non-empty comment response.
     */
    private int commentPage = 1;
    /**
     * Total comment count from the detail response. loadComments compares the loaded comments
     * against it to decide whether to show the more-comments link.
     */
    private int commentCount = 0;
    /**
     * Seller id and seller type from the detail response. The type decides whether a tap on the
     * avatar or name opens the user screen or the shop screen.
     */
    private String sellerId = "";
    private String sellerType = "";
    /**
     * isPraised and isDisliked exclude each other at tap time: a praise tap is refused while
     * isDisliked is set, and the reverse. Both also start from the server's praise and unlove
     * fields.
     */
    private boolean isPraised = false;
    /**
     * Snapshot of topZanText taken just before a praise tap changes it. A failed praise request
     * restores both counters from it.
     */
    private String previousZanText = "";
    private boolean isDisliked = false;
    /**
     * The item's share link from the detail response. It is used by the share dialog and passed to
     * the image viewer.
     */
    private String shareUrl = "";
    /**
     * Set only when the purchase price is not "-1" and userid is present. Without it a tap on the
     * shop row does nothing.
     */
    private String shopId = "";
    private boolean isCollected = false;
    /**
     * Series id and model id from the first models entry. Each one is the "id" extra when its type
     * label opens CarTypeActivity.
     */
    private String seriesId = "";
    private String modelId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_used_detail);
        // initViews has to run first, because both requests started by loadExtras write into these
        // views and into the adapters' lists when their responses arrive.
        initViews();
        loadExtras();
    }

    private void loadExtras() {
        // The id must be present and non-empty. Otherwise no request runs and the three sections
        // that only loadDetail reveals stay as the layout defines them.
        if (getIntent().hasExtra("id") && !StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            itemId = getIntent().getStringExtra("id");
            loadDetail();
            // The two requests run independently, and either may answer first. For that reason
            // both the detail callback and the comment callback compare comments.size() against
            // commentCount before showing the more-comments link.
            loadComments();
        }
    }

    /***
     * 界面初始化
     */
    private void initViews() {
        dampScrollView = (ScrollView) findViewById(R.id.used_detail_dampview_dv);
        backgroundImage = (ImageView) findViewById(R.id.used_detail_background_iv);
        contentText = (TextView) findViewById(R.id.detail_content_tv);
        moreText = (TextView) findViewById(R.id.detail_more_tv);
        carTypeText = (TextView) findViewById(R.id.car_detail_type_tv);
        typeText = (TextView) findViewById(R.id.used_detail_type_tv);
        titleText = (TextView) findViewById(R.id.used_detail_title_tv);
        photoImage = (RoundedImageView) findViewById(R.id.used_detail_photo_iv);
        nameText = (TextView) findViewById(R.id.used_detail_name_tv);
        timeText = (TextView) findViewById(R.id.used_detail_time_tv);
        backImage = (ImageView) findViewById(R.id.used_detail_back_iv);
        imageList = (ScrollableListView) findViewById(R.id.detail_image_lv);
        imageGrid = (MyGridView) findViewById(R.id.detail_image_gv);
        imageList.setFocusable(false);
        imageGrid.setFocusable(false);
        zanText = (TextView) findViewById(R.id.treds_detail_zan_tv);
        commentText = (TextView) findViewById(R.id.treds_detail_comment_tv);
        collectIcon = (ImageView) findViewById(R.id.treds_detail_collect_iv);
        photoToggleIcon = (ImageView) findViewById(R.id.treds_detail_photo_iv);
        photoToggleText = (TextView) findViewById(R.id.treds_detail_photo_tv);
        moreCommentLine = (View) findViewById(R.id.used_detail_more_line_view);
        moreCommentText = (TextView) findViewById(R.id.used_detail_more_comment_tv);
        commentList = (ScrollableListView) findViewById(R.id.model_detail_comment_lv);
        commentNumText = (TextView) findViewById(R.id.used_detail_comment_num_tv);
        commentLayout = (LinearLayout) findViewById(R.id.carmodel_detail_comment_ll);
        salePriceText = (TextView) findViewById(R.id.used_detail_sale_prise_tv);
        buyPriceText = (TextView) findViewById(R.id.used_detail_buy_prise_tv);
        couponText = (TextView) findViewById(R.id.used_detail_copon_tv);
        topZanIcon = (ImageView) findViewById(R.id.used_detail_top_zan_iv);
        topZanText = (TextView) findViewById(R.id.used_detail_top_zan_tv);
        topShitText = (TextView) findViewById(R.id.used_detail_top_shit_tv);
        topShitIcon = (ImageView) findViewById(R.id.used_detail_top_shit_iv);
        topCommentText = (TextView) findViewById(R.id.used_detail_top_comment_tv);
        topAskText = (TextView) findViewById(R.id.used_detail_top_wen_tv);
        telText = (TextView) findViewById(R.id.used_detail_tel_tv);
        shopText = (TextView) findViewById(R.id.used_detail_shop_tv);
        addressText = (TextView) findViewById(R.id.used_detail_address_tv);
        modifiedTypeText = (TextView) findViewById(R.id.used_detail_modified_type_tv);
        buyTimeText = (TextView) findViewById(R.id.used_buy_time_tv);
        usedTimeText = (TextView) findViewById(R.id.used_used_time_tv);
        topicFlow = (FlowLayout) findViewById(R.id.used_detail_topic_fl);
        topicLayout = (LinearLayout) findViewById(R.id.used_detail_topic_ll);

        shopLine = (View) findViewById(R.id.used_detail_shop_line);
        shopLayout = (LinearLayout) findViewById(R.id.used_detail_shop_ll);
        topZanLayout = (RelativeLayout) findViewById(R.id.used_detail_top_zan_rl);
        topShitLayout = (RelativeLayout) findViewById(R.id.used_detail_top_shit_rl);
        topCommentLayout = (RelativeLayout) findViewById(R.id.used_detail_top_comment_rl);
        topAskLayout = (RelativeLayout) findViewById(R.id.used_detail_top_wen_rl);
        bottomCommentLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_comment_ll);
        bottomZanIcon = (ImageView) findViewById(R.id.treds_detail_zan_iv);
        bottomCollectLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_collect_ll);
        bottomZanLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_zan_ll);
        bottomCommentsLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_comments_ll);
        bottomShareLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_share_ll);
        bottomBigLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_big_ll);
        soldIcon = (ImageView) findViewById(R.id.used_detail_yishou_iv);
        typeLayout = (LinearLayout) findViewById(R.id.used_detail_type_rl);
        // Drawable alpha runs from 0 to 255, so 85 makes the type badge background about one third
        // opaque.
        typeLayout.getBackground().setAlpha(85);
        stateLayout = (LinearLayout) findViewById(R.id.used_detail_baby_state_ll);
        stateText = (TextView) findViewById(R.id.used_detail_baby_state_tv);
        stateRightIcon = (ImageView) findViewById(R.id.used_detail_baby_state_right_tv);
        usedTimeLine = (View) findViewById(R.id.used_used_time_line);
        usedTimeLayout = (LinearLayout) findViewById(R.id.used_used_time_ll);
        modifiedPpsLayout = (LinearLayout) findViewById(R.id.used_detail_modifiedpps_ll);
        modifiedPpsLine = (View) findViewById(R.id.used_detail_modifiedpps_line);
        modifiedPpsText = (TextView) findViewById(R.id.used_detail_modifiedpps_tv);
        topVisibleLayout = (LinearLayout) findViewById(R.id.used_detail_top_visible_ll);
        bottomVisibleLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_visible_ll);
        middleVisibleLayout = (LinearLayout) findViewById(R.id.used_detail_middle_visible_ll);
        // The two picture adapters get separate lists of the same pictures. Only the grid or the
        // list is visible at a time, and the bottom big/small toggle switches between them.
        pictureAdapter = new DetailPictureAdapter(this, pictures, 1, this);
        gridPictureAdapter = new DetailPictureAdapter(this, gridPictures, 2, this);
        commentAdapter = new UsedDetailCommentAdapter(this, comments, this);
        imageGrid.setAdapter(gridPictureAdapter);
        imageList.setAdapter(pictureAdapter);
        commentList.setAdapter(commentAdapter);

        // All of these route to onClick below, which tells them apart by view id.
        bottomCommentLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        moreCommentText.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        nameText.setOnClickListener(this);
        topZanLayout.setOnClickListener(this);
        topShitLayout.setOnClickListener(this);
        topCommentLayout.setOnClickListener(this);
        topAskLayout.setOnClickListener(this);
        telText.setOnClickListener(this);
        carTypeText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        bottomCollectLayout.setOnClickListener(this);
        bottomZanLayout.setOnClickListener(this);
        bottomCommentsLayout.setOnClickListener(this);
        bottomShareLayout.setOnClickListener(this);
        bottomBigLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        // Lifts the three-line cap that setCollapsibleText applied, hides the link and sets the
        // full stored text again.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentText.setMaxLines(Integer.MAX_VALUE);
                moreText.setVisibility(View.GONE);
                contentText.setText(refitContent);
            }
        });

        // Opens the image viewer at the tapped position with the full picture list, the title, the
        // share link and the current collected flag. The viewer may return a changed flag, which
        // onActivityResult applies under REQUEST_IMAGE_VIEWER.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                // The cast works because the list is an ArrayList, which is Serializable. Its
                // entries must also be serializable when the bundle is written.
                bundle.putSerializable("view_image_list", (Serializable) pictures);
                bundle.putInt("view_image_index", position);
                bundle.putString("id", itemId);
                bundle.putString("title", titleText.getText().toString());
                bundle.putString("url", shareUrl);
                bundle.putBoolean("is_collected", isCollected);
                openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
            }
        });

        // Same hand-off as the grid listener, so either layout opens the viewer on the same
        // picture for a given position.
        imageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("view_image_list", (Serializable) pictures);
                bundle.putInt("view_image_index", position);
                bundle.putString("id", itemId);
                bundle.putString("title", titleText.getText().toString());
                bundle.putString("url", shareUrl);
                bundle.putBoolean("is_collected", isCollected);
                openActivityForResult(ImageViewerActivity.class, bundle, AppConstants.REQUEST_IMAGE_VIEWER);
            }
        });
    }

    /***
     * 查看更多取消省略
     * @param refitContent 内容
     * @param contentText 内容属性
     * @param moreText 查看更多
     */
    private void setCollapsibleText(final String refitContent, final TextView contentText, final TextView moreText) {
        // The text is set before measuring. The posted runnable runs after layout, when
        // getLineCount reflects the wrapped lines. Example: text wrapping to 5 lines gets maxLines
        // 3 and a visible more link, while 2 lines keep no limit and the link stays hidden.
        contentText.setText(refitContent);
        contentText.post(new Runnable() {
            @Override
            public void run() {
                if (contentText.getLineCount() > 3) {
                    contentText.setMaxLines(3);
                    moreText.setVisibility(View.VISIBLE);
                } else {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    moreText.setVisibility(View.GONE);
                    contentText.setText(refitContent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.used_detail_bottom_collect_ll://收藏
                // The network check runs before checkLogin, so an offline user gets a toast and is
                // not sent to the login screen.
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                // checkLogin opens LoginActivity as a side effect when nobody is logged in, and
                // returns false so that nothing else happens on this tap.
                if (checkLogin()) {
                    // Sends "2" when the item is already collected and "1" otherwise.
                    // toggleCollect's success callback sets isCollected true only for "1".
                    if (isCollected) {
                        toggleCollect("2");
                    } else {
                        toggleCollect("1");
                    }
                }
                break;
            case R.id.used_detail_top_zan_rl://点赞
            // The top and bottom praise controls share one handler. Once isPraised is set, later
            // taps fall through without action, since the shown code has no path that removes a
            // praise.
            case R.id.used_detail_bottom_zan_ll:
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                if (checkLogin() && !isPraised) {
                    if (isDisliked) {
                        ToastUtil.showCentered("您已踩过");
                        return;
                    }
                    // The flag, counter and icons change before the server answers. A failed
                    // praise sets them back.
                    isPraised = true;
                    previousZanText = topZanText.getText().toString();
                    // "99+" is not a number and already shows the cap
                    if (!topZanText.getText().toString().equals("99+")) {
                        // Example: "12" becomes 13 and is shown as "13". "99" becomes 100 and is
                        // shown as "99+", after which the next praise skips parsing.
                        int zanCount = Integer.parseInt(topZanText.getText().toString()) + 1;
                        topZanText.setText(zanCount > 99 ? "99+" : "" + zanCount);
                        zanText.setText(topZanText.getText().toString());
                    }
                    bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
                    topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
                    praise(itemId);
                }
                break;
            case R.id.used_detail_top_comment_rl://评论框
            case R.id.used_detail_top_wen_rl://评论框
            case R.id.used_detail_bottom_comment_ll://评论框
            case R.id.used_detail_bottom_comments_ll://评论框
                // All four comment entry points open the same dialog, and only for a logged-in
                // user.
                if (checkLogin()) {
                    showCommentDialog(v, itemId);
                }
                break;
            case R.id.used_detail_bottom_share_ll://分享
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                // The share title and content are built from the text now showing in the title and
                // name views, so before loadDetail answers they hold whatever the layout shows. An
                // image is attached only when pictures have loaded.
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle("分享改装圈app的《" + titleText.getText().toString() + "》——" + nameText.getText().toString());
                shareEntity.setTitleUrl(shareUrl);
                shareEntity.setUrl(shareUrl);
                if (!pictures.isEmpty()) {
                    shareEntity.setImageUrl(pictures.get(0).bigpath);
                }
                shareEntity.setSiteName("改装圈");
                shareEntity.setSiteUrl(shareUrl);
                shareEntity.setContent(titleText.getText().toString());
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.showShareDialog(shareEntity);
                break;
            case R.id.used_detail_bottom_big_ll://大小图
                // The label names the layout the next tap switches to. While it reads "小图" the
                // list is showing, and a tap shows the grid and relabels to "大图". Changing these
                // strings in the layout or here changes which branch runs.
                if (photoToggleText.getText().toString().trim().equals("小图")) {
                    photoToggleText.setText("大图");
                    photoToggleIcon.setImageResource(R.drawable.used_detail_big_img);
                    imageGrid.setVisibility(View.VISIBLE);
                    imageList.setVisibility(View.GONE);
                } else {
                    photoToggleText.setText("小图");
                    photoToggleIcon.setImageResource(R.drawable.used_detail_small_img);
                    imageList.setVisibility(View.VISIBLE);
                    imageGrid.setVisibility(View.GONE);
                }
                break;
            case R.id.car_detail_type_tv://品牌分类跳转
                // Opens the type screen for the model label, with the model name as title and
                // modelId as id. modelId may still be empty if the response had none.
                Intent intentIcon = new Intent(UsedDetailActivity.this, CarTypeActivity.class);
                intentIcon.putExtra("title", carTypeText.getText().toString());
                intentIcon.putExtra("id", modelId);
                startActivity(intentIcon);
                break;
            case R.id.used_detail_photo_iv://头像点击事件
            case R.id.used_detail_name_tv://头像点击事件
                // Seller types "0", "1", "3" and "4" open UserDetailActivity, "2" opens
                // ShopDetailActivity, and any other value, or an empty type before loadDetail
                // answers, does nothing.
                if (!StringUtils.isEmpty(sellerType)) {
                    if (sellerType.trim().equals("0") || sellerType.trim().equals("1") || sellerType.trim().equals("3") || sellerType.trim().equals("4")) {//用户
                        Intent intent = new Intent(UsedDetailActivity.this, UserDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", sellerId);
                        startActivity(intent);
                    } else if (sellerType.trim().equals("2")) {
                        Intent intent = new Intent(UsedDetailActivity.this, ShopDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", sellerId);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.used_detail_type_tv://品牌分类跳转
                // Same target screen as the model label, but with the series name and seriesId.
                Intent intent = new Intent(UsedDetailActivity.this, CarTypeActivity.class);
                intent.putExtra("title", typeText.getText().toString());
                intent.putExtra("id", seriesId);
                startActivity(intent);
                break;
            case R.id.used_detail_top_shit_rl://踩
                if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    ToastUtil.showCentered("网络异常");
                    return;
                }
                // Mirrors the praise flow: one dislike per session, refused while isPraised is
                // set. The counter and icon change before the request is sent, and the dislike
                // callbacks leave them as they are.
                if (checkLogin() && !isDisliked) {
                    if (isPraised) {
                        ToastUtil.showCentered("您已赞过");
                        return;
                    }
                    isDisliked = true;
                    // The || stops parsing of "99+". Example: "98" becomes "99", and "99" gives
                    // 100, which is over 99, so it shows "99+".
                    if (topShitText.getText().toString().equals("99+") || Integer.parseInt(topShitText.getText().toString()) + 1 > 99) {
                        topShitText.setText("99+");
                    } else {
                        topShitText.setText("" + (Integer.parseInt(topShitText.getText().toString()) + 1));
                    }
                    topShitIcon.setImageResource(R.drawable.img_user_detail_cai_checked);
                    dislike(itemId);
                }
                break;
            case R.id.used_detail_shop_ll://经销商
                // A shop row tap opens the shop only when loadDetail stored a shop id.
                if (!StringUtils.isEmpty(shopId)) {
                    Intent intentShop = new Intent(UsedDetailActivity.this, ShopDetailActivity.class);
                    intentShop.putExtra("id", shopId);
                    startActivity(intentShop);
                }
                break;
            case R.id.used_detail_baby_state_ll://宝贝下架
                // The arrow is visible only for the item's owner and is hidden after a successful
                // end request, so only the owner can open the end dialog, and only until the item
                // is ended.
                if (stateRightIcon.getVisibility() == View.VISIBLE) {
                    showEndDialog();
                }
                break;
            case R.id.used_detail_tel_tv://拨打电话
                TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // With no SIM inserted a toast is shown and no intent is sent. Otherwise
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                if (telMag.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    ToastUtil.showCentered("请确认sim卡是否插入或者sim卡暂时不可用！");
                } else {
                    Intent intentTel = new Intent();
                    intentTel.setAction(Intent.ACTION_DIAL);
                    intentTel.setData(Uri.parse("tel:" + telText.getText().toString().trim()));
                    startActivity(intentTel);
                }
                break;
            case R.id.used_detail_more_comment_tv://加载更多评论
                // loadComments clears and refetches the comment list rather than appending a page.
                loadComments();
                break;
            case R.id.used_detail_back_iv://返回
                finish();
                break;
            // These two ids belong to the buttons that showEndDialog inflates and wires to this
            // listener.
            case R.id.dialog_end_uesdcase_cacle_tv://取消弹窗
                dismissEndDialog();
                break;
            case R.id.dialog_end_uesdcase_sure_tv://确定下架
                dismissEndDialog();
                // The end date sent is the day before the current day, in yyyy-MM-dd form.
                // Calendar.add rolls month and year boundaries correctly, and the formatter uses
                // the device's default time zone.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                endUsedCase(dateFormat.format(calendar.getTime()));
                break;
            default:
                break;
        }
    }

    private void loadDetail() {
        // Fetches the item by itemId and writes every field into the views. Each field is applied
        // only when present and non-empty, so anything missing keeps its layout default. A failed
        // request changes nothing, and the three main sections are not revealed.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestUsedDetailData(itemId).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object response, int statusCode, String message) {
                final UsedDetailEntity entity = (UsedDetailEntity) response;

                if (!StringUtils.isEmpty(entity.ulogo)) {
                    Glide.with(UsedDetailActivity.this).load(entity.ulogo.trim()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photoImage);
                }
                // u_uid of 0 is skipped, and no user means no comparison. The end-state arrow is
                // shown only on an exact uid match.
                if (MyApplication.getCurrentUser() != null && entity.u_uid != 0) {
                    if (entity.u_uid == (MyApplication.getCurrentUser().getUid())) {
                        stateRightIcon.setVisibility(View.VISIBLE);
                    }
                }
                // Only the first models entry is read. A value of "无" is treated like an empty
                // one, so the type badge stays hidden and the label keeps its default.
                if (entity.models != null && !entity.models.isEmpty()) {
                    if (!StringUtils.isEmpty(entity.models.get(0).name) && !entity.models.get(0).name.trim().equals("无")) {
                        typeLayout.setVisibility(View.VISIBLE);
                        carTypeText.setText(entity.models.get(0).name.trim());
                    }
                    if (!StringUtils.isEmpty(entity.models.get(0).sname) && !entity.models.get(0).sname.trim().equals("无")) {
                        typeText.setText(entity.models.get(0).sname.trim());
                    }
                    if (!StringUtils.isEmpty(entity.models.get(0).sid)) {
                        seriesId = entity.models.get(0).sid;
                    }
                    if (!StringUtils.isEmpty(entity.models.get(0).id)) {
                        modelId = entity.models.get(0).id;
                    }
                }

                // Only a trimmed "1" counts as praised. Any other value resets the flag and both
                // icons to the not-praised state.
                if (!StringUtils.isEmpty(entity.praise) && entity.praise.trim().equals("1")) {
                    isPraised = true;
                    bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
                    topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
                } else {
                    isPraised = false;
                    bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
                    topZanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
                }
                // Counts above 99 are shown as "99+". Otherwise the trimmed number is shown as it
                // came, and the tap handlers parse that text back later.
                if (!StringUtils.isEmpty(entity.unlove_number)) {
                    if (Integer.parseInt(entity.unlove_number) > 99) {
                        topShitText.setText("99+");
                    } else {
                        topShitText.setText(entity.unlove_number.trim());
                    }
                }
                // A trimmed "1" marks the item as disliked. Other values leave isDisliked at its
                // false default.
                if (!StringUtils.isEmpty(entity.unlove) && entity.unlove.trim().equals("1")) {
                    isDisliked = true;
                    topShitIcon.setImageResource(R.drawable.img_user_detail_cai_checked);
                }
                if (!StringUtils.isEmpty(entity.tel)) {
                    telText.setText(entity.tel.trim());
                }
                if (!StringUtils.isEmpty(entity.shipaddresss)) {
                    addressText.setText(entity.shipaddresss.trim());
                }
                // The type names are joined with a space after each one. For example, names A and
                // B give "A B ".
                if (entity.type != null && !entity.type.isEmpty()) {
                    StringBuffer typeStr = new StringBuffer();
                    for (int i = 0; i < entity.type.size(); i++) {
                        typeStr.append(entity.type.get(i).name).append(" ");
                    }
                    modifiedTypeText.setText(typeStr);
                }
                if (!StringUtils.isEmpty(entity.year)) {
                    buyTimeText.setText(entity.year.trim());
                }
                if (!StringUtils.isEmpty(entity.modifyPPs)) {
                    modifiedPpsLayout.setVisibility(View.VISIBLE);
                    modifiedPpsLine.setVisibility(View.VISIBLE);
                    modifiedPpsText.setText(entity.modifyPPs.trim());
                }
                if (!StringUtils.isEmpty(entity.uid)) {
                    sellerId = entity.uid.trim();
                }
                if (!StringUtils.isEmpty(entity.utype)) {
                    sellerType = entity.utype.trim();
                }
                if (!StringUtils.isEmpty(entity.usedtime)) {
                    usedTimeText.setText(entity.usedtime.trim());
                }
                // Each topic becomes a TextView labelled "#name#" whose tag holds the Topic
                // itself. A tap reads the tag back and opens TopicDetailActivity with it. With no
                // topics the whole topic section is hidden.
                if (entity.topic != null && !entity.topic.isEmpty()) {
                    topicLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(UsedDetailActivity.this);
                    for (int i = 0; i < entity.topic.size(); i++) {
                        // Inflating against topicFlow without attaching gives the view that
                        // parent's layout params, and addView below then attaches it.
                        final TextView textView = (TextView) inflater.inflate(R.layout.tv, topicFlow, false);
                        textView.setText("#" + entity.topic.get(i).getName() + "#");
                        textView.setTextColor(getResources().getColor(R.color.theme_title_color));
                        textView.setTag(entity.topic.get(i));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(UsedDetailActivity.this, TopicDetailActivity.class);
                                intent.putExtra("topic_detail_list_topic_object", (Topic) textView.getTag());
                                startActivity(intent);
                            }
                        });
                        topicFlow.addView(textView);
                    }
                } else {
                    topicLayout.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(entity.name)) {
                    titleText.setText(entity.name.trim());
                }
                // The discount is shown only when both prices are present and differ. The ratio is
                // price times 10 divided by pu_price. Example: 30 and 100 give 3.0, passed to
                // formatDecimal with 1 digit and suffixed with "折". A ratio under 0.1, such as
                // 0.05 for 0.5 and 100, is shown as "0.1折".
                if (!StringUtils.isEmpty(entity.price) && !StringUtils.isEmpty(entity.pu_price)) {
                    if (entity.price.trim().equals(entity.pu_price.trim())) {
                        couponText.setVisibility(View.GONE);
                    } else {
                        couponText.setVisibility(View.VISIBLE);
                        String priceRatio = StringUtils.formatDecimal(Double.parseDouble(entity.price) * 10 / Double.parseDouble(entity.pu_price), 1);
                        if (Double.parseDouble(entity.price) * 10 / Double.parseDouble(entity.pu_price) < 0.1) {
                            couponText.setText("0.1" + "折");
                        } else {
                            couponText.setText(priceRatio + "折");
                        }
                    }
                }
                if (!StringUtils.isEmpty(entity.price)) {
                    salePriceText.setText("¥" + entity.price.trim());
                }
                if (!StringUtils.isEmpty(entity.pu_price)) {
                    // A purchase price of "-1" hides the purchase price, the discount and the
                    // used-time row. This runs after the discount block, so it overrides the
                    // discount visibility set there. The state row below checks the same marker to
                    // choose its label.
                    if (entity.pu_price.trim().equals("-1")) {
                        buyPriceText.setVisibility(View.GONE);
                        couponText.setVisibility(View.GONE);
                        usedTimeLine.setVisibility(View.GONE);
                        usedTimeLayout.setVisibility(View.GONE);
                    } else {
                        buyPriceText.setText("¥" + entity.pu_price.trim());
                        // The shop row and shop id are filled only in the branch where the
                        // purchase price is not "-1".
                        if (!StringUtils.isEmpty(entity.r_shop)) {
                            shopText.setText(entity.r_shop.trim());
                            shopLayout.setVisibility(View.VISIBLE);
                            shopLine.setVisibility(View.VISIBLE);
                        }
                        if (!StringUtils.isEmpty(entity.userid)) {
                            shopId = entity.userid;
                        }
                    }
                }
                // isexpired "1" swaps the state row for the sold icon. Any other value shows the
                // state row with one of two labels, chosen by the "-1" purchase price marker.
                if (!StringUtils.isEmpty(entity.isexpired)) {
                    if (entity.isexpired.trim().equals("1")) {
                        stateLayout.setVisibility(View.GONE);
                        soldIcon.setVisibility(View.VISIBLE);
                    } else {
                        soldIcon.setVisibility(View.GONE);
                        stateLayout.setVisibility(View.VISIBLE);
                        if (!StringUtils.isEmpty(entity.pu_price) && entity.pu_price.trim().equals("-1")) {
                            stateText.setText("求购中");
                        } else {
                            stateText.setText("出售中");
                        }
                    }
                }
                if (!StringUtils.isEmpty(entity.time)) {
                    timeText.setText(entity.time.trim());
                }
                if (!StringUtils.isEmpty(entity.uname)) {
                    nameText.setText(entity.uname.trim());
                }
                // The full text is stored before collapsing, so that the more link can show it
                // again later.
                if (!StringUtils.isEmpty(entity.refitList)) {
                    refitContent = entity.refitList;
                    setCollapsibleText(refitContent, contentText, moreText);
                }
                // Both praise counters get the same value, capped at "99+". The praise tap later
                // parses this text and restores it on failure.
                if (!StringUtils.isEmpty(entity.love_number)) {
                    if (Integer.parseInt(entity.love_number) > 99) {
                        zanText.setText("99+");
                        topZanText.setText("99+");
                    } else {
                        zanText.setText(entity.love_number.trim());
                        topZanText.setText(entity.love_number.trim());
                    }
                }
                // Sets commentCount from the total. If comments have not loaded yet, size 0 is
                // below any positive total, so the link shows until loadComments recomputes it.
                // Example: 10 comments already loaded and a total of "25" show the link.
                if (!StringUtils.isEmpty(entity.comment_number)) {
                    if (Integer.parseInt(entity.comment_number) > 99) {
                        topCommentText.setText("99+");
                    } else {
                        topCommentText.setText(entity.comment_number.trim());
                    }
                    commentNumText.setText("评论 " + entity.comment_number);
                    commentCount = Integer.parseInt(entity.comment_number);
                    if (comments.size() < commentCount) {
                        moreCommentText.setVisibility(View.VISIBLE);
                        moreCommentLine.setVisibility(View.VISIBLE);
                    }
                }
                // "0" and "1" set the collected flag and star icon. Any other value leaves both
                // unchanged.
                if (!StringUtils.isEmpty(entity.iscollect)) {
                    if (entity.iscollect.trim().equals("0")) {
                        isCollected = false;
                        collectIcon.setImageResource(R.drawable.used_detail_star_img);
                    } else if (entity.iscollect.trim().equals("1")) {
                        isCollected = true;
                        collectIcon.setImageResource(R.drawable.used_detail_star_img_default);
                    }
                }
                if (!StringUtils.isEmpty(entity.url)) {
                    shareUrl = entity.url;
                }
                if (entity.love != null && !entity.love.isEmpty()) {

                }
                // Both lists are appended to, not replaced. The first picture's large image is
                // loaded through Glide with a blur transformation as the page background, using
                // the application context.
                if (entity.picture != null && !entity.picture.isEmpty()) {
                    pictures.addAll(entity.picture);
                    gridPictures.addAll(entity.picture);
                    Glide.with(getApplicationContext()).load(pictures.get(0).bigpath).placeholder(R.drawable.img_detail_top_default).bitmapTransform(new Transformation[]{new BlurTransformation(getApplicationContext())}).into(backgroundImage);
                    pictureAdapter.notifyDataSetChanged();
                    gridPictureAdapter.notifyDataSetChanged();
                }
                // The three sections appear only now, so until a successful detail response the
                // page shows none of them.
                topVisibleLayout.setVisibility(View.VISIBLE);
                bottomVisibleLayout.setVisibility(View.VISIBLE);
                middleVisibleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });
    }

    /**
     * collectType "1" collects and "2" uncollects. The flag and icon change only when onResponse
     * runs, and they follow the requested type, not the response body. A failure leaves them
     * unchanged.
     */
    private void toggleCollect(String collectType) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).collectContent(itemId, collectType).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object response, int statusCode, String message) {
                BaseEntity baseEntity = (BaseEntity) response;
                if (collectType.trim().equals("1")) {
                    isCollected = true;
                    collectIcon.setImageResource(R.drawable.used_detail_star_img_default);
                } else {
                    isCollected = false;
                    collectIcon.setImageResource(R.drawable.used_detail_star_img);
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });
    }

    /***
     * 加载评论
     */
    public void loadComments() {
        // Replaced when the response arrives, so the current list stays shown until then.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestDetailCommentListData(itemId).enqueue(new JsonCallback() {
            // A non-empty list replaces all loaded comments and shows the comment section. An
            // empty or missing list keeps the current comments and visibility.
            @Override
            public void onResponse(Object response, int statusCode, String message) {
                DetailCommentListEntity commentListEntity = (DetailCommentListEntity) response;
                if (commentListEntity.list != null && !commentListEntity.list.isEmpty()) {
                    LogHelper.error("AA", "展现评论");
                    commentLayout.setVisibility(View.VISIBLE);
                    comments.clear();
                    comments.addAll(commentListEntity.list);
                    commentAdapter.notifyDataSetChanged();
                    ++commentPage;
                }
                // commentCount is 0 until the detail response sets it, so an early comment
                // response hides the link. The detail callback may show it again afterwards.
                if (comments.size() < commentCount) {
                    moreCommentText.setVisibility(View.VISIBLE);
                    moreCommentLine.setVisibility(View.VISIBLE);
                } else {
                    moreCommentText.setVisibility(View.GONE);
                    moreCommentLine.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });
    }

    /**
     * Sends the praise request for the item. Success keeps the counter and icons already changed
     * by the tap. Failure clears isPraised, restores previousZanText in both counters and resets
     * both icons, so the user can try again.
     */
    private void praise(String itemId) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).praiseCase(itemId, "1").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object response, int statusCode, String message) {
                BaseEntity baseEntitys = (BaseEntity) response;
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                isPraised = false;
                topZanText.setText(previousZanText);
                zanText.setText(previousZanText);
                bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
                topZanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
            }
        });
    }

    /***
     * 提交踩
     */
    private void dislike(String itemId) {
        // Sends the dislike request. Neither callback touches the flag, counter or icon that the
        // tap already changed.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).chatService(itemId, "1").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object response, int statusCode, String message) {
                BaseEntity entity = (BaseEntity) response;

            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });
    }


    /***
     * 判断是否登录
     */
    private boolean checkLogin() {
        // Returns true when a current user exists. Otherwise it opens LoginActivity and returns
        // false, and callers then skip their action.
        boolean isLogin = true;
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * Holds the comment dialog most recently created. showCommentDialog uses it to decide between
     * dismissing and opening a new one.
     */
    private Dialog commentDialog;

    /***
     * 评论框
     * @param view 布局view
     * @param itemId 评论内容所属帖子id
     */
    private void showCommentDialog(final View view, final String itemId) {
        // A call while the dialog is showing dismisses it. Otherwise a fresh dialog and layout are
        // built, so the edit box starts empty each time.
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        } else {
            commentDialog = new Dialog(this, R.style.Push_Dialog_Fullscreen);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_used_detail_edit, null);
            TextView cancle = (TextView) dialogView.findViewById(R.id.used_detail_pop_cacle_tv);
            TextView push = (TextView) dialogView.findViewById(R.id.used_detail_pop_send_tv);
            final EditText commentEdit = (EditText) dialogView.findViewById(R.id.used_detail_pop_content_et);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringUtils.hideKeyboard(commentEdit);
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.dismiss();
                    }
                }
            });
            push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Input that is blank after trimming is refused with a toast, and nothing is
                    // sent.
                    if (commentEdit.getText().toString().trim().equals("")) {
                        ToastUtil.showCentered("评论不能为空");
                    } else {
                        StringUtils.hideKeyboard(commentEdit);
                        // The send button stays unclickable until postComment's callback
                        // re-enables it on success or failure. This blocks duplicate posts while a
                        // request is in flight.
                        v.setClickable(false);
                        postComment(commentEdit.getText().toString().trim(), itemId, null, v);
                    }
                }
            });

            commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The keyboard request is delayed 100 ms after the dialog reports it is shown,
                    // so that the edit box belongs to a window already on screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StringUtils.showKeyboard(commentEdit);
                        }
                    }, 100);
                }
            });
            // The dialog is shown first, then its window is configured (keyboard mode, centre
            // gravity, dim flag), and only then is the content view set.
            commentDialog.show();
            commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Window window = commentDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Assigning FLAG_DIM_BEHIND replaces all other window flags, leaving the
            // screen behind dimmed.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            commentDialog.setContentView(dialogView);
        }
    }

    /***
     * 评论发送
     * @param text 评论内容
     * @param itemId 评论内容所属帖子id
     * @param repliedId 回复评论id
     * @param clickView 发送评论view
     */
    private void postComment(String text, String itemId, String repliedId, final View clickView) {
        // On success it re-enables send, closes the dialog, adds one to the top comment counter
        // with the same "99+" cap, copies that counter into the comment heading and refetches the
        // comment list.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentParts(text, itemId, repliedId).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object response, int statusCode, String message) {
                final BaseEntity baseEntitys = (BaseEntity) response;
                clickView.setClickable(true);
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
                // The || stops parsing of "99+". Example: "5" becomes "6", and "99" becomes "99+".
                if (topCommentText.getText().toString().equals("99+") || Integer.parseInt(topCommentText.getText().toString()) + 1 > 99) {
                    topCommentText.setText("99+");
                } else {
                    topCommentText.setText("" + (Integer.parseInt(topCommentText.getText().toString()) + 1));
                }
                commentNumText.setText("评论 " + topCommentText.getText().toString());
                loadComments();
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                // On failure only the send button is re-enabled, and the dialog stays open with
                // the typed text.
                clickView.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the image viewer with its own result code is applied. A missing extra
        // leaves the flag and star as they were.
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

    /***
     * 下架弹窗
     */
    private void showEndDialog() {
        // The dialog object is created once. Its buttons are inflated again on each call and
        // routed to onClick, where their ids cancel or confirm the end.
        if (endDialog == null) {
            endDialog = new AlertDialog.Builder(this).create();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_end_uesdcase, null);
        TextView cancleText = (TextView) view.findViewById(R.id.dialog_end_uesdcase_cacle_tv);
        TextView sureText = (TextView) view.findViewById(R.id.dialog_end_uesdcase_sure_tv);
        cancleText.setOnClickListener(this);
        sureText.setOnClickListener(this);
        // Taps outside the dialog do not close it, so it closes only through its two buttons.
        endDialog.setCanceledOnTouchOutside(false);
        endDialog.show();
        endDialog.setContentView(view);
    }

    /***
     * 隐藏弹窗
     */
    private void dismissEndDialog() {
        if (endDialog != null && endDialog.isShowing()) {
            endDialog.dismiss();
        }
    }

    /***
     * 用车完结接口
     */
    private void endUsedCase(String endTime) {
        // Sends the item id with the end date. On success the sold icon replaces the state row and
        // the owner arrow is hidden, which also stops the end dialog from opening again. On
        // failure nothing changes.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).buyParts(itemId, endTime).enqueue(new JsonCallback(this, true, true) {
            @Override
            public void onResponse(Object response, int statusCode, String message) {
                BaseEntity baseEntity = (BaseEntity) response;
                soldIcon.setVisibility(View.VISIBLE);
                stateRightIcon.setVisibility(View.GONE);
                stateLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }
        });
    }
}
