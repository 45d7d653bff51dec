/*
 * Holds one compile-time int constant used as an activity result code.
 */
package com.pelvedor.gzq.config;

public class ResultCodes {
	// 我的收藏页关闭时返回给调用页的结果码
	public static final int COLLECT_RESULT = 20201;
}
