/*
 * Shows a pull-to-refresh feed of shares for one circle, which is named by the circleType and
 * circleId extras. An optional title extra sets the header text, and a search box sits at the top
 * of the list. The first load and each pull-down fetch page 1 with no anchor id. Pull-up sends the
 * id of the last loaded item with isScroll "1". page and feedList are shared between these paths:
 * page advances only when a call returns items, and results are appended to feedList, which the
 * adapter shows directly. Searching opens SearchAttentionActivity with type 3 and the trimmed
 * query.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchAttentionActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ShowFieldAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.entity.TrendsEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点列表
 */
public class HotspotListActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private EditText searchEdit;
    private PullToRefreshListView listView;
    private ShowFieldAdapter adapter;
    /**
     * The adapter is built on this same list, so adding or clearing items and then calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private List<ShowTimeEntity> feedList = new ArrayList<>();
    private int page = 1;

    /**
     * Missing extras leave these as empty strings, and those are what get sent to the server.
     */
    private String circleType = "";
    private String circleId = "";
    private String lastId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotsportlist);
        // initViews must run first, because loadExtras writes the title into the titleView
        // it finds.
        initViews();
        loadExtras();
    }

    private void loadExtras() {
        if (getIntent().hasExtra("circleType")) {
            circleType = getIntent().getStringExtra("circleType");
        }

        if (getIntent().hasExtra("circleId")) {
            circleId = getIntent().getStringExtra("circleId");
        }

        if (getIntent().hasExtra("title")) {
            titleView.setText(getIntent().getStringExtra("title"));
        }

        // Initial load with no anchor id and no scroll flag, i.e. page 1.
        loadTrends(circleType, circleId, null, null);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.hotsportlist_back_iv);
        titleView = (TextView) findViewById(R.id.hotsportlist_title_tv);

        // Inflated with no parent; it becomes the first list row through addHeaderView below.
        LinearLayout headerView = (LinearLayout) View.inflate(getCurrentActivity(), R.layout.item_search_ll, null);
        searchEdit = (EditText) headerView.findViewById(R.id.trends_search_et);


        listView = (PullToRefreshListView) findViewById(R.id.hotsportlist_pull_refresh_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(listView, getCurrentActivity());
        adapter = new ShowFieldAdapter(getCurrentActivity(), getCurrentActivity(), feedList, 2);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                updateListRefreshTime(listView, getCurrentActivity());
                page = 1;
                // Clearing before the request empties the screen right away instead of waiting for
                // the reply.
                feedList.clear();
                adapter.notifyDataSetChanged();
                loadTrends(circleType, circleId, null, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //直接滑到listview底部加载更多
                if (feedList.size() > 0) {
                    lastId = feedList.get(feedList.size() - 1).id;
                    loadTrends(circleType, circleId, lastId, "1");
                } else {
                    listView.onRefreshComplete();
                    dismissWaitDialog();
                }
            }
        });


        listView.getRefreshableView().addHeaderView(headerView);


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Other actions return false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    // Blank or whitespace-only input shows a toast instead of opening the search
                    // screen.
                    if (!searchEdit.getText().toString().trim().isEmpty()) {
                        Intent intent = new Intent(getCurrentActivity(), SearchAttentionActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("searchStr", searchEdit.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void loadTrends(String circleType, String circleId, String id, String isScroll) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // page is sent as a string, and the last argument is the same fixed value on every
        // request.
        apiService.getCircleShareList(page + "", circleType, circleId, id, isScroll, "6").enqueue(new JsonCallback<TrendsEntity>(this, true, true) {
            @Override
            public void onResponse(TrendsEntity response, int status, String msg) {
                if (!StringUtils.isEmpty(response.getState()) && response.getState().trim().equals("1")) {
                    // When page is still 1, the list is cleared again so a first-page answer
                    // always replaces the feed, even if it arrives after other changes.
                    if (page == 1) {
                        feedList.clear();
                    }
                    // An empty result leaves page and feedList unchanged, so the next pull-up
                    // repeats the same anchor id.
                    if (response.list != null && response.list.size() > 0) {
                        page++;
                        feedList.addAll(response.list);
                        adapter.notifyDataSetChanged();
                    }
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<TrendsEntity> call, Throwable t) {
                listView.onRefreshComplete();
            }
        });
    }


}
