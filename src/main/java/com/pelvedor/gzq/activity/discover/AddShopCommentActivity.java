/*
 * Collects a shop review and posts it with ApiService.addShopComment. The review holds three
 * whole-number star ratings, a text body, a sale field and tags picked from six fixed categories.
 * The shop's id, icon, URL and name come from intent extras. The submit button calls submitComment
 * and then shareToSinaWeibo, in that order, and both read the same content field. When the post
 * returns a response, AddCommentFinishActivity opens with the shop URL and icon and this screen
 * closes. The share outcome flows from shareListener to shareHandler as a message code, which
 * shows a toast for fail, done or cancel.
 */
package com.pelvedor.gzq.activity.discover;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.AddCommentFinishActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.CheckBoxAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CheckBoxEntity;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddShopCommentActivity extends BaseActivity {
    private ImageView backButton;
    private TextView submitButton;
    private RatingBar firstRatingBar, secondRatingBar, thirdRatingBar;
    /**
     * Whole-star values sent to the server, kept in step with the three bars by their change
     * listeners.
     */
    private int firstRating, secondRating, thirdRating;
    private EditText contentEdit,saleEdit;
    private String shopId;
    private String shopIcon;
    private String shopUrl;
    private String shopName;
    private ImageView sinaIcon;
    /**
     * Flipped between 0 and 1 by taps on the Weibo icon, and the icon image is swapped to match.
     */
    private int sinaChecked;
    /**
     * These three codes are used as Message.what values between shareListener and shareHandler.
     */
    private static final int SHARE_FAIL = 0;
    private static final int SHARE_DONE = 1;
    private static final int SHARE_CANCEL = 2;
    private Platform.ShareParams shareParams;
    /**
     * Holds the most recent share outcome code, written by each shareListener callback just before
     * it posts the code.
     */
    private int shareResult;
    private MyGridView categoryGrid;
    /**
     * Backs the category grid; the order in which initViews adds entries is the order shown on
     * screen.
     */
    private List<CheckBoxEntity> checkBoxEntities = new ArrayList<CheckBoxEntity>();
    private CheckBoxAdapter categoryAdapter;
    /**
     * Rebuilt on every submit from the adapter's checked names, so tags from an earlier attempt
     * never carry over.
     */
    String selectedTags = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is set up before the layout, because shareToSinaWeibo later calls
        // ShareSDK.getPlatform on this activity.
        ShareSDK.initSDK(this);
        setContentView(R.layout.add_shop_comment_activity);
        initViews();
    }

    private void initViews() {
        // getStringExtra gives null for a missing extra, so any of these four fields can be null
        // when the launcher omits it.
        shopId = getIntent().getStringExtra("id");
        shopIcon = getIntent().getStringExtra("shop_icon");
        shopUrl = getIntent().getStringExtra("shop_url");
        shopName = getIntent().getStringExtra("shop_name");

        backButton = (ImageView) findViewById(R.id.left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        submitButton = (TextView) findViewById(R.id.right_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareToSinaWeibo runs as soon as submitComment returns, not from the request
                // callback. So it also runs when the empty-content check stops the submit.
                submitComment();
                shareToSinaWeibo();
            }
        });
        firstRatingBar = (RatingBar) findViewById(R.id.ratingbar1);
        secondRatingBar = (RatingBar) findViewById(R.id.ratingbar2);
        thirdRatingBar = (RatingBar) findViewById(R.id.ratingbar3);
        // Six tags are created, all unchecked, and the same list is handed to CheckBoxAdapter,
        // which supplies getCheckedNames at submit time.
        CheckBoxEntity interiorTag = new CheckBoxEntity();
        interiorTag.name = "内饰";
        interiorTag.checked = false;
        checkBoxEntities.add(interiorTag);

        CheckBoxEntity powerTag = new CheckBoxEntity();
        powerTag.name = "动力";
        powerTag.checked = false;
        checkBoxEntities.add(powerTag);

        CheckBoxEntity electronicsTag = new CheckBoxEntity();
        electronicsTag.name = "电子";
        electronicsTag.checked = false;
        checkBoxEntities.add(electronicsTag);

        CheckBoxEntity handlingTag = new CheckBoxEntity();
        handlingTag.name = "操控";
        handlingTag.checked = false;
        checkBoxEntities.add(handlingTag);

        CheckBoxEntity exteriorTag = new CheckBoxEntity();
        exteriorTag.name = "外观";
        exteriorTag.checked = false;
        checkBoxEntities.add(exteriorTag);

        CheckBoxEntity otherTag = new CheckBoxEntity();
        otherTag.name = "其他";
        otherTag.checked = false;
        checkBoxEntities.add(otherTag);

        categoryAdapter = new CheckBoxAdapter(this, checkBoxEntities);
        categoryGrid = (MyGridView) findViewById(R.id.shop_comment_modified_gv);
        categoryGrid.setAdapter(categoryAdapter);

        // The starting values are read from the bars, so a bar the user never touches still sends
        // its layout default; the int cast truncates, so 3.5 becomes 3.
        firstRating = (int) firstRatingBar.getRating();
        secondRating = (int) secondRatingBar.getRating();
        thirdRating = (int) thirdRatingBar.getRating();
        firstRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Same truncation as the start value: a half-star rating of 2.5 is stored and sent
                // as 2.
                firstRating = (int) rating;
            }
        });
        secondRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                secondRating = (int) rating;
            }
        });
        thirdRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                thirdRating = (int) rating;
            }
        });
        contentEdit = (EditText) findViewById(R.id.content);
        saleEdit = (EditText)findViewById(R.id.shop_comment_sale_et);
        sinaIcon = (ImageView) findViewById(R.id.shop_comment_sina_iv);
        sinaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps the state, so two taps return to unchecked with the unchecked
                // image.
                if (sinaChecked == 0) {
                    sinaChecked = 1;
                    sinaIcon.setImageResource(R.drawable.img_sina_checked);
                } else {
                    sinaChecked = 0;
                    sinaIcon.setImageResource(R.drawable.img_sina_unchecked);
                }
            }
        });


    }


    private void submitComment() {
        String checkedNames = categoryAdapter.getCheckedNames();
        // Exactly one last character is cut, so a 6-character result becomes 5. When nothing is
        // checked, selectedTags is sent empty.
        selectedTags = "";
        if(!StringUtils.isEmpty(checkedNames)){
          // drop the trailing separator
          selectedTags = checkedNames.substring(0,checkedNames.length()-1);
        }
        // Only the body text is required; an empty sale field and an empty tag string are still
        // sent.
        if(StringUtils.isEmpty(contentEdit.getText().toString())){
            ToastUtil.showCentered("评论内容不能为空");
        }else {
            // Ratings go out as strings made by "" + int, so a rating of 4 is sent as "4", and the
            // shop id is the "id" extra read in initViews.
            ApiClient.getSecureInstance().getRetrofit().
                    create(ApiService.class).
                    addShopComment(shopId, contentEdit.getText().toString(), "" + firstRating, "" + secondRating, "" + thirdRating,saleEdit.getText().toString(),selectedTags).
                    enqueue(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int statusCode, String message) {
                            // The cast assumes the callback delivers a BaseEntity; no field of it
                            // is read here.
                            BaseEntity entity = (BaseEntity) response;
                            handleSuccess(entity, statusCode, message);
                        }

                        // Called only from onResponse. It passes shopUrl and shopIcon under the
                        // keys "shopUrl" and "shopIcon", and finish() removes the form so Back
                        // from the next screen does not return to it.
                        public void handleSuccess(BaseEntity response, int statusCode, String message) {
                            ToastUtil.showCentered("提交点评成功");
                            Intent intent = new Intent(AddShopCommentActivity.this, AddCommentFinishActivity.class);
                            intent.putExtra("shopUrl", shopUrl);
                            intent.putExtra("shopIcon", shopIcon);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onResponseFail(Call call, Throwable exception) {
                        }
                    });
        }
    }

    private void showCancelDialog() {
        // OK finishes the activity, which drops any unsent text and ratings; Cancel closes only
        // the dialog and keeps the form.
        final Dialog cancelDialog = new Dialog(this, R.style.SpellFullScreenDialog);
        cancelDialog.setContentView(R.layout.exit_window);
        TextView mTipsContent = (TextView) cancelDialog.findViewById(R.id.tips_content);
        mTipsContent.setText("是否要取消评论吗？");
        TextView cancelExit = (TextView) cancelDialog.findViewById(R.id.cancel);
        TextView enterExit = (TextView) cancelDialog.findViewById(R.id.ok);
        cancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.cancel();
            }
        });
        enterExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelDialog.show();
    }

    public void shareToSinaWeibo() {
        // isValid decides whether a share is tried at all; when the account is not bound, only a
        // toast asks the user to bind it in settings.
        Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        if (sinaWeibo.isValid()) {
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            // The shop name is wrapped in 《》 when present, and the review text is trimmed before
            // it is added after the dash.
            if(!StringUtils.isEmpty(shopName)){
                oks.setText("分享改装圈app的《" + shopName + "》-" + contentEdit.getText().toString().trim());
            }else {
                oks.setText("分享改装圈app-" + contentEdit.getText().toString().trim());
            }
            // The shop page URL serves as both site and title link, and the shop icon URL is the
            // image, so null extras reach the share as null.
            oks.setSiteUrl(shopUrl);
            oks.setSite("改装圈");
            oks.setTitleUrl(shopUrl);
            oks.setImageUrl(shopIcon);
            // Silent mode with a fixed platform shares straight to Sina Weibo without showing the
            // platform picker.
            oks.setSilent(true);
            oks.setPlatform(SinaWeibo.NAME);
            oks.setCallback(shareListener);
            oks.show(this);
        } else {
            ToastUtil.showCentered("您还未绑定新浪微博账号，请到我的设置中进行绑定，绑定后即可同步分享");
        }
    }

    /**
     * Built during field initialization on the main thread, so it handles messages on the main
     * looper and the toasts it shows run there.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_CANCEL:
                    ToastUtil.showCentered("分享取消");
                    break;
                case SHARE_DONE:
                    ToastUtil.showCentered("分享完成");
                    break;
                case SHARE_FAIL:
                    ToastUtil.showCentered("分享失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each callback records its code in shareResult and posts the same code to shareHandler, which
     * picks the toast.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onError(Platform arg0, int arg1, Throwable throwable) {
            shareResult = SHARE_FAIL;
            Message msg = shareHandler.obtainMessage(shareResult);
            shareHandler.sendMessage(msg);
            LogHelper.debug(className, "<------" + throwable + "----->");
            // A second toast with the exception text is shown straight from the callback, in
            // addition to the "分享失败" toast the handler shows.
            ToastUtil.showCentered(throwable.toString() + "");
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            shareResult = SHARE_DONE;
            Message msg = shareHandler.obtainMessage(shareResult);
            shareHandler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            shareResult = SHARE_CANCEL;
            Message msg = shareHandler.obtainMessage(shareResult);
            shareHandler.sendMessage(msg);
        }
    };
}
