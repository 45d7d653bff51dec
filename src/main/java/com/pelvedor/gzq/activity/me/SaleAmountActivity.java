/*
 * Shows the user's sales balance and a paged list of sale records with pull-to-refresh, and opens
 * SaleDrawActivity to withdraw. loadRecords sends pageIndex and the app version name. A page-1
 * reply clears the shared amounts list, and every successful reply updates the balance, appends
 * records and advances pageIndex. Returning from SaleDrawActivity with result 101 reloads from
 * page 1, and leaving this screen by either back path reports result 10101 to the caller.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.AmountAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.AmountEntity;
import com.pelvedor.gzq.entity.AmountInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class SaleAmountActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView withdrawView;
	private TextView moneyView;

	private PullToRefreshListView listView;
	private AmountAdapter amountAdapter;
	/**
	 * Held by amountAdapter as its data, so changes here show after notifyDataSetChanged.
	 */
	private List<AmountEntity> amounts = new ArrayList<AmountEntity>();

	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_amount);
		// initViews must run first, because it binds the views and adapter that the response
		// callback writes to.
		initViews();
		loadRecords();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.activity_sale_amount_back_iv);
		withdrawView = (TextView) findViewById(R.id.activity_sale_amount_withdraw_tv);
		moneyView = (TextView) findViewById(R.id.activity_sale_amount_money_tv);
		listView = (PullToRefreshListView) findViewById(R.id.activity_sale_amount_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, this);
		amountAdapter = new AmountAdapter(this, amounts);
		listView.setAdapter(amountAdapter);

		backButton.setOnClickListener(this);
		withdrawView.setOnClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, SaleAmountActivity.this);
				pageIndex = 1;
				loadRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRecords();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key is handled, so repeats do not finish the
		// screen twice.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(10101, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_sale_amount_back_iv:
				setResult(10101, new Intent());
				finish();
				break;
			case R.id.activity_sale_amount_withdraw_tv:
				Intent withdraw = new Intent(this, SaleDrawActivity.class);
				// Passes the balance text as currently displayed, which is whatever the last
				// successful load put in moneyView.
				withdraw.putExtra("money", moneyView.getText().toString());
				// Request code 100 is matched in onActivityResult.
				startActivityForResult(withdraw, 100);
				break;
		}

	}

	public void loadRecords() {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.getSaleRecords(""+pageIndex, MyApplication.getInstance().getVersionName())
				.enqueue(new JsonCallback(this, true, true) {

					@Override
					public void onResponse(Object response, int returnCode, String message) {
						handleAmountResponse((AmountInfo) response, returnCode, message);
					}

					public void handleAmountResponse(AmountInfo response, int returnCode, String message) {
						if (response.getState().equals("1")) {
							if(pageIndex == 1) {
								amounts.clear();
							}

							// An empty amount keeps the balance already shown.
							if (!StringUtils.isEmpty(response.getAmount())) {
								moneyView.setText(response.getAmount());
							}

							if(response.getList() != null && !response.getList().isEmpty()) {
								amounts.addAll(response.getList());
							}

							amountAdapter.notifyDataSetChanged();
							// pageIndex advances on every success, even when the list is empty.
							// For example, an empty page 3 moves it to 4, so the next pull-up asks
							// for page 4.
							pageIndex++;

						} else if(response.getState().equals("0") && !StringUtils.isEmpty(response.getMessage())) {
							ToastUtil.showCentered(response.getMessage());
						}
						listView.onRefreshComplete();
					}



					@Override
					public void onResponseFail(Call call, Throwable t) {
						listView.onRefreshComplete();
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SaleDrawActivity sets 101 from both its back key and its back button, so returning from
		// it reloads the balance and records from page 1.
		if(requestCode == 100 && resultCode == 101) {
			pageIndex = 1;
			loadRecords();
		}
	}



}
