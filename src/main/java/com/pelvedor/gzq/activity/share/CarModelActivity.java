/*
 * Lists nearby car models page by page once a single location fix is available. initViews starts
 * locating before building the views; the fix arrives in onLocationChanged, which stores the
 * coordinates as strings and triggers the first load, while run fires twelve seconds after
 * locating starts to give up if no fix came. Pull-down reloads the first page and replaces the
 * items, pull-up requests nextPage and appends, and both paths share nextPage as the paging
 * cursor. Tapping an item's follow control toggles the follow state on the server and mirrors it
 * in the local entity.
 */
package com.pelvedor.gzq.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.NearCarModelAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ModelUserEntity;
import com.pelvedor.gzq.entity.ModelUserInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

public class CarModelActivity extends BaseActivity implements View.OnClickListener,
		AMapLocationListener, Runnable {

	private TextView titleView;
	private TextView noCarModelView;
	private PullToRefreshListView listView;
	private NearCarModelAdapter adapter;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private Handler handler = new Handler();
	/**
	 * Brand filter sent with every nearby query; nothing in this class changes it from "0".
	 */
	private String brandId = "0";
	/**
	 * Null until a successful fix; run treats a null longitude as failed locating.
	 */
	private String longitude;
	private String latitude;

	/**
	 * Page numbers start at 1; firstPage stays fixed while nextPage is the page the next pull-up
	 * requests.
	 */
	private int firstPage = 1;
	private int nextPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_model);
		initViews();
	}

	/**
	 * 初始化定位
	 */
	private void startLocation() {
		showWaitDialogWithMessage("定位中...");
		// A new single-shot client is created on each call and reports to onLocationChanged; run
		// is posted twelve seconds later as a timeout, and both callbacks dismiss the wait dialog
		// shown first.
		locationClient = new AMapLocationClient(getCurrentActivity());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置返回地址信息
		locationOption.setNeedAddress(true);
		// 设置是否优先返回GPS定位结果
		locationOption.setGpsFirst(false);
		// 设置定位间隔,单位毫秒
		locationOption.setInterval(2000);
		// 设置是否单次定位
		locationOption.setOnceLocation(true);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 启动定位
		locationClient.startLocation();
		/**
		 * 12秒后进行是否定位成功的判断
		 */
		handler.postDelayed(this, 12000);
	}

	private void initViews() {
		// Locating starts before the views are found; the list load waits for the location
		// callback instead of running here.
		startLocation();
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("车模");
		ImageView backTagImageView = (ImageView) findViewById(R.id.left_btn);
		backTagImageView.setImageResource(R.drawable.title_back_selector);
		backTagImageView.setOnClickListener(this);
		noCarModelView = (TextView) findViewById(R.id.no_carmodel_tv);
		noCarModelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("carmodel", "");
        intent.putExtra("carmodelTitle", "");
				// Hands empty carmodel and carmodelTitle extras back to the calling screen under
				// result code 10111, then closes.
				setResult(10111, intent);
				finish();
			}
		});
		initList();
	}

	private void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.share_car_model_list_lv);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, getApplicationContext());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新刷新时间
				updateListRefreshTime(listView, getApplicationContext());
				LogHelper.debug(className, "<------- 下拉刷新 -------->");
				// Resets the cursor before reloading; a non-empty first page then moves it to 2.
				nextPage = firstPage;
				loadModels(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogHelper.debug(className, "<------- 上拉加载更多数据 -------->");
				loadMoreModels();
			}
		});
		// Starts with no items; the first non-empty load fills it through setItems.
		adapter = new NearCarModelAdapter(getCurrentActivity(), null, 2);
		listView.setAdapter(adapter);
	}

	/**
	 * 附近车模
	 */
	private void loadModels(boolean needLoading) {
		ApiClient
				.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.getNearbyModels("" + firstPage, brandId, longitude, latitude)
				.enqueue(new JsonCallback() {

					@Override
					public void onResponse(Object entity, int code, String msg) {
						ModelUserInfo info = (ModelUserInfo) entity;
						handleModels(info, code, msg);
					}

					@Override
					public void onResponseFail(Call call, Throwable t) {
						listView.onRefreshComplete();
					}

					public void handleModels(ModelUserInfo info, int code,
							String msg) {
						// A null or empty list leaves the shown items and nextPage unchanged, but
						// the refresh indicator is still ended below.
						if (info.getList() != null) {
							int count = info.getList().size();
							LogHelper.debug(className,
									"模特数量：" + info.getList().size());
							if (count > 0) {
								// After page 1 loads, the next pull-up should fetch page 2, so
								// nextPage becomes firstPage + 1.
								nextPage = firstPage + 1;
								adapter.setItems((ArrayList) info.getList());
								listView.setAdapter(adapter);
							}
						}
						listView.onRefreshComplete();
					}
				});
	}

	/**
	 * 附近车模，加载更多数据
	 */
	private void loadMoreModels() {
		ApiClient
				.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.getNearbyModels("" + nextPage, brandId, longitude, latitude)
				.enqueue(new JsonCallback() {

					@Override
					public void onResponse(Object entity, int code, String msg) {
						ModelUserInfo info = (ModelUserInfo) entity;
						handleModels(info, code, msg);
					}

					@Override
					public void onResponseFail(Call call, Throwable t) {
						listView.onRefreshComplete();
					}

					public void handleModels(ModelUserInfo info, int code,
							String msg) {
						if (info.getList() != null) {
							int count = info.getList().size();
							LogHelper.debug(className,
									"模特数量：" + info.getList().size());
							// Example: with nextPage 2, a non-empty page 2 is appended and
							// nextPage becomes 3; an empty page keeps nextPage at 2, so the next
							// pull-up asks for page 2 again.
							if (count > 0) {
								adapter.appendItems((ArrayList) info.getList());
								nextPage++;
							}
						}
						listView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	/**
	 * 关注好友
	 * 
	 * @param v
	 */
	public void setAttention(View v) {
		if (!checkLogin()) {
			return;
		}
		// Finds the list row that contains the tapped follow control.
		int position = listView.getRefreshableView().getPositionForView(v);
		LogHelper.debug(className, "item postion: " + position);
		// The list position runs one ahead of the adapter index, so row 1 maps to adapter item 0.
		ModelUserEntity entity = adapter.getItem(position - 1);
		toggleAttention(entity);
	}

	/**
	 * 关注或取消关注模特
	 * 
	 * @param model
	 */
	private void toggleAttention(final ModelUserEntity model) {
		int uid = model.getUid();
		// Action code sent to the server: a current friend (isfriend 1) gets 2 to unfollow, any
		// other value gets 1 to follow.
		final int sent = model.getIsfriend() == 1 ? 2 : 1;
		ApiClient
				.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.followSomePeople("" + uid, "" + sent)
				.enqueue(new JsonCallback() {

					@Override
					public void onResponse(Object entity, int code, String msg) {
						BaseEntity result = (BaseEntity) entity;
						handleAttention(result, code, msg);
					}

					@Override
					public void onResponseFail(Call call, Throwable t) {
						listView.onRefreshComplete();
					}

					public void handleAttention(BaseEntity result, int code,
							String msg) {
						// The local flag takes the sent action once the server responds, and the toast
						// reports the new state.
						if (sent == 2) {
							model.setIsfriend(0);
						} else {
							model.setIsfriend(1);
						}
						if (model.getIsfriend() == 1) {
							ToastUtil.showCentered("关注成功");
						} else {
							ToastUtil.showCentered("已取消关注");
						}
						// Redraws the rows so the changed isfriend flag shows in its item.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();// 停止定位
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Does nothing when no client exists, so onPause and the timeout can call it without
		// checking first.
		if (locationClient != null) {
			locationClient.stopLocation();// 停止定位
		}
	}

	@Override
	public void run() {
		// Timeout posted by startLocation; the dialog closes whether or not a fix arrived.
		dismissWaitDialog();
		if (locationClient != null && longitude == null) {
			ToastUtil.showCentered("12秒内还没有定位成功，停止定位");
			stopLocation();// 停止定位
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		dismissWaitDialog();
		// 关闭定位
		locationClient.stopLocation();
		if (amapLocation != null) {
			// Error code 0 marks a usable fix; any other code leaves longitude null, so the
			// timeout toast still appears later.
			if (amapLocation.getErrorCode() == 0) {
				longitude = amapLocation.getLongitude() + "";
				latitude = amapLocation.getLatitude() + "";
				loadModels(true);
			}
		}
	}

	// 检查登录状态
	private boolean checkLogin() {
		// Without a signed-in user, the login screen opens and no follow request is sent.
		if (MyApplication.getCurrentUser() == null) {
			// 先登录
			openActivity(LoginActivity.class);
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissWaitDialog();
		// 销毁定位客户端
		if (locationClient != null) {
			// Releases the location client and clears both fields, so stopLocation and run skip it
			// afterwards.
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

}
