/*
 * Shows a paged, pull-to-refresh list of friends for the user id passed in the "uid" extra, under
 * a title bar whose back button closes the screen and whose add button opens AddFriendActivity.
 * Pulling down resets pageIndex to 1 and reloads, and pulling up requests the page pageIndex
 * currently points at. loadFriends enqueues the request, and its callback either replaces the
 * adapter's items (page 1) or appends to them, advancing pageIndex after each accepted page. A
 * separate shop row opens CollectShopActivity.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.modified.AddFriendActivity;
import com.pelvedor.gzq.activity.modified.CollectShopActivity;
import com.pelvedor.gzq.adapter.FriendsListAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.FriendsEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 我的好友
 *
 */
public class MyFriendActivity extends TitleActivity implements View.OnClickListener {

	private PullToRefreshListView friendListView;
	private View contentView;
	private FriendsListAdapter friendAdapter;
	/**
	 * Page sent with the next request. It advances only after an accepted page, so a failed
	 * request retries the same page.
	 */
	private int pageIndex =1;
	private RelativeLayout shopLayout;


	/**
	 * Read from the "uid" extra in initViews. It is null if the extra is absent and is passed
	 * to the request as is.
	 */
	private String  userId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextAndButtonIcons("我的好友", R.drawable.title_back_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogHelper.debug(className, "返回");
						finish();
					}

				},R.drawable.title_add_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(MyFriendActivity.this, AddFriendActivity.class);
						MyFriendActivity.this.startActivity(intent);
					}
				});
		contentView = LayoutInflater.from(this).inflate(R.layout.activity_myfriend, null, false);
		setContent(contentView);
		initViews();
	}

	private void initViews() {
		userId=getIntent().getStringExtra("uid");
		friendListView = (PullToRefreshListView)contentView.findViewById(R.id.myfriend_lv);
		// Looked up through the activity rather than contentView, so it relies on setContent
		// having run in onCreate before initViews.
		shopLayout=(RelativeLayout)findViewById(R.id.myfriend_shop_rl);
		shopLayout.setOnClickListener(this);
		friendListView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(friendListView, getApplicationContext());
		friendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(friendListView, getApplicationContext());
				pageIndex = 1;
				loadFriends();
			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFriends();
			}

		});
		// Starts with no items. The first accepted page installs a list through setItems, and
		// later pages append to that list through getItems().
		friendAdapter = new FriendsListAdapter(this,null);
		friendListView.setAdapter(friendAdapter);
		loadFriends();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myfriend_shop_rl:
				startActivity(new Intent(this, CollectShopActivity.class));
				break;
			default:
				break;
		}
	}


	private void loadFriends() {
		// The page number goes out as a string, so pageIndex 2 becomes "2". The reply is cast to
		// FriendsEntity in onResponse.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestFriendListData(""+pageIndex, userId,"2").enqueue(new JsonCallback(this,true,true) {
			@Override
			public void onResponse(Object response, int returnCode, String message) {
				handleFriendsResponse((FriendsEntity) response,returnCode,message);
			}

			public void handleFriendsResponse(FriendsEntity response, int returnCode, String message) {
				boolean success = false;
				ArrayList<FriendsEntity.ListEntity> datas = null;
				if (response != null) {
					if (!StringUtils.isEmpty(response.getState())) {
						success = response.getState().trim().equals("1");
					}
					// A page is accepted only when state trims to "1" and the list is non-empty.
					// Anything else falls through to the state "0" message check and the final
					// onRefreshComplete.
					if (response.getList() != null & success && !response.getList().isEmpty()) {
						datas = (ArrayList<FriendsEntity.ListEntity>) response.getList();
						// Every item's selected flag is cleared before the items are shown.
						for(int i = 0; i < datas.size(); i++){
							datas.get(i).setSelected(false);
						}

						// Example: a pull-down sets pageIndex to 1, and this branch installs the
						// items and moves it to 2. The next pull-up requests "2", appends, and
						// moves it to 3.
						if(pageIndex ==1 ){
							friendAdapter.setItems(datas);
							pageIndex++;
						}else {
							if(datas==null || datas.size()<1){
								ToastUtil.showCentered("没有更多数据");
								return;
							}
							friendAdapter.getItems().addAll(datas);
							pageIndex++;
						}
						friendAdapter.notifyDataSetChanged();
						friendListView.onRefreshComplete();
						return;
					}
					// The server message is shown only when state is "0". Other states end without
					// a message.
					if(!StringUtils.isEmpty(response.getState()) && response.getState().trim().equals("0")){
						ToastUtil.showCentered(""+response.getMessage());
					}

				}
				// Reached on every path that does not fill the list, including a null response, so
				// onRefreshComplete() runs after each request.
				friendListView.onRefreshComplete();

			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				// On a failed request the refresh indicator is stopped and pageIndex is left
				// unchanged.
				friendListView.onRefreshComplete();
			}
		});

	}
}
