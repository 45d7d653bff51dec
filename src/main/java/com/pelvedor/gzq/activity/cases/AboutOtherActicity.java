/*
 * Shows a searchable, paged list of products for one shop, identified by the "id" and "uid" intent
 * extras. It uses the same layout and the same pull-to-refresh and search flow as
 * AboutNativeActicity. Pull-down and a non-empty search reset page and total, clear products and
 * reload, while pull-up fetches the next page. loadProducts stops once the loaded count reaches
 * the server's total; otherwise it requests 20 items of the current page, filtered by shop, user
 * and keyword, and appends them. Unlike AboutNativeActicity, total is taken from every successful
 * response, and page advances only when items come back.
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
import com.pelvedor.gzq.adapter.OtherProductAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.ProductsModelEntity;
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
 * @Description: 本店相关产品页
 */
public class AboutOtherActicity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;

    private PullToRefreshListView refreshListView;
    private OtherProductAdapter adapter;
    private EditText searchEditText;
    /**
     * Shared with the adapter, so each clear or addAll is followed by notifyDataSetChanged.
     */
    private List<ProductsEntity> products = new ArrayList<>();

    /**
     * Next page to request, advanced only when a page returns items.
     */
    private int page = 1;
    /**
     * Starts at 1 so the first call passes the guard with 0 loaded; later it holds the server's
     * total.
     */
    private int total = 1;
    private String keyword = "";
    /**
     * Stays an empty string when the matching extra is absent, and is sent that way in every
     * request.
     */
    private String shopId = "";
    private String userId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_native);
        // initViews builds the views and then readExtras reads the extras. Both must finish
        // before loadProducts, which needs refreshListView, shopId and userId.
        initViews();
        readExtras();
        loadProducts(keyword);

    }

    /**
     * 读取 Intent 参数
     */
    private void readExtras(){
        // hasExtra keeps the empty default when the caller passes no "id"; the same applies to
        // "uid" below.
        if (getIntent().hasExtra("id")){
            shopId=getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("uid")){
            userId=getIntent().getStringExtra("uid");
        }
    }
    private void initViews() {
        LinearLayout linearLayout = (LinearLayout) View.inflate(AboutOtherActicity.this, R.layout.item_search_ll, null);
        searchEditText = (EditText) linearLayout.findViewById(R.id.trends_search_et);
        // The layout is shared with AboutNativeActicity, so the title text is set here.
        titleText = (TextView) findViewById(R.id.about_native_title_tv);
        titleText.setText("本店相关产品");
        searchEditText.setHint("搜改装件");
        refreshListView = (PullToRefreshListView) findViewById(R.id.about_native_list);
        backImage = (ImageView) findViewById(R.id.about_native_back_iv);
        // BOTH allows pull-down to reload and pull-up to page.
        refreshListView.setMode(Mode.BOTH);
        setupListRefreshLabels(refreshListView, this);
        backImage.setOnClickListener(this);

        adapter = new OtherProductAdapter(AboutOtherActicity.this, products);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(refreshListView, AboutOtherActicity.this);
                // Resetting page and total to 1 and clearing the list lets the loadProducts guard
                // pass, so page 1 is fetched again.
                page = 1;
                total = 1;
                products.clear();
                adapter.notifyDataSetChanged();
                loadProducts(keyword);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page already points past the last page that returned items.
                loadProducts(keyword);
            }
        });
        refreshListView.getRefreshableView().addHeaderView(linearLayout);
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏软键盘
                    StringUtils.hideKeyboard(v);
                    // Blank text shows a toast and keeps the previous keyword and list.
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
        // Once the loaded count reaches total, no request is made; for example, 45 of 45 are
        // loaded after three pages of 20. The pull indicator that was already started is closed
        // after 500 ms.
        if (products.size() > total || products.size() == total) {
            refreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        MyApplication.getCurrentUser();
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .requestOtherProductsData(shopId, userId, search, page + "", "20")
                .enqueue(new JsonCallback<ProductsModelEntity>(this,true,true) {
                    @Override
                    public void onResponse(ProductsModelEntity object, int status_code, String msg) {

                        if (null != object) {
                            if (!StringUtils.isEmpty(object.getState()) && object.getState().trim().equals("1")) {
                                // A first-page response replaces the list instead of appending to
                                // it.
                                if (page == 1) {
                                    products.clear();
                                }
                                // total is updated whenever the state is "1", even with no items,
                                // so a total of 0 makes the next load stop at the guard.
                                total = object.total;

                                // page advances only when items arrive, so an empty page is
                                // requested again on the next pull.
                                if (object.list != null && object.list.size() > 0) {
                                    page++;

                                    products.addAll(object.list);
                                }

                                adapter.notifyDataSetChanged();
                            }

                        }

                        // This is reached for null bodies and non-"1" states as well, so the
                        // indicator always ends after a response.
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFail(Call<ProductsModelEntity> call, Throwable throwable) {
                        // On failure, page and the list stay as they were, so the next pull
                        // retries the same page.
                        refreshListView.onRefreshComplete();
                    }
                });
    }
}
