/*
 * Shows a paged, pull-to-refresh list of shared posts filtered by the type passed in the intent
 * and by a typed keyword. Each new search or pull-down resets to page 1, clears the rows and calls
 * loadTrends, while pull-up calls loadTrends for the next page. pageIndex advances only when a
 * page brings rows, and requestSeq lets only the latest request's response apply.
 */
package com.pelvedor.gzq.activity.cases;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ShowFieldAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.entity.TrendsEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class TypeCaseActivity extends BaseActivity {
	private EditText searchEdit;
	private TextView cancelTv;
	private PullToRefreshListView resultListView;
	private ShowFieldAdapter trendsAdapter;
	private List<ShowTimeEntity> trendsList = new ArrayList<ShowTimeEntity>();
	/**
	 * Next page to request, starting at 1.
	 */
	int pageIndex = 1;
	private String typeName = "";
	private String keyword = "";
	/**
	 * Incremented for each request; a response whose captured number differs from it is ignored.
	 */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_typecase);
		// loadTrends uses the list view and adapter that initViews creates, so the order must
		// stay.
		initViews();
		loadExtras();
	}

	/**
	 * A non-empty "type" extra both sets the filter and starts the first load; without it nothing
	 * loads until the user searches.
	 */
	private void loadExtras() {
		if (getIntent().hasExtra("searchHint") && !StringUtils.isEmpty(getIntent().getStringExtra("searchHint"))) {
			searchEdit.setHint(getIntent().getStringExtra("searchHint"));
		}

		if (getIntent().hasExtra("type") && !StringUtils.isEmpty(getIntent().getStringExtra("type"))) {
			typeName = getIntent().getStringExtra("type");
			loadTrends();
		}
	}

	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.search_attention_et);
		searchEdit.setBackgroundResource(R.drawable.discover_search_shape);
		cancelTv = (TextView) findViewById(R.id.search_attention_cacle_tv);
		searchEdit.setHint("搜品牌、案例、配件、改装店");
		resultListView = (PullToRefreshListView) findViewById(R.id.typecase_search_all_refush_lv);
		// BOTH lets pull-down reload from page 1 and pull-up append the next page.
		resultListView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(resultListView, this);
		trendsAdapter = new ShowFieldAdapter(this, TypeCaseActivity.this, trendsList, 1);
		resultListView.setAdapter(trendsAdapter);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					StringUtils.hideKeyboard(v);
					if (!searchEdit.getText().toString().trim().isEmpty()) {
						keyword = searchEdit.getText().toString().trim();
						pageIndex = 1;
						// Rows are cleared before the request, and the adapter is notified at once.
						trendsList.clear();
						trendsAdapter.notifyDataSetChanged();
						loadTrends();
					} else {
						ToastUtil.showCentered("搜索内容不能为空");
					}
					return true;
				}
				return false;
			}
		});

		resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				updateListRefreshTime(resultListView, TypeCaseActivity.this);
				pageIndex = 1;
				trendsList.clear();
				trendsAdapter.notifyDataSetChanged();
				loadTrends();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Uses the current pageIndex, which already points past the last loaded page.
				loadTrends();
			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 分页加载动态列表
	private void loadTrends() {
		// Capturing seq lets the callback tell whether a newer request started meanwhile, e.g. a
		// search sent while page 2 is loading causes the page-2 response to be dropped.
		final int seq = ++requestSeq;
		// The keyword fills two argument slots, and the page number is sent as a string.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getShareList("" + pageIndex, typeName, keyword, keyword, "0").enqueue(new JsonCallback(this, true, true) {
			@Override
			public void onResponse(Object obj, int statusCode, String message) {
				handleTrends((TrendsEntity) obj, statusCode, message);
			}

			public void handleTrends(TrendsEntity entity, int statusCode, String message) {
				if (seq != requestSeq) {
					return;
				}
				// Only state "1" applies rows, and page 1 clears first so a refresh replaces the
				// list. An empty page leaves pageIndex unchanged, so the next pull-up asks for the
				// same page again.
				if (entity != null && !StringUtils.isEmpty(entity.getState()) && entity.getState().trim().equals("1")) {
					if (pageIndex == 1) {
						trendsList.clear();
					}
					if (entity.list != null && entity.list.size() > 0) {
						pageIndex++;
						trendsList.addAll(entity.list);
						trendsAdapter.notifyDataSetChanged();
					}
				}
				// The spinner stops for any applied response, whatever its state.
				resultListView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call call, Throwable e) {
				resultListView.onRefreshComplete();
			}
		});
	}
}
