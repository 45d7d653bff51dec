/*
 * Reacts only to the chat SDK's incoming-call broadcast action. It opens VoiceCallActivity for the
 * caller named in the "from" extra and marks the call as incoming.
 */
package com.easemob.chatuidemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.VoiceCallActivity;

/**
 * 语音电话广播接收器
 * 
 */
public class VoiceCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(EMChatManager.getInstance().getIncomingCallBroadcastAction())) {
			// 拨打方username
			String from = intent.getStringExtra("from");
			Intent callIntent = new Intent(context, VoiceCallActivity.class);
			callIntent.putExtra("username", from).putExtra("isComingCall", true);
			// A receiver's context is not an Activity, so starting an activity from it needs the
			// new-task flag.
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 有电话时启动activity
			context.startActivity(callIntent);
		}
	}
}
