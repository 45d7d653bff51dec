/*
 * Stand-in for com.umeng.message.UmengNotificationClickHandler (Umeng push): handles the click on
 * a pushed notification. A message whose after_open is "go_custom" goes to dealWithCustomAction();
 * any other click opens the app's launch screen.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void handleMessage(Context context, UMessage msg) {
		if (UMessage.NOTIFICATION_GO_CUSTOM.equals(msg.after_open)) {
			dealWithCustomAction(context, msg);
		} else {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
