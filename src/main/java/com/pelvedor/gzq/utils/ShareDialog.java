/*
 * Shows a dialog with a grid of share-platform icons and shares prepared content to the tapped
 * platform through ShareSDK. One of the show methods must run first: it sets the content view and
 * builds shareParams from a ShareEntity, which shareTo then sends. ShareSDK result callbacks are
 * turned into Handler messages. The handler dismisses the dialog, shows a toast and, on success
 * with a non-empty shareId, reports the share to the server once.
 */
package com.pelvedor.gzq.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.adapter.ShareAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import retrofit2.Call;

/**
 * 描述：分享对话框
 */
public class ShareDialog extends Dialog {

    private static final String LOG_TAG = "ShareDialogUtil";
    /**GridView所用的常规分享平台icon*/
    private static final int SHARE_ICONS[]= {
        R.drawable.share_wchat_friends,
        R.drawable.share_wchat_circle,
        R.drawable.share_qqzone,
        R.drawable.share_qq,
        R.drawable.share_sina_weibo,
    };
    /**
     * These codes travel as Message.what from the platform listener to the handler.
     */
    private static final int RESULT_FAIL = 0;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_CANCEL = 2;

    private int resultCode;

    private Context context;

    private LayoutInflater inflater;
    private View dialogView;
    private GridView iconGrid;//分享方式选择列表
    private ArrayList<Integer> iconList;//分享方式的图标
    private ShareAdapter adapter;//gridView的适配器
    private Platform.ShareParams shareParams;

    /**
     * Set by shareTo for Weibo and cleared by the handler after any result.
     */
    private boolean isWeiboShare = false;//是否是分享到微博
    /**
     * Set only by showShareDialogWithId; while it is empty, a successful share is not reported.
     */
    private String shareId;//后台分享记录的id

    /**
     * 构造方法，完成对GridView和adapter的初始化等
     * @param activity 调用分享的view的上下文环境
     * @param theme 对话框的样式
     */
    private ShareDialog(Activity activity, int theme){
        super(activity, theme);
        // The SDK is initialised before any later ShareSDK.getPlatform call in shareTo.
        ShareSDK.initSDK(activity);
        context = activity;
        inflater = LayoutInflater.from(activity);
        initIconList();
        adapter = new ShareAdapter(activity);
        adapter.setItems(iconList);
        inflateView();
    }

    public ShareDialog(Activity activity){
        // Public entry point that applies the common dialog theme.
        this(activity, R.style.CommonDialogTheme);
    }

    /**
     * GridView数据分享平台图标列表数据的初始化和封装
     */
    private void initIconList(){
        iconList = new ArrayList<>();
        for (int i = 0; i < SHARE_ICONS.length; i++) {
            iconList.add(SHARE_ICONS[i]);
        }
    }

    /**通过布局文件填充view并初始化相关控件*/
    private void inflateView(){
        dialogView = inflater.inflate(R.layout.common_share_layout, null);
        initViews();
    }

    /**
     * 监听器的设置等
     */
    private void initViews(){
        iconGrid = (GridView) dialogView.findViewById(R.id.common_share_icons_gv);
        iconGrid.setAdapter(adapter);
        iconGrid.setOnItemClickListener(itemClickListener);

        //拦截滑动事件，禁止列表滚动
        iconGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only ACTION_MOVE stops the grid from scrolling, while down and up
                // events still pass through, so taps keep working.
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    return true;
                }
                return false;
            }
        });
    }

    /**分享平台的点击监听器*/
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Relies on each item view being tagged under R.id.sharetag with its icon
                    // resource ID; that ID picks the platform.
                    int shareItemResId = (int) view.getTag(R.id.sharetag);
                    shareTo(shareItemResId);
                }
            };

    /**
     * 分享至某个平台
     * @param shareItemResId 当前选择的分享平台所对应的图标的资源ID
     */
    private void shareTo(int shareItemResId){
        // WeChat friends and Moments need the WeChat package installed; otherwise the dialog
        // closes with a toast and nothing is shared.
        if((shareItemResId == R.drawable.share_wchat_friends ||
                shareItemResId == R.drawable.share_wchat_circle) &&
                !StringUtils.isAppInstalled(context, "com.tencent.mm")){
            ToastUtil.showCentered("未安装微信，无法分享");
            dismiss();
            return;
        }else if(shareItemResId == R.drawable.share_sina_weibo){
            // For Weibo the text is replaced with the title plus the site URL. For example, title
            // "A" and site URL "u" give "A, 详情见：u". This overwrites the content text set in
            // fillShareParams.
            isWeiboShare = true;
            String weiboContent = shareParams.getTitle() + ", 详情见：" + shareParams.getSiteUrl();
            shareParams.setText(weiboContent);
        }else{
            isWeiboShare = false;
        }
        // An unmatched resource ID gives an empty platform name from getPlatformName.
        Platform platform = ShareSDK.getPlatform(context,
                getPlatformName(shareItemResId));
        platform.setPlatformActionListener(platformListener);
        platform.share(shareParams);
    }

    /**
     * 根据各平台的icon图标的资源ID获得该平台的名称
     * @param resId 各平台的icon图标的资源ID
     * @return 该平台的名称
     */
    private String getPlatformName(int resId){
        // Stays empty for any ID not among the five icons.
        String platformName = "";
        switch (resId) {
            case R.drawable.share_wchat_friends:
                platformName = "Wechat";
                break;
            case R.drawable.share_wchat_circle:
                platformName = "WechatMoments";
                break;
            case R.drawable.share_qqzone:
                platformName = "QZone";
                break;
            case R.drawable.share_qq:
                platformName = "QQ";
                break;
            case R.drawable.share_sina_weibo:
                platformName = "SinaWeibo";
                break;
            default:
                break;
        }
        return platformName;
    }

    //分享结果的回调监听器
    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            resultCode = RESULT_SUCCESS;
            Message message = handler.obtainMessage(resultCode);
            handler.sendMessage(message);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

            resultCode = RESULT_FAIL;
            Message message = handler.obtainMessage(resultCode);
            handler.sendMessage(message);
            // The error is logged and its text toasted here, in addition to the handler's failure
            // toast.
            LogHelper.debug(LOG_TAG, "<------" +
                    throwable+"----->");
            ToastUtil.showCentered(throwable.toString()+"");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            resultCode = RESULT_CANCEL;
            Message message = handler.obtainMessage(resultCode);
            handler.sendMessage(message);
        }
    };

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed the
     * dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed first for every result, including unknown codes.
            dismiss();
            if (isWeiboShare) {
                isWeiboShare = false;
            }
            switch (msg.what) {
                case RESULT_FAIL:
                    ToastUtil.showCentered("分享失败");
                    break;
                case RESULT_SUCCESS:
                    // Only a successful share with a non-empty shareId is reported.
                    if(!StringUtils.isEmpty(shareId)){
                        reportShare(RESULT_SUCCESS);
                    }
                    ToastUtil.showCentered("分享完成");
                    break;
                case RESULT_CANCEL:
                    ToastUtil.showCentered("分享取消");
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * 上传分享记录
     * @param result
     */
    private void reportShare(int result){
        if (result == RESULT_SUCCESS) {
            // The flag defaults to true and becomes false once the server call reaches onResponse.
            // Later successful shares then skip the report. A failed call leaves it true, so the
            // next success tries again.
            if (PreferenceUtil.getInstance().getBoolean(context,
                    "isShareProduct", true)) {
                ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
                // Sends the backend share id together with the app's version name.
                apiService.shareSaleProduct(shareId,
                        MyApplication.getInstance().getVersionName())
                        .enqueue(new JsonCallback<BaseEntity>() {
                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(BaseEntity response, int status, String message) {
                        PreferenceUtil.getInstance().putBoolean(context,
                                "isShareProduct", false);
                    }
                });
            }
        }
    }
    /**
     * Holds the current entity's content, replaced on each fillShareParams call.
     */
    private String content = "示范站点";
    /**
     * 在当前activity上开启分享对话框
     * @param shareEntity 对象的分享信息的实体
     */
    public void showShareDialog(ShareEntity shareEntity){
        // dialogView is inflated in the constructor, so this guards only against that step having
        // left it null.
        if (null == dialogView) {
            throw new NullPointerException("shareDialogView is null");
        }
        setContentView(dialogView);
        fillShareParams(shareEntity);
        show();
    }

    /**
     * 在当前activity上开启分享对话框
     * @param shareEntity 对象的分享信息的实体
     * @param platForms   所能分享到的平台的列表
     */
    public void showShareDialogWithPlatforms(ShareEntity shareEntity,List<String> platForms) {
        if (null == dialogView) {
            throw new NullPointerException("shareDialogView is null");
        }
        setContentView(dialogView);
        // A null or empty list keeps the current icon set. Otherwise the icons follow the list
        // order, and unknown codes are skipped. For example, ["QQ_FRIEND","WX_TIMELINE"] shows QQ,
        // then WeChat Moments.
        if(platForms != null && platForms.size() > 0){
            ArrayList<Integer> chooseIconList = new ArrayList<>();
            for (int i = 0; i < platForms.size(); i++) {
                if(platForms.get(i).equals("WX_TIMELINE")){
                    chooseIconList.add(R.drawable.share_wchat_circle);
                }
                if(platForms.get(i).equals("WX_APPMESSAGE")){
                    chooseIconList.add(R.drawable.share_wchat_friends);
                }
                if(platForms.get(i).equals("QQ_QZONE")){
                    chooseIconList.add(R.drawable.share_qqzone);
                }
                if(platForms.get(i).equals("QQ_FRIEND")){
                    chooseIconList.add(R.drawable.share_qq);
                }
                if(platForms.get(i).equals("WB_WEIBO")){
                    chooseIconList.add(R.drawable.share_sina_weibo);
                }
            }
            adapter.setItems(chooseIconList);
        }
        fillShareParams(shareEntity);
        show();
    }

    /**
     * 在当前activity上开启分享对话框
     * @param shareEntity 对象的分享信息的实体
     */
    public void showShareDialogWithId(ShareEntity shareEntity, String shareId){
        // Stored before the view check and kept for later shows on this same dialog, so reporting
        // stays on for them.
        this.shareId = shareId;
        if (null == dialogView) {
            throw new NullPointerException("shareDialogView is null");
        }
        setContentView(dialogView);
        fillShareParams(shareEntity);
        show();
    }

    /**
     * 对当前即将分享的内容赋值
     * @param shareEntity
     */
    private void fillShareParams(ShareEntity shareEntity){
        // A null entity fails here, before the dialog is shown.
        if (null == shareEntity) {
            throw new NullPointerException("ShareEntity is NULL");
        }
        // A fresh object per show, so text rewritten for an earlier Weibo share does not carry
        // into the new content.
        shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_TEXT);
        // The later call decides, so the share type ends as SHARE_WEBPAGE.
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(shareEntity.getTitle());
        shareParams.setTitleUrl(shareEntity.getTitleUrl());
        content = shareEntity.getContent();
        shareParams.setText(content);
        // The same image string is used as a local file path or as a remote URL, depending on the
        // entity's flag.
        if (shareEntity.isShareLocalImg()) {
            shareParams.setImagePath(shareEntity.getImageUrl());
        } else {
            shareParams.setImageUrl(shareEntity.getImageUrl());
        }
        shareParams.setSite(shareEntity.getSiteName());
        shareParams.setSiteUrl(shareEntity.getSiteUrl());
        shareParams.setUrl(shareEntity.getUrl());
    }

}
