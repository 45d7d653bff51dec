/*
 * Turns a list of MinePublishCaseEntity records into list rows. Each getView call inflates a new
 * row and fills in the title and time. It sets the zan and yishou icons from isExpired, picks a
 * type icon from showType, and shows up to three pictures split from the comma-separated pics
 * string. Click handlers capture only the position and read items when tapped, so they see
 * whatever the list holds then. A row tap opens a detail screen chosen by showType. Comment and
 * zan taps first pass checkLogin, and zan also sends praiseCase in the background.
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
import com.pelvedor.gzq.activity.cases.TypeCaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.MinePublishCaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.StringUtils;
import com.makeramen.RoundedImageView;

import java.util.List;
import retrofit2.Call;

public class MinePublishCaseAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load pictures with Glide and start every screen; the activity field is
     * used only to build the ShareDialog.
     */
    private Context context;

    /**
     * The caller's list itself is stored, not a copy, so changes the caller makes show up after
     * the next getView.
     */
    private List<MinePublishCaseEntity> items;

    private Activity activity;

    /**
     * The adapter keeps context and activity as two separate references, which may be the same
     * object; sharing needs the Activity.
     */
    public MinePublishCaseAdapter(Context context, Activity activity,List<MinePublishCaseEntity> items) {

        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        int count = 0;
        if(items==null){
            count = 0;
        }else{
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null check here, so callers must only ask for positions
        // below getCount().
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, not the entity id, so ids shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // convertView is ignored and a new row is inflated on every call, so each scroll rebuilds
        // lookups and listeners. Inflating with a null parent means the root layout params from
        // the XML are not applied.
        View todayCaseView = inflater.inflate(R.layout.listview_mine_user_item, null);

        TextView timeTV = (TextView) ViewFinder.findView(todayCaseView,R.id.mine_user_time_tv);
        TextView titleTV = (TextView) ViewFinder.findView(todayCaseView,R.id.mine_user_title_tv);

        RoundedImageView typeIV = (RoundedImageView) ViewFinder.findView(todayCaseView,R.id.mine_user_type_iv);

        final ImageView imgLLIV = (ImageView) ViewFinder.findView(todayCaseView,R.id.mine_user_img_wrap_iv);

        ImageView img1IV = (ImageView) ViewFinder.findView(todayCaseView,R.id.mine_user_img_one_iv);
        ImageView img2IV = (ImageView) ViewFinder.findView(todayCaseView,R.id.mine_user_img_two_iv);
        ImageView img3IV = (ImageView) ViewFinder.findView(todayCaseView,R.id.mine_user_img_three_iv);

        ImageView yishouIV = (ImageView) ViewFinder.findView(todayCaseView,R.id.mine_user_yishou_iv);

        LinearLayout shareLL = (LinearLayout) ViewFinder.findView(todayCaseView,R.id.mine_user_share_ll);
        LinearLayout commentLL = (LinearLayout) ViewFinder.findView(todayCaseView,R.id.mine_user_comment_ll);
        LinearLayout zanLL = (LinearLayout) ViewFinder.findView(todayCaseView,R.id.mine_user_zan_ll);

        // Declared final because the zan click handler captures it to switch the icon.
        final ImageView zanIv = (ImageView) ViewFinder.findView(todayCaseView,R.id.mine_user_zan_iv);

        // A null list or a null entry leaves the row exactly as inflated, but click handlers are
        // still attached below.
        if(items!=null){
            if(items.get(position)!=null){
                // Empty or null text fields leave the view's inflated text in place; present
                // values are trimmed first.
                if (!StringUtils.isEmpty(items.get(position).name)){
                    titleTV.setText(items.get(position).name.trim());
                }
                if (!StringUtils.isEmpty(items.get(position).time)){
                    timeTV.setText(items.get(position).time.trim() + "分享了");
                }
                //0:未被赞,1:已被赞
                if (!StringUtils.isEmpty(items.get(position).isExpired)){
                    // The value is compared without trimming, so only exactly "0" gives the plain
                    // icon; any other non-empty value, such as " 0", gives the pressed one.
                    if (items.get(position).isExpired.equals("0")){
                        zanIv.setImageResource(R.drawable.excellentcase_zan);
                    } else {
                        zanIv.setImageResource(R.drawable.excellentcase_zan_press);
                    }
                }
                if (!StringUtils.isEmpty(items.get(position).isExpired)){
                    // The same field is trimmed here, so "1" and " 1" both show yishouIV; an empty
                    // value leaves its inflated visibility.
                    if(items.get(position).isExpired.trim().equals("1")){
                        yishouIV.setVisibility(View.VISIBLE);
                    }else{
                        yishouIV.setVisibility(View.GONE);
                    }
                }
                // Values 4 and 8 share the product icon; 3 and any value not listed leave the
                // inflated icon.
                switch (items.get(position).showType){
                    case 1:
                        typeIV.setImageResource(R.drawable.type_model_img);
                        break;
                    case 2:
                        typeIV.setImageResource(R.drawable.type_photo_img);
                        break;
                    case 4:
                        typeIV.setImageResource(R.drawable.type_product_img);
                        break;
                    case 5:
                        typeIV.setImageResource(R.drawable.type_activity_img);
                        break;
                    case 6:
                        typeIV.setImageResource(R.drawable.type_case_img);
                        break;
                    case 7:
                        typeIV.setImageResource(R.drawable.type_used_img);
                        break;
                    case 8:
                        typeIV.setImageResource(R.drawable.type_product_img);
                        break;
                }
                if (!StringUtils.isEmpty(items.get(position).pics)){
                    // String.split drops trailing empty pieces, so "a.jpg,b.jpg," gives two
                    // entries and is drawn as the two-picture case.
                    String[] picStrings = items.get(position).pics.split(",");
                    if (picStrings.length>0){
                        switch (picStrings.length){
                            case 1:
                                // With one picture the three small views are hidden and the single
                                // larger imgLLIV is shown and sized below.
                                img1IV.setVisibility(View.GONE);
                                img2IV.setVisibility(View.GONE);
                                img3IV.setVisibility(View.GONE);

                                imgLLIV.setVisibility(View.VISIBLE);
                                // With no stored size the picture is a fixed square. For example,
                                // screenWidth 1080 gives 168*1080/720 = 252 per side and a left
                                // margin of 24*1080/720 = 36.
                                if(items.get(position).getWidth() == 0||items.get(position).getHeight() == 0){
                                    LinearLayout.LayoutParams oneIVParams = new LinearLayout.LayoutParams(168* AppConstants.screenWidth/720, 168* AppConstants.screenWidth/720);
                                    oneIVParams.setMargins(24* AppConstants.screenWidth/720,0,0,0);
                                    imgLLIV.setLayoutParams(oneIVParams);
                                } else {
                                    // The stored size is scaled: width by screenWidth/640,
                                    // height by screenHeight/1136. For example, width 320 with
                                    // screenWidth 720 gives 360. Multiplying before dividing
                                    // keeps int precision, and the result truncates.
                                    LinearLayout.LayoutParams oneIVParams = new LinearLayout.LayoutParams(items.get(position).getWidth()* AppConstants.screenWidth/640, items.get(position).getHeight()* AppConstants.screenHeight/1136);
                                    oneIVParams.setMargins(24* AppConstants.screenWidth/720,0,0,0);
                                    imgLLIV.setLayoutParams(oneIVParams);
                                    // Only the sized branch gets this background; the square
                                    // branch keeps the inflated one.
                                    imgLLIV.setBackgroundResource(R.drawable.loading_small);
                                }
                                if (!StringUtils.isEmpty(picStrings[0])) {
                                    // Glide draws the gray placeholder until the load ends and the
                                    // same gray on error; dontAnimate skips the fade.
                                    com.bumptech.glide.Glide.with(context).load(picStrings[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgLLIV);
                                }
                                break;
                            case 2:
                                // With two pictures the first two small views are filled and
                                // img3IV and imgLLIV keep their inflated state.
                                if (!StringUtils.isEmpty(picStrings[1])) {
                                    com.bumptech.glide.Glide.with(context).load(picStrings[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img2IV);
                                }
                                if (!StringUtils.isEmpty(picStrings[0])) {
                                    com.bumptech.glide.Glide.with(context).load(picStrings[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img1IV);
                                }
                                break;
                            default:
                                // Three or more pictures: only the first three are shown, so
                                // "a,b,c,d" never displays d.
                                if (!StringUtils.isEmpty(picStrings[0])) {
                                    com.bumptech.glide.Glide.with(context).load(picStrings[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img1IV);
                                }
                                if (!StringUtils.isEmpty(picStrings[1])) {
                                    com.bumptech.glide.Glide.with(context).load(picStrings[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img2IV);
                                }
                                if (!StringUtils.isEmpty(picStrings[2])) {
                                    com.bumptech.glide.Glide.with(context).load(picStrings[2]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img3IV);
                                }
                                break;
                        }
                    } else {
                        if (!StringUtils.isEmpty(picStrings[0])) {
                            com.bumptech.glide.Glide.with(context).load(picStrings[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img1IV);
                        }
                    }
                }
            }
        }

        //listview项的点击事件处理
        todayCaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is re-read at tap time; showType 4 and any value not listed open
                // nothing.
                if(items!=null){
                    if(items.size()>0){
                        switch (items.get(position).showType){
                            case 1:
                                Intent mineIntent = new Intent(context, PhotoDetailActivity.class);
                                // Types 1 and 2 both open PhotoDetailActivity and differ only in
                                // the share_type extra.
                                mineIntent.putExtra("share_type","1");
                                mineIntent.putExtra("id",items.get(position).id);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is
                                // not an Activity.
                                mineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mineIntent);
                                break;
                            case 2: // 2: 实景图
                                Intent photoIntent = new Intent(context, PhotoDetailActivity.class);
                                photoIntent.putExtra("share_type","2");
                                photoIntent.putExtra("id",items.get(position).id);
                                context.startActivity(photoIntent);
                                break;
                            case 5: // 5: 优惠活动
                                Intent actIntent = new Intent(context, ActivityDetailActivity.class);
                                actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                actIntent.putExtra("id",items.get(position).id);
                                context.startActivity(actIntent);
                                break;
                            case 6: // 6: 案例
                                Intent caseIntent = new Intent(context, CaseDetailActivity.class);
                                caseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                caseIntent.putExtra("share_type", "6");
                                caseIntent.putExtra("id", items.get(position).id);
                                context.startActivity(caseIntent);
                                break;
                            case 7: // 7: 二手市场
                                Intent usedIntent = new Intent(context, UsedDetailActivity.class);
                                usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                usedIntent.putExtra("id",items.get(position).id);
                                context.startActivity(usedIntent);
                                break;
                            case 8: // product
                                Intent productIntent = new Intent(context, ProductDetailActivity.class);
                                // The id and showType are passed as strings, for example showType
                                // 8 becomes "8".
                                productIntent.putExtra("id", items.get(position).id+"");
                                productIntent.putExtra("share_type", items.get(position).showType+"");
                                context.startActivity(productIntent);
                                break;
                        }
                    }
                }
            }
        });

        shareLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //share friends
                String shareURL = items.get(position).shareURL;
                // A null pics field yields an empty array instead of a NullPointerException from
                // split.
                String[] picStrings = items.get(position).pics == null ? new String[0] : items.get(position).pics.split(",");
                String thumbURL = "";
                // The first picture becomes the share thumbnail, for example "a.jpg,b.jpg" gives
                // "a.jpg". The else branch runs only when pics was null, so the thumbnail is then
                // null.
                if (picStrings.length>0){
                    thumbURL =picStrings[0];
                }else {
                    thumbURL= items.get(position).pics;
                }
                String content = items.get(position).name;
                ShareEntity entity = new ShareEntity();
                // String concatenation turns a null name into the text "null" inside the title.
                entity.setTitle("分享改装圈app的《"+ items.get(position).name +"》");
                entity.setTitleUrl(shareURL);
                entity.setUrl(shareURL);
                entity.setImageUrl(thumbURL);
                entity.setSiteName("改装圈");
                entity.setSiteUrl(shareURL);
                entity.setContent(content);
                // The dialog is built from the activity field because a dialog needs an Activity
                // window.
                ShareDialog dialog=new ShareDialog(activity);
                dialog.showShareDialog(entity);
            }
        });




        commentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a current user, checkLogin has already opened the login screen and
                // nothing else happens here.
                if (checkLogin()) {
                    Intent commentIntent = new Intent(context, CommentsActivity.class);
                    commentIntent.putExtra("comment_list_case_id", items.get(position).id);
                    commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(commentIntent);
                }
            }
        });

        typeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent typeCaseIntent = new Intent(context,TypeCaseActivity.class);
                // The showType is passed as a string extra, for example 6 becomes "6".
                typeCaseIntent.putExtra("type",items.get(position).showType+"");
                context.startActivity(typeCaseIntent);
            }
        });

        zanLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // The icon switches before the request is sent and the entity is not changed,
                    // so the next rebuild of this row draws the icon from isExpired again. A
                    // failed request leaves the pressed icon in place.
                    zanIv.setImageResource(R.drawable.excellentcase_zan_press);

                    praiseCase(items.get(position).id);
                }
            }
        });

        return todayCaseView;
    }

    /**
     * Sends the praise call on the secure client with the case id and "1". Both callbacks ignore
     * the outcome, so neither success nor failure updates the list.
     */
    private void praiseCase(String caseId) {
        ApiClient.getSecureInstance()
                .getRetrofit()
                .create(ApiService.class)
                .praiseCase(caseId,"1")
                .enqueue(new JsonCallback() {
                    @Override
                    public void onResponse(Object body, int code, String msg) {
                        // The body is cast to BaseEntity before being passed to onSuccess, which
                        // does nothing with it.
                        onSuccess((BaseEntity) body, code, msg);
                    }

                    public void onSuccess(BaseEntity body, int code, String msg) {

                    }

                    @Override
                    public void onResponseFail(Call call, Throwable t) {

                    }
                });

    }

    //检查登录状态
    private boolean checkLogin() {
        // A null current user means logged out; the login screen opens and the caller must stop
        // its action on false.
        if (MyApplication.getCurrentUser() == null) {
            Intent intentLogin = new Intent(context,LoginActivity.class);
            context.startActivity(intentLogin);
            return false;
        }
        return true;
    }

}
