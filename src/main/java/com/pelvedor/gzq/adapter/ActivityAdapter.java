package com.pelvedor.gzq.adapter;

import com.pelvedor.gzq.entity.Activity;

import java.util.ArrayList;

/**
 * 活动列表（附近活动、活动搜索结果），行的样式与 NearActivityAdapter 相同。
 * Here Activity is the entity, so the Android Activity is written fully qualified.
 */
public class ActivityAdapter extends NearActivityAdapter {

	public ActivityAdapter(android.app.Activity activity, ArrayList<Activity> list) {
		super(activity, list);
	}
}
