package com.easemob.util;

import android.content.Context;

/**
 * Stand-in for the Easemob chat SDK's com.easemob.util.DensityUtil: dp to pixels.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
