/*
 * Backs a list of a shop's cases. getView inflates one row per call and fills in the name, the
 * category, the praise icon and up to three thumbnails from the ShopDetailCase at that position,
 * then attaches four click handlers. A row click opens a detail screen chosen by the case's type.
 * Praise posts through ApiClient and sets the item's praise flag before the reply arrives. Share
 * builds a ShareEntity for ShareDialog, and comment opens CommentsActivity. Praise and comment
 * first go through isLoggedIn, which sends a missing user to LoginActivity. The praise field in
 * the shared list is written by the click handler and by the failure callback, and getView reads
 * it back after notifyDataSetChanged.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.ShopDetailCase;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;

public class ShopDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller owns this list and it is not copied. Praise clicks and failed praise requests
     * write each item's praise field in place.
     */
    private List<ShopDetailCase> cases;

    public ShopDetailAdapter(Context context, List<ShopDetailCase> cases) {
        this.context = context;
        this.cases = cases;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is requested for it.
        return (cases == null) ? 0 : cases.size();
    }

    @Override
    public Object getItem(int position) {
        return cases.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the case id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so views left untouched below keep the layout's
        // defaults, such as the starting visibility of the three images.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_shopdetail_item, null);
        final ImageView img_one = (ImageView) ViewFinder.findView(view, R.id.listview_shopdetail_item_img_one_iv);
        final ImageView img_two = (ImageView) ViewFinder.findView(view, R.id.listview_shopdetail_item_img_two_iv);
        final ImageView img_three = (ImageView) ViewFinder.findView(view, R.id.listview_shopdetail_item_img_three_iv);
        final TextView type = (TextView) ViewFinder.findView(view, R.id.listview_shopdetail_item_type_tv);
        final TextView name = (TextView) ViewFinder.findView(view, R.id.listview_shopdetail_item_title_tv);
        final LinearLayout ll = (LinearLayout) ViewFinder.findView(view, R.id.listview_shopdetail_ll);
        final ImageView zan = (ImageView) ViewFinder.findView(view, R.id.listview_shopdetail_zan_iv);
        final LinearLayout ll_zan = (LinearLayout) ViewFinder.findView(view, R.id.listview_shopdetail_zan_ll);
        final LinearLayout ll_share = (LinearLayout) ViewFinder.findView(view, R.id.listview_shopdetail_share_ll);
        final LinearLayout ll_comment = (LinearLayout) ViewFinder.findView(view, R.id.listview_shopdetail_comment_ll);

        // The container is made visible on every row, whatever the data.
        ll.setVisibility(View.VISIBLE);

        // Only this display block checks the list and item for null. The click handlers below
        // index the list directly and need an item at this position when tapped.
        if (cases != null && !cases.isEmpty() && cases.get(position) != null) {
            if (!StringUtils.isEmpty(cases.get(position).name)) {
                name.setText(cases.get(position).name.trim());
            }
            if (!StringUtils.isEmpty(cases.get(position).categories)) {
                type.setText(cases.get(position).categories.trim());
            }
            // A praise of 1 shows the pressed icon. Any other value shows the plain one, including
            // the 0 written after a failed request.
            if (cases.get(position).praise == 1) {
                zan.setImageResource(R.drawable.excellentcase_zan_press);
            } else {
                zan.setImageResource(R.drawable.excellentcase_zan);
            }

            // Images fill from the left. Five pictures take the first branch and show indices 0 to
            // 2, two pictures fill img_one and img_two, and one fills only img_one. Each load uses
            // a gray placeholder that also shows on error, with no animation.
            if (cases.get(position).picture != null && !cases.get(position).picture.isEmpty()) {
                if (cases.get(position).picture.size() > 2) {
                    img_one.setVisibility(View.VISIBLE);
                    img_two.setVisibility(View.VISIBLE);
                    img_three.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(cases.get(position).picture.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_one);
                    com.bumptech.glide.Glide.with(context).load(cases.get(position).picture.get(1).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_two);
                    com.bumptech.glide.Glide.with(context).load(cases.get(position).picture.get(2).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_three);
                } else if (cases.get(position).picture.size() == 2) {
                    img_one.setVisibility(View.VISIBLE);
                    img_two.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(cases.get(position).picture.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_one);
                    com.bumptech.glide.Glide.with(context).load(cases.get(position).picture.get(1).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_two);
                } else if (cases.get(position).picture.size() == 1) {
                    img_one.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(cases.get(position).picture.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_one);
                }
            }
        }


        // Anyone not logged in is sent to login instead. A case that is already praised sends
        // nothing. A new praise sets the pressed icon and marks the item as praised before the
        // request returns.
        ll_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written on the list item itself, so the pressed icon survives the
                // row being rebuilt. When isLoggedIn returns false it has already opened the login
                // screen.
                if (isLoggedIn()) {
                    if (cases.get(position).praise == 1) {
                        zan.setImageResource(R.drawable.excellentcase_zan_press);
                    } else {
                        zan.setImageResource(R.drawable.excellentcase_zan_press);
                        cases.get(position).praise = 1;
                        sendPraise(cases.get(position).id);
                    }
                }
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                String shareUrl = cases.get(position).shareUrl;
                // The first picture, if there is one, becomes the share image; with no pictures
                // the image is null. shareUrl is used as the title link, the link and the site
                // URL, and the case name is used as both title text and content. The cast means
                // sharing requires the adapter to be built with an Activity context.
                String image = (cases.get(position).picture != null && !cases.get(position).picture.isEmpty())
                        ? cases.get(position).picture.get(0).path : null;
                String content = cases.get(position).name;
                ShareEntity bean = new ShareEntity();
                bean.setTitle("分享改装圈app的《" + cases.get(position).name + "》");
                bean.setTitleUrl(shareUrl);
                bean.setUrl(shareUrl);
                bean.setImageUrl(image);
                bean.setSiteName("改装圈");
                bean.setSiteUrl(shareUrl);
                bean.setContent(content);
                new ShareDialog((Activity) context).showShareDialog(bean);
            }
        });


        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments open for this case's id under the key comment_list_case_id. NEW_TASK is
                // added so the start also works from a non-Activity context.
                if (isLoggedIn()) {
                    Intent intent = new Intent(context, CommentsActivity.class);
                    intent.putExtra("comment_list_case_id", cases.get(position).id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type picks the screen. "1" and "2" both open PhotoDetailActivity and differ
                // only in share_type. "5" opens ActivityDetailActivity with no share_type, "6"
                // opens CaseDetailActivity and "7" opens UsedDetailActivity. Any other value, such
                // as "3", does nothing.
                if (cases != null && !cases.isEmpty() && !StringUtils.isEmpty(cases.get(position).type)) {
                    if (cases.get(position).type.trim().equals("1")) {
                        Intent intent = new Intent(context, PhotoDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("share_type", "1");
                        intent.putExtra("id", cases.get(position).id);
                        context.startActivity(intent);
                    } else if (cases.get(position).type.trim().equals("2")) {
                        Intent intent = new Intent(context, PhotoDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("share_type", "2");
                        intent.putExtra("id", cases.get(position).id);
                        context.startActivity(intent);
                    } else if (cases.get(position).type.trim().equals("5")) {
                        Intent intent = new Intent(context, ActivityDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", cases.get(position).id);
                        context.startActivity(intent);
                    } else if (cases.get(position).type.trim().equals("6")) {
                        Intent intent = new Intent(context, CaseDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("share_type", "6");
                        intent.putExtra("id", cases.get(position).id);
                        context.startActivity(intent);
                    } else if (cases.get(position).type.trim().equals("7")) {
                        Intent intent = new Intent(context, UsedDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("share_type", "7");
                        intent.putExtra("id", cases.get(position).id);
                        context.startActivity(intent);
                    } else if (cases.get(position).type.trim().equals("8")) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        // The id is passed as a string built with + "", so a null id arrives as
                        // "null". Unlike the branches above, this one adds no NEW_TASK flag.
                        intent.putExtra("id", cases.get(position).id + "");
                        intent.putExtra("share_type", "8");
                        context.startActivity(intent);
                    }
                }
            }
        });

        return view;
    }

    /**
     * 判断用户是否登录
     */
    private boolean isLoggedIn() {
        // Returns false after starting LoginActivity when there is no current user, so callers
        // just skip their action. Each guarded tap while logged out launches the login screen
        // again.
        if (MyApplication.getCurrentUser() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 点赞
     */
    private void sendPraise(final String id) {
        // This posts a praise with the value "1" for the given case id. A failure clears the
        // item's praise again and redraws the plain icon.
        ApiClient.getSecureInstance()
                .getRetrofit()
                .create(ApiService.class)
                .praiseCase(id, "1").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object entity, int status, String message) {
                handleResponse((BaseEntity) entity, status, message);
            }

            @Override
            public void onResponseFail(Call call, Throwable exception) {
                // Matching by id rather than by position resets every entry that carries this id,
                // and a null id resets none. notifyDataSetChanged then makes getView read the
                // reset flag.
                for (ShopDetailCase item : cases) {
                    if (item != null && id != null && id.equals(item.id)) {
                        item.praise = 0;
                    }
                }
                notifyDataSetChanged();
            }

            public void handleResponse(BaseEntity entity, int status, String message) {
            }

        });
    }
}
