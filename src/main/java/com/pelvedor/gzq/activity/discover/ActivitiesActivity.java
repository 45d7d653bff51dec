/*
 * Lists activities near the user's position or in a chosen city, with paging and a distance
 * filter. On creation it starts a one-shot AMap location request and posts itself as a Runnable to
 * run after 12 seconds, stopping location if no fix came. A fix in onLocationChanged stores the
 * coordinates and the located city, loads that city's zones, then loads the first page. The
 * distance buttons, the zone list and a city picked in SearchCityHostActivity each change
 * cityName, distance or selectedCity and reload from firstPage through loadActivities. Pull-down
 * reloads page one; pull-up fetches the next page and appends it.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCityHostActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.adapter.ActivityAdapter;
import com.pelvedor.gzq.adapter.CityZoneAdapter;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.entity.Activity;
import com.pelvedor.gzq.entity.City;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class ActivitiesActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, Runnable {
    /**
     * Request code passed to startActivityForResult for the city picker and matched again in
     * onActivityResult.
     */
    private final int REQUEST_FOR_SEARCH_CITY = 100;
    private TextView titleText;
    private PullToRefreshListView listView;
    private ActivityAdapter listAdapter;
    private ImageView backButton;
    private TextView cityText;
    private ImageView arrowView;
    private LinearLayout distancePopMenu;
    private ListView zoneListView;
    private CityZoneAdapter cityAdapter;
    private TextView distance500View,
            distance1000View,
            distance2000View,
            distance5000View;

    /**
     * Set only by a successful fix; run() treats null as no location within the timeout.
     */
    private AMapLocation currentLocation;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Main-thread handler that shows the locating dialog and posts this activity's run() as the
     * timeout. onDestroy removes all of its pending callbacks.
     */
    private Handler handler = new Handler();

    /**
     * City sent with each activities request. It is set by a location fix, a zone tap or a city
     * pick, and the distance buttons reset it to locatedCity.
     */
    private String cityName;
    private String longitude;
    private String latitude;
    /**
     * City from the last successful fix. While it is null, loadActivities sends distance -1.
     */
    private String locatedCity = null;
    /**
     * City chosen in the picker; the distance buttons clear it back to null.
     */
    private String selectedCity = null;
    /**
     * Radius sent with the request: 0 at first, 500 to 5000 from the buttons, and -1 when a zone
     * is chosen or loadActivities overrides it.
     */
    private int distance = 0;
    private String extraFilter = null;

    private int firstPage = 1;
    private int currentPage = firstPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_activity_activity);

        initViews();
    }

    private void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showWaitDialogWithMessage("定位中...");
            }
        });

        // 初始化定位
        locationClient = new AMapLocationClient(this);
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式，Battery_Saving为低功耗模式，Hight_Accuracy为高精度模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // 设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(false);
        // 设置是否只定位一次
        locationOption.setOnceLocation(true);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        // The fix, or an error, is delivered to this activity's onLocationChanged.
        locationClient.setLocationListener(this);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

        // Posts this activity's run() 12 seconds later as the timeout for the location request.
        handler.postDelayed(this, 12000);
    }

    // 初始化控件
    private void initViews() {
        // Location is requested before the views are bound. The fix arrives later through
        // onLocationChanged, which uses cityText, cityAdapter and listView.
        startLocation();

        backButton = (ImageView) findViewById(R.id.discover_near_activity_back_iv);
        backButton.setOnClickListener(this);

        cityText = (TextView) findViewById(R.id.discover_near_activity_city_tv);
        cityText.setOnClickListener(this);

        distancePopMenu = (LinearLayout) findViewById(R.id.pop_menu);

        zoneListView = (ListView) findViewById(R.id.zone_list);
        cityAdapter = new CityZoneAdapter(this);
        // The zone list starts with this single fixed entry, and loadZones keeps such an entry at
        // index 0.
        City fuJin = new City();
        fuJin.setName("附近");

        ArrayList<City> list = new ArrayList<City>();
        list.add(fuJin);

        cityAdapter.setItems(list);
        zoneListView.setAdapter(cityAdapter);
        zoneListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                City city = (City) cityAdapter.getItem(arg2);
                LogUtils.debug(className, "city_zone: " + city.getName());

                // Position 0 is the fixed first entry and does nothing. Any other zone becomes
                // cityName with distance -1, resets paging and reloads.
                if (arg2 != 0) {
                    cityName = city.getName();
                    currentPage = firstPage;
                    distance = -1;
                    hideArrow();
                    loadActivities(true);
                    titleText.setText(cityName);
                }
            }
        });

        distance500View = (TextView) findViewById(R.id.num_500);
        distance500View.setOnClickListener(this);

        distance1000View = (TextView) findViewById(R.id.num_1000);
        distance1000View.setOnClickListener(this);

        distance2000View = (TextView) findViewById(R.id.num_2000);
        distance2000View.setOnClickListener(this);

        distance5000View = (TextView) findViewById(R.id.num_5000);
        distance5000View.setOnClickListener(this);

        RelativeLayout nearbyBtn = (RelativeLayout) findViewById(R.id.near);
        nearbyBtn.setOnClickListener(this);

        arrowView = (ImageView) findViewById(R.id.near_act_arrow);

        RelativeLayout searchBtn = (RelativeLayout) findViewById(R.id.search);
        searchBtn.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.discover_near_activity_list_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(listView, getApplicationContext());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, getApplicationContext());
                LogUtils.debug(className, "<------- 下拉刷新 -------->");
                currentPage = firstPage;
                loadActivities(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.debug(className, "<------- 上拉加载更多数据 -------->");
                // The page is advanced before the call, and onFailure moves it back if the request
                // fails.
                currentPage++;
                loadActivities(true);
            }
        });

        listAdapter = new ActivityAdapter(this, null);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivitiesActivity.this, ActivityDetailActivity.class);

                // The position is reduced by one to skip the pull-to-refresh list's header row.
                Activity activity = (Activity) listAdapter.getItem(position - 1);
                intent.putExtra("id", "" + activity.getId());
                openActivity(intent);
            }
        });

        titleText = (TextView) findViewById(R.id.near_title);
    }

    /**
     * isShowDialog only decides whether onStart shows the wait dialog; every caller here passes
     * true.
     */
    private void loadActivities(boolean isShowDialog) {
        // 未定位或所选城市与定位城市不同时，距离设为 -1
        if (locatedCity != null) {
            // With a located city, distance is forced to -1 only when a different city was picked;
            // otherwise the chosen radius is kept. For example, located A and picked B gives -1,
            // while picked A or none keeps the radius.
            if (selectedCity != null && !selectedCity.equals(locatedCity)) {
                distance = -1;
            }
        } else {
            distance = -1;
        }

        // Longitude and latitude stay null until a fix arrives, and are sent as they are.
        ApiService.getNearbyActivities("" + currentPage, cityName, longitude, latitude, "" + distance, extraFilter, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                if (isShowDialog) {
                    showWaitDialogWithMessage("获取附近活动数据中...");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<Activity> activities = ResponseParser.parseActivities(response);
                    // Page one replaces the items, even with a null list; later pages append.
                    if (currentPage == firstPage) {
                        listAdapter.setItems(activities);
                    } else {
                        // A null or empty later page counts as the end of data. The toast is
                        // shown, the indicator and dialog are cleared, and the adapter is not
                        // notified.
                        if (activities != null && activities.size() >= 1) {
                            listAdapter.getItems().addAll(activities);
                        } else {
                            ToastUtil.show("没有更多数据");
                            listView.onRefreshComplete();
                            dismissWaitDialog();
                            return;
                        }
                    }

                    listAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }

                listView.onRefreshComplete();
                dismissWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                listView.onRefreshComplete();
                dismissWaitDialog();
                e.printStackTrace();
                // The rollback makes the next pull-up ask for the same page again. For example, a
                // failed page 3 leaves currentPage at 2.
                if (currentPage > firstPage) {
                    currentPage--;
                }

                if (!StringUtils.isEmpty(response)) {
                    ToastUtil.show(response);
                } else {
                    ToastUtil.show(ErrorUtil.getErrorMessage(e));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.discover_near_activity_back_iv:
                finish();
                break;
            case R.id.discover_near_activity_city_tv:
                hideArrow();

                Intent intent = new Intent(ActivitiesActivity.this, SearchCityHostActivity.class);
                startActivityForResult(intent, REQUEST_FOR_SEARCH_CITY);
                break;
            case R.id.near:
                // The arrow's visibility serves as the open/closed state, and the arrow and the
                // distance menu are toggled together.
                if (arrowView.getVisibility() == View.GONE) {
                    showArrow();
                } else {
                    hideArrow();
                }
                break;
            case R.id.search:
                // Passes the current coordinates, which are null before a fix.
                Intent preciseSearchActivityIntent = new Intent(ActivitiesActivity.this, PreciseSearchActActivity.class);
                preciseSearchActivityIntent.putExtra("title", "搜索活动");
                preciseSearchActivityIntent.putExtra("lon", longitude);
                preciseSearchActivityIntent.putExtra("lat", latitude);
                startActivity(preciseSearchActivityIntent);
                break;
            // Each distance button switches back to the located city, clears any picked city and
            // reloads page one. For example, 500 sends distance 500 with cityName = locatedCity;
            // if no city was located, loadActivities still replaces it with -1.
            case R.id.num_500:
                distance = 500;
                currentPage = firstPage;
                selectedCity = null;
                cityName = locatedCity;
                hideArrow();
                loadActivities(true);
                titleText.setText("500米");
                break;
            case R.id.num_1000:
                distance = 1000;
                currentPage = firstPage;
                selectedCity = null;
                cityName = locatedCity;
                hideArrow();
                loadActivities(true);
                titleText.setText("1000米");
                break;
            case R.id.num_2000:
                distance = 2000;
                currentPage = firstPage;
                selectedCity = null;
                cityName = locatedCity;
                hideArrow();
                loadActivities(true);
                titleText.setText("2000米");
                break;
            case R.id.num_5000:
                distance = 5000;
                currentPage = firstPage;
                selectedCity = null;
                cityName = locatedCity;
                hideArrow();
                loadActivities(true);
                titleText.setText("5000米");
                break;
        }
    }

    private void showArrow() {
        arrowView.setVisibility(View.VISIBLE);
        distancePopMenu.setVisibility(View.VISIBLE);
    }

    private void hideArrow() {
        arrowView.setVisibility(View.GONE);
        distancePopMenu.setVisibility(View.GONE);
    }

    /**
     * Fills the zone list for the given city and keeps a fixed first entry at index 0, whether the
     * server returns zones or none.
     */
    private void loadZones(String address) {
        ApiService.getCityZones(address, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                ;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                dismissWaitDialog();

                try {
                    ArrayList<City> zones = ResponseParser.parseCities(response);
                    if (zones != null && zones.size() > 0) {
                        City city = new City();
                        city.setName("附近");
                        zones.add(0, city);
                        cityAdapter.setItems(zones);
                    } else {
                        // A null or empty result clears the adapter and restores just the fixed
                        // first entry.
                        cityAdapter.clear();
                        City city = new City();
                        city.setName("附近");
                        ArrayList<City> list = new ArrayList<City>();
                        list.add(city);
                        cityAdapter.setItems(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                dismissWaitDialog();
                e.printStackTrace();

                if (!StringUtils.isEmpty(response)) {
                    ToastUtil.show(response);
                } else {
                    ToastUtil.show(ErrorUtil.getErrorMessage(e));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Handles a result code equal to REQUEST_FOR_SEARCH_CITY. The returned city_name becomes
        // both cityName and selectedCity, so loadActivities sends -1 when it differs from the
        // located city.
        switch (resultCode) {
            case REQUEST_FOR_SEARCH_CITY:
                Bundle bundle = intent.getExtras();
                String cityId = bundle.getString("city_id");
                String pickedCityName = bundle.getString("city_name");
                cityText.setText(pickedCityName);
                cityName = pickedCityName;
                selectedCity = cityName;
                currentPage = firstPage;

                // Zones and the first page are requested back to back, and their responses can
                // arrive in either order.
                loadZones(cityName);
                loadActivities(true);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location is stopped whenever the screen is paused.
        stopLocation();
    }

    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void run() {
        dismissWaitDialog();
        if (currentLocation == null) {
            ToastUtil.show("12秒内还没有定位成功，停止定位");
            stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The client is stopped on any callback, including an error. A null location or a non-zero
        // error code changes no field and loads nothing.
        dismissWaitDialog();
        stopLocation();

        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            currentLocation = amapLocation;
            longitude = "" + amapLocation.getLongitude();
            latitude = "" + amapLocation.getLatitude();
            cityName = amapLocation.getCity();
            locatedCity = cityName;
            LogUtils.info(cityName, "city: " + cityName);

            // A fix without a city still loads activities from the coordinates. With cityName and
            // locatedCity null, loadActivities sends distance -1.
            if (cityName == null) {
                ToastUtil.show("定位当前城市失败");
            } else {
                cityText.setText(cityName);
                loadZones(cityName);
            }

            loadActivities(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks cancels the pending timeout so run() does not fire after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        dismissWaitDialog();
        if (locationClient != null) {
            // The client is released and nulled, which turns any later stopLocation call into a
            // no-op.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
