package com.pelvedor.gzq.config;

import android.content.res.Resources;
import android.os.Environment;

/**
 * Values the screens share while the app runs: screen sizes, request and result codes, the tab
 * each screen shows, and the counters of unread pushed messages that MyApplication raises.
 */
public class AppConstants {

	// 屏幕宽高（像素），列表按 720/640 等设计稿宽度缩放图片时使用
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	public static int HOME_PHOTO_WIDTH = screenWidth;
	public static int HOME_PHOTO_HEIGHT = screenHeight;

	// 打开大图浏览的请求码，以及返回时的结果码
	public static final int REQUEST_IMAGE_VIEWER = 20001;
	public static final int RESULT_IMAGE_VIEWER = 20002;

	// 大图保存目录
	public static final String DOWNLOAD_DIRECTORY = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getPath();

	// 首页、案例页、动态页当前的标签
	public static int mainTabIndex = 0;
	public static int caseTabIndex = 0;
	public static int dynamicTabIndex = 0;

	// 音乐播放控制条是否显示
	public static boolean isMusicBarShown = false;
	// 我的页面是否需要重新加载资料
	public static boolean isProfileReloadNeeded = true;

	// 推送消息计数：@我、评论、赞、关注我的条数等
	public static int unreadAtCount = 0;
	public static int unreadCommentCount = 0;
	public static int unreadPraiseCount = 0;
	public static int unreadSecretaryCount = 0;
	public static int unreadFansCount = 0;
	public static int unreadIntroducerCount = 0;
	public static int unreadVideoCount = 0;
	public static int unreadNewsCount = 0;
	public static int unreadGoodsCount = 0;
	public static int unreadShareCount = 0;
}
