/*
 * Fragment counterpart of the activity base classes, without reminder logic. It keeps a wait
 * dialog on the host activity, launches activities through the Fragment's own start methods,
 * reports pages to Umeng with the host activity, and sets pull-to-refresh labels. Its refresh time
 * uses the same "list_time" preference as BaseActivity, so a refresh recorded in a fragment
 * appears in activity lists and the other way round. Methods that call getActivity() need the
 * fragment to be attached, because the result is used without a null check.
 */
package com.pelvedor.gzq.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelvedor.gzq.customview.CustomWaitDialog;
import com.pelvedor.gzq.utils.PreferenceUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

	protected final String className = getClass().getName();

	private CustomWaitDialog waitDialog;

	/**
	 * 显示进度对话框
	 */
	public final void showWaitDialog() {

		// The dialog is built on the host activity, and that activity's window and finishing state
		// decide whether it is shown.
		FragmentActivity activity = getActivity();
		if (activity.getWindow() != null && !activity.isFinishing()) {
			if (waitDialog == null) {
				waitDialog = new CustomWaitDialog(getActivity(), true);
			}
			waitDialog.showDialog();
		}
	}

	/**
	 * 显示进度对话框
	 */
	public final void showWaitDialogWithMessage(String msg) {
		if (getActivity().getWindow() != null && !getActivity().isFinishing()) {
			if (waitDialog == null) {
				waitDialog = new CustomWaitDialog(getActivity(), true);
			}
			waitDialog.showDialog();
		}
	}

	/**
	 * 隐藏进度对话框
	 */
	public final void dismissWaitDialog() {
		// Nulling the field makes the next showWaitDialog build a dialog on whatever activity
		// hosts the fragment then.
		if (waitDialog != null) {
			waitDialog.dismissDialog();
			waitDialog = null;
		}
	}

	/**
	 * 打开一个新的activity
	 *
	 * @param openClass
	 */
	public void openActivity(Class<?> openClass) {
		// Unlike BaseActivity's helpers, no FLAG_ACTIVITY_NO_USER_ACTION is added, so the host
		// activity still receives onUserLeaveHint, which in BaseFragmentActivity schedules the
		// reminder.
		startActivity(new Intent(getActivity(), openClass));
	}

	/**
	 * 打开一个intent操作
	 *
	 * @param intent
	 */
	public void openIntent(Intent intent) {
		startActivity(intent);
	}

	/**
	 * 打开一个携带数据的activity
	 *
	 * @param openClass
	 * @param bundle
	 */
	public void openActivityWithExtras(Class<?> openClass, Bundle bundle) {
		Intent intent = new Intent(getActivity(), openClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 打开一个activity并等待返回结果
	 *
	 * @param openClass
	 * @param bundle
	 * @param requestCode
	 */
	public void openActivityForResult(Class<?> openClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(getActivity(), openClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Fragment.startActivityForResult delivers the result to this fragment's onActivityResult;
		// the support library accepts only request codes that fit in the lower 16 bits.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 下拉刷新标签设置
	 */
	public void setupScrollRefreshLabels(PullToRefreshScrollView mAdapterView, Context ctx) {

		// (false, true) targets the pull-up end layouts, (true, false) the pull-down start
		// layouts.
		mAdapterView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据...");
		mAdapterView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");

		// An empty "list_time" falls back to the current time for display only; nothing is saved
		// until updateListRefreshTime or updateScrollRefreshTime runs.
		if (!StringUtils.isEmpty(PreferenceUtil.getInstance().getString(ctx, "list_time", ""))) {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
		} else {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + StringUtils.getCurrentTime());
		}
	}

	/**
	 * 下拉刷新标签设置
	 */
	public void setupListRefreshLabels(PullToRefreshListView mAdapterView, Context ctx) {
		mAdapterView.getLoadingLayoutProxy(false, true).setPullLabel("上拉可以加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开立即加载更多数据");
		mAdapterView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载数据...");
		mAdapterView.getLoadingLayoutProxy(true, false).setPullLabel("下拉可以刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开立即刷新");
		mAdapterView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		if (!StringUtils.isEmpty(PreferenceUtil.getInstance().getString(ctx, "list_time", ""))) {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
		} else {
			mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + StringUtils.getCurrentTime());
		}
	}

	/**
	 * 更新刷新时间
	 */
	public void updateListRefreshTime(PullToRefreshListView mAdapterView, Context ctx) {
		// Store-then-read: the label shows the saved value, and because the key is shared this
		// also changes what every other pull-to-refresh view shows at its next setup.
		PreferenceUtil.getInstance().putString(ctx, "list_time", StringUtils.getCurrentTime());
		mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
	}

	/**
	 * 更新刷新时间
	 */
	public void updateScrollRefreshTime(PullToRefreshScrollView mAdapterView, Context ctx) {
		PreferenceUtil.getInstance().putString(ctx, "list_time", StringUtils.getCurrentTime());
		mAdapterView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新: " + PreferenceUtil.getInstance().getString(ctx, "list_time", ""));
	}
}
