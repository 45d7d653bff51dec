/*
 * Searches by keyword and shows the matching products page by page in a pull-to-refresh list. A
 * keyword comes either from the "searchStr" intent extra when the screen starts or from the
 * keyboard search action. Both the search action and a pull-down reset page and total to 1 and
 * clear the list before calling loadData. loadData requests the current page and appends the first
 * group's products, and page advances only when a page brings items. Once the list holds total or
 * more items, loadData makes no request and only closes the refresh indicator.
 */
package com.pelvedor.gzq.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ProductsAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 改装件搜索
 */
public class SearchModifiedActivity extends BaseActivity implements View.OnClickListener {

	/** 搜索输入框 */
	private EditText searchEdit;
	/** 列表展示 */
	private PullToRefreshListView listView;
	/** 适配器 */
	private ProductsAdapter adapter;
	/** 取消 */
	private TextView cancelView;
	/** 页码 */
	private int page = 1;
	/** 总条数 */
	private int total = 1;
	/** 数据列表 */
	private List<ProductsEntity> products = new ArrayList<ProductsEntity>();
	/** 搜索关键字 */
	private String keyword = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are the same ones SearchUsedActivity uses.
		setContentView(R.layout.activity_search_case);
		initViews();
		// Must run after initViews, because it writes into searchEdit and loadData uses listView
		// and adapter.
		handleSearchIntent();
	}
	
	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.search_attention_et);
		searchEdit.setBackgroundResource(R.drawable.discover_search_shape);
		listView = (PullToRefreshListView) findViewById(R.id.search_case_refresh_list);
		cancelView = (TextView)findViewById(R.id.search_attention_cacle_tv);
		cancelView.setOnClickListener(this);
		searchEdit.setHint("搜改装件");
		//设置下拉刷新模式
		listView.setMode(Mode.BOTH);
		//设置下拉刷新标签
		setupListRefreshLabels(listView, this);
		// The adapter is given the same products list, so changes to products show up after
		// notifyDataSetChanged.
		adapter = new ProductsAdapter(this, products);
		listView.setAdapter(adapter);
		//设置刷新监听
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView,SearchModifiedActivity.this);
				// Resetting total to 1 lets the guard in loadData pass while the cleared list is
				// empty (0 < 1).
				page = 1;
				products.clear();
				adapter.notifyDataSetChanged();
				total = 1;
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page with the current keyword; if everything is
				// already loaded, loadData only closes the indicator.
				loadData();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					StringUtils.hideKeyboard(v);
					// A blank keyword sends no request and keeps the old results, yet the action
					// still counts as handled.
					if(!searchEdit.getText().toString().trim().isEmpty()){
						total = 1;
						page = 1;
						products.clear();
						adapter.notifyDataSetChanged();
						keyword = searchEdit.getText().toString().trim();
						loadData();
					}else{
						ToastUtil.showCentered("搜索内容不能为空");
					}
					handled = true;
				}
				return handled;
			}
		});
	}


	/**
	 * 处理搜索的intent
	 */
	private void handleSearchIntent() {
		if(getIntent().hasExtra("searchStr")){
			// A keyword from the extra triggers a search at once, without the emptiness check the
			// search action applies.
			keyword = getIntent().getStringExtra("searchStr").trim();
			searchEdit.setText(keyword);
			loadData();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Stops once the list holds at least total items: with total 12 and 12 products loaded, no
		// request is sent and the indicator closes after 500 ms; the start state of 0 items and
		// total 1 always lets the first request through.
		if(products.size() > total || products.size() == total ){
			//处理列表滚动到尾部
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			},500);
			return;
		}
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		// Sends page as a string, the keyword, the fixed argument "4" and null.
		apiService.fullSearchWithKeyword(page+"",keyword,"4",null).enqueue(new JsonCallback<FullSearchEntity>(this,true,true) {
			@Override
			public void onResponse(FullSearchEntity obj, int code,
									  String message) {
				handleResult(obj,code,message);
			}

			public void handleResult(FullSearchEntity obj, int code,
										String message){
				// Only a state of "1" after trimming counts as success; any other response leaves
				// page and items as they were but still closes the indicator.
				if(obj != null && !StringUtils.isEmpty(obj.getState()) && obj.getState().trim().equals("1")){

					//清空数据
					if(page == 1){
						// A first-page response replaces whatever the list holds, even when no
						// clearing happened before the request.
						products.clear();
					}

					if(obj.group != null && obj.group.size() > 0
							&& obj.group.get(0).products != null){
						//设置总条数
						total = obj.group.get(0).products.total;
						if(obj.group.get(0).products.list != null && obj.group.get(0).products.list.size() > 0){
							// page advances only when items arrive, so an empty page is asked for
							// again on the next pull-up.
							page++;
							products.addAll(obj.group.get(0).products.list);
							adapter.notifyDataSetChanged();
						}else{
							//如果是第一页的数据没有值，则提示没有搜到该内容
							if(page == 1){
								// Shown only for an empty first page; an empty later page ends
								// silently.
								ToastUtil.showCentered("没有搜索到【"+keyword+"】的数据哦");
							}
						}
					}

				}
				listView.onRefreshComplete();
			};

			@Override
			public void onResponseFail(Call<FullSearchEntity> call, Throwable t) {
				// On failure page and items stay unchanged, so the next pull retries the same
				// page.
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.search_attention_cacle_tv:
				finish();
				break;
		}
	}

}
