/*
 * Shows nearby users found from a one-shot AMap location of the device, with a gender filter,
 * keyword search, paging and follow toggling. During onCreate it starts locating behind a wait
 * dialog; a fix with a city stores longitude and latitude and loads page one, while a 12-second
 * timeout posted to the handler dismisses the dialog and stops locating whether or not a fix
 * arrived. Pull-down reloads page one, pull-up requests currentPage and advances it, and choosing
 * a filter row or submitting a search replaces the adapter's items. The coordinates, sexFilter and
 * currentPage fields feed every nearby request, and every network callback ends with
 * onRefreshComplete so the list's loading indicator is released.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.pelvedor.gzq.adapter.SearchFriendsAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.Menu;
import com.pelvedor.gzq.entity.SearchFriendInfo;
import com.pelvedor.gzq.entity.SearchFriendsEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mining.app.zxing.QrScanActivity;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * Acts as its own click listener, location listener and timeout Runnable, so onClick,
 * onLocationChanged and run all receive callbacks for this screen.
 */
public class NearFriendActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, Runnable {

    private TextView titleView;
    private LinearLayout popupWindow;
    /**
     * Mirrors the popup's visibility; it starts false, so the first toggle makes the popup
     * visible.
     */
    private boolean popupShowing;
    private ListView menuList;
    private MenuAdapter menuAdapter;
    private ClearEditText searchEdit;
    private PullToRefreshListView nearFriendListView;
    private SearchFriendsAdapter friendAdapter;
    /**
     * Last submitted search text; it is only set when the IME search action fires.
     */
    private String searchKeyword;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Handler() binds to the looper of the thread constructing the activity; it queues the wait
     * dialog and the 12-second timeout, which is this activity's run.
     */
    private Handler handler = new Handler();

    /**
     * Coordinates as strings, null until a fix with a city arrives; they are sent with every
     * nearby-users request.
     */
    private String longitude;
    private String latitude;
    /**
     * "0", "1" and "2" match the filter rows 全部, 男 and 女 at positions 0 to 2, and are sent as the
     * gender argument of getNearbyUsers.
     */
    private String sexFilter = "0";

    /**
     * currentPage is the next page a pull-up requests; it is reset to firstPage on pull-down and
     * becomes 2 after a non-empty first page.
     */
    private int firstPage = 1;
    private int currentPage = firstPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_friend_activity);
        initViews();
    }

    private void startLocation() {
        // The wait dialog is queued on the handler rather than shown directly, so it appears after
        // the current onCreate work has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showWaitDialogWithMessage("定位中...");
            }
        });

        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置为true，使定位结果包含地址描述信息，有地址描述返回，省、市、区、街道、街道号、兴趣点等信息
        locationOption.setNeedAddress(true);
        // 不优先使用GPS定位
        locationOption.setGpsFirst(false);
        // 设置定位间隔为2000毫秒
        locationOption.setInterval(2000);
        // One-shot mode: a single result is expected, and onLocationChanged stops the client as
        // soon as it arrives.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        // 启动定位
        locationClient.startLocation();

        // 定位超时后关闭等待框并停止定位
        handler.postDelayed(this, 12000);
    }

    private void initViews() {
        // Locating starts before the views are built; the list is filled only later, from
        // onLocationChanged.
        startLocation();

        titleView = (TextView) findViewById(R.id.title);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.img_near_defoult);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here; with the default empty bounds the icon would not show.
        rightDrawable.setBounds(0, 0,  rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        titleView.setCompoundDrawablePadding(DensityUtil.dip2px(this,10));
        titleView.setCompoundDrawables(null, null, rightDrawable, null);
        titleView.setText("附近的车友");
        titleView.setOnClickListener(this);

        ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
        leftBtn.setImageResource(R.drawable.title_back_selector);
        leftBtn.setOnClickListener(this);

        ImageView rightBtn = (ImageView) findViewById(R.id.right_btn);
        rightBtn.setImageResource(R.drawable.near_friend_title_scan_selector);
        rightBtn.setOnClickListener(this);

        popupWindow = (LinearLayout) findViewById(R.id.popup_win);
        menuList = (ListView) findViewById(R.id.menu_list);

        ArrayList<Menu> menuItemList = new ArrayList<Menu>();
        Menu allMenu = new Menu();
        // 全部 starts selected to match the initial sexFilter of "0".
        allMenu.setSelected(true);
        allMenu.setName("全部");
        menuItemList.add(allMenu);

        Menu maleMenu = new Menu();
        maleMenu.setName("男");
        menuItemList.add(maleMenu);

        Menu femaleMenu = new Menu();
        femaleMenu.setName("女");
        menuItemList.add(femaleMenu);

        menuAdapter = new MenuAdapter(this, menuItemList);
        menuList.setAdapter(menuAdapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row's flag is cleared before the tapped one is marked, so only one row is
                // selected at a time.
                for (Menu menu : menuAdapter.getItems()) {
                    menu.setSelected(false);
                }
                Menu selectedMenu = (Menu) menuAdapter.getItem(position);
                selectedMenu.setSelected(true);
                menuAdapter.notifyDataSetChanged();
                // Example: tapping the second row (position 1) sets sexFilter to "1" and the title
                // to 男, then the popup closes and page one is requested with that filter.
                switch (position) {
                    case 0:
                        sexFilter = "0";
                        titleView.setText("全部");
                        break;
                    case 1:
                        sexFilter = "1";
                        titleView.setText("男");
                        break;
                    case 2:
                        sexFilter = "2";
                        titleView.setText("女");
                        break;
                }
                togglePopup();
                loadNearFriends(true);
            }
        });

        initListView();
    }

    private void initListView() {
        searchEdit = (ClearEditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed by returning true; other actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword = searchEdit.getText().toString();
                    if (searchKeyword != null && searchKeyword.length() > 0) {
                        searchFriends(searchKeyword);
                        // Pull-up is disabled while search results are shown; a pull-down clears
                        // the box, restores Mode.BOTH and reloads nearby users.
                        nearFriendListView.setMode(Mode.PULL_FROM_START);
                    } else {
                        ToastUtil.showCentered("请输入搜索关键字");
                    }
                    handled = true;
                }
                return handled;
            }
        });

        nearFriendListView = (PullToRefreshListView) findViewById(R.id.discover_near_friend_list_lv);
        // BOTH enables pull-down to reload page one and pull-up to fetch the next page.
        nearFriendListView.setMode(Mode.BOTH);

        setupListRefreshLabels(nearFriendListView, getApplicationContext());

        nearFriendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(nearFriendListView, getApplicationContext());
                LogHelper.debug(className, "<------- 下拉刷新 -------->");
                nearFriendListView.setMode(Mode.BOTH);
                searchEdit.setText("");
                // Reset before the reload; the response then sets it to 2 if page one has items.
                currentPage = firstPage;
                loadNearFriends(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogHelper.debug(className, "<------- 上拉加载更多数据 -------->");
                nearFriendListView.setMode(Mode.BOTH);
                searchEdit.setText("");
                loadMoreFriends();
            }
        });

        // Set after setupListRefreshLabels, so for the layouts this proxy covers these are the
        // texts shown.
        nearFriendListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
        nearFriendListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
        nearFriendListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");

        // Starts with no items; the list fills when a load or search response calls setItems.
        friendAdapter = new SearchFriendsAdapter(this, null, 1);
        nearFriendListView.setAdapter(friendAdapter);

        // 项点击响应
        nearFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the list's header row, so one is subtracted to index the
                // adapter: tapping the first friend gives position 1 and item 0.
                SearchFriendsEntity itemInfo = friendAdapter.getItem(position - 1);
                Intent intent = new Intent(NearFriendActivity.this, UserDetailActivity.class);
                // The uid is turned into a string by concatenation and passed under the "id"
                // extra.
                intent.putExtra("id", "" + itemInfo.getUid());
                NearFriendActivity.this.openIntent(intent);
            }
        });
    }

    /**
     * Replaces the list with the keyword results; a non-empty result sets currentPage to 2, an
     * empty one keeps it at firstPage, and a null list leaves the old items in place.
     */
    private void searchFriends(String keyword) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .searchFriends(keyword, "1").enqueue(new JsonCallback<SearchFriendInfo>() {

            public void onResponse(SearchFriendInfo userInfo, int status, String message) {
                if (userInfo.getList() != null) {
                    int itemCount = userInfo.getList().size();
                    LogHelper.debug(className, "好友的数量：" + userInfo.getList().size());
                    currentPage = itemCount > 0 ? firstPage + 1 : firstPage;
                    friendAdapter.setItems((ArrayList<SearchFriendsEntity>) userInfo.getList());
                    // Setting the adapter again after setItems makes the list rebuild its rows
                    // from the new items.
                    nearFriendListView.setAdapter(friendAdapter);
                }
                nearFriendListView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<SearchFriendInfo> call, Throwable t) {
                nearFriendListView.onRefreshComplete();
            }
        });
    }

    /**
     * Always requests firstPage with the current sexFilter and coordinates, and replaces the
     * adapter's items rather than appending to them.
     */
    private void loadNearFriends(boolean isFilter) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getNearbyUsers(firstPage + "", sexFilter, longitude, latitude)
                .enqueue(new JsonCallback<SearchFriendInfo>() {
                    public void onResponse(SearchFriendInfo userInfo, int status, String message) {
                        if (userInfo.getList() != null) {
                            int itemCount = userInfo.getList().size();
                            LogHelper.debug(className, "车友的数量：" + userInfo.getList().size());
                            // After a non-empty first page the next page to request is 2. An
                            // empty list clears the old items and resets currentPage.
                            currentPage = itemCount > 0 ? firstPage + 1 : firstPage;
                            friendAdapter.setItems((ArrayList<SearchFriendsEntity>) userInfo.getList());
                            nearFriendListView.setAdapter(friendAdapter);
                        }
                        nearFriendListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFail(Call<SearchFriendInfo> call, Throwable t) {
                        nearFriendListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Requests currentPage and appends. Example: after a non-empty first page currentPage is 2; a
     * non-empty page 2 is appended and currentPage becomes 3, while an empty page leaves it at 2,
     * so the next pull-up asks for page 2 again. A null list shows the 没有更多数据 toast instead.
     */
    private void loadMoreFriends() {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getNearbyUsers(currentPage + "", sexFilter, longitude, latitude).enqueue(new JsonCallback<SearchFriendInfo>() {

            public void onResponse(SearchFriendInfo userInfo, int status, String message) {
                if (userInfo.getList() != null) {
                    int itemCount = userInfo.getList().size();
                    LogHelper.debug(className, "车友数量：" + userInfo.getList().size());
                    if (itemCount > 0) {
                        friendAdapter.appendItems((ArrayList<SearchFriendsEntity>) userInfo.getList());
                        currentPage += 1;
                    }
                } else {
                    ToastUtil.showCentered("没有更多数据");
                }
                nearFriendListView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<SearchFriendInfo> call, Throwable t) {
                nearFriendListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Dispatches by view id: the title toggles the gender popup, the left button closes the
        // screen and the right button opens QR scanning.
        switch (v.getId()) {
            case R.id.title:
                togglePopup();
                break;
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                intent = new Intent(this, QrScanActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Flips the popup between GONE and VISIBLE and keeps popupShowing in step; the filter menu
     * also calls it after a choice, which closes the popup.
     */
    private void togglePopup() {
        if (popupShowing) {
            popupWindow.setVisibility(View.GONE);
            popupShowing = false;
        } else {
            popupWindow.setVisibility(View.VISIBLE);
            popupShowing = true;
        }
    }

    /**
     * Takes the tapped view; getPositionForView maps a view inside a row back to that row's list
     * position, header row included, hence the minus one. Without a signed-in user it only opens
     * the login screen.
     */
    public void setAttention(View v) {
        if (checkLogin()) {
            int position = nearFriendListView.getRefreshableView().getPositionForView(v);

            LogHelper.debug(className, "item postion: " + position);
            toggleAttention(friendAdapter.getItem(position - 1));
        }
    }

    /**
     * 切换对该好友的关注状态
     *
     * @param friend 关注好友
     */
    private void toggleAttention(final SearchFriendsEntity friend) {
        // fuid identifies the user whose follow state the request changes.
        String fuid = friend.getUid();
        // 1 asks the server to follow and 2 to unfollow, chosen from the current local state; the
        // local flag takes that action only after the request succeeds.
        final int operation = friend.getIsfriend() == 1 ? 2 : 1;

        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .followSomePeople(fuid, operation + "").enqueue(new JsonCallback<BaseEntity>() {

            public void onResponse(BaseEntity attentionEntity, int status, String message) {
                // The new state is applied to the same entity the list holds, so notifyDataSetChanged
                // below redraws the row with the new state.
                if (operation == 2) {
                    friend.setIsfriend(0);
                } else {
                    friend.setIsfriend(1);
                }
                // The toast is chosen from the state just applied, so operation 1 reports 关注成功 and
                // operation 2 reports 已取消关注.
                if (friend.getIsfriend() == 1) {
                    ToastUtil.showCentered("关注成功");
                } else {
                    ToastUtil.showCentered("已取消关注");
                }
                friendAdapter.notifyDataSetChanged();
                nearFriendListView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {
                nearFriendListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Locating is stopped whenever the screen leaves the foreground, even if no fix has
        // arrived yet.
        stopLocation();
    }

    private void stopLocation() {
        // locationClient is null after onDestroy; stopLocation is also reached from both run and
        // onLocationChanged, so it can be called more than once.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void run() {
        dismissWaitDialog();
        stopLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        dismissWaitDialog();
        stopLocation();

        // An error code of 0 marks a successful fix; any other code is only logged.
        if (location != null && location.getErrorCode() == 0) {
            StringBuffer buffer = new StringBuffer();
            // StringBuffer.append writes "null" for a null city, so the check below skips storing
            // coordinates when the fix has no city.
            buffer.append(location.getCity());
            if (!buffer.toString().trim().equals("null")) {
                longitude = location.getLongitude() + "";
                latitude = location.getLatitude() + "";
                LogHelper.error("AA", "lon: " + longitude + " -- lat: " + latitude);
            }
            // longitude is still null when no fix so far carried a city; the toast reports
            // failure, and the load below then sends null coordinates.
            if (longitude == null) {
                ToastUtil.showCentered("定位失败");
            }
            loadNearFriends(true);

            LogHelper.error("AA", "getErrorCode: " + location.getErrorCode());
        } else if (location != null) {
            LogHelper.error("AA", "getErrorCode: " + location.getErrorCode());
        }

    }

    /**
     * Opens the login screen and returns false when there is no current user, so callers can stop
     * there.
     */
    private boolean checkLogin() {
        boolean isLogin = true;
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            isLogin = false;
        }
        return isLogin;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the wait dialog in case neither a fix nor the timeout has closed it yet.
        dismissWaitDialog();
        if (locationClient != null) {
            // The client is destroyed and both fields are cleared, so the null check in
            // stopLocation holds from this point on.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
