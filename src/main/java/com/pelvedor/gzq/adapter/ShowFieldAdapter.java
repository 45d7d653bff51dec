/*
 * Binds a list of ShowTimeEntity posts to feed rows and wires each row's actions. getView inflates
 * a new row and fills it from the entry at that position: avatar with user-type badge, share-type
 * badge, time, name, text, one to three pictures, a row of praise names built by showLoveList, a
 * comment preview and a "see all" link. The click listeners change the shared showTimes list
 * directly and then call notifyDataSetChanged so that every row is bound again. Follow and praise
 * are sent through ApiService on ApiClient's secure instance, and checkLogin must pass before
 * follow, praise or comment can run.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.cases.TypeCaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.LoveListEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;

/**
 * The adapter keeps the caller's list object itself, so changes made here (praise flags, counts,
 * follow state) are also seen by the list's owner, and changes by the owner show after
 * notifyDataSetChanged.
 */
public class ShowFieldAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load images with Glide and start every detail, login and comment
     * screen.
     */
    private Context context;
    /**
     * Needed where a plain Context is not enough: ShareDialog is built on it, and showLoveList
     * reads the screen width from it.
     */
    private Activity activity;
    private List<ShowTimeEntity> showTimes;
    /**
     * Package-private and reassigned on every getView call, so this and titleView point at the
     * views of the row bound most recently, not at any particular entry.
     */
    TextView shopNameView;
    TextView titleView;
    /**
     * A value of 1 hides the share-type badge in every row; any other value shows it.
     */
    private int listType;

    public ShowFieldAdapter(Context context, Activity activity, List<ShowTimeEntity> showTimes, int listType) {
        this.context = context;
        this.showTimes = showTimes;
        this.activity = activity;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView or getItem for a
        // position in that case.
        return showTimes == null ? 0 : showTimes.size();
    }

    @Override
    public Object getItem(int i) {
        // No null check here; it relies on callers only passing positions below getCount.
        return showTimes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id. The follow handlers replace an entry at the same index,
        // so ids stay the same after a follow.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Passing null as the parent means the root's layout_* attributes from the XML are not
        // applied; the list view gives the row its own layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_show_field_item, null);

        ImageView photoImage = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_photo_iv);
        final ImageView photoTypeImage = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_photo_type_iv);
        final TextView addFriendBtn = (TextView) ViewFinder.findView(view, R.id.item_show_filed_add_friend_btn);
        shopNameView = (TextView) ViewFinder.findView(view, R.id.item_show_filed_shopname_tv);
        TextView timeView = (TextView) ViewFinder.findView(view, R.id.item_show_filed_time_tv);
        titleView = (TextView) ViewFinder.findView(view, R.id.item_show_filed_title_tv);
        RoundedImageView typeImage = (RoundedImageView) ViewFinder.findView(view, R.id.item_show_filed_type_iv);
        ImageView imgWrapImage = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_wrap_iv);
        ImageView imgOneImage = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_one_iv);
        ImageView imgTwoImage = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_two_iv);
        ImageView imgThreeImage = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_img_three_iv);
        final ImageView zanIcon = (ImageView) ViewFinder.findView(view, R.id.item_show_filed_zan_iv);
        final LinearLayout zanAllLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_zan_all_ll);
        final ImageView zanListIcon = (ImageView) ViewFinder.findView(view, R.id.item_zan_list_iv);
        final LinearLayout zanListLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_zan_list_ll);
        final LinearLayout zanCommentLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_zan_comment_ll);
        final LinearLayout showtimeZanCommentLayout = (LinearLayout) ViewFinder.findView(view, R.id.showtime_zan_comment_ll);
        final ScrollableListView commentListView = (ScrollableListView) ViewFinder.findView(view, R.id.item_comment_list_lv);
        final TextView seeAllCommentText = (TextView) ViewFinder.findView(view, R.id.item_see_all_comment_tv);

        final LinearLayout zanLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_show_filed_zan_ll);
        LinearLayout shareLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_show_filed_share_ll);
        LinearLayout commentLayout = (LinearLayout) ViewFinder.findView(view, R.id.item_show_filed_comment_ll);
        ImageView yishousImage = (ImageView)ViewFinder.findView(view,R.id.showtime_yishous_iv);

        zanCommentLayout.clearChildFocus(commentListView);

        // Every binding step below sits inside this check. Only the listener wiring after it runs
        // for a null entry.
        if (showTimes != null && showTimes.get(position) != null) {
            // With an empty logo URL no load is started, and the avatar keeps the layout's default
            // image.
            if (!StringUtils.isEmpty(showTimes.get(position).ulogo)) {
                com.bumptech.glide.Glide.with(context)
                        .load(showTimes.get(position).ulogo)
                        .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                        .into(photoImage);
            }
            // The badge is made visible first so that only case 0 hides it. A utype outside 0 to 5
            // leaves the badge visible with the layout's background.
            photoTypeImage.setVisibility(View.VISIBLE);
            switch (showTimes.get(position).utype) {
                case 0:
                    //普通会员
                    photoTypeImage.setVisibility(View.GONE);
                    break;
                case 1:
                    //模特
                    photoTypeImage.setBackgroundResource(R.drawable.utype_model_img);
                    break;
                case 2:
                    //商家
                    photoTypeImage.setBackgroundResource(R.drawable.utype_shop_img);
                    break;
                case 3:
                    //车主
                    photoTypeImage.setBackgroundResource(R.drawable.utype_car_img);
                    break;
                case 4:
                    //摄影
                    photoTypeImage.setBackgroundResource(R.drawable.utype_photo_img);
                    break;
                case 5:
                    //改装
                    photoTypeImage.setBackgroundResource(R.drawable.utype_modified_car_img);
                    break;
            }

            // INVISIBLE keeps the badge's space in the row, so the layout does not shift between
            // list types.
            if (listType == 1) {
                typeImage.setVisibility(View.INVISIBLE);
            } else {
                // Types 4 and 8 share one image. Type 3, or any unlisted value, keeps the layout's
                // default image.
                switch (showTimes.get(position).type) {
                    case 1:
                        //模特分享
                        typeImage.setImageResource(R.drawable.type_model_img);
                        break;
                    case 2:
                        //摄影分享
                        typeImage.setImageResource(R.drawable.type_photo_img);
                        break;
                    case 4:
                        //专属改装
                        typeImage.setImageResource(R.drawable.type_product_img);
                        break;
                    case 5:
                        //活动
                        typeImage.setImageResource(R.drawable.type_activity_img);
                        break;
                    case 6:
                        //案例
                        typeImage.setImageResource(R.drawable.type_case_img);
                        break;
                    case 7:
                        //二手
                        typeImage.setImageResource(R.drawable.type_used_img);
                        break;
                    case 8:
                        //专属改装商品
                        typeImage.setImageResource(R.drawable.type_product_img);
                        break;
                }
            }

            if (!StringUtils.isEmpty(showTimes.get(position).time)) {
                // The time string is trimmed and suffixed; an empty or null time leaves the layout
                // text.
                timeView.setText(showTimes.get(position).time.trim() + " 分享了");
            }

            // Only the exact value 1 counts as praised. Any other value shows the plain icon.
            if (showTimes.get(position).praise == 1) {
                //已经点过赞
                zanIcon.setImageResource(R.drawable.excellentcase_zan_press);
            } else {
                //没有点过赞
                zanIcon.setImageResource(R.drawable.excellentcase_zan);
            }
            if (!StringUtils.isEmpty(showTimes.get(position).uname)) {
                shopNameView.setText(showTimes.get(position).uname);
            }
            if (!StringUtils.isEmpty(showTimes.get(position).content)) {
                titleView.setText(showTimes.get(position).content);
            }

            // isfriend values other than 0 and 1 leave the button with its layout text.
            if (showTimes.get(position).isfriend == 0) {
                //没有关注
                addFriendBtn.setText("+关注");
            } else if (showTimes.get(position).isfriend == 1) {
                //已关注
                addFriendBtn.setText("已关注");
            }

            // With a null or empty picture list none of the four image views change, so they keep
            // their layout visibility. Otherwise the three small slots are shown first, and only a
            // single picture switches to the one large wrap image.
            if (showTimes.get(position).picture != null && showTimes.get(position).picture.size() > 0) {
                imgOneImage.setVisibility(View.VISIBLE);
                imgTwoImage.setVisibility(View.VISIBLE);
                imgThreeImage.setVisibility(View.VISIBLE);
                imgWrapImage.setVisibility(View.GONE);
                // Sizes of 3 or more fall to default, which loads only the first three pictures;
                // the rest are not shown.
                switch (showTimes.get(position).picture.size()) {
                    case 1:
                        imgOneImage.setVisibility(View.GONE);
                        imgTwoImage.setVisibility(View.GONE);
                        imgThreeImage.setVisibility(View.GONE);
                        imgWrapImage.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams;
                        // The stored size is used only when both width and height are non-zero. If
                        // either is 0, the square fallback below is used.
                        if (showTimes.get(position).getWidth() != 0 && showTimes.get(position).getHeight() != 0) {
                            // Width and height are scaled independently, by screenWidth / 640
                            // and screenHeight / 1136, multiplying before dividing so integer
                            // division loses less. Example: if screenWidth were 1080, a width of
                            // 320 becomes 320 * 1080 / 640 = 540. The aspect ratio survives only
                            // when both factors come out equal.
                            layoutParams = new LinearLayout.LayoutParams(showTimes.get(position).getWidth() * AppConstants.screenWidth / 640, showTimes.get(position).getHeight() * AppConstants.screenHeight / 1136);
                            // The left margin is scaled the same way as the fallback square: 24
                            // units out of a 720-unit width.
                            layoutParams.setMargins(24 * AppConstants.screenWidth / 720, 0, 0, 0);
                            imgWrapImage.setLayoutParams(layoutParams);
                            // This background only sits behind the image when a size is known; the
                            // fallback square does not set it.
                            imgWrapImage.setBackgroundResource(R.drawable.loading_small);
                        } else {
                            // With no known size, the image falls back to a square of 168 *
                            // screenWidth / 720. If screenWidth were 1080, that is 252 px,
                            // with a left margin of 24 * 1080 / 720 = 36.
                            layoutParams = new LinearLayout.LayoutParams(
                                    168 * AppConstants.screenWidth / 720, 168 * AppConstants.screenWidth / 720);

                            layoutParams.setMargins(24 * AppConstants.screenWidth / 720, 0, 0, 0);
                            imgWrapImage.setLayoutParams(layoutParams);
                        }

                        // Unlike the multi-picture cases, the single picture is loaded without an
                        // empty-string check.
                        com.bumptech.glide.Glide.with(context)
                                .load(showTimes.get(position).picture.get(0))
                                .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop()
                                .into(imgWrapImage);
                        break;
                    // With exactly two pictures, the third slot stays visible but nothing is
                    // loaded into it. An empty URL skips its slot in the same way.
                    case 2:
                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(showTimes.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop()
                                    .into(imgOneImage);
                        }
                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(showTimes.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop()
                                    .into(imgTwoImage);
                        }
                        break;
                    default:
                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(showTimes.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop()
                                    .into(imgOneImage);
                        }
                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(showTimes.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop()
                                    .into(imgTwoImage);
                        }
                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(2))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(showTimes.get(position).picture.get(2))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop()
                                    .into(imgThreeImage);
                        }
                        break;
                }
            }

            if (showTimes.get(position).loveList != null && showTimes.get(position).loveList.size() > 0) {
                zanAllLayout.setVisibility(View.VISIBLE);
                // love_number is parsed with Integer.valueOf, so a null or non-numeric count
                // throws NumberFormatException while binding the row.
                showLoveList(zanAllLayout, zanListLayout, zanListIcon, position, Integer.valueOf(showTimes.get(position).love_number));
            } else {
                zanAllLayout.setVisibility(View.GONE);
            }
            // Only a trimmed value of "1" shows yishousImage. An empty or null isexpired leaves
            // the image at its layout visibility.
            if(!StringUtils.isEmpty(showTimes.get(position).isexpired)){
                if(showTimes.get(position).isexpired.trim().equals("1")){
                    //已售完，显示标签
                    yishousImage.setVisibility(View.VISIBLE);
                }else{
                    yishousImage.setVisibility(View.GONE);
                }
            }
            // Each bind builds a new ShowCommentAdapter over the entry's own comment list.
            if (showTimes.get(position).commentList != null && showTimes.get(position).commentList.size() > 0) {
                commentListView.setAdapter(new ShowCommentAdapter(this.context, showTimes.get(position).commentList));
                zanCommentLayout.setVisibility(View.VISIBLE);
            } else {
                zanCommentLayout.setVisibility(View.GONE);
            }

            // The outer praise-and-comment block is shown when at least one of the two lists has
            // entries. This keeps an empty frame from showing when both inner parts are gone.
            if ((showTimes.get(position).loveList != null && !showTimes.get(position).loveList.isEmpty())
                    || (showTimes.get(position).commentList != null && !showTimes.get(position).commentList.isEmpty())) {
                showtimeZanCommentLayout.setVisibility(View.VISIBLE);
            } else {
                showtimeZanCommentLayout.setVisibility(View.GONE);
            }

            // The link appears only when comment_number is above 5: a count of 6 shows it, a count
            // of 5 hides it.
            if (showTimes.get(position).comment_number > 5) {
                seeAllCommentText.setVisibility(View.VISIBLE);
                seeAllCommentText.setText("查看全部");
            } else {
                seeAllCommentText.setVisibility(View.GONE);
            }
        }

        // The row click opens the detail screen that matches the entry's type. Types 1 and 2 both
        // go to PhotoDetailActivity and differ only in the share_type string. Type 4 and any
        // unlisted type do nothing. An entry whose id is the sending marker only shows a toast.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showTimes != null && showTimes.size() > 0) {
                    // The id is trimmed before comparing, so a padded marker still counts as still
                    // sending. A null id throws here.
                    if ((showTimes.get(position).id.trim()).equals("正在发送")) {
                        ToastUtil.showCentered("努力上传中");
                    } else {
                        switch (showTimes.get(position).type) {
                            case 1:
                                //模特分享
                                Intent modelIntent = new Intent(context, PhotoDetailActivity.class);
                                modelIntent.putExtra("share_type", "1");
                                modelIntent.putExtra("id", showTimes.get(position).id);
                                modelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(modelIntent);
                                break;
                            case 2:
                                //摄影分享
                                Intent photoIntent = new Intent(context, PhotoDetailActivity.class);
                                photoIntent.putExtra("share_type", "2");
                                photoIntent.putExtra("id", showTimes.get(position).id);
                                context.startActivity(photoIntent);
                                break;
                            case 5:
                                //活动
                                Intent intent = new Intent(context, ActivityDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("id", showTimes.get(position).id);
                                context.startActivity(intent);
                                break;
                            case 6:
                                Intent caseIntent = new Intent(context, CaseDetailActivity.class);
                                caseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                caseIntent.putExtra("share_type", "6");
                                caseIntent.putExtra("id", showTimes.get(position).id);
                                context.startActivity(caseIntent);
                                break;
                            case 7:
                                //二手
                                Intent usedIntent = new Intent(context, UsedDetailActivity.class);
                                usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                usedIntent.putExtra("id", showTimes.get(position).id);
                                context.startActivity(usedIntent);
                                break;
                            case 8:
                                //商品
                                Intent productIntent = new Intent(context, ProductDetailActivity.class);
                                productIntent.putExtra("id", showTimes.get(position).id + "");
                                // Here share_type is put as an int (the entry's type, 8), whereas
                                // the other branches put strings such as "1", "2" and "6", so the
                                // receiving screen must read it with the matching type.
                                productIntent.putExtra("share_type", showTimes.get(position).type);
                                context.startActivity(productIntent);
                                break;
                        }
                    }
                }
            }
        });

        // A post that is still sending gets no praise and comment block and none of the action
        // listeners that follow. Only the row click (which toasts) and the type-badge click below
        // stay active for it.
        if ((showTimes.get(position).id.trim()).equals("正在发送")) {
            showtimeZanCommentLayout.setVisibility(View.GONE);
        } else {
            // The "see all" link sends the user to the same screens as the row click, with the
            // same extras. It needs no sending check because it is only wired for entries that
            // have been sent.
            seeAllCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (showTimes.get(position).type) {
                        case 1:
                            //模特分享
                            Intent modelIntent = new Intent(context, PhotoDetailActivity.class);
                            modelIntent.putExtra("share_type", "1");
                            modelIntent.putExtra("id", showTimes.get(position).id);
                            modelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(modelIntent);
                            break;
                        case 2:
                            //摄影分享
                            Intent photoIntent = new Intent(context, PhotoDetailActivity.class);
                            photoIntent.putExtra("share_type", "2");
                            photoIntent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(photoIntent);
                            break;
                        case 5:
                            //活动
                            Intent intent = new Intent(context, ActivityDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(intent);
                            break;
                        case 6:
                            Intent caseIntent = new Intent(context, CaseDetailActivity.class);
                            caseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            caseIntent.putExtra("share_type", "6");
                            caseIntent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(caseIntent);
                            break;
                        case 7:
                            //二手
                            Intent usedIntent = new Intent(context, UsedDetailActivity.class);
                            usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            usedIntent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(usedIntent);
                            break;
                        case 8:
                            //商品
                            Intent productIntent = new Intent(context, ProductDetailActivity.class);
                            productIntent.putExtra("id", showTimes.get(position).id + "");
                            productIntent.putExtra("share_type", showTimes.get(position).type);
                            context.startActivity(productIntent);
                            break;
                    }
                }
            });

            // Tapping the avatar opens the poster's page using uid as the "id" extra. utype 2 goes
            // to the shop page, utypes 0, 1, 3, 4 and 5 go to the user page, and any other value
            // does nothing.
            photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (showTimes.get(position).utype) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            //普通会员 点击跳转到会员主页
                            Intent userIntent = new Intent(context, UserDetailActivity.class);
                            userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            userIntent.putExtra("id", showTimes.get(position).uid);
                            context.startActivity(userIntent);
                            break;
                        case 2:
                            //商户会员 点击跳转到商户主页
                            Intent intent = new Intent(context, ShopDetailActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("id", showTimes.get(position).uid);
                            context.startActivity(intent);
                            break;
                    }
                }
            });

            // The request is sent whatever the current isfriend value is. The button text only
            // changes after a response arrives, when notifyDataSetChanged binds the row again.
            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When no user is logged in, checkLogin has already opened the login screen,
                    // so this click does nothing more.
                    if (checkLogin()) {
                        if (showTimes.get(position).utype == 2) {
                            //商家
                            followShop(showTimes.get(position).uid);
                        } else {
                            //不是商家
                            followUser(showTimes.get(position).uid);
                        }
                    }
                }
            });

            zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkLogin()) {
                        // An entry that is already praised only gets its icon set again; no
                        // request is sent and the count does not change.
                        if (showTimes.get(position).praise == 1) {
                            zanIcon.setImageResource(R.drawable.excellentcase_zan_press);
                        } else {
                            // The update is applied locally first: praise flag, count plus one,
                            // the current user appended, and the names rebuilt. The request is
                            // sent afterwards, and a failed request takes the praise back.
                            zanIcon.setImageResource(R.drawable.excellentcase_zan_press);
                            showTimes.get(position).praise = 1;
                            // The count is kept as a string and is parsed, incremented and stored
                            // back: "12" becomes "13". A non-numeric count throws before anything
                            // else in the entry is changed.
                            showTimes.get(position).love_number = "" + (Integer.parseInt(showTimes.get(position).love_number) + 1);
                            LoveListEntity loveListEntity = new LoveListEntity();
                            // checkLogin has just confirmed that getCurrentUser is non-null, so
                            // these calls have a user to read.
                            loveListEntity.uid = "" + MyApplication.getCurrentUser().getUid();
                            loveListEntity.uname = "" + MyApplication.getCurrentUser().getName();
                            loveListEntity.utype = MyApplication.getCurrentUser().getType();
                            // loveList is created here when it is still null, because the current
                            // user is added to it directly.
                            if (showTimes.get(position).loveList == null) {
                                showTimes.get(position).loveList = new ArrayList<LoveListEntity>();
                            }
                            showTimes.get(position).loveList.add(loveListEntity);
                            // The names are rebuilt in this row's views straight away.
                            // notifyDataSetChanged then binds all rows again from the updated
                            // entry, which repeats the same result.
                            showLoveList(zanAllLayout, zanListLayout, zanListIcon, position, Integer.valueOf(showTimes.get(position).love_number));
                            ShowFieldAdapter.this.notifyDataSetChanged();
                            praiseShowTime(showTimes.get(position).id);

                        }
                    }
                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing uses the first picture when there is one, and no image otherwise.
                    String shareTitle;
                    // The post's url fills the title URL, link and site URL alike. A null content
                    // or uname is turned into the text "null" by the string concatenation in the
                    // title.
                    String shareUrl = showTimes.get(position).url;
                    String shareImgUrl = (showTimes.get(position).picture != null && !showTimes.get(position).picture.isEmpty())
                            ? showTimes.get(position).picture.get(0) : null;
                    String shareContent = showTimes.get(position).content;
                    ShareEntity shareEntity = new ShareEntity();
                    shareTitle = "分享改装圈app的《" + showTimes.get(position).content + "》——" + showTimes.get(position).uname;
                    shareEntity.setTitle(shareTitle);
                    shareEntity.setTitleUrl(shareUrl);
                    shareEntity.setUrl(shareUrl);
                    shareEntity.setImageUrl(shareImgUrl);
                    shareEntity.setSiteName("改装圈");
                    shareEntity.setSiteUrl(shareUrl);
                    shareEntity.setContent(shareContent);
                    // The dialog is built on the Activity rather than the plain context.
                    new ShareDialog(activity).showShareDialog(shareEntity);
                }
            });
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkLogin()) {
                        // The comment screen receives the post id under "comment_list_case_id",
                        // whatever the post's type.
                        Intent intent = new Intent(context, CommentsActivity.class);
                        intent.putExtra("comment_list_case_id", showTimes.get(position).id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
        }

        // This listener is set for every row, including posts still sending, and passes the type
        // as a string. An unlisted type is passed through as it is.
        typeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TypeCaseActivity.class);
                intent.putExtra("type", "" + showTimes.get(position).type);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Fills zanListLayout with as many praiser names as fit within 85% of the screen width, each
     * one a tappable TextView. A grey " 等N人" suffix is added when some names are left out. It is
     * called from getView when binding and again right after a local praise, both times for the
     * same row.
     */
    private void showLoveList(LinearLayout zanAllLayout, LinearLayout zanListLayout, ImageView zanListIcon, int position, int totalNumber) {
        // Old name views are removed first, because a praise click calls this again on a row that
        // already has names in it; without this the names would appear twice.
        zanListLayout.removeAllViews();
        // The limit is the screen width converted from px to dp, times 0.85. The measured text
        // widths below are compared directly against this number.
        int scrollLength = (int) (StringUtils.pxToDp(context, StringUtils.getScreenWidth(activity)) * 0.85);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(15);
        // The suffix width is counted before any name, so room for it is always kept, even when
        // every name fits and no suffix is added.
        float textLength = paint.measureText(" 等" + totalNumber + "人");
        int maxNumber = 0;
        // The running width only grows, so once a name passes the limit no later name is counted,
        // and maxNumber is the number of leading names that fit. Example: limit 300, suffix 40,
        // each name with its comma 60 gives 40+60k ≤ 300, so k ≤ 4 and 4 names show.
        for (int j = 0; j < showTimes.get(position).loveList.size(); j++) {
            textLength = textLength + paint.measureText(showTimes.get(position).loveList.get(j).uname + "，");
            if (textLength < scrollLength || textLength == scrollLength) {
                maxNumber++;
            }
        }
        for (int i = 0; i < maxNumber; i++) {
            // The last name shown gets no trailing comma. Every other name ends with "，". Each
            // view is tagged with its LoveListEntity so its click handler can find the praiser.
            if (i == maxNumber - 1) {
                final TextView nameView = new TextView(context);
                nameView.setTextSize(15);
                nameView.setSingleLine();
                nameView.setText("" + showTimes.get(position).loveList.get(i).uname);
                nameView.setTag(showTimes.get(position).loveList.get(i));
                nameView.setTextColor(context.getResources().getColor(R.color.showtime_back));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nameView.setGravity(Gravity.CENTER);
                zanListLayout.addView(nameView, layoutParams);
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoveListEntity entity = (LoveListEntity) nameView.getTag();
                        if (entity != null) {
                            // Tapping a name opens the shop page for utype 2 or the user page for
                            // utypes 0, 1, 3, 4 and 5. The user intent leaves out the id extra
                            // when uid is empty, but the shop intent always includes it.
                            switch (entity.utype) {
                                case 0:
                                case 1:
                                case 3:
                                case 4:
                                case 5:
                                    //普通会员 点击跳转到会员主页
                                    Intent userIntent = new Intent(context, UserDetailActivity.class);
                                    userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (!StringUtils.isEmpty(entity.uid)) {
                                        userIntent.putExtra("id", entity.uid);
                                    }
                                    context.startActivity(userIntent);
                                    break;
                                case 2:
                                    //商户会员 点击跳转到商户主页
                                    Intent intent = new Intent(context, ShopDetailActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("id", entity.uid);
                                    context.startActivity(intent);
                                    break;
                            }
                        }
                    }
                });
            } else {
                final TextView nameView = new TextView(context);
                nameView.setTextSize(15);
                nameView.setSingleLine();
                nameView.setText(showTimes.get(position).loveList.get(i).uname + "，");
                nameView.setTag(showTimes.get(position).loveList.get(i));
                nameView.setTextColor(context.getResources().getColor(R.color.showtime_back));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nameView.setGravity(Gravity.CENTER);
                zanListLayout.addView(nameView, layoutParams);
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoveListEntity entity = (LoveListEntity) nameView.getTag();
                        if (entity != null) {
                            switch (entity.utype) {
                                case 0:
                                case 1:
                                case 3:
                                case 4:
                                case 5:
                                    //普通会员 点击跳转到会员主页
                                    Intent userIntent = new Intent(context, UserDetailActivity.class);
                                    userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    if (!StringUtils.isEmpty(entity.uid)) {
                                        userIntent.putExtra("id", entity.uid);
                                    }
                                    context.startActivity(userIntent);
                                    break;
                                case 2:
                                    //商户会员 点击跳转到商户主页
                                    Intent intent = new Intent(context, ShopDetailActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("id", entity.uid);
                                    context.startActivity(intent);
                                    break;
                            }
                        }
                    }
                });
            }
        }

        // The suffix appears only when some names were left out. It shows the total praise count,
        // not the number hidden: with 10 praises and 4 names shown it reads " 等10人". With
        // maxNumber 0, the row holds only the suffix.
        if (maxNumber < showTimes.get(position).loveList.size()) {
            TextView suffixView = new TextView(context);
            suffixView.setTextSize(15);
            suffixView.setSingleLine();
            suffixView.setText(" 等" + totalNumber + "人");
            suffixView.setTextColor(context.getResources().getColor(R.color.color_999999));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            suffixView.setGravity(Gravity.CENTER);
            zanListLayout.addView(suffixView, layoutParams);
        }
    }

    /**
     * 关注会员
     */
    private void followUser(final String uid) {
        // Sends the follow request for a member uid with "1". Any response that reaches onResponse
        // is handled as a success, and a failed request changes nothing and shows nothing.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).followSomePeople(uid, "1").enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object result, int statusCode, String message) {
                handleResponse((BaseEntity) result, statusCode, message);
            }

            // Marks every entry by this uid as followed, not just the one that was tapped, so all
            // of that poster's rows switch to the followed text. Removing and adding back at the
            // same index keeps the list's order and size. result, statusCode and message are not
            // read.
            public void handleResponse(BaseEntity result, int statusCode, String message) {
                for (int i = 0; i < showTimes.size(); i++) {
                    if (showTimes.get(i).uid.equals(uid)) {
                        ShowTimeEntity showTimeEntity = showTimes.get(i);
                        showTimeEntity.isfriend = 1;
                        showTimes.remove(i);
                        showTimes.add(i, showTimeEntity);
                    }
                }
                ShowFieldAdapter.this.notifyDataSetChanged();
                ToastUtil.showCentered("关注成功");
            }

            @Override
            public void onResponseFail(Call call, Throwable e) {

            }
        });
    }

    /**
     * 关注商户
     */
    private void followShop(final String uid) {
        // Same flow as followUser, but for posters with utype 2: the request goes to
        // changeShopCollectStatus, and on response every entry by this uid is marked as followed.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).changeShopCollectStatus(uid, "1").enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object result, int statusCode, String message) {
                handleResponse((BaseEntity) result, statusCode, message);
            }

            // Every entry with a matching uid is updated in place, keeping its index. The success
            // toast shows for any response that reaches onResponse.
            public void handleResponse(BaseEntity result, int statusCode, String message) {
                for (int i = 0; i < showTimes.size(); i++) {
                    if (showTimes.get(i).uid.equals(uid)) {
                        ShowTimeEntity showTimeEntity = showTimes.get(i);
                        showTimeEntity.isfriend = 1;
                        showTimes.remove(i);
                        showTimes.add(i, showTimeEntity);
                    }
                }
                ShowFieldAdapter.this.notifyDataSetChanged();
                ToastUtil.showCentered("关注成功");
            }

            @Override
            public void onResponseFail(Call call, Throwable e) {

            }
        });
    }

    /**
     * 点赞
     */
    private void praiseShowTime(final String showtimeId) {
        // The praise is already reflected locally before this call is made. A failure takes it
        // back.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).praiseCase(showtimeId, "1").enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object result, int statusCode, String message) {
                // A reply needs no work, because the praise, count and name were already added to
                // the entry before the request was sent.
                handleResponse((BaseEntity) result, statusCode, message);
            }

            public void handleResponse(BaseEntity result, int statusCode, String message) {

            }

            @Override
            public void onResponseFail(Call call, Throwable e) {
                // The shared list and post id are handed to ShowTimeAdapter.undoPraise, and the
                // rows are bound again so the reverted state shows.
                ShowTimeAdapter.undoPraise(showTimes, showtimeId);
                ShowFieldAdapter.this.notifyDataSetChanged();
            }
        });
    }


    /**
     * Returns true when a user is logged in. Otherwise it opens LoginActivity without
     * FLAG_ACTIVITY_NEW_TASK and returns false, so the caller stops. The follow, praise and
     * comment actions all depend on this check.
     */
    private boolean checkLogin() {
        if (MyApplication.getCurrentUser() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }
}
