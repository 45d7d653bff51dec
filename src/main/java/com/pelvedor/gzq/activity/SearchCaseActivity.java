/*
 * Searches cases by keyword and shows the results page by page in a pull-to-refresh list. A search
 * starts from the "searchStr" intent extra or from the keyboard search action. Each new search,
 * and each pull-down, resets `page`, `total` and `cases`, then calls `loadCases`. A pull-up calls
 * `loadCases` with the current page. `loadCases` sends no request once `cases` holds `total`
 * items. Otherwise it appends the first group's case list from the response and advances `page`,
 * so the listeners and the network callback all share these three fields.
 */
package com.pelvedor.gzq.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ShowFieldAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class SearchCaseActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView refresh_list;
    private EditText search_et;
    private TextView search_attention_cacle_tv;
    private ShowFieldAdapter adptList;
    /**
     * Backing list passed to `adptList`. It is cleared and appended but never reassigned, and each
     * change is followed by `notifyDataSetChanged`.
     */
    private List<ShowTimeEntity> cases = new ArrayList<>();
    /**
     * Next page number to request, starting at 1. It is incremented only when a response brings a
     * non-empty list.
     */
    private int page = 1;
    /**
     * Starts at 1 so that the first `loadCases` with an empty list passes the guard (0 < 1). After
     * that it is replaced by the server's total, so a total of 0 stops further requests.
     */
    private int total = 1;
    private String searchStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_case);
        initViews();
        // Runs after `initViews` because it writes into `search_et` and may call `loadCases`,
        // which uses the list view and adapter.
        loadExtras();
    }

    private void initViews() {
        search_et = (EditText) findViewById(R.id.search_attention_et);
        search_et.setBackgroundResource(R.drawable.discover_search_shape);
        search_attention_cacle_tv = (TextView) findViewById(R.id.search_attention_cacle_tv);
        refresh_list = (PullToRefreshListView) findViewById(R.id.search_case_refresh_list);
        search_attention_cacle_tv.setOnClickListener(this);
        search_et.setHint("搜车型、案例");
        // BOTH enables pull-down (restart from page 1) and pull-up (next page).
        refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(refresh_list, this);
        adptList = new ShowFieldAdapter(this, this, cases, 2);
        refresh_list.setAdapter(adptList);
        refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(refresh_list, SearchCaseActivity.this);
                // Resetting `total` to 1 along with the empty list makes the guard in `loadCases`
                // let the request through even if the last search reached its total.
                page = 1;
                total = 1;
                cases.clear();
                adptList.notifyDataSetChanged();
                loadCases();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the current `page`, which the last successful response already
                // advanced; no request is sent once the list has reached `total`.
                loadCases();
            }
        });
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed (returns true); other editor actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    // Blank or whitespace-only input shows a toast and keeps the previous results
                    // and keyword.
                    if (!search_et.getText().toString().trim().isEmpty()) {
                        total = 1;
                        page = 1;
                        cases.clear();
                        adptList.notifyDataSetChanged();
                        searchStr = search_et.getText().toString().trim();
                        loadCases();
                    } else
                        ToastUtil.showCentered("搜索内容不能为空");
                    return true;
                }
                return false;
            }
        });
    }

    private void loadExtras() {
        if (getIntent().hasExtra("searchStr")) {
            // Without this extra, the screen stays empty until the user searches.
            searchStr = getIntent().getStringExtra("searchStr");
            search_et.setText(searchStr);
            loadCases();
        }
    }

    private void loadCases() {
        // Once the list holds total items or more, no request is sent. refresh_list.onRefreshComplete() is still
        // called after 500 ms.
        if (cases.size() > total || cases.size() == total) {
            refresh_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh_list.onRefreshComplete();
                }
            }, 500);
        } else {
            // The page number is sent as a string together with the current keyword; the response
            // is delivered to `onResponse` as a `FullSearchEntity`.
            ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).fullSearchWithKeyword(page + "", searchStr, "3", null)
                    .enqueue(new JsonCallback(SearchCaseActivity.this, true, true) {
                        @Override
                        public void onResponse(Object data, int code, String msg) {
                            FullSearchEntity entity = (FullSearchEntity) data;
                            if (entity != null) {
                                // Only a state of "1" after trimming updates the list; any other
                                // state, or a null entity, goes straight to `onRefreshComplete`.
                                if (!StringUtils.isEmpty(entity.getState()) && entity.getState().trim().equals("1")) {
                                    // A first-page response replaces the list instead of appending
                                    // to it.
                                    if (page == 1)
                                        cases.clear();
                                    if (entity.group != null && entity.group.size() > 0
                                            && entity.group.get(0).cases != null) {
                                        // `total` is updated even when this page's list is empty.
                                        total = entity.group.get(0).cases.total;
                                        if (entity.group.get(0).cases.list != null
                                                && entity.group.get(0).cases.list.size() > 0) {
                                            // Example: page 1 returns 10 items with total 10, so
                                            // `page` becomes 2 and `cases` holds 10. The next
                                            // pull-up then stops at the guard.
                                            page++;
                                            cases.addAll(entity.group.get(0).cases.list);
                                            adptList.notifyDataSetChanged();
                                        } else if (page == 1) {
                                            ToastUtil.showCentered("没有搜索到【" + searchStr + "】的数据哦");
                                        }
                                    }
                                }
                            }
                            // Reached for every response, whatever its state, just as the failure
                            // path calls onRefreshComplete().
                            refresh_list.onRefreshComplete();
                        }

                        @Override
                        public void onResponseFail(Call call, Throwable ex) {
                            // `page` and `cases` are left as they were, so the next pull-up asks
                            // for the same page again.
                            refresh_list.onRefreshComplete();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text view closes the screen; other clicks are ignored.
        switch (v.getId()) {
            case R.id.search_attention_cacle_tv:
                finish();
                break;
            default:
                break;
        }
    }

}
