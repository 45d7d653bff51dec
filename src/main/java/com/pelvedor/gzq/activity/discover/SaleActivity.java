/*
 * Shows flea-market sale items in a pull-to-refresh grid, loaded 15 per page from
 * ApiService.getSaleInfos. pageIndex holds the next page to request. Pulling down resets it to 1,
 * and the page-1 response replaces saleList; pulling up requests pageIndex and appends. A page
 * counts only when the server state is "1" and its list is non-empty, and every response or
 * failure ends the refresh indicator.
 */
package com.pelvedor.gzq.activity.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.SaleAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.SaleEntity;
import com.pelvedor.gzq.entity.SaleInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class SaleActivity extends BaseActivity implements View.OnClickListener {
    private List<SaleEntity> saleList = new ArrayList<>();
    private SaleAdapter adapter;
    private ImageView backButton;
    private PullToRefreshGridView refreshGridView;
    /**
     * Next page to request; it starts at 1 and grows only after a successful, non-empty page.
     */
    private int pageIndex = 1;//当期页码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        initViews();
        // The first load at creation requests page 1 with size 15, the same size both pull
        // directions use.
        loadSales(""+pageIndex,""+15);//加载跳蚤市场数据
    }
    private void loadSales(String page,String pageSize){//加载跳蚤市场数据
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getSaleInfos(page, pageSize).enqueue(new JsonCallback(this, true, true) {
            @Override
            public void onResponse(Object data, int code, String msg) {
                handleSaleInfo((SaleInfo)data,code,msg);
            }
            public void handleSaleInfo(SaleInfo saleInfo,int rawCode,String rawMsg){
                if(saleInfo != null && !StringUtils.isEmpty(saleInfo.getState())){
                    if(saleInfo.getState().trim().equals("1")){
                        if (saleInfo.getList() != null && !saleInfo.getList().isEmpty()) {
                            // The clear happens when the page-1 response arrives, not when the
                            // pull starts, so old items stay visible until new ones load.
                            if (pageIndex == 1) {
                                saleList.clear();
                            }
                            saleList.addAll(saleInfo.getList());
                            adapter.notifyDataSetChanged();
                            // For example, after pages 1 and 2 load, pageIndex is 3 and the next
                            // pull-up requests "3"; an empty page leaves it unchanged, so the same
                            // page is requested again.
                            ++pageIndex;
                        }
                    }else if(saleInfo.getState().trim().equals("0")){
                        if(!StringUtils.isEmpty(saleInfo.getMessage())){
                            ToastUtil.showCentered(saleInfo.getMessage());
                        }
                    }
                }
                // Reached on every response, so the pull indicator always stops.
                refreshGridView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
                refreshGridView.onRefreshComplete();
            }
        });
    }
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.sale_back_iv);
        refreshGridView = (PullToRefreshGridView) findViewById(R.id.sale_refresh_gv);
        setupGridRefreshLabels(refreshGridView, this);
        adapter = new SaleAdapter(this, saleList);
        refreshGridView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                updateGridRefreshTime(refreshGridView, SaleActivity.this);
                pageIndex = 1;//页码重置
                loadSales(pageIndex+"","15");//加载跳蚤市场数据
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadSales(pageIndex+"","15");//加载跳蚤市场数据
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sale_back_iv:
                finish();
                break;
            default:
                break;
        }

    }
}
