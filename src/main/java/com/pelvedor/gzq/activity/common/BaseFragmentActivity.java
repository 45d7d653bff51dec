/*
 * FragmentActivity version of BaseActivity with the same reminder cycle: initReminder in onCreate
 * and onRestart cancel the alarm when "isSet" is stored, and onUserLeaveHint calls startReminder,
 * which schedules it when "flag" is on. Here the first alarm comes one full two-day interval after
 * leaving, startReminder is public, and the static instance is cleared on destroy. The launch
 * helpers add no FLAG_ACTIVITY_NO_USER_ACTION, so opening another screen through them also counts
 * as the user leaving and can schedule the reminder until onRestart cancels it.
 */
package com.pelvedor.gzq.activity.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvedor.gzq.broadcast.StudyRemindBroadcastReceiver;
import com.pelvedor.gzq.customview.CustomWaitDialog;
import com.pelvedor.gzq.utils.AppSettings;
import com.pelvedor.gzq.utils.LogHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
	// 最近创建的Activity实例
	private static BaseFragmentActivity instance;

	// log tag，就是运行时在控制台上标记log的标签
	protected final String className = getClass().getName();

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
	public boolean isReminderSet;

	/**
	 * 提醒的唯一意图
	 */
	private PendingIntent reminderIntent = null;

	/**
	 * 创建提醒的时间周期，这里是两天，单位是毫秒
	 */
	private static final long REMIND_INTERVAL_MILLIS = AlarmManager.INTERVAL_DAY * 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This static is separate from BaseActivity's. It holds the most recently created
		// BaseFragmentActivity and is cleared when that activity is destroyed.
		instance = this;
		isCreated = false;
		appContext = this.getApplicationContext();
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

		// Same component, action and request code 0 as BaseActivity, so both classes hold an equal
		// PendingIntent and either can cancel the other's alarm.
		if (reminderIntent == null) {
			// 创建定时器的意图
			Intent intent = new Intent(this, StudyRemindBroadcastReceiver.class);
			// 设置自己定义的唯一字符串标志
			intent.setAction("android.provider.StudyRemind");
			// FLAG_UPDATE_CURRENT：已存在时更新其中的数据
			reminderIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		LogHelper.error(className, "[ 创建 " + reminderIntent.toString() + " ]");
		// 取消已设置的提醒计划
		cancel();
	}

	/**
	 * 关闭提醒计划：读取isSet标记，若提醒已设置则取消定时器
	 */
	private void cancel() {
		// cancel never resets "isSet"; while it stays true, each create or restart reaches
		// alarmManager.cancel.
		isReminderSet = settings.getBoolean("isSet", false);
		if (isReminderSet) {
			LogHelper.error(className, "关闭提醒");
			LogHelper.error(className, "[ 取消 " + reminderIntent.toString() + " ]");
			// 取消定时器
			alarmManager.cancel(reminderIntent);
		}
	}

	@Override
	protected void onRestart() {
		// Runs when this activity returns from being stopped, for example after a screen opened
		// with openActivity closes, and cancels the alarm set on leaving.
		super.onRestart();
		LogHelper.error(className, "onRestart");
		cancel();
	}


	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		LogHelper.error(className, "onUserLeaveHint");
		startReminder();
	}

	@Override
	protected void onDestroy() {
		dismissWaitDialog();
		super.onDestroy();
		// The identity check keeps the reference when a newer instance was created before this
		// older one is destroyed.
		if (instance == this) {
			instance = null;
		}
		this.finish();
	}

	/**
	 * 启动提醒计划
	 */
	public void startReminder() {
		// 在偏好设置中获取提醒是否开启？也就是说在设置中可以控制自己的App是否开启提醒功能
		isRemindEnabled = settings.getBoolean("flag", false);
		LogHelper.error(className, "判断是否开启 [ " + isRemindEnabled + " ]");
		// 只有该设备是允许启动提醒，才会启动
		if (isRemindEnabled) {
			LogHelper.error(className, "[ 启动 " + reminderIntent.toString() + " ]");
			// Example: leaving at time t sets the first alarm at t + 172,800,000 ms (2 ×
			// 86,400,000) and repeats every 172,800,000 ms, whereas BaseActivity's first alarm is
			// at t + 2000 ms.
			long currentTimeMillis = System.currentTimeMillis();
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTimeMillis + REMIND_INTERVAL_MILLIS,
					REMIND_INTERVAL_MILLIS, reminderIntent);
			// Written only when an alarm was set; with "flag" off, "isSet" keeps its previous
			// value.
			settings.putBoolean("isSet", true);
		}
	}

	/**
	 * 获取当前Activity（方法通用）
	 *
	 * @return
	 */
	public static Activity getCurrentActivity() {
		// Null before any BaseFragmentActivity is created and after the latest one is destroyed;
		// separate from BaseActivity.getCurrentActivity.
		return instance;
	}

	/**
	 * 显示进度对话框
	 */
	public final void showWaitDialog() {

		// 窗口存在且Activity未结束时才显示对话框
		if (getWindow() != null && !isFinishing()) {
			if (waitDialog == null) {
				// One dialog is reused until dismissWaitDialog nulls it.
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

	/**
	 * 打开一个新的activity
	 *
	 * @param openClass
	 */
	public void openActivity(Class<?> openClass) {
		startActivity(new Intent(this, openClass));
	}

	/**
	 * 打开一个intent操作
	 *
	 * @param intent
	 */
	public void openIntent(Intent intent) {
		startActivity(intent);
	}

	/**
	 * 打开一个携带数据的activity
	 *
	 * @param openClass
	 * @param bundle
	 */
	public void openActivityWithExtras(Class<?> openClass, Bundle bundle) {
		Intent intent = new Intent(this, openClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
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
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The result is delivered to this activity's onActivityResult with requestCode.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 隐藏键盘
	 */
	protected void hideSoftKeyboard() {

		// 获取焦点
		View localView = getCurrentFocus();
		// No focused view means no window token, so nothing is hidden.
		if (localView != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes this activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must stay paired with the MobclickAgent call in onResume; subclasses overriding either
		// must call super.
		MobclickAgent.onPause(this);
	}
}
