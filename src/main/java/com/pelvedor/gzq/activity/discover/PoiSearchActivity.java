/*
 * Lets the user pick a nearby place: on creation it takes a single AMap location fix, then runs a
 * POI search around that point and lists the hits. Typing a keyword and pressing the keyboard's
 * search action runs the search again around the saved coordinates. Each search sends page 0 at
 * once and page 1 half a second later. onPoiSearched appends to poiList, which backs the adapter,
 * any result whose query matches the current or first query of the latest search. A 12-second
 * timer on handler closes the waiting dialog and stops locating if no fix arrives. Choosing a row,
 * or the no-address row, ends the activity with result code 101 and an "address" extra.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.PoiSearchAdapter;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.PoiSearchEntity;
import com.pelvedor.gzq.utils.DateUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置搜索
 */

public class PoiSearchActivity extends TitleActivity implements AMapLocationListener, PoiSearch.OnPoiSearchListener,Runnable{
    //定位
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Shared handler: it shows the locating dialog and runs this activity's own run() as the
     * location timeout, and onLocationChanged removes that pending callback.
     */
    private Handler handler = new Handler();
    /**
     * query holds the most recent query sent (page 0, then replaced by page 1 after 500 ms);
     * firstQuery holds the page-0 query of the latest search, used both to drop stale page-1
     * requests and to accept page-0 results.
     */
    private PoiSearch.Query query;
    private PoiSearch.Query firstQuery;
    private PoiSearch poiSearch;
    private PoiResult lastResult;
    private int pageNum = 0;
    private List<PoiSearchEntity> poiList = new ArrayList<>();
    private PoiSearchAdapter adapter;
    private ScrollableListView listView;
    private EditText searchEdit;
    private RelativeLayout noAddressLayout;
    /**
     * Coordinates of the last successful fix; they stay 0.0 until onLocationChanged succeeds, so a
     * keyword search before that is bounded around point (0.0, 0.0).
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back icon in the title finishes the activity without setting a result.
        setTextAndAllIcons("所在位置", R.drawable.title_back_selector, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(className,"返回");
                finish();
            }
        }, 0,0,null);

        View contentView = LayoutInflater.from(this).inflate(R.layout.poi_search_activity, null, false);
        setContent(contentView);
        initViews();
    }

    private void initViews(){
        //初始化列表
        listView = (ScrollableListView)findViewById(R.id.list_view);
        adapter = new PoiSearchAdapter(getApplicationContext(),poiList);
        noAddressLayout = (RelativeLayout)findViewById(R.id.search_no_address_rl);
        listView.setAdapter(adapter);
        searchEdit = (EditText)findViewById(R.id.poi_search_et);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The returned address is the city name followed by the title, e.g. city "X" and
                // title "Y" give "XY"; code 101 is the result code the caller receives.
                PoiSearchEntity entity = (PoiSearchEntity)listView.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("address",entity.city + entity.title);
                setResult(101,intent);
                finish();
            }
        });
        // Location starts only after the list, adapter and edit box exist, because the search run
        // by the location callback writes into poiList and the adapter.
        startLocation();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed (returns true); other actions return
                // false so default handling continues.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    StringUtils.hideKeyboard(v);
                    if(!searchEdit.getText().toString().trim().isEmpty()) {
                        // Old results are cleared before a keyword search so pages from the new
                        // query are not mixed with the nearby list.
                        poiList.clear();
                        showWaitDialogWithMessage("请稍后");
                        // The city argument is empty here, so the search is limited only by the
                        // bound around the saved coordinates.
                        search(searchEdit.getText().toString().trim(), "010000|050000|060000|120000", "",latitude,longitude);
                    }else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                    return true;
                }
                return false;
            }
        });
        noAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Picking the no-address row still returns code 101, but with an empty address
                // string.
                intent.putExtra("address","");
                setResult(101,intent);
                finish();
            }
        });
    }

    private void startLocation(){
        // Showing the dialog is posted to the handler rather than done directly, so it runs on a
        // later pass of the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showWaitDialogWithMessage("定位中...");
            }
        });
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(false);
        locationOption.setInterval(2000);
        // A single fix is requested, so onLocationChanged handles one result and then stops the
        // client.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
        // Timeout: if no fix has arrived after 12 seconds, run() closes the dialog and stops the
        // client.
        handler.postDelayed(this,12000);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Locating is stopped whenever the activity leaves the foreground; nothing restarts it on
        // resume.
        stopLocation();
    }
    private void stopLocation(){
        if(null != locationClient){
            locationClient.stopLocation();
        }
    }

    @Override
    public void run() {
        dismissWaitDialog();
        if(null != locationClient){
            stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Every callback, success or error, closes the dialog, cancels the timeout and stops the
        // client; only error code 0 goes on to a search.
        dismissWaitDialog();
        handler.removeCallbacks(this);
        stopLocation();
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Double locationLatitude = amapLocation.getLatitude();  //获取纬度
                Double locationLongitude = amapLocation.getLongitude();   //获取经度
                String cityCode = "";
                String desc = "";
                // citycode and desc come from the fix's extras bundle; if the bundle is missing
                // both stay empty and the search runs without a city.
                Bundle locationExtras = amapLocation.getExtras();
                if(locationExtras != null){
                    cityCode = locationExtras.getString("citycode");
                    desc = locationExtras.getString("desc");
                }
                String locationText = ("定位成功:(" + locationLongitude + "," + locationLatitude + ")"
                        + "\n精    度    :" + amapLocation.getAccuracy() + "米"
                        + "\n定位方式:" + amapLocation.getProvider()
                        + "\n定位时间:" + DateUtil.formatDateTime(amapLocation.getTime())
                        + "\n城市编码:" + cityCode
                        + "\n位置描述:" + desc
                        + "\n街道:" + "\n市:" + amapLocation.getCity()
                        + "\n区(县):" + amapLocation.getDistrict()
                        + "\n区域编码:" + amapLocation.getAdCode());

                LogHelper.debug(className,"location: " + locationText);
                latitude = locationLatitude;
                longitude = locationLongitude;
                // The first nearby search uses an empty keyword, so it lists places of the given
                // types near the fix.
                search("", "010000|050000|060000|120000", cityCode,locationLatitude,locationLongitude);
            }
        }

    }
    private void search(String keyword, String types, String city,Double latitude,Double longitude) {
        // Each call restarts at page 0 and records its page-0 query in firstQuery. A later call
        // replaces firstQuery, which makes the earlier call's pending page-1 runnable return
        // without sending.
        pageNum = 0;
        query = new PoiSearch.Query(keyword, types, city);
        query.setPageSize(30);
        query.setPageNum(pageNum);
        firstQuery = query;
        // This call's page-0 query, captured so the delayed runnable can compare it with
        // firstQuery when it fires.
        final PoiSearch.Query pageQuery = query;

        PoiSearch poiSearch = new PoiSearch(this, query);
        // Results are restricted to a circle of radius 1000 around the given point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.setOnPoiSearchListener(this);

        poiSearch.searchPOIAsyn();
        Handler handler = new Handler();
        // After 500 ms a second request (the next page, 30 per page) is sent unless a newer search
        // has started. Both responses append to poiList in whichever order they arrive.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstQuery != pageQuery) {
                    return;
                }
                query = new PoiSearch.Query(keyword, types, city);
                query.setPageSize(30);
                query.setPageNum(pageNum + 1);

                PoiSearch poiSearch = new PoiSearch(PoiSearchActivity.this, query);
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
                poiSearch.setOnPoiSearchListener(PoiSearchActivity.this);
                poiSearch.searchPOIAsyn();
            }
        },500);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Closes the dialog on every response, including ones ignored below.
        dismissWaitDialog();
        // Responses whose query matches neither the current query nor the first query of the
        // latest search are ignored; a null or empty POI list adds nothing and leaves the adapter
        // untouched.
        if (result != null && result.getQuery() != null
                && (result.getQuery().equals(query) || result.getQuery().equals(firstQuery))) {  // 搜索poi的结果
            ArrayList<PoiItem> poiItems = result.getPois();// 取得poiitem数据
            if(poiItems!=null&&poiItems.size()>0){
                int size =poiItems.size();
                for(int i=0;i<size;i++){
                    PoiItem item=poiItems.get(i);
                    PoiSearchEntity entity=new PoiSearchEntity();
                    entity.city=item.getCityName();
                    entity.title=item.getTitle();
                    // address joins city name, district name and snippet with no separators;
                    // picking a row uses only city and title.
                    entity.address=item.getCityName()+item.getAdName()+item.getSnippet();
                    poiList.add(entity);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Closes any waiting dialog still open; the location client is destroyed and both
        // references cleared, so a later stopLocation does nothing.
        dismissWaitDialog();
        if(locationClient != null){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
