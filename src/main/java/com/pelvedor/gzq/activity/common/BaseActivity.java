/*
 * Base activity for plain screens: onCreate stores the instance in a static, tells the Umeng push
 * agent the app started, and builds one broadcast PendingIntent aimed at
 * StudyRemindBroadcastReceiver. That PendingIntent drives a reminder cycle kept in AppSettings.
 * onCreate and onRestart cancel the repeating alarm when "isSet" is true, and onUserLeaveHint
 * schedules it when "flag" is true and then stores "isSet". The alarm is therefore set when the
 * user leaves and cancelled when an activity comes back. The class also owns a lazily created wait
 * dialog, activity-launch helpers, keyboard hiding, Umeng page tracking, and pull-to-refresh
 * labels whose time lives in the shared "list_time" preference.
 */
package com.pelvedor.gzq.activity.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvedor.gzq.broadcast.StudyRemindBroadcastReceiver;
import com.pelvedor.gzq.customview.CustomWaitDialog;
import com.pelvedor.gzq.utils.AppSettings;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.PreferenceUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity {
	// 最近创建的Activity实例
	private static BaseActivity instance;
	// log tag，就是运行时在控制台上标记log的标签
	protected final String className = getClass().getName();
	// log tag（旧页面使用的名字）
	protected final String TAG = className;
	// android全局context，即应用程序运行时候生成的Application
	public Context appContext;
	// 进行耗时操作的时候，在界面中弹出的等待对话框
	private CustomWaitDialog waitDialog;

	protected boolean isCreated;

	/**
	 * 开启和关闭系统的定时器
	 */
	private AlarmManager alarmManager;

	/**
	 * 保存提醒开关等设置
	 */
	private AppSettings settings;

	/**
	 * 判断该设备是否打开提醒
	 */
	public boolean isRemindEnabled = false;

	/**
	 * 判断提醒计划是否启动
	 */
	public boolean isReminderSet = false;

	/**
	 * 提醒的唯一意图
	 */
	private PendingIntent reminderIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		isCreated = false;
		appContext = this.getApplicationContext();
		// 通知推送服务应用已启动
		PushAgent.getInstance(appContext).onAppStart();
		initReminder();
	}

	/**
	 * 初始化应用提醒
	 */
	private void initReminder() {
		// 先获取到AlarmManager，初始化提醒需要的参数
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (settings == null) {
			// 获取设置相关的信息
			settings = AppSettings.getInstance(this);
		}

		// BaseFragmentActivity builds an Intent with the same component and action and uses
		// request code 0, so PendingIntent.getBroadcast gives both classes an equal PendingIntent
		// and an alarm set from either can be cancelled from either.
		if (reminderIntent == null) {
			// 创建定时器的意图
			Intent intent = new Intent(this, StudyRemindBroadcastReceiver.class);
			// 设置自己定义的唯一字符串标志
			intent.setAction("android.provider.StudyRemind");
			// FLAG_UPDATE_CURRENT：已存在时更新其中的数据
			reminderIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// The cancel below runs at creation, so an alarm scheduled when the user last left stops
		// once the app is open again.
		LogHelper.error(className, "[ 创建 " + reminderIntent.toString() + " ]");
		// 取消已设置的提醒计划
		cancel();

	}

	@Override
	protected void onRestart() {
		// onRestart runs only when a stopped activity returns, not on first creation (initReminder
		// covers that), so coming back from another app cancels the alarm that onUserLeaveHint
		// set.
		super.onRestart();
		LogHelper.error(className, "onRestart");
		// 中断提醒计划
		cancel();
	}

	@Override
	protected void onUserLeaveHint() {
		// Android calls this when the user chooses to leave, for example with Home, and not when
		// an incoming call takes over. The launch helpers below add FLAG_ACTIVITY_NO_USER_ACTION
		// so opening another screen of the app does not reach here and schedule the reminder.
		super.onUserLeaveHint();
		LogHelper.error(className, "onUserLeaveHint");
		// 开启提醒计划
		startReminder();

	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive the window it is
		// attached to.
		dismissWaitDialog();
		super.onDestroy();
		this.finish();
	}

	/**
	 * 启动提醒计划
	 */
	private void startReminder() {
		// 在偏好设置中获取提醒是否开启？也就是说在设置中可以控制自己的App是否开启提醒功能
		isRemindEnabled = settings.getBoolean("flag", false);
		// "flag" is read on every leave, so a changed setting takes effect the next time the user
		// leaves; with it off nothing is scheduled and "isSet" is left untouched.
		LogHelper.error(className, "判断是否开启 [ " + isRemindEnabled + " ]");
		// 只有该设备是允许启动提醒，才会启动
		if (isRemindEnabled) {
			LogHelper.error(className, "[ 启动 " + reminderIntent.toString() + " ]");
			long currentTimeMillis = System.currentTimeMillis();
			// RTC_WAKEUP wakes the device. If the user leaves at time t, the alarm fires at t+2 s
			// and then every two days, the same interval BaseFragmentActivity uses with the same
			// PendingIntent.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeMillis + 2000L, 2 * AlarmManager.INTERVAL_DAY, reminderIntent);
			// 设置完成后保存isSet标记
			settings.putBoolean("isSet", true);
			LogHelper.debug(className, "已经发送广播");
		}
	}

	/**
	 * 关闭提醒计划：读取isSet标记，若提醒已设置则取消定时器
	 */
	private void cancel() {
		// The stored value decides, not the field's old value. cancel does not reset "isSet", so
		// while it stays true each create or restart calls alarmManager.cancel, which does nothing
		// when no matching alarm is pending.
		isReminderSet = settings.getBoolean("isSet", false);
		if (isReminderSet) {
			LogHelper.error(className, "关闭提醒");
			LogHelper.error(className, "[ 取消 " + reminderIntent.toString() + " ]");
			// 取消定时器
			alarmManager.cancel(reminderIntent);
		}
	}

	/**
	 * 获取当前Activity（方法通用）
	 *
	 * @return
	 */
	public static Activity getCurrentActivity() {
		// Null until some BaseActivity has run onCreate; after that it is whichever one ran it
		// last, which need not be the one on screen.
		return instance;
	}

	/**
	 * 显示进度对话框
	 */
	public final void showWaitDialog() {

		// 窗口存在且Activity未结束时才显示对话框
		if (getWindow() != null && !isFinishing()) {
			// One dialog is reused across calls; dismissWaitDialog nulls it, so the first show
			// after a dismissal builds a new one.
			if (waitDialog == null) {
				waitDialog = new CustomWaitDialog(this, true);
			}
			// 开启一个对话框
			waitDialog.showDialog();
		}
	}

	/**
	 * 显示进度对话框
	 */
	public final void showWaitDialogWithMessage(String msg) {
		if (getWindow() != null && !isFinishing()) {
			if (waitDialog == null) {
				waitDialog = new CustomWaitDialog(this, true);
			}
			waitDialog.showDialog();
		}
	}

	/**
	 * 隐藏进度对话框
	 */
	public final void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismissDialog();
			waitDialog = null;
		}
	}

	public void showToast(String msg) {
		ToastUtil.show(msg);
	}

	public Activity getContext() {
		return this;
	}

	/**
	 * 打开一个新的activity
	 *
	 * @param openClass
	 */
	public void openActivity(Class<?> openClass) {
		Intent intent = new Intent(this, openClass);
		// FLAG_ACTIVITY_NO_USER_ACTION stops Android from calling onUserLeaveHint on this activity
		// as the new one comes forward, so in-app navigation does not start the reminder alarm;
		// the other launch helpers here add it with the same effect.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * 打开一个新的activity，并且结束自己
	 *
	 * @param openClass
	 */
	public void openActivityAndFinish(Class<?> openClass, boolean finished) {
		// With finished false this behaves exactly like openActivity(Class).
		if (finished){
			finish();
		}
		Intent intent = new Intent(this, openClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * 打开一个intent操作
	 *
	 * @param intent
	 */
	public void openIntent(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	public void openActivity(Intent intent) {
		openIntent(intent);
	}

	/**
	 * 打开一个携带数据的activity
	 *
	 * @param openClass
	 * @param bundle
	 */
	public void openActivityWithExtras(Class<?> openClass, Bundle bundle) {
		Intent intent = new Intent(this, openClass);
		if (bundle != null){
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * 打开一个activity并等待返回结果
	 *
	 * @param openClass
	 * @param bundle
	 * @param requestCode
	 */
	public void openActivityForResult(Class<?> openClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, openClass);
		if (bundle != null){
			intent.putExtras(bundle);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// The result comes back to this activity's onActivityResult with the same requestCode.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 隐藏键盘
	 */
	protected void hideSoftKeyboard() {
		// 获取焦点
		View localView = getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing happens;
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
		if (localView != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below; a subclass that overrides either method must
		// call super to keep the pair balanced.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 下拉刷新标签设置
	 */
	public void setupListRefreshLabels(PullToRefreshListView mAdapterView, Context ctx) {

		// getLoadingLayoutProxy(false, true) addresses the end (pull-up) layouts and (true, false)
		// the start (pull-down) ones, so the first three labels are for loading more and the last
		// three for refreshing.
		mAdapterView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据...");
		mAdapterView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");

		// "list_time" is one key shared by every list, grid and scroll view here and in
		// BaseFragment. If it holds X the header reads "最后更新: X"; if it is empty the current time
		// is shown but not saved.
		if (!StringUtils.isEmpty(PreferenceUtil.getInstance().getString(ctx, "list_time",""))) {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
		} else {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + StringUtils.getCurrentTime());
		}
	}

	/**
	 * 下拉刷新标签设置
	 */
	public void setupScrollRefreshLabels(PullToRefreshScrollView mAdapterView, Context ctx) {

		mAdapterView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据...");
		mAdapterView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");

		if (!StringUtils.isEmpty(PreferenceUtil.getInstance().getString(ctx, "list_time",""))) {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
		} else {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + StringUtils.getCurrentTime());
		}
	}


	/**
	 * 下拉刷新标签设置
	 */
	public void setupGridRefreshLabels(PullToRefreshGridView mAdapterView, Context ctx) {
		mAdapterView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据...");
		mAdapterView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		if (!StringUtils.isEmpty(PreferenceUtil.getInstance().getString(ctx, "list_time","" ))) {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
		} else {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + StringUtils.getCurrentTime());
		}
	}

	/**
	 * 更新刷新时间,每次更新listview数据之后，都需要把最后更新时间改一下
	 */
	public void updateListRefreshTime(PullToRefreshListView mAdapterView, Context ctx) {
		// Saves first and then reads back, so the label shows the stored value, and any later
		// setup call on any view shows this time too.
		PreferenceUtil.getInstance().putString(ctx, "list_time", StringUtils.getCurrentTime());
		mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
	}

	/**
	 * 更新刷新时间,每次更新Gridview数据之后，都需要把最后更新时间改一下
	 */
	public void updateGridRefreshTime(PullToRefreshGridView mAdapterView, Context ctx) {
		// Writes the same "list_time" key as updateListRefreshTime, so refreshing a grid also
		// changes the time a list shows.
		PreferenceUtil.getInstance().putString(ctx, "list_time", StringUtils.getCurrentTime());
		mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
	}
}
