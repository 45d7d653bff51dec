/*
 * Lets the user pick products from the shop's case list and returns the picks. The list is loaded
 * in one request with pulling disabled. The adapter receives both the loaded items and the strings
 * passed in the "list" extra as earlier picks. Tapping send puts the adapter's checkedList in the
 * result under "checkedList" with result code 13002 and closes the screen.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.AboutProductAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.AboutProductEntity;
import com.pelvedor.gzq.entity.AboutProductInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.pelvedor.gzq.activity.cases
 * @Description: 相关产品选择页
 */
public class AboutProductActicity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backImage;
    private TextView sendView;
    private PullToRefreshListView listView;
    private AboutProductAdapter adapter;
    private List<AboutProductEntity> products = new ArrayList<>();
    /**
     * Starts empty and is replaced by the caller's "list" extra when one is present.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_product);
        initViews();
        loadData();

    }

    /**
     * An extra that is present but null keeps the empty default.
     */
    private void readExtras(){
        if (getIntent().hasExtra("list")){
            if (getIntent().getStringArrayListExtra("list")!=null){
                selectedItems = getIntent().getStringArrayListExtra("list");
            }
        }
    }
    private void initViews() {
        sendView=(TextView)findViewById(R.id.about_profuct_send_tv);
        backImage = (ImageView) findViewById(R.id.about_profuct_back_iv);
        listView=(PullToRefreshListView)findViewById(R.id.about_profuct_refresh_list);
        // DISABLED turns off pull gestures, so the list is filled only once, by loadData.
        listView.setMode(Mode.DISABLED);
        // Must run before the adapter is built. The adapter receives the selectedItems reference
        // at construction, so a later reassignment would not reach it.
        readExtras();

        adapter = new AboutProductAdapter(AboutProductActicity.this, products,selectedItems);
        listView.setAdapter(adapter);
        sendView.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_profuct_back_iv:
                finish();
                break;
            case R.id.about_profuct_send_tv:
                Intent intent=new Intent();
                StringBuffer stringBuffer=new StringBuffer();
                if (adapter.checkedList.size()>0){
                    for (int i=0;i<adapter.checkedList.size();i++){
                        stringBuffer.append(adapter.checkedList.get(i));
                    }
                }
                // The caller reads the picks from "checkedList" and must match result code 13002.
                intent.putStringArrayListExtra("checkedList",adapter.checkedList);
                setResult(13002,intent);
                finish();
                break;

            default:
                break;
        }
    }
    private void loadData(){
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getShopProductCaseList()
                .enqueue(new JsonCallback<AboutProductInfo>(this,true,true) {
                    @Override
                    public void onResponse(AboutProductInfo object, int status_code, String msg) {

                        // All returned items are appended at once, and no paging follows.
                        products.addAll(object.getList());
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();

                    }

                    @Override
                    public void onResponseFail(Call<AboutProductInfo> call, Throwable throwable) {
                        listView.onRefreshComplete();

                    }
                });
    }
}
