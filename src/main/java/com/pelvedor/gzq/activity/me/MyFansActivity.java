/*
 * Lists a user's fans in a pull-to-refresh list, for the uid passed in the intent. Pulling down
 * reloads the page in currentPage and replaces the adapter's items; pulling up fetches the page in
 * nextPage and appends it. Tapping an item opens a shop or a user detail screen by the fan's user
 * type, and setAttention toggles following a fan after a login check. Every response and failure
 * ends the list's refresh indicator.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.adapter.FansAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.FansEntity;
import com.pelvedor.gzq.entity.FansInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * Desc:   我的粉丝
 */
public class MyFansActivity extends TitleActivity{

	private PullToRefreshListView listView;
	private FansAdapter adapter;
	/**
	 * currentPage is never reassigned, so pull-down always requests page 1; nextPage is the page
	 * loadMoreFans asks for.
	 */
	private int currentPage = 1;
	private int nextPage = 1;
	private String userId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTextAndAllIcons("我的粉丝", R.drawable.title_back_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogHelper.debug(className, "返回");
				finish();
			}
		}, 0, 0, null);
		this.setContentLayout(R.layout.search_fans_activity);
		initViews();
	}

	/**
	 * Takes the tapped view and finds its list row through getPositionForView.
	 */
	public void setAttention(View view) {
		if (checkLogin()) {
			int position = listView.getRefreshableView().getPositionForView(view);
			LogHelper.debug(className, "item postion: " + position);
			FansEntity fans = (FansEntity) adapter.getItem(position - 1); // 列表位置比适配器下标大一
			toggleAttention(fans);
		}
	}

	private void toggleAttention(final FansEntity fans) {
		int uid = fans.getUid();
		int attended;
		// Attention 1 means followed, so the request sends 2 to unfollow; any other value sends 1
		// to follow.
		if (fans.getAttention() == 1) {
			attended = 2;
		} else{
			attended = 1;
		}
		// Copied into a final local so the anonymous callback can read the sent action.
		final int sent = attended;
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.followSomePeople(uid+"",attended+"")
				.enqueue(new JsonCallback() {
					public void onSuccess(BaseEntity baseEntity, int i, String message) {
						// Locally the flag takes the sent action as 1 or 0, not 2, and only after the server
						// accepts the change.
						if (sent == 2) {
							fans.setAttention(0);
						} else{
							fans.setAttention(1);
						}
						if (fans.getAttention() == 1){
							ToastUtil.showCentered("关注成功");
						} else{
							ToastUtil.showCentered("已取消关注");
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}

					@Override
					public void onResponse(Object response, int code, String message) {
						onSuccess((BaseEntity) response, code, message);
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {
						listView.onRefreshComplete();
					}
				});
	}

	private void initViews() {
		userId = getIntent().getStringExtra("uid");
		listView = (PullToRefreshListView) findViewById(R.id.fans_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, getApplicationContext());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				updateListRefreshTime(listView, getApplicationContext());
				LogHelper.debug(className, "<------- 下拉刷新 -------->");
				// nextPage is reset before the reload; loadFans sets it to currentPage + 1 when
				// the page has items, so a later pull-up asks for page 2.
				nextPage = currentPage;
				loadFans(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				LogHelper.debug(className, "<------- 上拉加载更多数据 -------->");
				loadMoreFans();
			}
		});
		adapter = new FansAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogHelper.debug(className, "position:" + position);
				// Utype 2 opens the shop detail screen; any other type opens the user detail
				// screen, both with the uid as a string in "id".
				FansEntity fans = (FansEntity) adapter.getItem(position - 1);
				final int uid = fans.getUid();
				if (fans.getUtype() == 2) {
					Intent intent = new Intent(MyFansActivity.this, ShopDetailActivity.class);
					intent.putExtra("id", uid + "");
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyFansActivity.this, UserDetailActivity.class);
					intent.putExtra("id", uid + "");
					startActivity(intent);
				}
			}
		});
		// The first page loads as soon as the list is wired.
		loadFans(true);
	}

	private void loadFans(final boolean isFirstPage) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.getMyFans(currentPage + "", userId)
				.enqueue(new JsonCallback() {
					public void onSuccess(FansInfo fansInfo, int i, String message) {
						if (fansInfo != null && fansInfo.getList() != null) {
							int result = fansInfo.getList().size();
							LogHelper.debug(className, "粉丝的数量：" + fansInfo.getList().size());
							// An empty list leaves the current items in place.
							if (result > 0) {
								nextPage = currentPage + 1;
								// Items are replaced, not appended, so a pull-down shows only the
								// first page again.
								adapter.setItems((ArrayList<FansEntity>) fansInfo.getList());
								listView.setAdapter(adapter);
							}
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onResponse(Object response, int code, String message) {
						onSuccess((FansInfo) response, code, message);
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {
						listView.onRefreshComplete();
					}
				});
	}

	private void loadMoreFans() {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.getMyFans(nextPage + "", userId)
				.enqueue(new JsonCallback() {
					public void onSuccess(FansInfo fansInfo, int i, String message) {
						if (fansInfo != null && fansInfo.getList() != null) {
							int result = fansInfo.getList().size();
							LogHelper.debug(className, "粉丝的数量：" + fansInfo.getList().size());
							// Only a non-empty page advances nextPage; with nextPage 2, a page of
							// 10 fans is appended and nextPage becomes 3.
							if (result > 0) {
								adapter.appendItems((ArrayList<FansEntity>) fansInfo.getList());
								nextPage++;
							}
						} else {
							ToastUtil.showCentered("没有更多数据");
						}
						listView.onRefreshComplete();
					}

					@Override
					public void onResponse(Object response, int code, String message) {
						onSuccess((FansInfo) response, code, message);
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {
						listView.onRefreshComplete();
					}
				});
	}

	private boolean checkLogin() {
		// Without a current user, the login screen opens and false skips the toggle.
		boolean isLogin = true;
		if (MyApplication.getCurrentUser() == null) {
			openActivity(LoginActivity.class);
			isLogin = false;
		}
		return isLogin;
	}
}
