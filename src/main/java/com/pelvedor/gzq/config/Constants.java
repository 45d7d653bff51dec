/*
 * Holds one compile-time int constant used as an activity result code.
 */
package com.pelvedor.gzq.config;

public class Constants {
	// 我的发布页关闭时返回给调用页的结果码
	public static final int RESULT_MY_ISSUE = 20101;
}
