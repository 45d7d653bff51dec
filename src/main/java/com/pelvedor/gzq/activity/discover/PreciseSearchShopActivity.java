/*
 * Searches shops by a typed keyword and lets the user page through the results. The keyboard's
 * search action calls searchShops(true), which requests the page held in page and replaces the
 * adapter's rows. A pull down repeats that request without the wait dialog, and a pull up calls
 * loadMore, which requests nextPage and appends its rows. Both share nextPage, which advances only
 * when a page brings rows. Every request also sends the keyword, the lon and lat extras and
 * searchType, and chooseMode, read from the choose extra, decides where a tapped shop leads.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.adapter.ShopListAdapter;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.entity.ModifiedShop;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class PreciseSearchShopActivity extends TitleActivity implements View.OnClickListener {

    /**
     * 搜索输入框
     */
    private ClearEditText searchEdit;

    /**
     * 搜索结果列表
     */
    private PullToRefreshListView resultList;

    /**
     * 列表适配器
     */
    private ShopListAdapter shopAdapter;

    /**
     * 是否在选择模式
     */
    private boolean chooseMode;

    /**
     * 当前页
     */
    private int page = 1;

    /**
     * 下一页页码
     */
    private int nextPage = 1;

    /**
     * 搜索关键词
     */
    private String keyword;

    /**
     * 搜索类型
     */
    private String searchType = "3";

    /**
     * Read from the lon and lat extras in onCreate and sent unchanged with every search;
     * getStringExtra gives null when the caller left an extra out.
     */
    private String longitude, latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        longitude = getIntent().getStringExtra("lon");
        latitude = getIntent().getStringExtra("lat");
        setTextAndAllIcons(title, R.drawable.title_back_selector, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log(TAG, "返回");
                finish();
            }
        }, 0, 0, null);
        // initViews must run after setContent, because it finds the search box and the list
        // through the activity's findViewById.
        View content = LayoutInflater.from(this).inflate(R.layout.precise_search_shop_activity, null, false);
        setContent(content);
        initViews();
    }

    private void initViews() {
        // Read once here and consulted on every row tap, so it holds for the activity's whole
        // life.
        chooseMode = getIntent().getBooleanExtra("choose", false);
        searchEdit = (ClearEditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is captured only on submit and reused by later pulls and by
                    // loadMore, so text edited without pressing search does not change what paging
                    // fetches.
                    keyword = searchEdit.getText().toString();
                    searchShops(true);
                    handled = true;
                }
                return handled;
            }
        });
        resultList = (PullToRefreshListView) findViewById(R.id.search_list);
        // BOTH turns on pull down and pull up, which OnRefreshListener2 routes to its two separate
        // callbacks below.
        resultList.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(resultList, getApplicationContext());
        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(resultList, getApplicationContext());
                LogUtils.log(TAG, "<------- 下拉刷新 -------->");
                // nextPage is reset to page before reloading, and searchShops then sets it again
                // from the row count it receives.
                nextPage = page;
                // false skips the wait dialog, since a pull gesture is already under way.
                searchShops(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.log(TAG, "<------- 上拉加载更多数据 -------->");
                loadMore();
            }
        });
        // Starts with no items; searchShops fills it and loadMore appends to it.
        shopAdapter = new ShopListAdapter(this, null);
        resultList.setAdapter(shopAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position from the pull-to-refresh list counts its header row, so one is
                // subtracted to get the adapter index: a tap on the first shop arrives as 1 and
                // reads item 0.
                ModifiedShop shop = (ModifiedShop) shopAdapter.getItem(position - 1);
                if (chooseMode) {
                    Intent intent = new Intent(PreciseSearchShopActivity.this, ShareActivity.class);
                    // The share screen receives the id as a string under shopId together with the
                    // name, while the detail screen gets only the id under the key id.
                    intent.putExtra("shopId", shop.getId() + "");
                    intent.putExtra("shopName", shop.getName());
                    openActivity(intent);
                } else {
                    Intent intent = new Intent(PreciseSearchShopActivity.this, ShopDetailActivity.class);
                    intent.putExtra("id", shop.getId() + "");
                    openActivity(intent);
                }
            }
        });
    }

    /**
     * Always requests page, which this code keeps at 1, so a keyboard search or a pull down shows
     * the first page again and discards any rows appended earlier. showDialog is true only for the
     * keyboard search.
     */
    private void searchShops(final boolean showDialog) {
        ApiService.search(page + "", keyword, longitude, latitude, searchType, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                if (showDialog) {
                    showWaitDialogWithMessage("搜索改装店中...");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    ArrayList<ModifiedShop> shops = ResponseParser.parseShopList(res);
                    if (shops == null) {
                        shops = new ArrayList<ModifiedShop>();
                    }
                    int countNow = shops.size();
                    LogUtils.log(TAG, "搜索改装店数量：" + shops.size());
                    // nextPage moves past the page just shown only when it had rows. A null or
                    // empty result clears the rows and leaves nextPage on the page just asked for.
                    nextPage = countNow > 0 ? page + 1 : page;
                    shopAdapter.setItems(shops);
                    resultList.setAdapter(shopAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }
                // Runs after success and after either caught exception, so the pull header and the
                // wait dialog always close once a response arrives.
                resultList.onRefreshComplete();
                dismissWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                resultList.onRefreshComplete();
                dismissWaitDialog();
                error.printStackTrace();
                // The response body is shown when it has text; otherwise ErrorUtil turns the
                // exception into a message.
                if (!StringUtils.isEmpty(res)) {
                    ToastUtil.show(res);
                } else {
                    ToastUtil.show(ErrorUtil.getErrorMessage(error));
                }
            }
        });
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Unlike searchShops, no wait dialog is shown, and the rows are appended rather than
        // replaced.
        ApiService.search(nextPage + "", keyword, longitude, latitude, searchType, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                try {
                    ArrayList<ModifiedShop> shops = ResponseParser.parseShopList(res);
                    if (shops != null) {
                        int countNow = shops.size();
                        LogUtils.log(TAG, "搜索改装店数量：" + shops.size());
                        // Example: after page 1 came back with rows, nextPage is 2; page 2 with 10
                        // rows is appended and nextPage becomes 3; an empty page 3 adds nothing
                        // and leaves nextPage at 3, so the next pull up asks for page 3 again. A
                        // null parse result shows the no-more-data toast instead.
                        if (countNow > 0) {
                            shopAdapter.addData(shops);
                            nextPage++;
                        }

                    } else {
                        ToastUtil.show("没有更多数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }
                // Only the pull footer needs closing here, since loadMore opens no dialog.
                resultList.onRefreshComplete();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                resultList.onRefreshComplete();
                error.printStackTrace();
                if (!StringUtils.isEmpty(res)) {
                    ToastUtil.show(res);
                } else {
                    ToastUtil.show(ErrorUtil.getErrorMessage(error));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
