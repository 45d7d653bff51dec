/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics). Nothing is counted or sent:
 * the page calls are accepted and do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
