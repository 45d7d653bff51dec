/*
 * Shows a paged, pull-to-refresh list of nearby activities that can be filtered by city, time
 * range and district. A drop-down offers the time filters, and a separate screen picks the city.
 * Every filter change or pull either resets or reuses the shared page counter and calls
 * loadActivities. Its callback writes into activities, the list the ShowTimeAdapter was built
 * with. requestSeq lets only the newest request's reply change the list. page advances only when a
 * reply brings items, so a pull-up asks again for the page after the last one that had data.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCityHostActivity;
import com.pelvedor.gzq.activity.cases.TypeCaseActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ShowTimeAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.NearAcivityEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现 - 附近活动
 * 
 */
public class NearActivityActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backIcon;
	private TextView cityView;
	private PullToRefreshListView listView;
	private ShowTimeAdapter adapter;

	/**
	 * Backing list for the adapter. It is cleared when page 1 is answered and appended to for
	 * later pages.
	 */
	private List<ShowTimeEntity> activities = new ArrayList<ShowTimeEntity>();

	/**
	 * Empty at start, so the first request sends an empty city, time and district. Each filter
	 * change rewrites one of these three fields, and every later request reuses all three.
	 */
	private String cityName = "";
	private String timeFilter = "";
	private String districtFilter = "";

	private ImageView arrowIcon;
	private RadioGroup filterGroup;
	private RadioButton noFilterButton;
	private RadioButton todayButton;
	private RadioButton weekButton;
	private RadioButton monthButton;
	private TextView titleView;
	private boolean menuOpen = false;

	/**
	 * The next page to request. It is reset to 1 by a pull-down or filter change and increased
	 * only by a reply that carries items.
	 */
	private int page = 1;// 分页

	/** Sequence of the latest request; responses of earlier requests are ignored. */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_activity_activity);
		initViews();
		loadActivities(page + "", cityName, timeFilter, districtFilter);
	}

	/**
	 * 查询附近的活动
	 * 
	 * @param page
	 *            分页参数
	 * @param city
	 *            城市名称
	 * @param time
	 *            时间选择：取值为0，1。2，3； 依次表示：全部，一天内，一周内，一月内。
	 * @param region
	 *            地区
	 */
	private void loadActivities(String page, String city, String time,
			String region) {
		// The number taken here is compared in the callback. If the time filter changes twice
		// quickly, the first reply sees a newer requestSeq and returns without touching the list.
		final int seq = ++requestSeq;
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.getActivityNearby(page, city, time, region).enqueue(
				new JsonCallback() {

					@Override
					public void onResponse(Object response, int code,
							String message) {
						handleResponse((NearAcivityEntity) response, code, message);
					}

					public void handleResponse(NearAcivityEntity entity, int code,
							String message) {
						if (seq != requestSeq) {
							return;
						}
						// Checked before the reply's content, so a page-1 reply with no items, or
						// with a state other than "1", leaves the list empty.
						if (NearActivityActivity.this.page == 1) {
							activities.clear();
						}
						if (entity != null
								&& !StringUtils.isEmpty(entity.getState())
								&& entity.getState().trim().equals("1")
								&& entity.getList() != null
								&& entity.getList().size() > 0) {
							// For example, page 1 returns ten items, so page becomes 2 and the
							// next pull-up sends "2". If that reply is empty, page stays 2 and the
							// next pull-up asks for "2" again.
							NearActivityActivity.this.page++;
							activities.addAll(entity.getList());
						}
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}

					@Override
					public void onResponseFail(Call call,
							Throwable t) {
						listView.onRefreshComplete();
					}
				});
	}

	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.discover_near_activity_back_iv);
		cityView = (TextView) findViewById(R.id.discover_near_activity_city_tv);
		filterGroup = (RadioGroup) findViewById(R.id.pop_menu);
		noFilterButton = (RadioButton) findViewById(R.id.near_acitivty_no_rb);
		todayButton = (RadioButton) findViewById(R.id.near_acitivty_today_rb);
		weekButton = (RadioButton) findViewById(R.id.near_acitivty_week_rb);
		monthButton = (RadioButton) findViewById(R.id.near_acitivty_month_rb);
		titleView = (TextView) findViewById(R.id.near_title);
		RelativeLayout near = (RelativeLayout) findViewById(R.id.near);
		arrowIcon = (ImageView) findViewById(R.id.near_act_arrow);
		RelativeLayout search = (RelativeLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		noFilterButton.setOnClickListener(this);
		todayButton.setOnClickListener(this);
		weekButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		cityView.setOnClickListener(this);
		near.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.discover_near_activity_list_lv);
		// Pull-down resets to page 1 and reloads with the current filters. Pull-up requests the
		// current page value, which is already the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, getApplicationContext());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, getApplicationContext());
				page = 1;
				loadActivities(page + "", cityName, timeFilter, districtFilter);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadActivities(page + "", cityName, timeFilter, districtFilter);
			}
		});
		adapter = new ShowTimeAdapter(this, activities, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Opens the search screen with type "5" and a hint, instead of filtering this list.
			Intent intent = new Intent(this, TypeCaseActivity.class);
			intent.putExtra("type", "5");
			intent.putExtra("searchHint", "请输入关键字进行查找");
			startActivity(intent);
			break;
		case R.id.discover_near_activity_city_tv:
			closeMenu();
			// Closes the drop-down before leaving. The picker's reply is handled in
			// onActivityResult.
			startActivityForResult(new Intent(this, SearchCityHostActivity.class), 100);
			break;
		case R.id.discover_near_activity_back_iv:
			finish();
			break;
		case R.id.near:
			// menuOpen mirrors whether filterGroup is visible. Only openMenu and closeMenu
			// change either one.
			if (menuOpen) {
				closeMenu();
			} else {
				openMenu();
			}
			break;

		// Each time option sets timeFilter to the value in the loadActivities comment, checks its
		// button and copies its label into the title. It then closes the drop-down and reloads
		// from page 1.
		case R.id.near_acitivty_no_rb:
			timeFilter = "0";
			noFilterButton.setChecked(true);
			titleView.setText(noFilterButton.getText().toString());
			closeMenu();
			page = 1;
			loadActivities(page + "", cityName, timeFilter, districtFilter);
			break;
		case R.id.near_acitivty_today_rb:
			timeFilter = "1";
			todayButton.setChecked(true);
			titleView.setText(todayButton.getText().toString());
			closeMenu();
			page = 1;
			loadActivities(page + "", cityName, timeFilter, districtFilter);
			break;
		case R.id.near_acitivty_week_rb:
			timeFilter = "2";
			weekButton.setChecked(true);
			titleView.setText(weekButton.getText().toString());
			closeMenu();
			page = 1;
			loadActivities(page + "", cityName, timeFilter, districtFilter);
			break;
		case R.id.near_acitivty_month_rb:
			timeFilter = "3";
			monthButton.setChecked(true);
			titleView.setText(monthButton.getText().toString());
			closeMenu();
			page = 1;
			loadActivities(page + "", cityName, timeFilter, districtFilter);
			break;
		default:
			break;
		}
	}

	private void openMenu() {
		menuOpen = true;
		arrowIcon.setImageResource(R.drawable.img_near_checked);
		filterGroup.setVisibility(View.VISIBLE);
	}

	private void closeMenu() {
		menuOpen = false;
		arrowIcon.setImageResource(R.drawable.img_near_defoult);
		filterGroup.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts on result code 100 and ignores any other result, whatever the request code.
		switch (resultCode) {
		case 100:
			data.getExtras().getString("city_id");
			// This local name hides the field. The next lines copy it into the field so that later
			// pulls and filter changes use the picked city.
			String cityName = data.getExtras().getString("city_name");
			cityView.setText(cityName);
			this.cityName = cityName;
			// Picking a city sets the district to "-1" and restarts paging at 1.
			districtFilter = "-1";
			page = 1;
			loadActivities(page + "", cityName, timeFilter, districtFilter);
			break;
		default:
			break;
		}
	}
}
