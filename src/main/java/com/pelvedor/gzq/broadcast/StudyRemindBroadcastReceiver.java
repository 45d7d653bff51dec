/*
 * Handles a broadcast by posting a study-reminder notification that opens TabHostActivity when
 * tapped and clears itself on tap.
 */
package com.pelvedor.gzq.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.utils.LogHelper;

/**
 * 收到广播后发送学习提醒通知
 * 
 */
public class StudyRemindBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "MyBroadcastReceiver";

	/**
	 * Each call posts under notification id 1 with default sound, vibration and lights, so a new
	 * reminder replaces one still shown instead of stacking.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        LogHelper.error(TAG, "发送通知");
        /* 建立 Notification.Builder 对象 */
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        /* 设置通知的图示、标题及内容 */
        builder.setSmallIcon(R.drawable.ic_launcher)
               .setContentTitle("学习通知")
               .setContentText("你已经有俩天没有登录学习了")
               .setAutoCancel(true);
        /* 建立点击通知后要开启程序的 Intent */
        Intent notificationIntent = new Intent(context, TabHostActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts,
        // updating its extras instead of creating a new one each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        /* 设置 PendingIntent */
        builder.setContentIntent(contentIntent);
        /* 取得 NotificationManager 对象 */
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        /* 建立通知 */
        Notification notification = builder.getNotification();
        /* 使用默认的声音、振动和灯光 */
        notification.defaults = Notification.DEFAULT_ALL;
        /* 发送通知 */
        nManager.notify(1, notification);
	}
	
}
