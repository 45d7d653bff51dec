/*
 * Lists the modification shops the user has saved, page by page, and opens a shop's detail screen
 * when a row is tapped. initViews builds the title bar and connects pull-down (back to pageStart)
 * and pull-up (next page) to loadData. It also starts the first load. The callback replaces the
 * adapter's rows for the first page and appends rows for later pages. currentPage is the state
 * that the refresh handlers and the callback share.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.adapter.CollectShopAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.CollectShopEntity;
import com.pelvedor.gzq.entity.CollectShopInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 收藏的改装店
 */
public class CollectShopActivity extends TitleActivity {
    private PullToRefreshListView listView;
    private CollectShopAdapter adapter;

    private int pageStart = 1;
    private int currentPage = pageStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.collect_shop_activity);
        initViews();
    }

    private void initViews() {
        setTextAndAllIcons("收藏的改装店", R.drawable.title_back_selector, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectShopActivity.this.finish();
            }
        }, R.drawable.near_shop_search, 0, null);

        listView = (PullToRefreshListView) findViewById(R.id.collect_shop_list_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(listView, getApplicationContext());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, getApplicationContext());
                // className is not declared here, so it comes from TitleActivity.
                LogHelper.debug(className, "<------- 下拉刷新 -------->");
                currentPage = pageStart;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogHelper.debug(className, "<------- 上拉加载更多数据 -------->");
                currentPage++;
                loadData();
            }
        });

        // The adapter starts with a null list. Its rows are set through setItems when the first
        // page arrives.
        adapter = new CollectShopAdapter(this, null);
        listView.setAdapter(adapter);

        // ListView 列表项点击事件，位置减去列表头
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first row arrives as position 1 and maps to index 0. The shop id is passed
                // to ShopDetailActivity as a string extra.
                CollectShopEntity item = (CollectShopEntity) adapter.getItem(position - 1);
                Intent intent = new Intent(CollectShopActivity.this, ShopDetailActivity.class);
                intent.putExtra("id", item.getId() + "");
                openIntent(intent);
            }
        });
        loadData();
    }

    private void loadData() {
        JsonCallback<CollectShopInfo> jsonCallback = new JsonCallback<CollectShopInfo>(this,
                true, true) {
            @Override
            public void onResponse(CollectShopInfo result, int code, String msg) {
                if (currentPage == pageStart) {
                    // Example: a first-page response holding 10 shops replaces whatever rows were
                    // shown with those 10.
                    adapter.setItems((ArrayList<CollectShopEntity>) result.getList());
                } else {
                    // On later pages, a null or empty list shows the no-more-data toast and stops.
                    // currentPage is not stepped back in this case, so after page 3 comes back
                    // empty the next pull-up requests page 4.
                    if (result.getList() == null || result.getList().size() < 1) {
                        listView.onRefreshComplete();
                        ToastUtil.showCentered("没有更多数据");
                        return;
                    }
                    adapter.getItems().addAll(result.getList());
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<CollectShopInfo> call, Throwable t) {
                // On failure the refresh indicator is reset and a later page is stepped back.
                if (currentPage > pageStart) {
                    currentPage--;
                }
                listView.onRefreshComplete();
            }
        };
        ApiClient.getSecureInstance()
                .getRetrofit()
                .create(ApiService.class)
                .getCollectShopList(currentPage + "")
                .enqueue(jsonCallback);
    }
}
