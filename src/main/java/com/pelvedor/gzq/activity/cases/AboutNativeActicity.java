/*
 * Shows a searchable, paged product list: a search box added as the list header and a
 * pull-to-refresh list that can be pulled both ways. Pull-down and a non-empty search both reset
 * page and total, clear products and call loadProducts. Pull-up calls loadProducts again to fetch
 * the next page with the same keyword. loadProducts stops asking the server once the loaded count
 * reaches total; otherwise it requests the current page for the current user's address and appends
 * the first group's items. The fields page, total, keyword and products are shared by all three
 * paths and by the network callback.
 */
package com.pelvedor.gzq.activity.cases;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ProductsAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.pelvedor.gzq.activity.cases
 * @Description: 相关装修页
 */
public class AboutNativeActicity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backImage;

    private PullToRefreshListView refreshListView;
    private ProductsAdapter adapter;
    private EditText searchEditText;
    /**
     * The same list instance is handed to the adapter, so every clear or addAll must be followed
     * by notifyDataSetChanged for the list view to match.
     */
    private List<ProductsEntity> products = new ArrayList<>();

    /**
     * Next page number to request. It starts at 1 and advances only in the success callback, so a
     * failed or rejected request retries the same page.
     */
    private int page = 1;
    /**
     * Starting at 1 lets the first load pass the guard in loadProducts, since 0 loaded is below 1.
     * After a response it holds the server's total; a total of 0 makes the next pull stop at once.
     */
    private int total = 1;
    /**
     * Replaced only by a non-empty trimmed search, so an empty search keeps the previous keyword
     * for later pulls.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_native);
        initViews();
        // This must run after initViews, because loadProducts uses refreshListView and the
        // adapter's products list.
        loadProducts(keyword);
    }

    /**
     * 实例化
     */
    private void initViews() {
        // Inflated without a parent because it is attached below as a list header, so the search
        // box scrolls with the items.
        LinearLayout linearLayout = (LinearLayout) View.inflate(AboutNativeActicity.this, R.layout.item_search_ll, null);
        searchEditText = (EditText) linearLayout.findViewById(R.id.trends_search_et);
        searchEditText.setHint("搜改装件");
        refreshListView = (PullToRefreshListView) findViewById(R.id.about_native_list);
        backImage = (ImageView) findViewById(R.id.about_native_back_iv);
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        refreshListView.setMode(Mode.BOTH);
        setupListRefreshLabels(refreshListView, this);
        backImage.setOnClickListener(this);

        adapter = new ProductsAdapter(AboutNativeActicity.this, products);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(refreshListView, AboutNativeActicity.this);
                // Resetting page and total to 1 and emptying the list lets the guard in
                // loadProducts pass, so the first page is fetched again.
                page = 1;
                total = 1;
                products.clear();
                adapter.notifyDataSetChanged();
                loadProducts(keyword);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here, because page already points at the page after the last successful
                // load.
                loadProducts(keyword);
            }
        });

        refreshListView.getRefreshableView().addHeaderView(linearLayout);

        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏软键盘
                    StringUtils.hideKeyboard(v);
                    // Blank or whitespace-only text is rejected with a toast and leaves keyword,
                    // page and the list unchanged.
                    if (!searchEditText.getText().toString().trim().isEmpty()) {
                        keyword = searchEditText.getText().toString().trim();
                        page = 1;
                        total = 1;
                        products.clear();
                        adapter.notifyDataSetChanged();
                        loadProducts(keyword);
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_native_back_iv:
                finish();
                break;

            default:
                break;
        }
    }

    private void loadProducts(String search) {
        // Loading stops once the loaded count reaches total, for example 20 loaded with a total of
        // 20. The pull has already started the refresh indicator, so it is ended after 500 ms
        // instead of making a request.
        if (products.size() > total || products.size() == total) {
            refreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        // The user's address and the keyword filter the request, and page is sent as a string.
        User user = MyApplication.getCurrentUser();
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getLocalLifeData(user.getAddress(), search, page + "")
                .enqueue(new JsonCallback<FullSearchEntity>() {

                    @Override
                    public void onResponse(FullSearchEntity object, int status_code, String msg) {

                        if (null != object) {
                            if (!StringUtils.isEmpty(object.getState()) && object.getState().trim().equals("1")) {
                                // A first-page response replaces whatever the list holds rather
                                // than appending to it.
                                if (page == 1) {
                                    products.clear();
                                }

                                // total and page change only when the first group carries a
                                // products block; otherwise the same page is requested next time.
                                if (object.group != null && object.group.size() > 0 && object.group.get(0).products != null) {
                                    total = object.group.get(0).products.total;
                                    // page advances even when the returned list is empty, so the
                                    // following pull asks for the page after it.
                                    page++;

                                    if (object.group.get(0).products.list != null && object.group.get(0).products.list.size() > 0) {
                                        products.addAll(object.group.get(0).products.list);
                                    }
                                }

                                adapter.notifyDataSetChanged();
                            }

                        }

                        // This is reached for null bodies and non-"1" states too, so the pull
                        // indicator always ends after a response.
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFail(Call<FullSearchEntity> call, Throwable throwable) {
                        refreshListView.onRefreshComplete();

                    }
                });
    }
}
