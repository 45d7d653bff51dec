/*
 * Builds each row of a case feed list from a list of ShowTimeEntity: avatar, author, type badge,
 * text, time, up to three thumbnails, and comment and praise counts. getView lays out one row,
 * sizes the thumbnails to the screen width and wires click listeners that open detail, comment or
 * login screens by the entity's type fields. Praise and share actions first pass through
 * ensureLoggedIn. togglePraise sends the praise request and, when a response arrives, changes the
 * same items list that getCount and getView read, then redraws the list.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ScreenUtils;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.ArrayList;
import retrofit2.Call;

/**
 * 案例列表
 */
public class CaseListAdapter extends BaseAdapter {
    /**
     * Holds the Activity given to the constructor; getView and the share dialog cast it back to
     * Activity, so it must be one.
     */
    private Context context = null;
    private View footerView;
    /**
     * The list object passed in by the caller, not a copy; togglePraise edits its entries in
     * place.
     */
    private ArrayList<ShowTimeEntity> items;

    public CaseListAdapter(Activity activity, ArrayList<ShowTimeEntity> caseListEntityArrayList) {
        this.context = activity;
        this.items = caseListEntityArrayList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v;

        // A fresh row is inflated on every call and convertView is never used, so the sizes and
        // listeners below are set from scratch for this position.
        v = ((Activity) context).getLayoutInflater().inflate(R.layout.case_list_item, null);
        View avatarLayout = (View) ViewFinder.findView(v, R.id.case_item_avatar_layout);
        ImageView avatarView = (ImageView) ViewFinder.findView(v, R.id.case_item_avatar_iv);
        ImageView userTypeView = (ImageView) ViewFinder.findView(v, R.id.case_item_user_type_iv);
        TextView authorView = (TextView) ViewFinder.findView(v, R.id.case_item_author_tv);
        TextView timeView = (TextView) ViewFinder.findView(v, R.id.case_item_time_tv);
        TextView contentView = (TextView) ViewFinder.findView(v, R.id.case_item_news_tv);
        TextView atStringView = (TextView) ViewFinder.findView(v, R.id.case_item_at_string_tv);
        View imageLayout = (View) ViewFinder.findView(v, R.id.case_item_image_layout);
        ImageView image1 = (ImageView) ViewFinder.findView(v, R.id.case_item_image_1);
        ImageView image2 = (ImageView) ViewFinder.findView(v, R.id.case_item_image_2);
        ImageView image3 = (ImageView) ViewFinder.findView(v, R.id.case_item_image_3);
        View operateLayout = (View) ViewFinder.findView(v, R.id.case_item_operate_button_layout);
        View shareLayout = (View) ViewFinder.findView(v, R.id.case_item_share_layout);
        View commentLayout = (View) ViewFinder.findView(v, R.id.case_item_comment_layout);
        TextView commentView = (TextView) ViewFinder.findView(v, R.id.case_item_comment_tv);
        View praiseLayout = (View) ViewFinder.findView(v, R.id.case_item_praise_layout);
        TextView praiseView = (TextView) ViewFinder.findView(v, R.id.case_item_praise_tv);
        View bottomLine = (View) ViewFinder.findView(v, R.id.case_item_bottom_line);

        // Pixel width taken by the avatar column plus its right margin, subtracted below to find
        // the space left for the images.
        float width = context.getResources().getDimension(R.dimen.case_item_avatar_layout_width)
                + context.getResources().getDimension(R.dimen.case_item_avatar_layout_right_margin);

        //计算图片区域的可用宽度
        int measuredWidth = (int) (ScreenUtils.getScreenWidth(context) - width - context.getResources().getDimension(R.dimen.me_fans_list_item_margin_left) - context.getResources().getDimension(R.dimen.me_fans_list_item_margin_right));

        // Three square thumbnails share the space left after four image margins. Example:
        // measuredWidth 300 and margin 5 give (300 - 20) / 3 = 93 pixels per side.
        int itemWidthAndHeight = (measuredWidth - 4 * ((int) context.getResources()
                .getDimension(R.dimen.case_item_image_right_left_margin))) / 3;

        // The margins add up to the four subtracted above: image1 has one on the right, image2 one
        // on each side, image3 one on the left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidthAndHeight, itemWidthAndHeight);
        params.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.case_item_image_right_left_margin), 0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemWidthAndHeight, itemWidthAndHeight);
        params2.setMargins((int) context.getResources().getDimension(R.dimen.case_item_image_right_left_margin), 0, (int) context.getResources().getDimension(R.dimen.case_item_image_right_left_margin), 0);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(itemWidthAndHeight, itemWidthAndHeight);
        params3.setMargins((int) context.getResources().getDimension(R.dimen.case_item_image_right_left_margin), 0, 0, 0);

        image1.setLayoutParams(params);
        image2.setLayoutParams(params2);
        image3.setLayoutParams(params3);

        avatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // utype 2 opens the shop detail screen with uid turned into a string; any other
                // utype opens the user detail screen with uid passed in its own type.
                if (items.get(position).utype == 2) {
                    Intent intent = new Intent(context,
                            ShopDetailActivity.class);
                    intent.putExtra("id", items.get(position).uid + "");
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context,
                            UserDetailActivity.class);
                    intent.putExtra("id", items.get(position).uid);
                    context.startActivity(intent);
                }
            }
        });

        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        CommentsActivity.class);
                // The comments screen takes the case id under the key comment_list_case_id.
                intent.putExtra("comment_list_case_id", items.get(position).id);
                context.startActivity(intent);
            }
        });

        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praise is sent only for a logged-in user; otherwise ensureLoggedIn has already
                // opened the login screen.
                if (ensureLoggedIn()) {
                    togglePraise(items.get(position), position);
                }
            }
        });

        // The share listener keeps this position's entity, so it shares the row it was built for.
        shareLayout.setOnClickListener(createShareListener(items.get(position)));

        //加载头像
        com.bumptech.glide.Glide.with(context).load(items.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate()
                .error(R.drawable.gray).into(avatarView);
        //设置昵称
        authorView.setText(items.get(position).uname);
        //设置内容
        contentView.setText(items.get(position).content);

        // utype 0 hides the badge with INVISIBLE, which still keeps its space; 1 to 5 each pick a
        // badge image; any other value leaves the badge as it was inflated.
        switch (items.get(position).utype) {
            case 0:
                userTypeView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                userTypeView.setVisibility(View.VISIBLE);
                userTypeView.setImageResource(R.drawable.utype_model_img);
                break;
            case 2:
                userTypeView.setVisibility(View.VISIBLE);
                userTypeView.setImageResource(R.drawable.utype_shop_img);
                break;
            case 3:
                userTypeView.setVisibility(View.VISIBLE);
                userTypeView.setImageResource(R.drawable.utype_car_img);
                break;
            case 4:
                userTypeView.setVisibility(View.VISIBLE);
                userTypeView.setImageResource(R.drawable.utype_photo_img);
                break;
            case 5:
                userTypeView.setVisibility(View.VISIBLE);
                userTypeView.setImageResource(R.drawable.utype_modified_car_img);
                break;
        }

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row opens a screen chosen by type: 1 and 2 photo detail, 4 and 8
                // product detail, 5 activity, 6 case, 7 used car; other types do nothing.
                switch (items.get(position).type) {
                    case 1://'改车秀（改车表）',
                        Intent carShowIntent = new Intent(context, PhotoDetailActivity.class);
                        carShowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        carShowIntent.putExtra("share_type", "1");
                        carShowIntent.putExtra("id", items.get(position).id);
                        context.startActivity(carShowIntent);
                        break;
                    case 2://'美女秀（美女秀）',
                        Intent beautyShowIntent = new Intent(context, PhotoDetailActivity.class);
                        beautyShowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        beautyShowIntent.putExtra("share_type", "2");
                        beautyShowIntent.putExtra("id", items.get(position).id);
                        context.startActivity(beautyShowIntent);
                        break;
                    case 4://'爆料（爆料表）':
                    case 8://'优惠商品（商品表）
                        Intent productIntent = new Intent(context, ProductDetailActivity.class);
                        productIntent.putExtra("id", items.get(position).id + "");
                        // Here share_type is the int type itself, while cases 1, 2 and 6 pass it
                        // as a string.
                        productIntent.putExtra("share_type", items.get(position).type);
                        context.startActivity(productIntent);
                        break;
                    case 5://'活动',
                        Intent activityIntent = new Intent(context, ActivityDetailActivity.class);
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityIntent.putExtra("id", items.get(position).id);
                        context.startActivity(activityIntent);
                        break;
                    case 6://'案例',
                        Intent caseIntent = new Intent(context, CaseDetailActivity.class);
                        caseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        caseIntent.putExtra("share_type", "6");
                        caseIntent.putExtra("id", items.get(position).id);
                        context.startActivity(caseIntent);
                        break;
                    case 7://'二手车',
                        Intent usedCarIntent = new Intent(context, UsedDetailActivity.class);
                        usedCarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        usedCarIntent.putExtra("id", items.get(position).id);
                        context.startActivity(usedCarIntent);
                        break;
                }
            }
        });
        timeView.setText(items.get(position).time);
        // All three thumbnails start hidden and one is shown per picture, up to three. With two
        // pictures, image1 and image2 load and image3 stays invisible but keeps its space;
        // pictures past the third are not shown.
        image1.setVisibility(View.INVISIBLE);
        image2.setVisibility(View.INVISIBLE);
        image3.setVisibility(View.INVISIBLE);
        if (items.get(position).picture != null && items.get(position).picture.size() > 0) {
            if (items.get(position).picture.size() > 0) {
                image1.setVisibility(View.VISIBLE);
                //加载图片
                com.bumptech.glide.Glide.with(context).load(items.get(position).picture.get(0)).placeholder(R.drawable.gray).dontAnimate()
                        .error(R.drawable.gray).into(image1);
            }
            if (items.get(position).picture.size() > 1) {
                image2.setVisibility(View.VISIBLE);
                //加载图片
                com.bumptech.glide.Glide.with(context).load(items.get(position).picture.get(1)).placeholder(R.drawable.gray).dontAnimate()
                        .error(R.drawable.gray).into(image2);
            }
            if (items.get(position).picture.size() > 2) {
                image3.setVisibility(View.VISIBLE);
                //加载图片
                com.bumptech.glide.Glide.with(context).load(items.get(position).picture.get(2)).placeholder(R.drawable.gray).dontAnimate()
                        .error(R.drawable.gray).into(image3);
            }
        }
        // Both counts are shown as the stored values with a leading space.
        commentView.setText(" " + items.get(position).comment_number);
        praiseView.setText(" " + items.get(position).love_number);

        return v;
    }

    /**
     * 分享
     */
    private OnClickListener createShareListener(final ShowTimeEntity item) {
        // Returns a listener that builds a ShareEntity from the entity's fields and shows it in a
        // ShareDialog, but only for a logged-in user.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ensureLoggedIn()) {
                    String caseContent = item.content;
                    String imageUrl = null;
                    // The first picture is the share image; with no pictures imageUrl stays null.
                    if (item.picture != null && item.picture.size() > 0) {
                        imageUrl = item.picture.get(0);
                    }
                    String url = item.url;
                    // If the entity has no url, or an empty one, the first picture's URL is used
                    // as the link, so the link is null when both are missing.
                    if (url == null || url.length() <= 0) {
                        url = imageUrl;
                    }
                    ShareEntity shareEntity = new ShareEntity();
                    // The title puts the case text and the author's name into a fixed app share
                    // phrase.
                    shareEntity.setTitle("分享改装圈app的《" + item.content + "》——" + item.uname);
                    shareEntity.setTitleUrl(url);
                    shareEntity.setUrl(url);
                    shareEntity.setImageUrl(imageUrl);
                    shareEntity.setSiteName("改装圈");
                    shareEntity.setSiteUrl(url);
                    shareEntity.setContent(caseContent);
                    ShareDialog shareDialog = new ShareDialog((Activity) context);
                    shareDialog.showShareDialog(shareEntity);
                }
            }
        };
    }

    /**
     * 1 means like and 2 means unlike. Each togglePraise call copies this value into a local, so
     * its callback reads the value set by that same call.
     */
    int praiseState = 0;

    //点赞和取消点赞
    private void togglePraise(final ShowTimeEntity item, final int position) {

        // An item with praise 1 is already praised, so state 2 (unlike) is sent; any other praise
        // value sends state 1 (like).
        praiseState = 1;
        if (item.praise == 1) {
            praiseState = 2;
        }

        final int requestState = praiseState;
        // Sends the case id and the state as strings; the call is queued and the row changes only
        // when the response arrives.
        ApiClient.getInstance().getRetrofit().create(ApiService.class).praiseCase(""+item.id, ""+requestState).enqueue(new JsonCallback() {
            @Override
            public void onResponseFail(Call call, Throwable throwable) {

            }

            // handleResult runs on every response and chooses what to do from requestState alone;
            // code and message are not read.
            @Override
            public void onResponse(Object response, int code, String message) {
                handleResult((BaseEntity) response, code, message);
            }

            public void handleResult(BaseEntity response, int code, String message) {
                // Liking sets praise to 1 and raises love_number by one, for example "7" becomes
                // "8"; Integer.parseInt throws NumberFormatException if love_number is not integer
                // text. The same object is removed and put back at the same index, so the list
                // order stays the same, and notifyDataSetChanged makes getView redraw the row.
                if (requestState == 1) {
                    items.remove(position);
                    item.praise = 1;
                    item.love_number = "" + (Integer.parseInt(item.love_number) + 1);
                    items.add(position, item);
                    notifyDataSetChanged();
                } else {
                    items.remove(position);
                    item.praise = 0;
                    item.love_number = "" + (Integer.parseInt(item.love_number) - 1);
                    items.add(position, item);
                    notifyDataSetChanged();
                }
            }
        });

    }

    //确保用户已经登录
    private boolean ensureLoggedIn() {
        //未登录，跳转至登录页面
        if (MyApplication.getCurrentUser() == null) {
            // With no current user the login screen is started and false is returned, so the
            // calling action does nothing else.
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, so a position outside it throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }


}
