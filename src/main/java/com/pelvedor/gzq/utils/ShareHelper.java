/*
 * Keeps one activity and opens a new share dialog over it on every share call.
 */
package com.pelvedor.gzq.utils;

import android.app.Activity;

import com.pelvedor.gzq.entity.ShareEntity;

/**
 * 打开分享面板
 */
public class ShareHelper {

	private Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	public void share(ShareEntity shareEntity) {
		new ShareDialog(activity).showShareDialog(shareEntity);
	}
}
