/*
 * Static wrappers over android.util.Log: log and debug write at debug level and info at info
 * level; a null msg is logged as "null".
 */
package com.pelvedor.gzq.utils;

import android.util.Log;

public class LogUtils {

	public static void log(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, "" + msg);
	}
}
