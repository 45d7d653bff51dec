/*
 * Shows the latest withdrawal offer and a button whose look and click handling follow the server
 * reply. onResume calls loadDrawInfo, which stores the bind flag and, when a title comes back,
 * styles the button as active (status 1) or as gray and unclickable. A click requests the
 * withdrawal when bindState is 1 and otherwise opens BindSocialActivity. Returning from there
 * triggers onResume again, which refreshes bindState. Both back paths set result 101, which
 * SaleAmountActivity uses to reload its records.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DrawInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;

import retrofit2.Call;

/**
 * 销售额提现
 * 
 * 
 */
public class SaleDrawActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView actionView;

	/**
	 * Bind flag from the last draw-info reply. It is 0 until that reply arrives, so early clicks
	 * open BindSocialActivity.
	 */
	private int bindState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saledraw);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.activity_saledraw_back_iv);
		titleView = (TextView) findViewById(R.id.activity_saledraw_title_tv);
		actionView = (TextView) findViewById(R.id.activity_saledraw_now_tv);

		backButton.setOnClickListener(this);
		actionView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from BindSocialActivity, so bindState and the
		// button are refreshed.
		loadDrawInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(101, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_saledraw_back_iv:
				setResult(101, new Intent());
				finish();
				break;
			case R.id.activity_saledraw_now_tv:
				if(bindState == 1) {
					requestWithdraw();
				} else {
					startActivity(new Intent(this, BindSocialActivity.class));
				}
				break;
		}

	}

	private void requestWithdraw() {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.doLottery(MyApplication.getInstance().getVersionName())
				.enqueue(new JsonCallback(this, true, true) {

					@Override
					public void onResponse(Object response, int returnCode, String message) {
						handleWithdrawResponse((BaseEntity) response, returnCode, message);
					}

					public void handleWithdrawResponse(BaseEntity response, int returnCode, String message) {
						ToastUtil.showCentered("48小时内钱会打到您的微信账户");
						actionView.setBackgroundResource(R.drawable.sale_draw_gray_shape);
						actionView.setText("立即提现");
						// The listener is set in initViews and again by a load that reports
						// status 1. After this the button stays inert until such a load.
						actionView.setOnClickListener(null);
					}


					// A failed request leaves the button active with its listener, so it can be
					// tapped again.
					@Override
					public void onResponseFail(Call call, Throwable t) {

					}
				});
	}

	private void loadDrawInfo() {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.getNewestInfoOfDraw(MyApplication.getInstance().getVersionName())
				.enqueue(new JsonCallback(this,true,true) {
					@Override
					public void onResponse(Object response, int returnCode, String message) {
						handleDrawInfo((DrawInfo) response,returnCode,message);
					}

					public void handleDrawInfo(DrawInfo response, int returnCode, String message) {
						bindState = response.getBind();
						// Status 1 with a non-empty title makes the button active. For example, an
						// amount of 5 shows a label ending in "5元".
						if (response.getStatus() == 1) {
							if(!StringUtils.isEmpty(response.getTitle())) {
								titleView.setText(response.getTitle());
								actionView.setBackgroundResource(R.drawable.sale_draw_check_shape);
								actionView.setText("立即提现"+response.getAmount()+"元");
								actionView.setVisibility(View.VISIBLE);
								actionView.setOnClickListener(SaleDrawActivity.this);
							}
						}
						else {
							// An empty title leaves the title and the button as they were, in
							// either branch.
							if (!StringUtils.isEmpty(response.getTitle())) {
								titleView.setText(response.getTitle());
								actionView.setBackgroundResource(R.drawable.sale_draw_gray_shape);
								actionView.setText("立即提现");
								actionView.setVisibility(View.VISIBLE);
								actionView.setOnClickListener(null);
							}
						}
					}
					@Override
					public void onResponseFail(Call call, Throwable t) {
					}
				});
	}
}
