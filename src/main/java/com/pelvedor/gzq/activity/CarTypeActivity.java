/*
 * Shows a pull-to-refresh list of car entries, loaded page by page for the car id and type passed
 * in the intent. readExtras fills carId, title and carType before the title bar and list are
 * built. initList then binds the adapter to the shared entities list and starts the first load.
 * Pulling down resets page to 1 and empties the list before reloading; pulling up asks for the
 * next page. loadCars appends each non-empty result, advances page, and ends the refresh indicator
 * whether the call succeeds or fails.
 */
package com.pelvedor.gzq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.CaseListAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.CarListEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 车型列表界面
 */
public class CarTypeActivity extends TitleActivity {
	private PullToRefreshListView listView;
	private String carType;
	private String title;
	private String carId;
	private CaseListAdapter adapter;
	/**
	 * One-based page number sent to the server. It rises only after a page returns at least one
	 * item, so an empty page leaves it unchanged and the next pull-up asks for the same page
	 * again.
	 */
	private int page = 1;
	/**
	 * Backing list shared with the adapter. It is changed in place, so each change must be
	 * followed by notifyDataSetChanged for the view to match it.
	 */
	private ArrayList<ShowTimeEntity> entities = new ArrayList<ShowTimeEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.topic_detail_activity);
		readExtras();
		setTextAndButtonIcons(title, R.drawable.title_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, 0, null);
		initList();

	}

	/**
	 * Each extra is taken only when it is non-empty; otherwise the field keeps its current value,
	 * which is null on first creation.
	 */
	private void readExtras() {
		if (!StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
			carId = getIntent().getStringExtra("id");
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
			title = getIntent().getStringExtra("title");
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("type"))) {
			carType = getIntent().getStringExtra("type");
		}
	}

	private void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.topic_detail_list_lv);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, CarTypeActivity.this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, CarTypeActivity.this);
				page = 1;
				entities.clear();
				// Notifying right after clearing removes the old rows at once, instead of leaving
				// them visible until the first page arrives.
				adapter.notifyDataSetChanged();
				// carId + "" turns a null carId into the text "null" instead of passing null.
				loadCars(carId + "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCars(carId + "");
			}
		});
		adapter = new CaseListAdapter(CarTypeActivity.this, entities);
		listView.setAdapter(adapter);
		loadCars(carId + "");
	}

	private void loadCars(String carId) {
		// Sends the current page as text; for example, after two successful loads page is 3.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getCarModelList(carId, carType, page + "")
				.enqueue(new JsonCallback(CarTypeActivity.this, true, true) {
					@Override
					public void onResponse(Object response, int responseCode, String responseMessage) {
						handleList((CarListEntity) response, responseCode, responseMessage);
					}

					public void handleList(CarListEntity data, int responseCode, String responseMessage) {
						if (data.list != null && !data.list.isEmpty()) {
							page++;
							entities.addAll(data.list);
							adapter.notifyDataSetChanged();
						}
						// Called on success, including an empty result, so the pull indicator
						// always stops.
						listView.onRefreshComplete();
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {
						// Failure only stops the indicator; page and entities stay as they were,
						// so the same page can be retried.
						listView.onRefreshComplete();
					}
				});
	}
}
