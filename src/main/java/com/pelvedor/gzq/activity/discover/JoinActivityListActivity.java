/*
 * Lists the users who signed up for the activity named by the intent extra "id", and lets a
 * logged-in viewer follow or unfollow any of them. onCreate reads the id before initViews, because
 * initViews ends by calling loadFans, which sends that id. setAttention takes a view inside a row
 * and maps it to the row's PraiseEntity. toggleAttention then flips that entity's isfriend flag
 * after the server replies and redraws the list.
 */
package com.pelvedor.gzq.activity.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.PraiseAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.PraiseEntity;
import com.pelvedor.gzq.entity.PraiseInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 活动成员列表
 * 
 */
public class JoinActivityListActivity extends TitleActivity {

	private PullToRefreshListView listView;
	private String activityId;
	private PraiseAdapter adapter;
	/**
	 * Only page "1" is ever requested, because nothing changes this value and pulling is disabled.
	 */
	private String page = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextAndAllIcons("报名车友", R.drawable.title_back_selector, 0,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogHelper.debug(className, "返回");
						finish();

					}
				}, 0, 0, null);
		setContentLayout(R.layout.search_fans_activity);
		activityId = getIntent().getStringExtra("id");
		initViews();
	}

	/**
	 * Does nothing beyond opening the login screen when no user is signed in. The list position is
	 * one ahead of the adapter index, so a view at position 3 acts on adapter item 2.
	 */
	public void setAttention(View v) {
		if (checkLogin()) {
			ListView actualListView = listView.getRefreshableView();
			int position = actualListView.getPositionForView(v);
			LogHelper.debug(className, "item postion: " + position);
			toggleAttention(adapter.getItem(position - 1));
		}
	}

	private void toggleAttention(final PraiseEntity praise) {
		int userId = praise.getUid();
		// isfriend 1 means already following, so the request sends 2 to unfollow. Any other value
		// sends 1 to follow.
		final int state = (praise.getIsfriend() == 1) ? 2 : 1;
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.followSomePeople(userId + "", state + "").enqueue(
				new JsonCallback() {

					@Override
					public void onResponse(Object response, int code,
							String message) {
						handleResponse((BaseEntity) response, code, message);
					}

					public void handleResponse(BaseEntity entity, int code,
							String message) {
						// The flag takes the sent action only after success. The toast reads the new value:
						// isfriend 0 becomes 1 and shows "关注成功".
						if (state == 2) {
							praise.setIsfriend(0);
						} else {
							praise.setIsfriend(1);
						}
						if (praise.getIsfriend() == 1) {
							ToastUtil.showCentered("关注成功");
						} else {
							ToastUtil.showCentered("已取消关注");
						}
						// Redraws the rows so that the tapped row reflects the changed isfriend
						// flag.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}

					@Override
					public void onResponseFail(Call call,
							Throwable t) {
						listView.onRefreshComplete();
					}
				});
	}

	private void initViews() {
		listView = (PullToRefreshListView) this
				.findViewById(R.id.fans_list);
		// Pulls are disabled, so the refresh listener below is not reached by gestures, and
		// loadFans runs only once from initViews.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		setupListRefreshLabels(listView, getApplicationContext());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, getApplicationContext());

				LogHelper.debug(className, "<------- 下拉刷新 -------->");

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		adapter = new PraiseAdapter(this);
		listView.setAdapter(adapter);
		loadFans(true);
	}

	/**
	 * Fetches the sign-up list for activityId and page. Items replace the adapter's contents only
	 * when the list is non-empty, so an empty reply leaves whatever rows are already shown.
	 */
	private void loadFans(final boolean firstLoad) {
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.getParise(activityId, page).enqueue(
				new JsonCallback() {

					@Override
					public void onResponse(Object response, int code,
							String message) {
						handleResponse((PraiseInfo) response, code, message);
					}

					public void handleResponse(PraiseInfo entity, int code,
							String message) {
						if (entity.getList() != null) {
							int size = entity.getList().size();
							LogHelper.debug(className,
									"报名车友的数量：" + entity.getList().size());
							if (size > 0) {
								adapter.setItems((ArrayList<PraiseEntity>) entity.getList());
								listView.setAdapter(adapter);
							}
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onResponseFail(Call call,
							Throwable t) {
						listView.onRefreshComplete();
					}
				});
	}

	/**
	 * Returns true when a current user exists. Otherwise it opens LoginActivity and returns false,
	 * so the caller skips the follow request.
	 */
	private boolean checkLogin() {
		boolean isLogin = true;
		boolean login = true;
		if (MyApplication.getCurrentUser() == null) {
			login = false;
		}
		if (login) {

		} else {
			isLogin = false;
			openActivity(LoginActivity.class);
		}
		return isLogin;
	}
}
