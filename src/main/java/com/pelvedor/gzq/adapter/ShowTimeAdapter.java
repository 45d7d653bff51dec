/*
 * Turns a list of ShowTimeEntity posts into feed rows for an Android list. Each getView call
 * inflates a row and fills in the author's avatar and badge, the post text, up to three pictures,
 * a row of liker names and a comment sublist. It then attaches click listeners that open detail,
 * profile or comment screens according to the entry's type or utype. Follow and like actions call
 * ApiService through ApiClient and write the results into the shared showTimes list, then call
 * notifyDataSetChanged so the list redraws. A like is applied locally first and taken back by
 * undoPraise if the request fails.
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
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;
import com.makeramen.RoundedImageView;

import java.util.List;
import retrofit2.Call;

/**
 * BaseAdapter whose data is the showTimes list passed in. Every row and listener reads its entry
 * again from that list at click time, so a change to the list shows up on the next redraw.
 */
public class ShowTimeAdapter extends BaseAdapter {
    /**
     * The constructor stores this reference without copying it, so the caller's list and this
     * adapter share one list. The follow callbacks, the like handler and undoPraise all change it
     * in place.
     */
    private List<ShowTimeEntity> showTimes;
    /**
     * Used to inflate rows, load images with Glide, build TextViews and start activities.
     */
    private Context context;
    /**
     * Used only for the screen width in addLoveViews and as the owner of the ShareDialog.
     */
    private Activity activity;
    /**
     * Reassigned on every getView call, so after binding these refer to the views of the most
     * recently built row.
     */
    TextView shopNameView, titleView;

    /**
     * Null is allowed for showTimes: getCount then reports an empty list.
     */
    public ShowTimeAdapter(Context context, List<ShowTimeEntity> showTimes, Activity activity) {
        this.context = context;
        this.showTimes = showTimes;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never calls getView or getItem on it.
        int count = 0;

        if (showTimes != null) {
            count = showTimes.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // No null or range check; it depends on getCount keeping position inside the list.
        return showTimes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the only id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in convertView is ignored, so each
        // row's views and listeners are built fresh.
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_near_act_item, null);
        ImageView photoIv, photoTypeIv, zanIv, imgOneIv, imgTwoIv, imgThreeIv, imgWrapIv, zanListIv;
        TextView addFriendBtn, timeTv, joinTv, locationTv, seeAllCommentTv;
        LinearLayout joinLayout;
        RoundedImageView typeIv;
        LinearLayout zanAllLayout, zanListLayout, commentLayout, shareLayout, nearActZanLayout, zanCommentLayout, showtimeZanCommentLayout;
        ImageView yishousIv;
        ScrollableListView commentListView;

        photoIv = (ImageView) ViewFinder.findView(convertView, R.id.item_near_activity_photo_iv);
        photoTypeIv = (ImageView) ViewFinder.findView(convertView, R.id.item_near_activity_photo_type_iv);
        addFriendBtn = (TextView) ViewFinder.findView(convertView, R.id.item_near_activity_add_friend_btn);
        shopNameView = (TextView) ViewFinder.findView(convertView, R.id.item_near_activity_shopname_tv);
        timeTv = (TextView) ViewFinder.findView(convertView, R.id.item_near_activity_time_tv);
        joinLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.item_near_activity_join_ll);
        joinTv = (TextView) ViewFinder.findView(convertView, R.id.item_near_activity_join_tv);
        locationTv = (TextView) ViewFinder.findView(convertView, R.id.item_near_activity_location_tv);
        titleView = (TextView) ViewFinder.findView(convertView, R.id.item_near_activity_title_tv);
        typeIv = (RoundedImageView) ViewFinder.findView(convertView, R.id.item_near_activity_type_iv);
        imgOneIv = (ImageView) ViewFinder.findView(convertView, R.id.item_near_activity_img_one_iv);
        imgTwoIv = (ImageView) ViewFinder.findView(convertView, R.id.item_near_activity_img_two_iv);
        imgThreeIv = (ImageView) ViewFinder.findView(convertView, R.id.item_near_activity_img_three_iv);
        imgWrapIv = (ImageView) ViewFinder.findView(convertView, R.id.item_near_activity_img_wrap_iv);
        zanIv = (ImageView) ViewFinder.findView(convertView, R.id.item_near_activity_zan_iv);
        zanAllLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.item_zan_all_ll);
        zanListIv = (ImageView) ViewFinder.findView(convertView, R.id.item_zan_list_iv);
        zanListLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.item_zan_list_ll);
        zanCommentLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.item_zan_comment_ll);
        showtimeZanCommentLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.showtime_zan_comment_ll);
        commentListView = (ScrollableListView) ViewFinder.findView(convertView, R.id.item_comment_list_lv);
        seeAllCommentTv = (TextView) ViewFinder.findView(convertView, R.id.item_see_all_comment_tv);
        nearActZanLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.item_near_activity_zan_ll);
        shareLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.item_near_activity_share_ll);
        commentLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.item_near_activity_comment_ll);
        yishousIv = (ImageView) ViewFinder.findView(convertView, R.id.showtime_yishous_iv);

        zanCommentLayout.clearChildFocus(commentListView);

        // Fields are filled only for a non-null entry. The listeners below are attached either
        // way.
        if (showTimes != null && showTimes.get(position) != null) {
            if (!StringUtils.isEmpty(showTimes.get(position).ulogo)) {
                // The avatar loads only for a non-empty ulogo. It uses a rounded transform with
                // radius 5, and the gray drawable covers both the loading and error states.
                com.bumptech.glide.Glide.with(context).load(showTimes.get(position).ulogo)
                        .transform(new GlideRoundTransform(context, 5)).placeholder(R.drawable.gray)
                        .dontAnimate().error(R.drawable.gray).into(photoIv);
            }

            // The badge is made visible first so that only utype 0 hides it. A utype outside 0 to
            // 5 keeps the layout's badge with no background set here.
            photoTypeIv.setVisibility(View.VISIBLE);

            switch (showTimes.get(position).utype) {
                case 0:
                    photoTypeIv.setVisibility(View.GONE);
                    break;
                case 2:
                    photoTypeIv.setBackgroundResource(R.drawable.utype_shop_img);
                    break;
                case 1:
                    photoTypeIv.setBackgroundResource(R.drawable.utype_model_img);
                    break;
                case 3:
                    photoTypeIv.setBackgroundResource(R.drawable.utype_car_img);
                    break;
                case 4:
                    photoTypeIv.setBackgroundResource(R.drawable.utype_photo_img);
                    break;
                case 5:
                    photoTypeIv.setBackgroundResource(R.drawable.utype_modified_car_img);
                    break;
            }

            // Types 4 and 8 share the product icon. Type 3 and any unlisted type keep whatever
            // image the layout gives typeIv.
            switch (showTimes.get(position).type) {
                case 1:
                    typeIv.setImageResource(R.drawable.type_model_img);
                    break;
                case 2:
                    typeIv.setImageResource(R.drawable.type_photo_img);
                    break;
                case 4:
                    typeIv.setImageResource(R.drawable.type_product_img);
                    break;
                case 5:
                    typeIv.setImageResource(R.drawable.type_activity_img);
                    break;
                case 6:
                    typeIv.setImageResource(R.drawable.type_case_img);
                    break;
                case 7:
                    typeIv.setImageResource(R.drawable.type_used_img);
                    break;
                case 8:
                    typeIv.setImageResource(R.drawable.type_product_img);
                    break;
            }

            // Time, address, name and content are set only when non-empty, so an empty field
            // leaves the layout's default text.
            if (!StringUtils.isEmpty(showTimes.get(position).time)) {
                timeTv.setText(showTimes.get(position).time.trim());
            }

            if (!StringUtils.isEmpty(showTimes.get(position).getAddress())) {
                locationTv.setText(showTimes.get(position).getAddress().trim());
            }

            // praise 1 means the current user has liked this entry; any other value shows the
            // plain icon.
            if (showTimes.get(position).praise == 1) {
                zanIv.setImageResource(R.drawable.excellentcase_zan_press);
            } else {
                zanIv.setImageResource(R.drawable.excellentcase_zan);
            }

            if (!StringUtils.isEmpty(showTimes.get(position).uname)) {
                shopNameView.setText(showTimes.get(position).uname);
            }

            if (!StringUtils.isEmpty(showTimes.get(position).content)) {
                titleView.setText(showTimes.get(position).content);
            }

            // The join row appears only for a positive count. For example, 3 shows "3" and 0 hides
            // the row.
            if (showTimes.get(position).getJoinCount() > 0) {
                joinLayout.setVisibility(View.VISIBLE);
                joinTv.setText("" + showTimes.get(position).getJoinCount());
            } else {
                joinLayout.setVisibility(View.GONE);
            }

            // isfriend 0 and 1 each pick a fixed label. Any other value leaves the button's layout
            // text.
            if (showTimes.get(position).isfriend == 0) {
                addFriendBtn.setText("+关注");
            } else if (showTimes.get(position).isfriend == 1) {
                addFriendBtn.setText("已关注");
            }

            // A null or empty picture list leaves all four image views as the layout defines them.
            if (showTimes.get(position).picture != null && showTimes.get(position).picture.size() > 0) {
                // One picture uses the single large image view, two fill the first two small
                // views, and three or more fill the first three, so any pictures past the third
                // are not shown.
                switch (showTimes.get(position).picture.size()) {
                    case 1:
                        imgOneIv.setVisibility(View.GONE);
                        imgTwoIv.setVisibility(View.GONE);
                        imgThreeIv.setVisibility(View.GONE);
                        imgWrapIv.setVisibility(View.VISIBLE);

                        // Without a known size the image is a square sized from the screen width.
                        // On a 1080-pixel-wide screen that is 1080*168/720 = 252 pixels per side
                        // with a left margin of 1080*24/720 = 36.
                        if (showTimes.get(position).getWidth() == 0 || showTimes.get(position).getHeight() == 0) {
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                    AppConstants.screenWidth * 168 / 720, AppConstants.screenWidth * 168 / 720);
                            linearParams.setMargins(AppConstants.screenWidth * 24 / 720, 0, 0, 0);
                            imgWrapIv.setLayoutParams(linearParams);
                        } else {
                            // With a known size, the width scales by screenWidth/640 and the
                            // height by screenHeight/1136, using integer division. For example,
                            // 320x200 on a 1080x1920 screen gives 1080*320/640 = 540 by
                            // 1920*200/1136 = 338.
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                    AppConstants.screenWidth * showTimes.get(position).getWidth() / 640, AppConstants.screenHeight * showTimes.get(position).getHeight() / 1136);
                            linearParams.setMargins(AppConstants.screenWidth * 24 / 720, 0, 0, 0);
                            imgWrapIv.setLayoutParams(linearParams);
                            // The background shows behind the view until Glide finishes loading
                            // into it.
                            imgWrapIv.setBackgroundResource(R.drawable.loading_small);
                        }

                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context).load(showTimes.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgWrapIv);
                        }
                        break;
                    // This branch and the default branch set no visibility, so the layout's
                    // defaults decide which small views and the wrap view are shown.
                    case 2:
                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context).load(showTimes.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgTwoIv);
                        }

                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context).load(showTimes.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgOneIv);
                        }
                        break;
                    // Reached for three or more pictures. Indexes 0 to 2 are read, so there must
                    // be at least three entries, which the case labels make sure of.
                    default:
                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context).load(showTimes.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgOneIv);
                        }

                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context).load(showTimes.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgTwoIv);
                        }

                        if (!StringUtils.isEmpty(showTimes.get(position).picture.get(2))) {
                            com.bumptech.glide.Glide.with(context).load(showTimes.get(position).picture.get(2))
                                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgThreeIv);
                        }
                        break;
                }
            }

            // The liker row appears only when loveList has entries. A null or empty list hides it.
            if (showTimes.get(position).loveList != null && showTimes.get(position).loveList.size() > 0) {
                zanAllLayout.setVisibility(View.VISIBLE);
                // love_number must be a decimal integer string, or Integer.valueOf throws. Its
                // value is the total shown after the names, which can be larger than loveList.
                addLoveViews(zanAllLayout, zanListLayout, zanListIv, position, Integer.valueOf(showTimes.get(position).love_number));
            } else {
                zanAllLayout.setVisibility(View.GONE);
            }

            // Only "1", after trimming, shows the marker; any other text hides it. A null or empty
            // isexpired leaves the layout's visibility unchanged.
            if (!StringUtils.isEmpty(showTimes.get(position).isexpired)) {
                if (showTimes.get(position).isexpired.trim().equals("1")) {
                    yishousIv.setVisibility(View.VISIBLE);
                } else {
                    yishousIv.setVisibility(View.GONE);
                }
            }

            // A new ShowCommentAdapter is built on every bind, holding this entry's commentList.
            if (showTimes.get(position).commentList != null && showTimes.get(position).commentList.size() > 0) {
                commentListView.setAdapter(new ShowCommentAdapter(context, showTimes.get(position).commentList));
                zanCommentLayout.setVisibility(View.VISIBLE);
            } else {
                zanCommentLayout.setVisibility(View.GONE);
            }

            // The outer section hides only when both lists are non-null and empty. A null list on
            // either side keeps it visible.
            if (showTimes.get(position).loveList != null && showTimes.get(position).loveList.isEmpty()
                    && showTimes.get(position).commentList != null && showTimes.get(position).commentList.isEmpty()) {
                showtimeZanCommentLayout.setVisibility(View.GONE);
            } else {
                showtimeZanCommentLayout.setVisibility(View.VISIBLE);
            }

            // The link depends on comment_number, not on the size of the list. For example, 6
            // shows it and 5 hides it.
            if (showTimes.get(position).comment_number > 5) {
                seeAllCommentTv.setVisibility(View.VISIBLE);
                seeAllCommentTv.setText("查看全部");
            } else {
                seeAllCommentTv.setVisibility(View.GONE);
            }
        }

        // The row click opens a detail screen chosen by type. Types 3, 4 and any unlisted type do
        // nothing when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showTimes != null && showTimes.size() > 0) {
                    switch (showTimes.get(position).type) {
                        case 1:
                        case 2:
                            Intent intent = new Intent(context, PhotoDetailActivity.class);
                            // Both types open the same screen. share_type "1" or "2" tells them
                            // apart, and only type 1 adds FLAG_ACTIVITY_NEW_TASK.
                            if (showTimes.get(position).type == 1) {
                                intent.putExtra("share_type", "1");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                intent.putExtra("share_type", "2");
                            }
                            intent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(intent);
                            break;
                        case 5:
                            Intent activityDetailsIntent = new Intent(context, ActivityDetailActivity.class);
                            activityDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activityDetailsIntent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(activityDetailsIntent);
                            break;
                        case 6:
                            Intent caseIntent = new Intent(context, CaseDetailActivity.class);
                            caseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            caseIntent.putExtra("share_type", "6");
                            caseIntent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(caseIntent);
                            break;
                        case 7:
                            Intent usedIntent = new Intent(context, UsedDetailActivity.class);
                            usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            usedIntent.putExtra("id", showTimes.get(position).id);
                            context.startActivity(usedIntent);
                            break;
                        case 8:
                            Intent proIntent = new Intent(context, ProductDetailActivity.class);
                            // id is a String, so this gives the same text. A null id becomes the
                            // text "null".
                            proIntent.putExtra("id", "" + showTimes.get(position).id);
                            // Unlike the other routes, share_type here is the type number itself,
                            // passed as a number rather than as text.
                            proIntent.putExtra("share_type", showTimes.get(position).type);
                            context.startActivity(proIntent);
                            break;
                    }
                }
            }
        });

        // Opens the same detail screens as the row click, but without the row click's check for a
        // null or empty list.
        seeAllCommentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (showTimes.get(position).type) {
                    case 1:
                    case 2:
                        Intent intent = new Intent(context, PhotoDetailActivity.class);
                        if (showTimes.get(position).type == 1) {
                            intent.putExtra("share_type", "1");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.putExtra("share_type", "2");
                        }
                        intent.putExtra("id", showTimes.get(position).id);
                        context.startActivity(intent);
                        break;
                    case 5:
                        Intent activityDetailsIntent = new Intent(context, ActivityDetailActivity.class);
                        activityDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityDetailsIntent.putExtra("id", showTimes.get(position).id);
                        context.startActivity(activityDetailsIntent);
                        break;
                    case 6:
                        Intent caseIntent = new Intent(context, CaseDetailActivity.class);
                        caseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        caseIntent.putExtra("share_type", "6");
                        caseIntent.putExtra("id", showTimes.get(position).id);
                        context.startActivity(caseIntent);
                        break;
                    case 7:
                        Intent usedIntent = new Intent(context, UsedDetailActivity.class);
                        usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        usedIntent.putExtra("id", showTimes.get(position).id);
                        context.startActivity(usedIntent);
                        break;
                    case 8:
                        Intent proIntent = new Intent(context, ProductDetailActivity.class);
                        proIntent.putExtra("id", "" + showTimes.get(position).id);
                        proIntent.putExtra("share_type", showTimes.get(position).type);
                        context.startActivity(proIntent);
                        break;
                }
            }
        });

        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // utype 2 opens the shop screen. Utypes 0, 1, 3, 4 and 5 open the user screen with
                // uid, and any other utype does nothing.
                switch (showTimes.get(position).utype) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", showTimes.get(position).uid);
                        context.startActivity(intent);
                        break;
                    case 2:
                        Intent shopIntent = new Intent(context, ShopDetailActivity.class);
                        shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shopIntent.putExtra("id", showTimes.get(position).uid);
                        context.startActivity(shopIntent);
                        break;
                }
            }
        });

        // Needs a logged-in user. utype 2 authors go through the shop endpoint, and every other
        // utype goes through the user endpoint.
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    if (showTimes.get(position).utype == 2) {
                        followShop(showTimes.get(position).uid);
                    } else {
                        followUser(showTimes.get(position).uid);
                    }
                }
            }
        });

        // Needs a logged-in user. An entry that is already liked only keeps the pressed icon, with
        // no local change and no request.
        nearActZanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    if (showTimes.get(position).praise == 1) {
                        zanIv.setImageResource(R.drawable.excellentcase_zan_press);
                    } else {
                        zanIv.setImageResource(R.drawable.excellentcase_zan_press);
                        // The flag, count and liker list change locally before the request is
                        // sent, and a failed request reverts them. loveList
                        // must be non-null here. The current user is appended after the existing
                        // likers.
                        showTimes.get(position).praise = 1;
                        // The count goes up by one in its text form: for example, "7" becomes "8".
                        // A love_number that is not numeric makes parseInt throw before anything
                        // else changes.
                        showTimes.get(position).love_number = "" + (Integer.parseInt(showTimes.get(position).love_number) + 1);
                        LoveListEntity loveListEntity = new LoveListEntity();

                        // The new row copies the current user's uid, name and type, so undoPraise
                        // can later find it by uid. The "" + prefix turns these values into text.
                        loveListEntity.uid = "" + MyApplication.getCurrentUser().getUid();
                        loveListEntity.uname = "" + MyApplication.getCurrentUser().getName();
                        loveListEntity.utype = MyApplication.getCurrentUser().getType();
                        showTimes.get(position).loveList.add(loveListEntity);
                        // The liker row of the clicked view is rebuilt at once using the new
                        // count.
                        addLoveViews(zanAllLayout, zanListLayout, zanListIv, position, Integer.valueOf(showTimes.get(position).love_number));
                        // The list is also redrawn, so getView rebuilds the row from the updated
                        // entry.
                        notifyDataSetChanged();

                        // The request goes out only after the local state has changed. Its failure
                        // callback is what reverts that change.
                        praise(showTimes.get(position).id);
                    }
                }
            }
        });

        // Sharing needs no login. The post's url is used as the title link, the content link and
        // the site link.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl = showTimes.get(position).url;
                String shareImage = null;
                // The first picture, if there is one, becomes the share image. Otherwise the image
                // stays null.
                if (showTimes.get(position).picture != null && showTimes.get(position).picture.size() > 0) {
                    shareImage = showTimes.get(position).picture.get(0);
                }
                String shareContent = showTimes.get(position).content;

                ShareEntity shareMsg = new ShareEntity();
                // The title is built from fixed text around the post's content and the author's
                // uname. A null value shows up as "null" in the text.
                shareMsg.setTitle("分享改装圈app的《" + showTimes.get(position).content + "》——" + showTimes.get(position).uname);
                shareMsg.setTitleUrl(shareUrl);
                shareMsg.setUrl(shareUrl);
                shareMsg.setImageUrl(shareImage);
                shareMsg.setSiteName("改装圈");
                shareMsg.setSiteUrl(shareUrl);
                shareMsg.setContent(shareContent);
                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.showShareDialog(shareMsg);
            }
        });

        // Needs a logged-in user. It opens the comment screen for this entry, passing its id under
        // the key "comment_list_case_id".
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(context, CommentsActivity.class);
                    intent.putExtra("comment_list_case_id", showTimes.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        typeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TypeCaseActivity.class);
                // The type goes out as text: for example, type 6 is sent as "6".
                intent.putExtra("type", "" + showTimes.get(position).type);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    // Shows as many liker names as fit in one row, followed by the total count if some are left out.
    private void addLoveViews(final LinearLayout zanAllLayout, final LinearLayout zanListLayout, ImageView zanListIv, final int position, int loveCount) {
        // The old children are cleared first, so calling this again after a like does not leave
        // duplicate names.
        zanListLayout.removeAllViews();
        // The screen width from StringUtils.getScreenWidth goes through StringUtils.pxToDp. The
        // row's budget is 85% of that value.
        int screen_width = StringUtils.pxToDp(context,
                StringUtils.getScreenWidth(activity));
        int loveWidth = (int) (screen_width * 0.85);
        // Text is measured with the same size, 15, that the TextViews below use.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(15);
        // The width of the trailing count text is counted up front, so the names that fit still
        // leave room for it.
        float width = paint.measureText(" 等" + loveCount + "人");
        int loveNum = 0;

        // Each name and its trailing comma add to the total. Widths never shrink, so once a name
        // overflows none after it is counted, and loveNum is the number of leading names that fit.
        // For example, with a budget of 306, a suffix of 40 and names 50 wide each, the totals are
        // 90, 140, 190, 240, 290 and then 340, so loveNum is 5.
        for (int i = 0; i < showTimes.get(position).loveList.size(); i++) {
            width = width + paint.measureText(showTimes.get(position).loveList.get(i).uname + "，");
            if (width < loveWidth || width == loveWidth) {
                loveNum++;
            }
        }

        // If loveNum is 0, no names are added, but the count text below still appears for a
        // non-empty list.
        for (int i = 0; i < loveNum; i++) {
            // The last name shown has no trailing comma, and every earlier name has one.
            if (i == loveNum - 1) {
                final TextView textView = new TextView(context);
                textView.setTextSize(15);
                textView.setSingleLine();
                textView.setText("" + showTimes.get(position).loveList.get(i).uname);
                // Each TextView is tagged with its LoveListEntity, and its click handler reads
                // that tag to decide where to go.
                textView.setTag(showTimes.get(position).loveList.get(i));
                textView.setTextColor(context.getResources().getColor(R.color.showtime_back));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setGravity(Gravity.CENTER);
                zanListLayout.addView(textView, textParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoveListEntity entity = (LoveListEntity) textView.getTag();
                        if (entity == null) {
                            return;
                        }

                        // utype 2 opens the shop screen. Utypes 0, 1, 3, 4 and 5 open the user
                        // screen, adding the id only when uid is non-empty. Any other utype does
                        // nothing.
                        switch (entity.utype) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                                Intent intent = new Intent(context, UserDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (!StringUtils.isEmpty(entity.uid)) {
                                    intent.putExtra("id", entity.uid);
                                }
                                context.startActivity(intent);
                                break;
                            case 2:
                                Intent shopIntent = new Intent(context, ShopDetailActivity.class);
                                shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shopIntent.putExtra("id", entity.uid);
                                context.startActivity(shopIntent);
                                break;
                        }
                    }
                });
            } else {
                final TextView textView = new TextView(context);
                textView.setTextSize(15);
                textView.setSingleLine();
                // This branch differs from the one above only by the trailing comma.
                textView.setText(showTimes.get(position).loveList.get(i).uname + "，");
                textView.setTag(showTimes.get(position).loveList.get(i));
                textView.setTextColor(context.getResources().getColor(R.color.showtime_back));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setGravity(Gravity.CENTER);
                zanListLayout.addView(textView, textParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoveListEntity entity = (LoveListEntity) textView.getTag();
                        if (entity == null) {
                            return;
                        }

                        switch (entity.utype) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                                Intent intent = new Intent(context, UserDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (!StringUtils.isEmpty(entity.uid)) {
                                    intent.putExtra("id", entity.uid);
                                }
                                context.startActivity(intent);
                                break;
                            case 2:
                                Intent shopIntent = new Intent(context, ShopDetailActivity.class);
                                shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                shopIntent.putExtra("id", entity.uid);
                                context.startActivity(shopIntent);
                                break;
                        }
                    }
                });
            }
        }

        // The count text is added only when some likers were left out. When every name fits, the
        // row ends with the last name.
        if (loveNum < showTimes.get(position).loveList.size()) {
            TextView textView = new TextView(context);
            textView.setTextSize(15);
            textView.setSingleLine();
            // The total from love_number is shown, not the number of names left out.
            textView.setText(" 等" + loveCount + "人");
            textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setGravity(Gravity.CENTER);
            zanListLayout.addView(textView, textParams);
        }
    }

    /**
     * Sends a follow request for uid. On success it marks every entry by that author as followed
     * and redraws. A failed request is ignored and changes nothing.
     */
    private void followUser(final String uid) {
        ApiClient.getSecureInstance().getRetrofit()
                .create(ApiService.class).followSomePeople(uid, "1")
                .enqueue(new JsonCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity obj, int code, String message) {
                        // Every post by the same uid is updated, not just the tapped one, so all
                        // of that author's rows change their button text.
                        for (int i = 0; i < showTimes.size(); i++) {
                            if (showTimes.get(i).uid.equals(uid)) {
                                ShowTimeEntity entity = showTimes.get(i);
                                entity.isfriend = 1;
                                // The entry is taken out and put back at the same index, so the
                                // list order stays the same.
                                showTimes.remove(i);
                                showTimes.add(i, entity);
                            }
                        }

                        // The redraw rebinds every row, and the follow button then reads isfriend
                        // 1.
                        notifyDataSetChanged();
                        ToastUtil.showCentered("关注成功");
                    }

                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable e) {
                    }
                });
    }

    /**
     * This works like followUser but calls changeShopCollectStatus. Shops use the same isfriend flag
     * to show as followed.
     */
    private void followShop(final String uid) {
        // Same flow as followUser, but through changeShopCollectStatus.
        ApiClient.getSecureInstance().getRetrofit()
                .create(ApiService.class).changeShopCollectStatus(uid, "1")
                .enqueue(new JsonCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity obj, int code, String message) {
                        // Like followUser, this updates every entry whose uid matches.
                        for (int i = 0; i < showTimes.size(); i++) {
                            if (showTimes.get(i).uid.equals(uid)) {
                                ShowTimeEntity entity = showTimes.get(i);
                                entity.isfriend = 1;
                                showTimes.remove(i);
                                showTimes.add(i, entity);
                            }
                        }

                        notifyDataSetChanged();
                        ToastUtil.showCentered("关注成功");
                    }

                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable e) {
                    }
                });
    }

    /**
     * The like has already been applied locally. A failed request takes it back again.
     */
    private void praise(final String id) {
        // The like request for an entry id. Nothing changes if it succeeds, because the like was
        // already applied locally.
        ApiClient.getSecureInstance().getRetrofit()
                .create(ApiService.class).praiseCase(id, "1")
                .enqueue(new JsonCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity obj, int code, String message) {

                    }

                    // The local like is reverted, and the list is redrawn so the icon, the count
                    // and the liker names go back to their earlier state.
                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable e) {
                        undoPraise(showTimes, id);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Takes back the current user's local like of the entry with this id: its flag, its count and
     * the user's row in its liker list.
     */
    static void undoPraise(List<ShowTimeEntity> showTimes, String id) {
        // The current user's uid becomes text the same way the like handler built it, so the two
        // compare equal. With no logged-in user, uid stays null.
        String uid = MyApplication.getCurrentUser() == null ? null : "" + MyApplication.getCurrentUser().getUid();
        for (ShowTimeEntity entity : showTimes) {
            // Only an entry that is currently liked can be reverted, so calling this twice for one
            // id changes it only once.
            if (entity != null && entity.praise == 1 && entity.id != null && entity.id.equals(id)) {
                entity.praise = 0;
                // The count goes down by one in its text form: for example, "8" becomes "7". A
                // love_number that is not numeric makes parseInt throw.
                entity.love_number = "" + (Integer.parseInt(entity.love_number) - 1);
                // The list is scanned from the end because the like handler appends the user's row
                // last. Only one row is removed. With a null uid the flag and count are still
                // reverted but no row is removed.
                for (int i = entity.loveList.size() - 1; i >= 0; i--) {
                    if (uid != null && uid.equals(entity.loveList.get(i).uid)) {
                        entity.loveList.remove(i);
                        break;
                    }
                }
                // Only the first matching entry is reverted, even if the id appears more than
                // once.
                break;
            }
        }
    }

    /**
     * Returns true when a user is logged in. Otherwise it opens the login screen and returns
     * false, so the caller skips its action.
     */
    private boolean checkLogin() {
        if (MyApplication.getCurrentUser() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        }

        return true;
    }
}
