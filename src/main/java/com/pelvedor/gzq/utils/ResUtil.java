/*
 * Reads a string resource through the application instance, so callers need no Context.
 */
package com.pelvedor.gzq.utils;

import com.pelvedor.gzq.MyApplication;

public class ResUtil {

	/**
	 * 读取字符串资源
	 */
	public static String getString(int resId) {
		return MyApplication.getInstance().getString(resId);
	}
}
