/*
 * Binds ModifiedCase records to case_list_item rows, choosing which parts show by the list type
 * given to the constructor, and wires avatar, comment, share and praise taps. getView inflates a
 * row and its ViewHolder once, sizes three thumbnail slots to a third of the content width, and
 * attaches listeners that read the bound case from view tags, which each later bind refreshes. A
 * praise tap records the tapped view and case and sends a request; the response flips the case's
 * praise flag and count, copies them onto every item with the same id, and redraws the count if
 * the row still shows that case. Share and praise require a logged-in user, otherwise the login
 * screen opens.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ScreenUtils;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;

import java.util.ArrayList;

/**
 * Items come from the ListBaseAdapter base through setItems, getItem and getItems, and the base
 * also supplies the activity used for inflating and starting screens.
 */
public class ModifiedCaseAdapter extends ListBaseAdapter<ModifiedCase> {
    private Context context = null;
    private int listType;//列表类型，1表全部，2表他在，3表@我的
    /**
     * Built once at inflation and reused in later binds to put the first thumbnail back to a
     * square after a single-picture case gave it a custom size.
     */
    private LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;
    /**
     * praiseView and currentCase hold only the row tapped most recently; each praise request
     * keeps its own copy of them when it is sent.
     */
    private View praiseView;
    private ModifiedCase currentCase = null;

    public ModifiedCaseAdapter(Activity activity, ArrayList<ModifiedCase> mList, int type) {
        super(activity);
        this.context = activity;
        listType = type;
        setItems(mList);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Views, sizes and listeners are set up only for a fresh row; a recycled row takes its
        // holder from the tag set below, and its listeners find the current case through tags
        // rebound each call.
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.case_list_item, null);
            holder = new ViewHolder();
            holder.avatarLayout = v.findViewById(R.id.case_item_avatar_layout);//头像布局
            holder.avatarImage = (ImageView) v.findViewById(R.id.case_item_avatar_iv);//作者头像
            holder.userTypeImage = (ImageView) v.findViewById(R.id.case_item_user_type_iv);//用户类型

            holder.authorText = (TextView) v.findViewById(R.id.case_item_author_tv);//作者姓名
            holder.timeText = (TextView) v.findViewById(R.id.case_item_time_tv);//案例发表或动态发表时间
            holder.newsText = (TextView) v.findViewById(R.id.case_item_news_tv);//案例内容
            holder.atStringText = (TextView) v.findViewById(R.id.case_item_at_string_tv);//@的字符串

            holder.imageLayout = v.findViewById(R.id.case_item_image_layout);//图片布局
            holder.image1 = (ImageView) v.findViewById(R.id.case_item_image_1);
            holder.image2 = (ImageView) v.findViewById(R.id.case_item_image_2);
            holder.image3 = (ImageView) v.findViewById(R.id.case_item_image_3);

            holder.operateLayout = v.findViewById(R.id.case_item_operate_button_layout);//操作按钮布局
            holder.shareLayout = v.findViewById(R.id.case_item_share_layout);//分享按钮
            holder.commentLayout = v.findViewById(R.id.case_item_comment_layout);//评论按钮布局
            holder.commentText = (TextView) v.findViewById(R.id.case_item_comment_tv);//评论数
            holder.praiseLayout = v.findViewById(R.id.case_item_praise_layout);//点赞按钮布局
            holder.praiseText = (TextView) v.findViewById(R.id.case_item_praise_tv);//点赞数

            holder.bottomLine = v.findViewById(R.id.case_item_bottom_line);

            //定义内容区域宽度
            float avatarLayoutWidth = context.getResources().getDimension(R.dimen.case_item_avatar_layout_width);
            float avatarLayoutRightMargin = context.getResources().getDimension(R.dimen.case_item_avatar_layout_right_margin);
            // Types 2 and 4 hide the avatar, so its width and margin are left out of the content
            // width.
            if (listType == 2 || listType == 4) {
                avatarLayoutWidth = 0;
                avatarLayoutRightMargin = 0;
            }
            float rightMargin = context.getResources().getDimension(R.dimen.me_fans_list_item_margin_right);
            float leftMargin = context.getResources().getDimension(R.dimen.me_fans_list_item_margin_left);
            // Example: screen 1080 px, avatar 120 plus margin 20, side margins 30 and 30 gives
            // 1080 - 140 - 30 - 30 = 880 px.
            int contentActualWidth = (int) (ScreenUtils.getScreenWidth(context) - (avatarLayoutWidth + avatarLayoutRightMargin) - leftMargin - rightMargin);

            //动态设置图片布局和显示的图片宽高
            int im_margin = (int) context.getResources().getDimension(R.dimen.case_item_image_right_left_margin);
            // Four margins are subtracted before splitting into three squares; with 880 px content
            // and a 10 px margin, (880 - 40) / 3 = 280 px per side, truncated by integer division.
            int imageWidth = (contentActualWidth - im_margin * 4) / 3;
            imageLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            // The outer slots keep a margin only toward the middle slot, while the middle slot has
            // margins on both sides.
            imageLayoutParams.setMargins(0, 0, im_margin, 0);

            LinearLayout.LayoutParams image_layout_param_2 = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            image_layout_param_2.setMargins(im_margin, 0, im_margin, 0);

            LinearLayout.LayoutParams image_layout_param_3 = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            image_layout_param_3.setMargins(im_margin, 0, 0, 0);

            holder.image1.setLayoutParams(imageLayoutParams);
            holder.image2.setLayoutParams(image_layout_param_2);
            holder.image3.setLayoutParams(image_layout_param_3);

            //添加事件监听器
            //头像点击事件
            holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the ModifiedCase set on avatarLayout during each bind, so the
                    // author is always that of the row's current case.
                    User author = ((ModifiedCase) v.getTag()).getAuthor();
                    // Author type 2 opens the shop detail screen and every other type the user
                    // detail screen; either way the uid is passed as a string extra named id.
                    if (author.getType() == 2) {
                        Intent intent = new Intent(context, ShopDetailActivity.class);
                        intent.putExtra("id", author.getUid() + "");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("id", author.getUid() + "");
                        context.startActivity(intent);
                    }
                }
            });

            //评论点击事件
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommentsActivity.class);
                    // The tag here is the case id already turned into a string during binding.
                    intent.putExtra("comment_list_case_id", (String) v.getTag());
                    context.startActivity(intent);
                }
            });

            //点赞点击事件
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no user is logged in, isLoggedIn has already opened the login screen
                    // and nothing else happens.
                    if (isLoggedIn()) {
                        praiseView = v;
                        currentCase = (ModifiedCase) v.getTag();
                        // praiseView and currentCase must be set before this call, because
                        // togglePraise reads the tapped view from praiseView.
                        togglePraise(currentCase);
                    }
                }
            });
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();

        }

        ModifiedCase item = getItem(position);

        // For type 2 the author line is reused to show the case content in black, and the separate
        // content view is removed.
        if (listType == 2) {
            //在他的案例列表中不显示头像，作者
            holder.avatarLayout.setVisibility(View.GONE);
            holder.newsText.setVisibility(View.GONE);
            holder.authorText.setTextColor(this.context.getResources().getColor(R.color.black));
            holder.authorText.setText(item.getContent());//显示案例内容
        } else {
            //显示作者头像，用户类型，作者姓名，动态作者的话显示动态内容
            com.bumptech.glide.Glide.with(context).load(item.getAuthor().getAvatar())//头像
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 5)})
                    .placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
                    .into(holder.avatarImage);

            holder.authorText.setText(item.getAuthor().getName());//作者姓名
            holder.newsText.setText(item.getContent());//动态内容
            //用户类型
            switch (item.getAuthor().getType()) {
                case 0:
                    holder.userTypeImage.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.userTypeImage.setVisibility(View.VISIBLE);
                    holder.userTypeImage.setImageResource(R.drawable.utype_model_img);
                    break;
                case 2:
                    holder.userTypeImage.setVisibility(View.VISIBLE);
                    holder.userTypeImage.setImageResource(R.drawable.utype_shop_img);
                    break;
                case 3:
                    holder.userTypeImage.setVisibility(View.VISIBLE);
                    holder.userTypeImage.setImageResource(R.drawable.utype_car_img);
                    break;
                case 4:
                    holder.userTypeImage.setVisibility(View.VISIBLE);
                    holder.userTypeImage.setImageResource(R.drawable.utype_photo_img);
                    break;
                case 5:
                    holder.userTypeImage.setVisibility(View.VISIBLE);
                    holder.userTypeImage.setImageResource(R.drawable.utype_modified_car_img);
                    break;
            }
        }
        // Read by the avatar click listener to find the author of this row's case.
        holder.avatarLayout.setTag(item);
        holder.timeText.setText(item.getTime());//案例发表或动态发表时间

        // Example: at-users named A and B produce "@A @B " with a trailing space; a null or empty
        // list gives an empty string.
        if (listType == 3) {
            holder.atStringText.setVisibility(View.VISIBLE);
            ArrayList<User> u_list = item.getAtUserList();

            String str = "";
            if (u_list != null && u_list.size() > 0) {
                for (User u : u_list) {
                    str += "@" + u.getName() + " ";
                }
            }
            holder.atStringText.setText(str);
        }

        // Type 4 keeps only content and pictures, hiding time, author, avatar and the share,
        // comment and praise buttons, and shows the bottom divider instead.
        if (listType == 4) {
            holder.timeText.setVisibility(View.GONE);
            holder.authorText.setVisibility(View.GONE);
            holder.avatarLayout.setVisibility(View.GONE);
            holder.operateLayout.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        //先都设置为不显示
        holder.image1.setVisibility(View.INVISIBLE);
        holder.image2.setVisibility(View.INVISIBLE);
        holder.image3.setVisibility(View.INVISIBLE);

        //案例需要显示1~3张
        ArrayList<DetailPictureEntity> pictureList = item.getPictureList();
        if (pictureList != null && pictureList.size() > 0) {
            if (pictureList.size() > 0) {
                // A single picture uses the case's own width and height as pixel sizes, or wraps
                // the image when either is 0, with a fixed 4 px right margin.
                if (pictureList.size() == 1) {
                    //当案例只有一张图片，则显示从配置中获取的图片实际宽高
                    if (item.getWidth() != 0 && item.getHeight() != 0) {
                        LinearLayout.LayoutParams image_layout_param_1 = new LinearLayout.LayoutParams(item.getWidth(), item.getHeight());
                        image_layout_param_1.setMargins(0, 0, 4, 0);
                        holder.image1.setLayoutParams(image_layout_param_1);
                        holder.image1.setBackgroundResource(R.drawable.loading_small);
                    } else {
                        //如果配置中获取的图片实际宽高为0，则显示图片原本比例，不压缩成正方形
                        LinearLayout.LayoutParams image_layout_param_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        image_layout_param_1.setMargins(0, 0, 4, 0);
                        holder.image1.setLayoutParams(image_layout_param_1);
                    }
                    // GONE rather than INVISIBLE so the empty second and third slots take no space
                    // beside a single image of custom size.
                    holder.image2.setVisibility(View.GONE);
                    holder.image3.setVisibility(View.GONE);
                } else {
                    //当图片多于一张，显示正方形
                    holder.image1.setLayoutParams(imageLayoutParams);
                }
                holder.image1.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context).load(pictureList.get(0).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image1);
            }

            // With two pictures the third slot stays INVISIBLE, so the two thumbnails keep their
            // square grid positions; only the first three pictures are ever shown.
            if (pictureList.size() > 1) {
                holder.image2.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context).load(pictureList.get(1).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image2);
            }

            if (pictureList.size() > 2) {
                holder.image3.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(context).load(pictureList.get(2).path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.image3);
            }
        }

        // A new listener is created on each bind because it captures the case directly instead of
        // reading a tag.
        holder.shareLayout.setOnClickListener(createShareListener(item));//分享
        // The leading space separates the count from the icon drawn to the left of the text.
        holder.commentText.setText(" " + item.getCommentNumber());//评论数
        holder.commentLayout.setTag(item.getId() + "");//案例ID
        holder.praiseText.setText(" " + item.getLoveNumber());//点赞数
        // A praise value of 1 means the current user has praised the case and selects the pressed
        // icon; any other value shows the normal one.
        if (item.getPraise() == 1) {
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.excellentcase_zan_press), null, null, null);
        } else {
            holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.excellentcase_zan), null, null, null);
        }
        // Read by the praise click listener and compared with the case in the response handler to
        // tell whether the row still shows that case.
        holder.praiseLayout.setTag(item);

        return v;
    }

    private View.OnClickListener createShareListener(final ModifiedCase modifiedCase) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    String text = modifiedCase.getContent();
                    String imageUrl = null;

                    ArrayList<DetailPictureEntity> picturelist = modifiedCase.getPictureList();
                    if (picturelist != null && picturelist.size() > 0) {
                        // The first picture, if any, becomes the share image and is left null when
                        // the case has no pictures.
                        imageUrl = picturelist.get(0).path;
                    }

                    String url = modifiedCase.getUrl();
                    // With no case url, the first picture's path is shared as the link, so every
                    // url field may end up null.
                    if (url == null || url.length() <= 0) {
                        url = imageUrl;
                    }

                    ShareEntity shareEntity = new ShareEntity();
                    shareEntity.setTitle("分享改装圈app的《" + modifiedCase.getContent() + "》——" + modifiedCase.getAuthor().getName());
                    shareEntity.setTitleUrl(url);
                    shareEntity.setUrl(url);
                    shareEntity.setImageUrl(imageUrl);
                    shareEntity.setSiteName("改装圈");
                    shareEntity.setSiteUrl(url);
                    shareEntity.setContent(text);
                    // The cast holds because the constructor only accepts an Activity as context.
                    ShareDialog shareDialog = new ShareDialog((Activity) context);
                    shareDialog.showShareDialog(shareEntity);
                }
            }
        };
    }

    private void togglePraise(final ModifiedCase mc){
        final View view = praiseView;
        int caseId = mc.getId();
        // The request sends 2 to remove a praise the case already has and 1 to add one; the stored
        // flag afterwards is 0 or 1, not 2.
        int praise = 1;
        if(mc.getPraise() == 1){
            praise = 2;
        }else{
            praise = 1;
        }

        // enqueue returns at once and the callback runs later, so the row may be rebound to
        // another case before the response arrives.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).praiseCase(caseId+"",praise+"").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object o, int returnCode, String returnMsg) {
                // The response is handled the same whatever returnCode is, and the body is cast to
                // BaseEntity but not read.
                handleResponse((BaseEntity)o,returnCode,returnMsg);
            }

            public void handleResponse(BaseEntity baseEntity, int returnCode, String returnMsg){
                // view is the tapped praise layout; its own count view is updated directly only
                // while the row still shows this case, otherwise the next bind shows the state.
                TextView textView = (TextView) view.findViewById(R.id.case_item_praise_tv);
                // Identity comparison against the tag set during binding; if the row was recycled
                // for another case, only the data changes and the next bind shows it.
                boolean sameRow = view.getTag() == mc;
                // Example: a praised case with 10 praises becomes unpraised with 9; an unpraised
                // one with 10 becomes praised with 11.
                if(mc.getPraise() == 1){
                    mc.setPraise(0);
                    mc.setLoveNumber(mc.getLoveNumber()-1);
                    if(sameRow){
                        textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.excellentcase_zan), null, null, null);
                        textView.setText(" "+mc.getLoveNumber());
                    }
                }else{
                    mc.setPraise(1);
                    mc.setLoveNumber(mc.getLoveNumber()+1);
                    if(sameRow){
                        textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.excellentcase_zan_press), null, null, null);
                        textView.setText(" "+mc.getLoveNumber());
                    }
                }
                // Other entries with the same id get the new flag and count too, so duplicate rows
                // of one case stay consistent after rebinding.
                for(ModifiedCase obj : getItems()){
                    if(obj.getId() == mc.getId()) {
                        obj.setPraise(mc.getPraise());
                        obj.setLoveNumber(mc.getLoveNumber());
                    }
                }
            }

            // On failure nothing is changed, so the row keeps the state it showed before the tap.
            @Override
            public void onResponseFail(Call call, Throwable throwable) {

            }
        });
    }

    //判断是否登录,若未登录转到登录界面,成功则返回true,失败false
    private boolean isLoggedIn(){
        if (MyApplication.getCurrentUser() == null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return false;
        }else{
            return true;
        }
    }

    /**
     * Created once per inflated row and stored as that row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        View avatarLayout;
        ImageView avatarImage;
        ImageView userTypeImage;

        TextView authorText;
        TextView timeText;
        TextView newsText;
        TextView atStringText;

        View imageLayout;
        ImageView image1;
        ImageView image2;
        ImageView image3;

        View operateLayout;
        View shareLayout;
        View commentLayout;
        TextView commentText;
        View praiseLayout;
        TextView praiseText;

        View bottomLine;
    }
}
