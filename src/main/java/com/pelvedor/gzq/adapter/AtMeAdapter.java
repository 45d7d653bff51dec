/*
 * Renders one row per AtMeEntity in the shared case-list layout, and the constructor's listType
 * decides which parts of the row show. Type 2 hides the avatar and puts the content in the author
 * slot, type 3 adds a line of @-names, and type 4 hides the author, time, avatar and action bar.
 * getView builds a ViewHolder and its click listeners once for each newly inflated row, then on
 * every bind stores the entity, or its id as text, as tags that those listeners read back. Share
 * and praise taps first pass checkLogin. A praise tap sends a request, and the response callback
 * flips the praise flag and count on every item with that id.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.AtMeEntity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;

import java.util.ArrayList;

import retrofit2.Call;

public class AtMeAdapter extends ListBaseAdapter<AtMeEntity> {
    /**
     * Holds the holder of the row currently being bound. It is overwritten on each getView call,
     * so it is only meaningful inside that call.
     */
    private ViewHolder holder;
    /**
     * The activity passed to the constructor. It is used to start screens, load images and read
     * resources, and the share dialog casts it back to Activity.
     */
    private Context context = null;

    private int listType;// 1-@过我的；2-系统消息；3-评论我的；4-我评论过的

    public AtMeAdapter(Activity activity, ArrayList<AtMeEntity> items, int listType) {
        super(activity);
        this.context = activity;
        this.listType = listType;
        // Stores the caller's list itself rather than a copy, then notifies the view.
        setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a row view is first inflated. They carry no row data
        // and read the entity from the tapped view's tag, which is reset on every bind, so a
        // recycled row acts on its current item.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.case_list_item, null);
            holder = new ViewHolder();

            holder.avatarLayout = (View) convertView.findViewById(R.id.case_item_avatar_layout);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.case_item_avatar_iv);
            holder.userTypeView = (ImageView) convertView.findViewById(R.id.case_item_user_type_iv);

            holder.authorView = (TextView) convertView.findViewById(R.id.case_item_author_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.case_item_time_tv);
            holder.newsView = (TextView) convertView.findViewById(R.id.case_item_news_tv);
            holder.atStringView = (TextView) convertView.findViewById(R.id.case_item_at_string_tv);

            holder.imageLayout = (View) convertView.findViewById(R.id.case_item_image_layout);
            holder.image1View = (ImageView) convertView.findViewById(R.id.case_item_image_1);
            holder.image2View = (ImageView) convertView.findViewById(R.id.case_item_image_2);
            holder.image3View = (ImageView) convertView.findViewById(R.id.case_item_image_3);

            holder.operateLayout = (View) convertView.findViewById(R.id.case_item_operate_button_layout);
            holder.shareLayout = (View) convertView.findViewById(R.id.case_item_share_layout);
            holder.commentLayout = (View) convertView.findViewById(R.id.case_item_comment_layout);
            holder.commentView = (TextView) convertView.findViewById(R.id.case_item_comment_tv);
            holder.praiseLayout = (View) convertView.findViewById(R.id.case_item_praise_layout);
            holder.praiseView = (TextView) convertView.findViewById(R.id.case_item_praise_tv);

            holder.bottomLine = (View) convertView.findViewById(R.id.case_item_bottom_line);

            holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AtMeEntity entity = (AtMeEntity) v.getTag();
                    // A utype of 2 opens the shop detail screen and any other value opens the user
                    // detail screen. The id is passed as text, so uid 42 becomes "42".
                    if (entity.getUtype() == 2) {
                        Intent intent = new Intent(context, ShopDetailActivity.class);
                        intent.putExtra("id", entity.getUid() + "");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("id", entity.getUid() + "");
                        context.startActivity(intent);
                    }
                }
            });

            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent startIntent = new Intent(context, CommentsActivity.class);
                    // The tag is the entity id as a string, set during binding further down.
                    startIntent.putExtra("comment_list_case_id", (String) v.getTag());
                    context.startActivity(startIntent);
                }
            });

            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login, the login screen opens instead. The view and entity are
                    // kept in fields; togglePraise captures them for its response callback.
                    if (checkLogin()) {
                        clickedView = v;
                        clickedEntity = (AtMeEntity) v.getTag();
                        togglePraise(clickedEntity);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AtMeEntity entity = getItem(position);

        // The user-type badge is not touched here, and author text is drawn in black.
        if (listType == 2) {// 系统消息
            holder.avatarLayout.setVisibility(View.GONE);
            holder.newsView.setVisibility(View.GONE);
            holder.authorView.setTextColor(context.getResources().getColor(R.color.black));
            holder.authorView.setText(entity.getContent());
        } else {
            // 头像
            com.bumptech.glide.Glide.with(context)
                    .load(entity.getUlogo())
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 5)})
                    .placeholder(R.drawable.gray)
                    .dontAnimate()
                    .error(R.drawable.gray)
                    .into(holder.avatarView);

            holder.authorView.setText(entity.getUname());
            holder.newsView.setText(entity.getContent());

            // Type 0 uses INVISIBLE, so the badge keeps its space in the layout. A value outside
            // 0–5 leaves the badge as the recycled row last had it.
            switch (entity.getUtype()) {
                case 0:// 普通
                    holder.userTypeView.setVisibility(View.INVISIBLE);
                    break;

                case 1:// 模特
                    holder.userTypeView.setVisibility(View.VISIBLE);
                    holder.userTypeView.setImageResource(R.drawable.utype_model_img);
                    break;

                case 2:// 店长
                    holder.userTypeView.setVisibility(View.VISIBLE);
                    holder.userTypeView.setImageResource(R.drawable.utype_shop_img);
                    break;

                case 3:// 车友
                    holder.userTypeView.setVisibility(View.VISIBLE);
                    holder.userTypeView.setImageResource(R.drawable.utype_car_img);
                    break;

                case 4:// 摄影师
                    holder.userTypeView.setVisibility(View.VISIBLE);
                    holder.userTypeView.setImageResource(R.drawable.utype_photo_img);
                    break;

                case 5:// 改装车
                    holder.userTypeView.setVisibility(View.VISIBLE);
                    holder.userTypeView.setImageResource(R.drawable.utype_modified_car_img);
                    break;

                default:
                    break;
            }
        }
        // Set in every list type so the avatar listener can read the entity back.
        holder.avatarLayout.setTag(entity);

        holder.timeView.setText(entity.getTime());

        // Builds the names with a trailing space: names A and B give "@A @B ". A null or empty
        // list leaves the text empty.
        if (listType == 3) {// 评论我的，显示@我的人，并且把与我无关的其他人也显示出来
            holder.atStringView.setVisibility(View.VISIBLE);
            ArrayList<AtMeEntity.AtEntity> atList = (ArrayList<AtMeEntity.AtEntity>) entity.getAt();
            String atString = "";
            if (atList != null && atList.size() > 0) {
                for (AtMeEntity.AtEntity a : atList) {
                    atString += "@" + a.getName() + " ";
                }
            }
            holder.atStringView.setText(atString);
        }

        if (listType == 4) {// 我评论过的，不显示作者信息
            holder.timeView.setVisibility(View.GONE);
            holder.authorView.setVisibility(View.GONE);
            holder.avatarLayout.setVisibility(View.GONE);
            holder.operateLayout.setVisibility(View.GONE);

            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // All three slots are hidden first so a recycled row does not keep earlier pictures. One
        // slot is then shown per picture, up to three, and further pictures are ignored. With two
        // pictures, slots 1 and 2 show and slot 3 stays INVISIBLE.
        holder.image1View.setVisibility(View.INVISIBLE);
        holder.image2View.setVisibility(View.INVISIBLE);
        holder.image3View.setVisibility(View.INVISIBLE);
        ArrayList<String> picList = (ArrayList<String>) entity.getPicture();
        if (picList != null && picList.size() > 0) {

            if (picList.size() > 0) {
                holder.image1View.setVisibility(View.VISIBLE);

                com.bumptech.glide.Glide.with(context)
                        .load(picList.get(0))
                        .placeholder(R.drawable.gray)
                        .dontAnimate()
                        .error(R.drawable.gray)
                        .into(holder.image1View);
            }

            if (picList.size() > 1) {
                holder.image2View.setVisibility(View.VISIBLE);

                com.bumptech.glide.Glide.with(context)
                        .load(picList.get(1))
                        .placeholder(R.drawable.gray)
                        .dontAnimate()
                        .error(R.drawable.gray)
                        .into(holder.image2View);
            }

            if (picList.size() > 2) {
                holder.image3View.setVisibility(View.VISIBLE);

                com.bumptech.glide.Glide.with(context)
                        .load(picList.get(2))
                        .placeholder(R.drawable.gray)
                        .dontAnimate()
                        .error(R.drawable.gray)
                        .into(holder.image3View);
            }

        }

        // Unlike the other listeners, this one is created on every bind and captures the entity
        // directly.
        holder.shareLayout.setOnClickListener(createShareListener(entity));

        // The leading space separates the number from the icon drawn to its left.
        holder.commentView.setText(" " + entity.getComment_number());
        holder.commentLayout.setTag("" + entity.getId());

        holder.praiseView.setText(" " + entity.getLove_number());
        // Only 1 counts as praised; any other value shows the plain icon.
        if (entity.getPraise() == 1) {
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.excellentcase_zan_press), null, null, null);
        } else {
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.excellentcase_zan), null, null, null);
        }
        holder.praiseLayout.setTag(entity);
        return convertView;
    }

    /**
     * Shares the entity's content, with its first picture as the image. When the url is null or
     * empty, the link falls back to that picture, so with neither present the link is null.
     */
    private View.OnClickListener createShareListener(final AtMeEntity atMeEntity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean loginFlag = checkLogin();
                if (loginFlag) {
                    String text = atMeEntity.getContent();
                    String photo = null;
                    ArrayList<String> list = (ArrayList<String>) atMeEntity.getPicture();
                    if (list != null && list.size() > 0) {// 分享图片
                        photo = list.get(0);
                    }
                    String linkUrl = atMeEntity.getUrl();
                    if (linkUrl == null || linkUrl.length() <= 0) {
                        linkUrl = photo;
                    }

                    ShareEntity entity = new ShareEntity();
                    // The title combines the content and the user name around fixed text.
                    entity.setTitle("分享改装圈app的《" + atMeEntity.getContent() + "》——" + atMeEntity.getUname());
                    entity.setTitleUrl(linkUrl);
                    entity.setUrl(linkUrl);
                    entity.setImageUrl(photo);
                    entity.setSiteName("改装圈");
                    entity.setSiteUrl(linkUrl);
                    entity.setContent(text);

                    ShareDialog shareDialog = new ShareDialog((Activity) context);
                    shareDialog.showShareDialog(entity);
                }
            }
        };
    }

    /**
     * The last praised view and entity are set by the praise listener just before togglePraise
     * runs.
     */
    private AtMeEntity clickedEntity = null;
    private View clickedView;

    /**
     * Sends type 2 when the entity is currently praised and 1 otherwise. clickedView is copied
     * into a final local, so a later tap cannot change which view this callback updates.
     */
    private void togglePraise(AtMeEntity entity) {
        int type = entity.getPraise() == 1 ? 2 : 1;
        final View view = clickedView;
        final AtMeEntity target = entity;
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.praiseCase("" + entity.getId(), "" + type).enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object response, int code, String message) {
                handleResponse((BaseEntity) response, code, message);
            }

            // Flips the local praise state and count whatever code is. It uses the view and
            // entity captured when the request was sent, and redraws the row only while it still
            // shows that entity. The onResponseFail path changes nothing.
            public void handleResponse(BaseEntity entity, int code, String message) {
                TextView praiseView = (TextView) view.findViewById(R.id.case_item_praise_tv);
                // Compares by identity: if the row has since been rebound to another entity, only
                // the data is updated, not the view.
                boolean sameRow = view.getTag() == target;

                if (target.getPraise() == 1) {
                    target.setPraise(0);
                    target.setLove_number(target.getLove_number() - 1);
                    if (sameRow) {
                        praiseView.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(R.drawable.excellentcase_zan), null, null, null);
                        praiseView.setText(" " + target.getLove_number());
                    }
                } else {
                    target.setPraise(1);
                    target.setLove_number(target.getLove_number() + 1);
                    if (sameRow) {
                        praiseView.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(R.drawable.excellentcase_zan_press), null, null,
                                null);
                        praiseView.setText(" " + target.getLove_number());
                    }
                }

                // Copies the new state to every item with the same id, so repeated entries for one
                // case stay in step. A praised count of 5 becomes unpraised 4 on each of them.
                for (AtMeEntity e : getItems()) {
                    if (e.getId() == target.getId()) {
                        e.setPraise(target.getPraise());
                        e.setLove_number(target.getLove_number());
                    }
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
            }

        });
    }

    /**
     * Returns true when a current user exists. Otherwise it opens the login screen and returns
     * false, so the caller skips its action.
     */
    private boolean checkLogin() {
        // 判断当前是否登录了
        if (MyApplication.getCurrentUser() == null) {
            Intent startIntent = new Intent(activity, LoginActivity.class);
            activity.startActivity(startIntent);
            return false;
        }
        return true;
    }

    /**
     * Cached child views of one row view, stored as that view's tag.
     */
    class ViewHolder {
        View avatarLayout;
        ImageView avatarView;
        ImageView userTypeView;

        TextView authorView;
        TextView timeView;
        TextView newsView;
        TextView atStringView;

        View imageLayout;
        ImageView image1View;
        ImageView image2View;
        ImageView image3View;

        View operateLayout;
        View shareLayout;
        View commentLayout;
        TextView commentView;
        View praiseLayout;
        TextView praiseView;

        View bottomLine;
    }
}
