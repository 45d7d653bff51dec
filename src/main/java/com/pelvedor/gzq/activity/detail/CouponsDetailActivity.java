/*
 * Shows one coupon's details fetched by id and lets the user claim it, dial the shop and open its
 * location in a map app. onCreate finds all views, then loadExtras reads the "id" and "type"
 * extras, picks between the QR code area and the issued-count area, and starts the detail request.
 * The detail callback fills the views from the first list entry and stores the address and
 * coordinates in fields that the address click reads later. The claim button's own label doubles
 * as its state: only the unclaimed label starts a claim request, and a response switches it to the
 * claimed label.
 */
package com.pelvedor.gzq.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CouponsDetailInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.mining.app.zxing.encoding.QrCodeEncoder;

import retrofit2.Call;

/**
 * 优惠券详情
 */
public class CouponsDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private ScrollView scrollView;
    private ImageView backButton;
    private TextView titleView;
    private ImageView headImage;
    private TextView codeView;
    private ImageView qrImage;//二维码
    private ImageView logoImage;
    private TextView shopNameView;
    private TextView shopTypeView;
    private RatingBar ratingBar;
    private TextView phoneView;
    private TextView addressView;
    private TextView favorableTitleView;
    private TextView validTimeView;
    private TextView usedTimeView;
    private TextView ruleView;
    private LinearLayout codeLayout;
    private LinearLayout bottomNumLayout;
    private TextView numView;
    private Button getButton;//领取按钮

    /**
     * latitude, longitude and address start empty and are only filled by a detail response; until
     * then the map intent is built from empty strings.
     */
    private String latitude = "";//纬度
    private String longitude = "";//经度
    private String address = "";//具体地址
    private String couponId = "";//优惠券id
    /**
     * Compared after trimming, so " 1 " also counts as type 1.
     */
    private String couponType = "";//优惠券类型 1不显示二维码区域,其他显示二维码区域

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_detail);
        // initViews must run first because loadExtras changes the visibility of codeLayout and
        // bottomNumLayout.
        initViews();
        loadExtras();
    }

    private void loadExtras() {
        // Without a non-empty id, nothing is loaded and the layout keeps its default visibility
        // and texts.
        if (getIntent().hasExtra("id") && !StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            couponId = getIntent().getStringExtra("id");
            // type is only read when an id exists; a missing type leaves both areas as the layout
            // defines them.
            if (getIntent().hasExtra("type") && !StringUtils.isEmpty(getIntent().getStringExtra("type"))) {
                couponType = getIntent().getStringExtra("type");
                //1不显示二维码区域而显示发放数量,其他显示二维码区域
                if (couponType.trim().equals("1")) {
                    // GONE removes the hidden area from the layout entirely, unlike INVISIBLE.
                    codeLayout.setVisibility(View.GONE);
                    bottomNumLayout.setVisibility(View.VISIBLE);
                } else {
                    codeLayout.setVisibility(View.VISIBLE);
                    bottomNumLayout.setVisibility(View.GONE);
                }
            }
            // Runs after the visibility switch, so the chosen area is set before any data arrives.
            loadDetail();
        }
    }

    private void loadDetail() {
        // Requests the detail for couponId through the secure client; a failed request leaves the
        // screen as loadExtras set it.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestCouponDetailData(couponId).enqueue(new JsonCallback(this, true, true) {
            //发送请求成功后将执行
            @Override
            public void onResponse(Object response, int code, String
                    message) {
                handleResponse((CouponsDetailInfo)response, code,
                        message);
            }

            //响应回来的数据封装在response中
            public void handleResponse(CouponsDetailInfo response,
                                       int code, String message) {
                // Only a state of "1" counts as success; any other state, or a null response,
                // leaves the scroll view and all fields unchanged.
                if (response != null && response.getState() != null && response.getState().equals("1")) {
                    scrollView.setVisibility(View.VISIBLE);
                    // Only the first entry of list is shown; an empty list shows the scroll view
                    // with its layout defaults.
                    if (response.list != null && !response.list.isEmpty()) {
                        // Each field below is applied only when non-empty, so a missing value
                        // keeps whatever the layout already shows.
                        if (!StringUtils.isEmpty(response.list.get(0).imgurl)) {
                            // placeholder and error both use the gray drawable, so a failed load
                            // looks the same as a pending one; dontAnimate turns off Glide's load
                            // animation.
                            Glide.with(CouponsDetailActivity.this).load(response.list.get(0).imgurl.trim()).placeholder(R.drawable.gray).dontAnimate()

                                    .error(R.drawable.gray).into(headImage);
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).code)) {
                            codeView.setText(response.list.get(0).code.trim());
                            try {
                                // The QR code encodes the untrimmed code while the label shows the
                                // trimmed one; a WriterException is only printed and leaves
                                // qrImage as it was.
                                qrImage.setImageBitmap(QrCodeEncoder.createQrCode(response.list.get(0).code, 500));
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).logo)) {
                            Glide.with(CouponsDetailActivity.this).load(response.list.get(0).logo.trim()).placeholder(R.drawable.gray).dontAnimate()

                                    .error(R.drawable.gray).into(logoImage);
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).name)) {
                            shopNameView.setText(response.list.get(0).name.trim());
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).actname)) {
                            titleView.setText(response.list.get(0).actname.trim());
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).type)) {
                            shopTypeView.setText("业务类型:" + response.list.get(0).type.trim());
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).rank)) {
                            // rank must be a numeric string for Float.valueOf; e.g. "4.5" sets the
                            // bar to 4.5.
                            ratingBar.setRating(Float.valueOf(response.list.get(0).rank.trim()));
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).phone)) {
                            phoneView.setText(response.list.get(0).phone.trim());
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).address)) {
                            // Stored as well as shown, because the map click builds its query from
                            // this field, not from the text view.
                            address = response.list.get(0).address.trim();
                            addressView.setText(response.list.get(0).address.trim());
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).lng)) {
                            longitude = response.list.get(0).lng.trim();//经度
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).lat)) {
                            latitude = response.list.get(0).lat.trim();//纬度
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).preferentialWay)) {
                            favorableTitleView.setText(response.list.get(0).preferentialWay.trim());
                        }

                        // Shown only when both start and end exist; e.g. start S, end E and
                        // holiday note H give "S 到 E" and then H on a second line.
                        if (!StringUtils.isEmpty(response.list.get(0).ystarttime) && !StringUtils.isEmpty(response.list.get(0).yendtime)) {
                            if (!StringUtils.isEmpty(response.list.get(0).isholiday)) {
                                validTimeView.setText(response.list.get(0).ystarttime + " 到 " + response.list.get(0).yendtime + "\n" + response.list.get(0).isholiday);
                            } else {
                                validTimeView.setText(response.list.get(0).ystarttime + " 到 " + response.list.get(0).yendtime);
                            }
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).usedate)) {
                            usedTimeView.setText(response.list.get(0).usedate.trim());
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).rule)) {
                            ruleView.setText(response.list.get(0).rule.trim());
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).rnum)) {
                            // E.g. rnum "12" gives 已发放优惠券12张.
                            numView.setText("已发放优惠券" + response.list.get(0).rnum.trim() + "张");
                        }

                        if (!StringUtils.isEmpty(response.list.get(0).isreceive)) {
                            // The label set here drives the click handler: "已领取" blocks further
                            // claims, while "领取" allows one.
                            if (response.list.get(0).isreceive.trim().equals("1")) {
                                getButton.setText("已领取");
                                getButton.setBackgroundResource(R.drawable.coupons_detail_unchecked_shape);
                            } else {
                                getButton.setText("领取");
                                // Any value other than "1", e.g. "0", counts as not yet claimed
                                // and restores the claimable look.
                                getButton.setBackgroundResource(R.drawable.coupons_detail_checked_shape);
                            }
                        }
                    }
                }
            }

            //请求失败时,将执行
            @Override
            public void onResponseFail(Call call, Throwable
                    paramThrowable) {

            }
        });
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.coupon_detail_sv);
        backButton = (ImageView) findViewById(R.id.coupons_detail_back_iv);
        titleView = (TextView) findViewById(R.id.coupons_detail_title_tv);
        headImage = (ImageView) findViewById(R.id.coupons_head_iv);
        codeView = (TextView) findViewById(R.id.coupons_detail_code_tv);
        qrImage = (ImageView) findViewById(R.id.coupons_detail_qr_iv);
        logoImage = (ImageView) findViewById(R.id.coupons_shop_photo_iv);
        shopNameView = (TextView) findViewById(R.id.coupons_shop_name_tv);
        shopTypeView = (TextView) findViewById(R.id.coupons_shop_type_tv);
        ratingBar = (RatingBar) findViewById(R.id.coupons_shop_rb);
        phoneView = (TextView) findViewById(R.id.coupons_detail_phone_tv);
        addressView = (TextView) findViewById(R.id.coupons_detail_address_tv);
        favorableTitleView = (TextView) findViewById(R.id.coupons_detail_favorable_title_tv);
        validTimeView = (TextView) findViewById(R.id.coupons_detail_yxtime_tv);
        usedTimeView = (TextView) findViewById(R.id.coupons_detail_used_time_tv);
        ruleView = (TextView) findViewById(R.id.coupons_detail_rule_tv);
        codeLayout = (LinearLayout) findViewById(R.id.coupons_detail_code_ll);
        bottomNumLayout = (LinearLayout) findViewById(R.id.coupons_detail_bottom_num_ll);
        numView = (TextView) findViewById(R.id.coupons_detail_num_tv);
        getButton = (Button) findViewById(R.id.coupons_detail_get_btn);

        // Only these four views react to clicks; onClick switches on their ids.
        backButton.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        getButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupons_detail_back_iv:
                this.finish();
                break;
            case R.id.coupons_detail_phone_tv://打电话
                // SIM_STATE_ABSENT is the only state that blocks dialing; every other state,
                // including unknown, opens the dialer.
                TelephonyManager manager = (TelephonyManager) getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE);
                if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    ToastUtil.showCentered("请确认sim卡是否插入或者sim卡暂时不可用！");
                } else {
                    Intent dialIntent = new Intent();
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    dialIntent.setAction("android.intent.action.DIAL");
                    // The number comes from the text view, so before a response fills it, the
                    // layout's default text is dialed.
                    dialIntent.setData(Uri.parse("tel:" + phoneView.getText().toString().trim()));
                    startActivity(dialIntent);
                }
                break;
            case R.id.coupons_detail_address_tv:
                //跳转到地址所在的位置
                Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(mapIntent);
                break;
            case R.id.coupons_detail_get_btn:
                // Compares the visible label, so a button still showing its layout text only
                // claims if that text is exactly "领取".
                if (getButton.getText().toString().trim().equals("领取")) {
                    receiveCoupon();
                }
                break;
            default:
                break;
        }
    }

    //功能：领取优惠券
    private void receiveCoupon() {
        // Sends only couponId; a failed request leaves the button on "领取", so the user can tap
        // again.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).receiveCoupon(couponId).enqueue(new JsonCallback(this, true, true) {
            //发送请求成功后将执行
            @Override
            public void onResponse(Object response, int code, String
                    message) {
                handleResponse((BaseEntity)response, code,
                        message);
            }

            //响应回来的数据封装在response中
            public void handleResponse(BaseEntity response,
                                       int code, String message) {
                // Any onResponse, whatever code is, switches the button to the claimed label
                // and background.
                getButton.setText("已领取");
                // Uses the same claimed background as a detail response with isreceive "1", so
                // both paths look alike.
                getButton.setBackgroundResource(R.drawable.coupons_detail_unchecked_shape);
            }

    //请求失败时,将执行
            @Override
            public void onResponseFail(Call call, Throwable
                    paramThrowable) {

            }
        });
    }
}
