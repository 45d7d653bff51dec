/*
 * Lists the entries in which the user was @-mentioned, loads them from the server page by page,
 * and opens a detail screen for a tapped row. A pull-down resets currentPage to pageStart and
 * reloads. A pull-up increments currentPage first and then requests that page. The callback in
 * loadData replaces the adapter's rows for the first page and appends them for later pages. A
 * failed request moves currentPage back by one, so the next pull-up asks for the same page again.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.AtMeAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.AtMeEntity;
import com.pelvedor.gzq.entity.AtMeInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

public class AtMeActivity extends TitleActivity {
	private PullToRefreshListView listView;
	private AtMeAdapter adapter;

	/**
	 * Pages are numbered from 1. The response callback reads currentPage to choose between
	 * replacing and appending rows.
	 */
	private int pageStart = 1;
	private int currentPage = pageStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.at_me_activity);
		initViews();

		setTextAndButtonIcons("@我的", R.drawable.title_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, 0, null);
	}

	/**
	 * 初始化提醒列表
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.at_me_list_lv);// 提醒列表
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
		// The adapter is created with a null list and is filled later through setItems when the
		// first page arrives.
		adapter = new AtMeAdapter(this, null, 3);
		listView.setAdapter(adapter);
		// ListView 列表项点击事件，位置减去列表头
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the first row gives position 1, so the adapter is asked for index 0.
				AtMeEntity item = (AtMeEntity) adapter.getItem(position - 1);
				openDetail(item);
			}
		});
		loadData();
	}

	// 打开详情
	private void openDetail(AtMeEntity item) {
		int type = item.getType();
		// Types 1 and 2 open the photo detail and 6 the case detail, both with share_type set to
		// the type. Type 7 opens the second-hand detail, 5 the event detail, and 4 or 8 the
		// product detail. Any other type does nothing. Example: type 2 with id 15 sends the extras
		// share_type "2" and id "15".
		switch (type) {
			case 1:
			case 2: {
				// 图片详情
				Intent intent = new Intent(this, PhotoDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("share_type", "" + type);
				intent.putExtra("id", "" + item.getId());
				this.startActivity(intent);
				break;
			}
			case 7: {
				// 二手
				Intent intent = new Intent(this, UsedDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", "" + item.getId());
				this.startActivity(intent);
				break;
			}
			case 6: {
				// 案例
				Intent intent = new Intent(this, CaseDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("share_type", "" + type);
				intent.putExtra("id", "" + item.getId());
				this.startActivity(intent);
				break;
			}
			case 5: {
				// 活动详情
				Intent intent = new Intent(this, ActivityDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", "" + item.getId());
				this.startActivity(intent);
				break;
			}
			case 4:
			// Unlike the other branches, this one adds no FLAG_ACTIVITY_NEW_TASK.
			case 8:{
				// 单品
				Intent intent = new Intent(this, ProductDetailActivity.class);
				intent.putExtra("id", "" + item.getId());
				this.startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	private void loadData() {
		JsonCallback<AtMeInfo> jsonCallback = new JsonCallback<AtMeInfo>(this,
				true, true) {
			@Override
			public void onResponse(AtMeInfo result, int code, String msg) {
				// Example: a pull-down sets currentPage to 1, so the rows are replaced. A later
				// pull-up makes it 2, and the new rows are appended.
				if (currentPage == pageStart) {
					adapter.setItems((ArrayList<AtMeEntity>) result.getList());
				} else {
					// Only a null list shows the no-more-data toast and stops here. An empty list
					// falls through and appends nothing.
					if (result.getList() == null) {
						listView.onRefreshComplete();
						AtMeActivity.this.dismissWaitDialog();
						ToastUtil.showCentered(getResources().getString(
								R.string.no_more_data));
						return;

					} else {
						adapter.getItems().addAll(result.getList());
					}
				}
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call<AtMeInfo> call, Throwable t) {
				// Example: a failed pull-up for page 3 leaves currentPage at 2, so the next
				// pull-up requests page 3 again. A failed first page stays at 1.
				if (currentPage > pageStart) {
					currentPage--;
				}
				listView.onRefreshComplete();
			}
		};

		// The page number is sent as a decimal string, for example "2".
		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.getmessageAtList(currentPage + "")
				.enqueue(jsonCallback);
	}

}
