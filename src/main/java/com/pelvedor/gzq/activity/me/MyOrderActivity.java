/*
 * Shows the user's orders in a pull-to-refresh list backed by the orders field, which the adapter
 * holds directly, so the callback edits that list in place and then calls notifyDataSetChanged. A
 * fresh load, on create or pull-down, sends an empty order id and flag. A pull-up sends
 * lastOrderId, flag "1" and pageIndex to fetch the following orders. Each non-empty successful
 * page moves lastOrderId to the last order received and advances pageIndex.
 */
package com.pelvedor.gzq.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.OrderAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.OrderEntity;
import com.pelvedor.gzq.entity.OrderListInfo;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backButton;

	private PullToRefreshListView orderListView;

	/**
	 * Order id of the last item in the list, sent as the cursor on pull-up. It stays empty until a
	 * page has loaded.
	 */
	private String lastOrderId = "";

	private int pageIndex =1;

	private OrderAdapter orderAdapter;

	/**
	 * Shared with orderAdapter, so clear and addAll here change what the list shows once the
	 * adapter is notified.
	 */
	private List<OrderEntity> orders = new ArrayList<OrderEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initViews();
		loadOrders("","",""+pageIndex);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.myorder_back_iv);
		backButton.setOnClickListener(this);
		orderListView = (PullToRefreshListView) findViewById(R.id.myorder_list);
		orderListView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(orderListView, getApplicationContext());
		orderAdapter = new OrderAdapter(MyOrderActivity.this, orders);
		orderListView.setAdapter(orderAdapter);
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(orderListView, getApplicationContext());
				pageIndex = 1;
				loadOrders("","",""+pageIndex);
			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after one page ending with order "A", pageIndex is 2 and this sends
				// ("A", "1", "2").
				loadOrders(lastOrderId,"1",""+pageIndex);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myorder_back_iv:
				finish();
				break;
		}

	}


	// An empty flag means a fresh load, so the current list is replaced.
	private void loadOrders(String oid, final String flag, String page) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.getOrderList(oid, flag, page).enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object response, int returnCode, String message) {
				handleOrdersResponse((OrderListInfo) response, returnCode, message);
			}

			public void handleOrdersResponse(OrderListInfo response, int returnCode, String message) {
				boolean success = false;
				if (response != null) {
					if (!StringUtils.isEmpty(response.getState())) {
						success = response.getState().trim().equals("1");
					}
					// When state is not "1" the list is left untouched and only the refresh
					// indicator is reset.
					if (success) {
						if(flag.equals("")){
							orders.clear();
						}
						// An empty page leaves lastOrderId and pageIndex as they were, so the next
						// pull-up repeats the same request.
						if(response.getList()!=null &&!response.getList().isEmpty()){
							orders.addAll(response.getList());
							lastOrderId=orders.get(orders.size()-1).getOrderId();
							pageIndex++;
						}
						orderAdapter.notifyDataSetChanged();
					}
				}
				orderListView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				orderListView.onRefreshComplete();
			}


		});

	}

}
