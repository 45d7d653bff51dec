/*
 * Gives the display width in pixels, taken from the context's display metrics.
 */
package com.pelvedor.gzq.utils;

import android.content.Context;

public class ScreenUtils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
