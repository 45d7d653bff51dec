/*
 * Lists nearby users from the server around the device's position, filtered by gender. The views
 * are built first, and then a single AMap location callback stores longitude and latitude as
 * strings and triggers the first-page load. Pull-down reloads page firstPage and pull-up fetches
 * page pageIndex and appends it; both share pageIndex, genderFilter and the coordinates. A gender
 * menu inside a toggled popup changes the filter and reloads. Tapping a row opens the user detail
 * screen, and setAttention follows or unfollows a user once login is confirmed.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.easemob.util.DensityUtil;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.adapter.MenuAdapter;
import com.pelvedor.gzq.adapter.UserAdapter;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.entity.Menu;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mining.app.zxing.QrScanActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;

public class NearCarModelActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, Runnable {

	/**
	 * Created in startLocation and released and set to null in onDestroy, so the lifecycle methods
	 * check it for null.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private Handler handler = new Handler();

	private LinearLayout filterPopup;
	private TextView titleView;
	/**
	 * Starts false, so the first tap on the title shows the popup.
	 */
	private boolean filterShown;

	private ListView menuList;
	private MenuAdapter menuAdapter;

	private PullToRefreshListView carList;
	private UserAdapter carAdapter;

	/**
	 * Both coordinates stay null until a fix that reports a city arrives, and they are passed as
	 * they are to every nearCarModels call.
	 */
	private String longitude; // 当前位置的经度
	private String latitude; // 当前位置的纬度
	/**
	 * Set only by the menu taps at positions 0 to 2.
	 */
	private String genderFilter = "0"; // 性别过滤条件 0为全部 1为男 2为女

	/**
	 * Every loadCarModels call requests this page, whatever pageIndex holds.
	 */
	private int firstPage = 1;
	/**
	 * The page the next pull-up asks for; each successful load moves it forward.
	 */
	private int pageIndex = 1;

	/**
	 * True from startLocation until the first location callback; onResume reads it to decide
	 * whether to restart the client.
	 */
	private boolean locating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_car_model_activity);
		initViews();
	}

	/**
	 * Asks for repeated fixes every 2000 ms without GPS priority, but onLocationChanged stops the
	 * client after its first callback, so only one result is used; that callback also closes the
	 * dialog opened here.
	 */
	private void startLocation() {
		showWaitDialogWithMessage("定位中...");
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		locationOption.setNeedAddress(true);
		locationOption.setGpsFirst(false);
		locationOption.setInterval(2000);
		locationOption.setOnceLocation(false);
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
		locating = true;
	}

	private void initViews() {
		startLocation();

		titleView = (TextView) findViewById(R.id.title);
		Drawable downArrow = getResources().getDrawable(R.drawable.common_title_down_arrow);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its own minimum size.
		downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
		titleView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10));
		titleView.setCompoundDrawables(null, null, downArrow, null);
		titleView.setText("全部");
		titleView.setOnClickListener(this);

		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setImageResource(R.drawable.title_back_selector);
		leftButton.setOnClickListener(this);

		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.near_friend_title_scan_selector);
		rightButton.setOnClickListener(this);

		filterPopup = (LinearLayout) findViewById(R.id.popup_win);

		menuList = (ListView) findViewById(R.id.menu_list);
		ArrayList<Menu> items = new ArrayList<Menu>();
		Menu allMenu = new Menu();
		allMenu.setSelected(true);
		allMenu.setName("全部");
		items.add(allMenu);
		Menu maleMenu = new Menu();
		maleMenu.setName("男");
		items.add(maleMenu);
		Menu femaleMenu = new Menu();
		femaleMenu.setName("女");
		items.add(femaleMenu);
		menuAdapter = new MenuAdapter(this, items);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every item first so that only the tapped one stays selected.
				for (Iterator iterator = menuAdapter.getItems().iterator(); iterator.hasNext();) {
					Menu item = (Menu) iterator.next();
					item.setSelected(false);
				}
				Menu item = (Menu) menuAdapter.getItem(position);
				item.setSelected(true);
				menuAdapter.notifyDataSetChanged();
				// Positions match the order the three items were added above: all, male, female.
				switch (position) {
				case 0:
					genderFilter = "0";
					titleView.setText("全部");
					break;
				case 1:
					genderFilter = "1";
					titleView.setText("男");
					break;
				case 2:
					genderFilter = "2";
					titleView.setText("女");
					break;
				}
				// Closes the popup the tap was made in, then reloads page one with the wait
				// dialog.
				toggleFilterPopup();
				loadCarModels(true);
			}
		});

		initPullList();
	}

	private void initPullList() {
		carList = (PullToRefreshListView) findViewById(R.id.discover_find_car_model_list_lv);
		// BOTH turns on both pull-down refresh and pull-up loading of more rows.
		carList.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(carList, getApplicationContext());
		carList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(carList, getApplicationContext());
				LogUtils.log(className, "<------- 下拉刷新 -------->");
				// Reset at once; the load's response sets it again from the size of the result.
				pageIndex = firstPage;
				loadCarModels(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.log(className, "<------- 上拉加载更多数据 -------->");
				loadMoreCarModels();
			}
		});
		carAdapter = new UserAdapter(this, null, 1);
		carList.setAdapter(carAdapter);
		carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header row as position 0, so the adapter
				// index is one less than the list position.
				User user = (User) carAdapter.getItem(position - 1);
				Intent intent = new Intent(NearCarModelActivity.this, UserDetailActivity.class);
				intent.putExtra("id", user.getUid() + "");
				openActivity(intent);
			}
		});
	}

	/**
	 * Replaces the rows with page firstPage. showDialog is true for menu taps and the first fix,
	 * and false for pull-down, where the list shows its own indicator. A null parse result leaves
	 * both the rows and pageIndex unchanged.
	 */
	private void loadCarModels(final boolean showDialog) {
		ApiService.nearCarModels(firstPage + "", genderFilter, longitude, latitude, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				if (showDialog) {
					showWaitDialogWithMessage("获取车模数据中...");
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					ArrayList<User> users = ResponseParser.parseCarModels(response);
					if (users != null) {
						int size = users.size();
						LogUtils.log(className, "模特数量：" + users.size());
						// An empty first page clears the rows shown and resets pageIndex to
						// firstPage.
						// For example, with firstPage 1 the next pull-up asks for page 2.
						pageIndex = size > 0 ? firstPage + 1 : firstPage;
						carAdapter.setItems(users);
						carList.setAdapter(carAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ServerException e) {
					e.printStackTrace();
					ToastUtil.show(e.getErrorMessage());
				}
				// Also runs after a parse or server error, so the pull indicator and the dialog
				// are closed on every success path.
				carList.onRefreshComplete();
				dismissWaitDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				carList.onRefreshComplete();
				dismissWaitDialog();
				error.printStackTrace();
				if (!StringUtils.isEmpty(content)) {
					ToastUtil.show(content);
				} else {
					ToastUtil.show(ErrorUtil.getMessage(error));
				}
			}
		});
	}

	/**
	 * Fetches page pageIndex and appends it. For example, with pageIndex 2 and 10 rows returned,
	 * the rows are appended and pageIndex becomes 3.
	 */
	private void loadMoreCarModels() {
		ApiService.nearCarModels(pageIndex + "", genderFilter, longitude, latitude, new TextHttpResponseHandler() {
			@Override
			public void onStart() {

			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					ArrayList<User> users = ResponseParser.parseCarModels(response);
					if (users != null) {
						int size = users.size();
						LogUtils.log(className, "模特数量：" + users.size());
						// An empty page adds nothing and leaves pageIndex as it is, so the next
						// pull-up asks for the same page again.
						if (size > 0) {
							carAdapter.appendItems(users);
							pageIndex += 1;
						}
					} else {
						// Only a null result shows this message; an empty list ends silently.
						ToastUtil.show("没有更多数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ServerException e) {
					e.printStackTrace();
					ToastUtil.show(e.getErrorMessage());
				}
				carList.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				carList.onRefreshComplete();
				error.printStackTrace();
				if (!StringUtils.isEmpty(content)) {
					ToastUtil.show(content);
				} else {
					ToastUtil.show(ErrorUtil.getMessage(error));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			toggleFilterPopup();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent(NearCarModelActivity.this, QrScanActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void toggleFilterPopup() {
		if (filterShown) {
			filterPopup.setVisibility(View.GONE);
			filterShown = false;
		} else {
			filterPopup.setVisibility(View.VISIBLE);
			filterShown = true;
		}
	}

	/**
	 * Receives a view inside a row. getPositionForView finds that row's list position, and the
	 * header offset is taken off. Without a logged-in user, only the login screen opens.
	 */
	public void setAttention(View v) {
		if (checkLogin()) {
			int position = carList.getRefreshableView().getPositionForView(v);
			LogUtils.log(className, "item postion: " + position);
			toggleAttention(carAdapter.getItem(position - 1));
		}
	}

	private void toggleAttention(final User user) {
		int uid = user.getUid();
		// Type 2 is sent for a user already followed (isfriend 1) and type 1 otherwise; for
		// example, isfriend 1 sends "2", and on success isfriend becomes 0 and the cancel message
		// is shown.
		final int type = user.getIsfriend() == 1 ? 2 : 1;
		ApiService.attention(uid + "", type + "", new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				showWaitDialogWithMessage("请等待...");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					ResponseParser.checkResult(response);
					// The local flag flips only after checkResult returns without throwing, so a
					// rejected request leaves the row unchanged.
					if (user.getIsfriend() == 1) {
						user.setIsfriend(0);
					} else {
						user.setIsfriend(1);
					}
					if (user.getIsfriend() == 1) {
						ToastUtil.show("关注成功");
					} else {
						ToastUtil.show("已取消关注");
					}
					carAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ServerException e) {
					e.printStackTrace();
					ToastUtil.show(e.getErrorMessage());
				}
				carList.onRefreshComplete();
				dismissWaitDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				carList.onRefreshComplete();
				dismissWaitDialog();
				error.printStackTrace();
				if (!StringUtils.isEmpty(content)) {
					ToastUtil.show(content);
				} else {
					ToastUtil.show(ErrorUtil.getMessage(error));
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while the screen is hidden.
		stopLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pause before the first fix stopped the location, so it starts again here.
		if (locating) {
			locationClient.startLocation();
		}
	}

	private void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}

	@Override
	public void run() {
		dismissWaitDialog();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Any callback, even a null or failed one, closes the dialog, stops the client and clears
		// locating, so location is never retried on this screen.
		dismissWaitDialog();
		stopLocation();
		locating = false;
		if (location != null && location.getErrorCode() == 0) {
			// Appending a null city gives the text "null", so the coordinates are kept only when
			// the fix names a city.
			StringBuffer sb = new StringBuffer(128);
			String cityInfo = location.getCity();
			sb.append(cityInfo);
			if (!sb.toString().trim().equals("null")) {
				longitude = "" + location.getLongitude();
				latitude = "" + location.getLatitude();
				LogUtils.debug("AA", "lon: " + longitude + " -- lat: " + latitude);
			}
			// The load below still runs in this case, with null coordinates.
			if (longitude == null) {
				ToastUtil.show("定位失败");
			}
			loadCarModels(true);
			LogUtils.debug("AA", "getErrorCode: " + location.getErrorCode());
		} else if (location != null) {
			LogUtils.debug("AA", "getErrorCode: " + location.getErrorCode());
		}
	}

	/**
	 * Returns false and opens the login screen when no current user is set.
	 */
	private boolean checkLogin() {
		boolean result = true;
		if (MyApplication.getCurrentUser() == null) {
			openActivity(LoginActivity.class);
			result = false;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissWaitDialog();
		// Releases the location client; setting it to null keeps stopLocation from calling a
		// destroyed client.
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
}
