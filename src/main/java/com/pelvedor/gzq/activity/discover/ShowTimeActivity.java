/*
 * Shows a screen with two tabs, an exhibition list and a list of nearby car models, each in a
 * pull-to-refresh list that both reloads and pages. onCreate builds the views, sets the tab look
 * from the radio state and requests the first exhibition page. Each list keeps its own paging
 * state in fields that the refresh listeners and network callbacks update. Clicking the model tab
 * fetches nearby models using the stored coordinates, and a single location fix, once obtained,
 * stores new coordinates and fetches them again. A model row opens the user detail screen, and a
 * row button toggles following that user.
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
import android.widget.RadioButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.adapter.NearCarModelAdapter;
import com.pelvedor.gzq.adapter.ShowFieldAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.ModelUserEntity;
import com.pelvedor.gzq.entity.ModelUserInfo;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.QrScanActivity;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the title bar, its own location listener, and the
 * Runnable posted as the location timeout.
 */
public class ShowTimeActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, Runnable{

    //	标题栏
    private RadioButton showFieldRadio, carModelRadio;
    private LinearLayout showFieldLayout, carModelLayout;// tab的布局
    private ImageView codeView, backView;// 二维码扫描、返回按钮

    //    展会列表
    private PullToRefreshListView showTimeList;
    /**
     * Backs the exhibition adapter directly, so clearing or appending here must be followed by
     * notifyDataSetChanged.
     */
    private List<ShowTimeEntity> showTimes = new ArrayList<>();
    private ShowFieldAdapter showTimeAdapter;
    /**
     * showTimeTotal starts at 1, not 0, so that the "loaded fewer than total" check in
     * loadShowTimes passes on the first request while the list is still empty.
     */
    private int showTimePage = 1, showTimeTotal = 1;

    //    车模数据列表
    private PullToRefreshListView modelList;
    private NearCarModelAdapter modelAdapter;

    // 定位相关的参数
    private AMapLocationClient locationClient = null;

    // 定位相关的参数
    private AMapLocationClientOption locationOption = null;

    /**
     * Created on the main thread, so the posted timeout runs there and can touch the dialog.
     */
    private Handler handler = new Handler();
    /**
     * Passed unchanged as the filter argument of every nearby-models request.
     */
    private String filter = "0";
    /**
     * startPage is the page that a full reload requests; currentPage is the next page that
     * loadMoreModels will ask for.
     */
    private int startPage = 1, currentPage = 1;
    /**
     * Both are null until onLocationChanged stores a fix, and they are sent to the server as they
     * stand.
     */
    private String longitude, latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showtime);
        initViews();
        updateTabs();
        loadShowTimes();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.showtime_back_iv);

        codeView = (ImageView) findViewById(R.id.showtime_code_iv);

        showFieldRadio = (RadioButton) findViewById(R.id.showtime_show_field_rb);
        carModelRadio = (RadioButton) findViewById(R.id.showtime_car_model_rb);
        showFieldLayout = (LinearLayout) findViewById(R.id.showtime_show_field_ll);
        carModelLayout = (LinearLayout) findViewById(R.id.showtime_car_model_ll);

        showTimeList = (PullToRefreshListView) findViewById(R.id.showtime_pull_refresh_list);
        // BOTH enables pull-down (reload from page one) and pull-up (next page).
        showTimeList.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(showTimeList, getApplicationContext());
        showTimeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(showTimeList, getApplicationContext());
                // Resetting the total to 1 while the list is emptied lets loadShowTimes pass its
                // size check (0 < 1) and fetch page one again.
                showTimePage = 1;
                showTimeTotal = 1;
                showTimes.clear();
                showTimeAdapter.notifyDataSetChanged();
                loadShowTimes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadShowTimes();
            }
        });
        // The adapter keeps a reference to showTimes, so later changes to that list show up once
        // it is notified.
        showTimeAdapter = new ShowFieldAdapter(getApplicationContext(), this, showTimes, 1);
        showTimeList.setAdapter(showTimeAdapter);

        initModelList();

        showFieldRadio.setOnClickListener(this);
        carModelRadio.setOnClickListener(this);
        codeView.setOnClickListener(this);
        backView.setOnClickListener(this);

    }

    private void initModelList() {
        modelList = (PullToRefreshListView) findViewById(R.id.showtime_model_refresh_list);
        modelList.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(modelList, getApplicationContext());
        modelList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(modelList, getApplicationContext());
                LogHelper.debug(className, "<------- 下拉刷新 -------->");
                // A pull-down reload always restarts paging. loadModels requests startPage and,
                // when it succeeds, moves currentPage on to startPage + 1.
                currentPage = startPage;
                loadModels(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogHelper.debug(className, "<------- 上拉加载更多数据 -------->");
                loadMoreModels();
            }
        });
        // The adapter starts with no items; loadModels fills it with setItems and loadMoreModels
        // adds to it with appendItems.
        modelAdapter = new NearCarModelAdapter(this, null, 1);
        modelList.setAdapter(modelAdapter);
        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts the list's header row, so one is subtracted to index
                // the adapter; for example, position 1 gives adapter item 0.
                ModelUserEntity model = modelAdapter.getItem(position - 1);
                Intent intent = new Intent(ShowTimeActivity.this, UserDetailActivity.class);
                intent.putExtra("id", model.getUid() + "");
                openIntent(intent);

            }
        });
    }

    private void loadMoreModels() {
        // Requests currentPage. With startPage 1, a reload leaves currentPage at 2, so the first
        // pull-up fetches page 2.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getNearbyModels(currentPage + "", filter, longitude,
                latitude).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object object, int statusCode, String message) {
                handleModels((ModelUserInfo) object, statusCode, message);
            }

            public void handleModels(final ModelUserInfo jsonEntity, int statusCode, String message) {
                // An empty or null page leaves currentPage unchanged, so the next pull-up asks for
                // the same page again.
                if (jsonEntity.getList() != null) {
                    int count = jsonEntity.getList().size();
                    LogHelper.debug(className, "模特数量：" + jsonEntity.getList().size());
                    if (count > 0) {
                        modelAdapter.appendItems((ArrayList<ModelUserEntity>) jsonEntity.getList());
                        // The page counter moves on only after items were actually appended.
                        currentPage++;
                    }
                }
                // Called on both success and failure so the pull-up indicator never stays
                // spinning.
                modelList.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable e) {
                modelList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showtime_back_iv:
                finish();
                break;
            case R.id.showtime_code_iv:
                startActivity(new Intent(this, QrScanActivity.class));
                break;
            case R.id.showtime_show_field_rb:
                // updateTabs reads isChecked rather than isSelected. It relies on the
                // RadioButton's own checked state, which the click has already set.
                showFieldRadio.setSelected(true);
                updateTabs();
                break;
            case R.id.showtime_car_model_rb:
                carModelRadio.setSelected(true);
                updateTabs();
                // Always refetches the first model page when this tab is clicked, which replaces
                // the current items if the response has any.
                loadModels(true);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the next page only while fewer items are loaded than the server's total. For
     * example, with a total of 25 and 10 loaded it asks for showTimePage; once 25 are loaded it
     * only ends the refresh after a one-second delay.
     */
    private void loadShowTimes() {
        // 仅在已加载数量小于总数时请求下一页
        if (showTimes.size() <= showTimeTotal && showTimes.size() != showTimeTotal) {
            ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestFullSearchData(showTimePage + "", "7").enqueue(new JsonCallback(this, true, true) {
                @Override
                public void onResponse(Object object, int statusCode, String message) {
                    handleResult((FullSearchEntity) object, statusCode, message);
                }

                public void handleResult(final FullSearchEntity result, int statusCode, String message) {
                    if (result != null && !StringUtils.isEmpty(result.getState())) {
                        if (result.getState().trim().equals("1")) {
                            // Page one replaces the list, so a reload that started while old items
                            // were still present does not leave duplicates.
                            if (showTimePage == 1) {
                                showTimes.clear();
                            }
                            if (result.group != null && result.group.size() > 0) {
                                if (result.group.get(0).carmodel != null) {
                                    // The total and the page number are updated whenever a
                                    // carmodel group is present, even if its list is empty.
                                    showTimeTotal = result.group.get(0).carmodel.total;
                                    showTimePage++;
                                    if (result.group.get(0).carmodel.list != null && result.group.get(0).carmodel.list.size() > 0) {
                                        showTimes.addAll(result.group.get(0).carmodel.list);
                                        showTimeAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                    showTimeList.onRefreshComplete();
                }

                @Override
                public void onResponseFail(Call call, Throwable e) {
                    showTimeList.onRefreshComplete();
                }
            });
        } else {
            // No request is sent here, so the refresh indicator is closed after a delay so that it
            // still appears to complete.
            showTimeList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTimeList.onRefreshComplete();
                }
            }, 1000);
        }
    }

    private void updateTabs() {
        // Exactly one of the two layouts is visible at a time, and the active tab's text uses the
        // theme color.
        if (showFieldRadio.isChecked()) {
            showFieldRadio.setTextColor(getResources().getColor(R.color.theme_title_color));
            carModelRadio.setTextColor(getResources().getColor(R.color.color_999999));
            showFieldLayout.setVisibility(View.VISIBLE);
            carModelLayout.setVisibility(View.GONE);
        } else {
            carModelRadio.setTextColor(getResources().getColor(R.color.theme_title_color));
            showFieldRadio.setTextColor(getResources().getColor(R.color.color_999999));
            carModelLayout.setVisibility(View.VISIBLE);
            showFieldLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a single low-power, network-preferred location fix with address lookup, shows a wait
     * dialog, and posts this activity as a 12-second timeout handled in run.
     */
    private void startLocation() {
        showWaitDialogWithMessage("定位中...");
        // 初始化定位
        locationClient = new AMapLocationClient(ShowTimeActivity.this);
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // 设置是否gps优先
        locationOption.setGpsFirst(false);
        // 设置发送定位请求的时间间隔
        locationOption.setInterval(2000);
        // 设置是否单次定位
        locationOption.setOnceLocation(true);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位回调
        locationClient.setLocationListener(this);
        // 启动定位
        locationClient.startLocation();

        // 设置定位超时时间12秒
        handler.postDelayed(this, 12000);
    }

    @Override
    public void run() {
        dismissWaitDialog();
        if (locationClient == null) {
            ToastUtil.showCentered("12秒内还没有定位成功，停止定位");
            stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        dismissWaitDialog();
        stopLocation();
        // Error code 0 means the fix succeeded. Otherwise the coordinates keep their previous
        // values and no models are requested.
        if (location != null && location.getErrorCode() == 0) {
            longitude = location.getLongitude() + "";
            latitude = location.getLatitude() + "";
            loadModels(true);
        }
    }

    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    private void loadModels(boolean isFirst) {
        // Always requests startPage, so this call replaces the list instead of appending to it;
        // the isFirst argument is not read here.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getNearbyModels(startPage + "", filter, longitude, latitude).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object object, int statusCode, String message) {
                handleModels((ModelUserInfo) object, statusCode, message);
            }

            public void handleModels(final ModelUserInfo jsonEntity, int statusCode, String message) {
                if (jsonEntity.getList() != null) {
                    int count = jsonEntity.getList().size();
                    LogHelper.debug(className, "模特数量：" + jsonEntity.getList().size());
                    if (count > 0) {
                        // After a successful first page, the next page for loadMoreModels is
                        // startPage + 1. For example, with startPage 1, currentPage becomes 2.
                        currentPage = startPage + 1;
                        modelAdapter.setItems((ArrayList<ModelUserEntity>) jsonEntity.getList());
                        // Setting the adapter again rebinds the list to the replaced items.
                        modelList.setAdapter(modelAdapter);
                    }
                }
                modelList.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable e) {
                modelList.onRefreshComplete();
            }
        });
    }

    public void setAttention(View view) {
        if (checkLogin()) {
            ListView listView = modelList.getRefreshableView();
            // Maps the clicked view back to its row. The result includes the header row, hence the
            // minus one below.
            int postion = listView.getPositionForView(view);
            LogHelper.debug(className, "item postion: " + postion);
            // Requires a logged-in user. Otherwise checkLogin has already opened the login screen.
            toggleAttention(modelAdapter.getItem(postion - 1));
        }
    }

    private void toggleAttention(final ModelUserEntity model) {
        int friend_uid = model.getUid();
        // The operation is 1 to follow a user who is not yet a friend and 2 to unfollow one who is
        // (isfriend == 1).
        int operation = 1;
        if (model.getIsfriend() == 1) {
            operation = 2;
        }
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).followSomePeople(friend_uid + "", operation + "").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object object, int statusCode, String message) {
                handleAttentionResult((BaseEntity) object, statusCode, message);
            }

            public void handleAttentionResult(final BaseEntity jsonEntity, int statusCode, String message) {
                // Any response flips the local flag, and the toast text follows the new value.
                if (model.getIsfriend() == 1) {
                    model.setIsfriend(0);
                } else {
                    model.setIsfriend(1);
                }

                if (model.getIsfriend() == 1) {
                    ToastUtil.showCentered("关注成功");
                } else {
                    ToastUtil.showCentered("已取消关注");
                }

                modelAdapter.notifyDataSetChanged();

                // Also ends a pull refresh that may be running while the request is in progress.
                modelList.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable e) {
                modelList.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is not in the foreground; the client itself is
        // kept until onDestroy.
        stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissWaitDialog();

        // 销毁定位
        if (locationClient != null) {
            locationClient.onDestroy();
            // Clearing the references lets stopLocation and run see that no client remains.
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 检查是否登录
     *
     * @return 是否登录
     */
    private boolean checkLogin() {
        // A null current user counts as logged out and redirects to LoginActivity.
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            return false;
        }
        return true;
    }

}
