/*
 * Shows two grids of cities, a hot list and a full list, both filled from one request made with
 * "hot". initViews binds each grid to a CityAdapter over its own backing list. loadCities then
 * appends the response's hot and list entries to those lists and notifies the matching adapter.
 * The back image closes the screen.
 */
package com.pelvedor.gzq.activity.cases;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.CityAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.entity.CityEntity;
import com.pelvedor.gzq.entity.SelectorCityEntity;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class SelectorCityActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backImage;
    private MyGridView hotGrid, allGrid;
    private TextView finishText;
    /**
     * Backing lists shared with hotAdapter and allAdapter. They are only appended to, so both
     * adapters must exist before the response arrives.
     */
    private List<CityEntity> hotCities = new ArrayList<>();
    private List<CityEntity> allCities = new ArrayList<>();
    private CityAdapter hotAdapter, allAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_city);
        // initViews creates both adapters before loadCities starts the request whose
        // callback notifies them.
        initViews();
        loadCities();
    }

    private void loadCities() {
        ApiClient.getInstance().getRetrofit().create(ApiService.class).getSelectorCity("hot").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object res, int code, String msg) {
                handleResponse((SelectorCityEntity) res, code, msg);
            }

            // A failed request is ignored, leaving both grids empty.
            @Override
            public void onResponseFail(Call call, Throwable throwable) {

            }

            public void handleResponse(SelectorCityEntity entity, int code, String msg){
                // Each section is filled on its own, so an empty hot list does not stop the full
                // list from loading, and the reverse holds too.
                if(entity.hot != null && !entity.hot.isEmpty()){
                    hotCities.addAll(entity.hot);
                    hotAdapter.notifyDataSetChanged();
                }

                if(entity.list != null && !entity.list.isEmpty()){
                    allCities.addAll(entity.list);
                    allAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initViews() {
        finishText = (TextView) findViewById(R.id.selector_city_finish_tv);
        hotGrid = (MyGridView) findViewById(R.id.selector_hot_city_tv);
        allGrid = (MyGridView) findViewById(R.id.selector_all_city_tv);
        backImage = (ImageView) findViewById(R.id.search_city_back_iv);
        // Both grids use the same adapter class; they differ only in the third argument, 1 for the
        // hot grid and 2 for the full grid.
        hotAdapter = new CityAdapter(SelectorCityActivity.this, hotCities, 1);
        allAdapter = new CityAdapter(SelectorCityActivity.this, allCities, 2);
        hotGrid.setAdapter(hotAdapter);
        allGrid.setAdapter(allAdapter);

        finishText.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_city_back_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
