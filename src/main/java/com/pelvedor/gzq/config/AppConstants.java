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
	public static int retryCountOne = screenWidth;
	public static int retryCountTwo = screenHeight;
	public static int HOME_PHOTO_WIDTH = screenWidth;
	public static int HOME_PHOTO_HEIGHT = screenHeight;

	// 打开大图浏览的请求码，以及返回时的结果码
	public static final int REQUEST_PLAY = 20001;
	public static final int REQUEST_PAUSE = 20002;

	// 大图保存目录
	public static final String DOWNLOAD_DIRECTORY = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getPath();

	// 首页、案例页、动态页当前的标签
	public static int defaultTabIndex = 0;
	public static int pageIndexStart = 0;
	public static int selectedTabIndex = 0;

	// 音乐播放控制条是否显示
	public static boolean isFirstLaunch = false;
	// 我的页面是否需要重新加载资料
	public static boolean isNotificationEnabled = true;

	// 推送消息计数：@我、评论、赞、关注我的条数等
	public static int pendingCountOne = 0;
	public static int pendingCountTwo = 0;
	public static int pendingCountThree = 0;
	public static int pendingCountFour = 0;
	public static int pendingCountFive = 0;
	public static int pendingCountSix = 0;
	public static int pendingCountSeven = 0;
	public static int pendingCountEight = 0;
	public static int pendingCountNine = 0;
	public static int pendingCountTen = 0;
}
