/*
 * Shows a paged pull-to-refresh list of tip entries fetched with getMyTipList. The entries are
 * kept in an activity-owned list that is handed to the adapter. A pull-down resets currentPage to
 * pageStart, and a pull-up increments it. The loadData callback clears the rows for the first page
 * and then appends the received entries. A failed request moves currentPage back one page.
 */
package com.pelvedor.gzq.activity.modified;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.MyTipAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.MytipList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 大喇叭
 */
public class ClerkActivity extends TitleActivity {
	private PullToRefreshListView listView;
	private MyTipAdapter adapter;

	private int pageStart = 1;
	private int currentPage = pageStart;

	/**
	 * The braces make this an empty anonymous subclass of ArrayList, so it behaves like a plain
	 * ArrayList.
	 */
	private List<MytipList.MyTipEntity> items = new ArrayList<MytipList.MyTipEntity>(){};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_mytip_list);
		initViews();

		setTextAndButtonIcons("大喇叭", R.drawable.title_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, 0, null);
	}

	/**
	 * 初始化列表
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.mytip_lv);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, getApplicationContext());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, getApplicationContext());
				currentPage = pageStart;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				loadData();
			}
		});
		// The adapter receives items, the same list that loadData clears and fills.
		adapter = new MyTipAdapter(this, items);
		listView.setAdapter(adapter);

		loadData();
	}

	private void loadData() {
		JsonCallback<MytipList> jsonCallback = new JsonCallback<MytipList>(this,
				true, true) {
			@Override
			public void onResponse(MytipList result, int code, String msg) {
				// Example: a pull-down to page 1 clears the rows and shows only the new page. A
				// pull-up to page 2 keeps the rows and appends to them.
				if (currentPage == pageStart) {
					items.clear();
				}
				// A null result.list adds no rows, because addAll throws on null.
				if (result.list != null) {
					items.addAll(result.list);
				}
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call<MytipList> call, Throwable t) {
				// Example: a failed request for page 4 sets currentPage back to 3, so the next
				// pull-up asks for page 4 again.
				if (currentPage > pageStart) {
					currentPage--;
				}
				listView.onRefreshComplete();
			}
		};

		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.getMyTipList(currentPage + "")
				.enqueue(jsonCallback);
	}
}
