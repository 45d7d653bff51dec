/*
 * Lists a shop's cases filtered by keywords and type, page by page. loadExtras reads the "shopid",
 * "keywords" and "type" extras and requests the first page. loadCases sends those filters with the
 * page and a page size of 10, and its callback appends results to shopCaseList and advances page.
 * If the first page for a given shop is empty, an empty-state panel replaces the list; its button
 * clears shopId and reloads page 1 across all shops. Pull-down restarts from page 1, while pull-up
 * requests the current page.
 */
package com.pelvedor.gzq.activity.cases;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ShopCaseAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.ShopCaseEntity;
import com.pelvedor.gzq.entity.ShopCaseInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class ShopCaseActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText, emptyTitle;
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private Button emptyButton;
    private ShopCaseAdapter caseAdapter;
    private List<ShopCaseInfo> shopCaseList = new ArrayList<>();

    /**
     * Filters sent with every request; each stays an empty string when its extra is missing or
     * empty.
     */
    private String shopId = "", keywords = "", caseType="";

    /**
     * Next page to request, starting at 1; it advances only when a page returns items.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcase);
        // initViews must run first, because loadExtras sets titleText and its load callback
        // uses listView, emptyLayout and the adapter.
        initViews();
        loadExtras();

    }

    private void loadExtras() {
        if (getIntent().hasExtra("shopid") && !StringUtils.isEmpty(getIntent().getStringExtra("shopid"))) {
            shopId = getIntent().getStringExtra("shopid");
        }

        if (getIntent().hasExtra("keywords") && !StringUtils.isEmpty(getIntent().getStringExtra("keywords"))) {
            keywords = getIntent().getStringExtra("keywords");
            // The title shows the keywords only when that extra is present; otherwise the layout's
            // title remains.
            titleText.setText(keywords);
        }

        if(getIntent().hasExtra("type") && !StringUtils.isEmpty(getIntent().getStringExtra("type"))){
            caseType = getIntent().getStringExtra("type");
        }

        // The page is sent as text, so this first call sends "1".
        loadCases(""+page);

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.shop_case_back_iv);
        titleText = (TextView) findViewById(R.id.shop_case_title_iv);
        emptyLayout = (LinearLayout) findViewById(R.id.shop_case_no_ll);
        emptyTitle = (TextView) findViewById(R.id.shop_case_no_title_tv);
        emptyButton = (Button) findViewById(R.id.shop_case_no_sure_btn);
        caseAdapter = new ShopCaseAdapter(ShopCaseActivity.this, shopCaseList);
        listView = (PullToRefreshListView) findViewById(R.id.shop_case_refresh_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(listView, ShopCaseActivity.this);
        listView.setAdapter(caseAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is cleared before the request, so a failed reload leaves it empty.
                shopCaseList.clear();
                caseAdapter.notifyDataSetChanged();
                page = 1;
                loadCases("" + page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCases("" + page);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Clearing shopId widens the search to every shop. With shopId now empty, an empty
                // first page shows a toast instead of bringing this panel back.
                shopId = "";
                shopCaseList.clear();
                page = 1;
                loadCases("" + page);
            }
        });
    }

    /**
     * This parameter shadows the field. It keeps the page that was requested, which tells a
     * first-page miss apart from running out of pages, while the field itself is advanced through
     * ShopCaseActivity.this.page.
     */
    private void loadCases(final String page){
        ApiClient.getInstance().getRetrofit().create(ApiService.class).getShopBrandCases(shopId, keywords, caseType, page, "10").enqueue(new JsonCallback(){
            @Override
            public void onResponse(Object shopCaseEntity, int code, String msg) {
                handleResponse((ShopCaseEntity) shopCaseEntity, code ,msg);
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                listView.onRefreshComplete();
            }

            public void handleResponse(ShopCaseEntity entity, int code, String msg){
                // Only a state of exactly "1" is processed; any other reply just stops the refresh
                // indicator.
                if(entity != null && !StringUtils.isEmpty(entity.getState()) && entity.getState().equals("1")){
                    if(entity.list != null && !entity.list.isEmpty()){
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        shopCaseList.addAll(entity.list);
                        ShopCaseActivity.this.page ++;
                        caseAdapter.notifyDataSetChanged();
                    }else{
                        // An empty reply for page "1" with a shop set shows the empty panel naming
                        // the keywords. With no shop set it shows a toast instead. An empty reply
                        // for a later page such as "3" shows a no-more-content toast.
                        if(page.trim().equals("1")){
                            if(!StringUtils.isEmpty(shopId)){
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyTitle.setText("该店家没有"+keywords+ "品牌的相关内容,是否尝试从其他店家中搜寻包含"+keywords+"的内容?");
                            }else{
                                ToastUtil.showCentered("没有"+keywords+"品牌的相关内容");
                            }
                        }else{
                            ToastUtil.showCentered("没有更多内容");
                        }
                    }
                }
                listView.onRefreshComplete();
            }
        });
    }
}
