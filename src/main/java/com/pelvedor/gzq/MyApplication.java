/*
 * Sets up process-wide state when the app starts: it restores the saved user from UserDb, gets the
 * notification manager, initializes the image loader and the chat helper, and registers two Umeng
 * push handlers. Incoming push messages are turned into PushMessageEntity objects. They raise
 * unread counters in AppConstants and send a "com.pelvedor.message" broadcast. Tapping a
 * custom-action notification opens TabHostActivity, with a detail screen stacked on top when the
 * payload names one. Static fields hold shared state for other classes, and the static user
 * methods rely on userDb, which is only assigned in onCreate.
 */
package com.pelvedor.gzq;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.db.UserDb;
import com.pelvedor.gzq.entity.PushMessageEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 应用程序类，初始化环信和推送
 */
public class MyApplication extends Application {

    /**
     * Assigned only in onCreate, so getInstance returns null if called before the application
     * object has been created.
     */
    private static MyApplication instance;
    Gson gson;

    public NotificationManager notificationManager;

    /**
     * In-memory copy of the user stored in UserDb; setCurrentUser and clearCurrentUser update both
     * so the cache and the database stay in step.
     */
    private static User currentUser = null;
    public static Context appContext;

    public static String accessToken = "";

    public static DisplayImageOptions displayOptions = DisplayImageOptions.createSimple();

    private static UserDb userDb;

    /**
     * Created when the class loads, but it is only initialized by the onInit call in onCreate.
     */
    public static DemoHXSDKHelper hxSdkHelper = new DemoHXSDKHelper();

    public static MyApplication getInstance() {
        return instance;
    }

    private PushAgent pushAgent;

    /**
     * One player shared for the life of the process; getMediaPlayer hands out this same instance
     * every time, so callers share its playback state.
     */
    private static MediaPlayer mediaPlayer= new MediaPlayer();

    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * before any startup code touches them; super must come first so the base context exists.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 初始化 MultiDex
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // instance and appContext are set before anything else because the helpers and push
        // handlers set up below read them later.
        instance = this;

        appContext = this;

        // The single Gson instance is shared by both push handlers to convert each message's extra
        // map.
        if (gson == null) {
            gson = new Gson();
        }


        userDb = new UserDb(this);
        // Restores whatever user UserDb last saved, so a login survives a process restart.
        currentUser = userDb.loadUser();

        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Easemob初始化
        hxSdkHelper.onInit(appContext);


        //调用PushSDK时需要创建PushAgent实例
        pushAgent = PushAgent.getInstance(this);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posts the click tracking to the looper of the thread that delivered the custom
                // message, instead of running it inline in the callback.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        //自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {

                // The extra map is serialized to JSON and parsed back so its string keys fill
                // PushMessageEntity fields by name.
                if (msg.extra!=null){
                    String data=gson.toJson(msg.extra);
                    LogHelper.error("AA","通知："+msg.extra.toString());
                    LogHelper.error("AA","通知："+"==="+data);
                    PushMessageEntity pushMessage=gson.fromJson(data,PushMessageEntity.class);
                    // Trimmed msgType selects a counter: "1" at-mentions, "2" comments, "3"
                    // praises, "5" fans, "6" introducers. For example, " 2 " adds one to
                    // unreadCommentCount. Any other non-empty value, such as "4", changes no
                    // counter but still sends the broadcast below.
                    if(!StringUtils.isEmpty(pushMessage.msgType)){
                        if(pushMessage.msgType.trim().equals("1")){
                            AppConstants.unreadAtCount+=1;
                        }else if(pushMessage.msgType.trim().equals("2")){
                            AppConstants.unreadCommentCount+=1;
                        }else if(pushMessage.msgType.trim().equals("3")){
                            AppConstants.unreadPraiseCount+=1;
                        }else if(pushMessage.msgType.trim().equals("5")) {
                            AppConstants.unreadFansCount+=1;
                        }else if(pushMessage.msgType.trim().equals("6")) {
                            AppConstants.unreadIntroducerCount+=1;
                        }
                        LogHelper.error("AA",AppConstants.unreadAtCount+"=="+AppConstants.unreadCommentCount+"=="+AppConstants.unreadPraiseCount
                        +"=="+AppConstants.unreadFansCount+"=="+AppConstants.unreadIntroducerCount+"==");

                        // The broadcast carries no extras, so receivers must read the updated
                        // counts from AppConstants.
                        Intent intent = new Intent();
                        intent.setAction("com.pelvedor.message");
                        appContext.sendBroadcast(intent);
                    }

                }
                // builder_id 1 gets the custom notification_view layout with the message title,
                // text and icons; any other id gets the SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        builder.setAutoCancel(true);
                        Notification notification = builder.getNotification();
                        // Also sets the custom view directly on the built notification, so it
                        // shows the RemoteViews layout built above.
                        notification.contentView = myNotificationView;
                        return notification;
                    default:
                        //其他builder_id使用默认通知
                        return super.getNotification(context, msg);
                }
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Set before parsing, so it is true even when the payload opens no screen.
                fromNotificationClick=true;
                Intent intent_detail=null;
                String data=gson.toJson(msg.extra);
                LogHelper.error("AA",String.valueOf(msg.extra));
                LogHelper.error("AA",data);
                PushMessageEntity pushMessage=gson.fromJson(data,PushMessageEntity.class);

                // Routing by trimmed type: "1" opens a web page with title, link and share data;
                // "2" opens a content detail chosen by ctype; "3" opens a user or shop page chosen
                // by utype. "4" and unknown values pick no detail, so only the tab host opens.
                if(pushMessage!=null&&!StringUtils.isEmpty(pushMessage.type)){
                    if(pushMessage.type.trim().equals("1")) {

                        intent_detail = new Intent (MyApplication.appContext, IntentWebActivity.class);
                        intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent_detail.putExtra("title",pushMessage.title);
                        intent_detail.putExtra("url", pushMessage.link);
                        intent_detail.putExtra("imgUrl", pushMessage.shareimg);
                        intent_detail.putExtra("content", pushMessage.sharecontent);
                    }else{
                        if(pushMessage.type.trim().equals("2")) {
                            if(!StringUtils.isEmpty(pushMessage.ctype)) {

                                // ctype "1" and "2" both open PhotoDetailActivity and differ only
                                // in the share_type extra they pass.
                                if(pushMessage.ctype.trim().equals("1")){
                                    intent_detail = new Intent (MyApplication.appContext,PhotoDetailActivity.class);
                                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_detail.putExtra("share_type","1");
                                    intent_detail.putExtra("id",pushMessage.cid);
                                }else  if(pushMessage.ctype.trim().equals("2")){
                                    intent_detail = new Intent (MyApplication.appContext,PhotoDetailActivity.class);
                                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_detail.putExtra("share_type","2");
                                    intent_detail.putExtra("id",pushMessage.cid);
                                }else if(pushMessage.ctype.trim().equals("5")){//活动
                                    intent_detail = new Intent (MyApplication.appContext,ActivityDetailActivity.class);
                                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_detail.putExtra("id",pushMessage.cid);
                                }else if(pushMessage.ctype.trim().equals("6")){//案例
                                    intent_detail = new Intent (MyApplication.appContext,CaseDetailActivity.class);
                                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_detail.putExtra("share_type","6");
                                    intent_detail.putExtra("id",pushMessage.cid);
                                }else if(pushMessage.ctype.trim().equals("7")){
                                    intent_detail = new Intent (MyApplication.appContext,UsedDetailActivity.class);
                                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_detail.putExtra("share_type","7");
                                    intent_detail.putExtra("id",pushMessage.cid);
                                }else if(pushMessage.ctype.trim().equals("8")) {//商品
                                    intent_detail = new Intent(context, ProductDetailActivity.class);
                                    // Appending "" turns cid into a String extra whatever its
                                    // declared type.
                                    intent_detail.putExtra("id", pushMessage.cid+"");
                                    intent_detail.putExtra("share_type","8");
                                }
                            }
                        }else if(pushMessage.type.trim().equals("3")){

                            if(!StringUtils.isEmpty(pushMessage.utype)){
                                // utype "0", "1", "3", "4" and "5" open UserDetailActivity, while
                                // "2" opens ShopDetailActivity; any other utype leaves no detail
                                // screen.
                                if(pushMessage.utype.trim().equals("0")||pushMessage.utype.trim().equals("1")
                                  ||pushMessage.utype.trim().equals("3")||pushMessage.utype.trim().equals("4")||pushMessage.utype.trim().equals("5")){
                                    intent_detail = new Intent (MyApplication.appContext,UserDetailActivity.class);
                                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_detail.putExtra("id",pushMessage.uid);
                                }else  if(pushMessage.utype.trim().equals("2")){
                                    intent_detail = new Intent (MyApplication.appContext,ShopDetailActivity.class);
                                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent_detail.putExtra("id",pushMessage.uid);
                                }
                            }

                        }else if(pushMessage.type.trim().equals("4")){


                        }


                    }

                    // The tab host is always launched. With a detail screen, startActivities
                    // stacks it under the detail so Back returns to the tabs. Example: type "3",
                    // utype "2" starts [TabHostActivity, ShopDetailActivity].
                    Intent intentTabHost = new Intent(MyApplication.appContext, TabHostActivity.class);
                    intentTabHost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(intent_detail!=null){

                        Intent []intents={intentTabHost,intent_detail};
                        startActivities(intents);
                    }else{
                        startActivity(intentTabHost);
                    }
                }
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
    }


    /**
     * 获取当前登录用户对象
     */
    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * 保存当前登录用户对象
     */
    public static void setCurrentUser(User user) {
        // Writes to the database before updating the cache; this needs onCreate to have set
        // userDb.
        userDb.saveUser(user);
        currentUser = user;
    }

    /**
     * 清除当前登录用户对象
     */
    public static void clearCurrentUser() {
        // Removes the stored user and the cached copy together, so getCurrentUser returns null
        // afterwards.
        userDb.clearUser();
        currentUser = null;
    }

    /**
     * 获取应用程序版本名称信息
     *
     * @return 当前应用的版本名称
     */
    public String getVersionName() {
        // Reads versionName from the installed package; returns null if the lookup throws
        // NameNotFoundException.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static int selectedTab=-1;

    /**
     * The contact list and the id/password pairs below are held by hxSdkHelper; these methods only
     * forward to it.
     */
    public Map<String, EasemobUser> getContactList() {
        return hxSdkHelper.getContactList();
    }

    public void setContactList(Map<String, EasemobUser> contactList) {
        hxSdkHelper.setContactList(contactList);
    }


    public String getHXId(){
        return hxSdkHelper.getHXId();
    }

    public String getPassword(){
        return hxSdkHelper.getPassword();
    }

    public void setHXId(String hxId){
        hxSdkHelper.setHXId(hxId);
    }

    public void setPassword(String password){
        hxSdkHelper.setPassword(password);
    }

    public static String currentUserNick = "";

    public static String currentAudioUrl = "";
    public static String currentAudioTitle = "";
    public static String currentVideoPageUrl = "";

    public final String usernameKey = "username";

    /**
     * 退出登录
     *
     * @param callback 回调
     */
    public void logout(final EMCallBack callback){
        // Only the chat helper is logged out here; currentUser and UserDb are untouched, so
        // clearCurrentUser has to be called separately.
        hxSdkHelper.logout(false,callback);
    }




    /**
     * Returns true when a user is cached. Otherwise it starts LoginActivity from the application
     * context and returns false, so callers should stop what needed the login.
     */
    private boolean requireLogin() {
        boolean loggedIn = false;

        User currentUser = MyApplication.getCurrentUser();

        if (currentUser != null) {
            loggedIn = true;
        } else {

            Intent intent = new Intent(appContext, LoginActivity.class);
            startActivity(intent);
        }

        return loggedIn;
    }

    /**
     * This class only ever sets it to true, in the notification click handler; other code can read
     * it to tell that the app was opened from a push.
     */
    public Boolean fromNotificationClick=false;


    public Boolean hxLoggedIn=false;
    public String mNumber="";


    public Boolean isPushEnabled=true;
}
