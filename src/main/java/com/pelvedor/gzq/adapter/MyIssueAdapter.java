/*
 * Binds rows through MyCollectAdapter unchanged; the constructor only forwards the activity and
 * listener and adds no behavior.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;

/**
 * 我的发布列表，行的样式与我的收藏（MyCollectAdapter）相同。删除按钮的 tag 是该行的 ModifiedCase，
 * 点击交给传入的 deleteListener。
 */
public class MyIssueAdapter extends MyCollectAdapter {

	public MyIssueAdapter(Activity activity, View.OnClickListener deleteListener) {
		super(activity, deleteListener);
	}
}
