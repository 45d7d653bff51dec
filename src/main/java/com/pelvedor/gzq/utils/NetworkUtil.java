/*
 * Checks whether the device has a usable network and turns a failed request into a message for the
 * user. Both checks ask ConnectivityManager for the active network and answer false when either
 * the manager or the network is missing.
 */
package com.pelvedor.gzq.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Available means connectivity is possible; isConnected below asks for more, a connection
		// that is actually established.
		return info != null && info.isAvailable();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 请求失败时给用户看的提示
	 */
	public static String getErrorMessage(Throwable t) {
		// Timeouts are tested first. Refused connections and unresolved hosts share one message,
		// and anything else, including a null t, gets the generic message.
		if (t instanceof SocketTimeoutException) {
			return "网络连接超时，请稍后重试";
		}
		if (t instanceof ConnectException || t instanceof UnknownHostException) {
			return "无法连接到服务器，请检查网络！";
		}
		return "请求失败，请稍后重试";
	}
}
