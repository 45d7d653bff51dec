/*
 * Both methods give the same result: each passes the error to NetworkUtil.getErrorMessage and
 * returns its text.
 */
package com.pelvedor.gzq.utils;

/**
 * 请求失败时给用户看的提示
 */
public class ErrorUtil {

	public static String getErrorMessage(Throwable error) {
		return NetworkUtil.getErrorMessage(error);
	}

	public static String getMessage(Throwable error) {
		return NetworkUtil.getErrorMessage(error);
	}
}
