/*
 * Lets the user pick one item from a list fetched by type and returns the chosen id to the caller.
 * readExtras copies the "selectId" and "type" extras before initViews uses them to set the title
 * and build CaseSelectAdapter, which tracks the checked item. loadCases then fills cases once.
 * Tapping send finishes with result code 13003, adding a "selectId" extra only if the adapter
 * reports a checked id; tapping back finishes without setting a result.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.CaseSelectAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.SelectCaseEntity;
import com.pelvedor.gzq.entity.SelectCaseInfo;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class SelectCaseActivity extends BaseActivity implements View.OnClickListener {
    private TextView sendText, titleText;
    private ImageView backImage;
    private PullToRefreshListView listView;
    private CaseSelectAdapter caseAdapter;
    private List<SelectCaseEntity> cases = new ArrayList<>();
    /**
     * Both fields default to empty strings. Because readExtras prefixes "", an extra that is
     * present but holds null becomes the text "null" rather than null.
     */
    private String selectId="";
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_case);
        // readExtras must run before initViews, which reads type to pick the title and
        // passes selectId to the adapter.
        readExtras();
        initViews();
        loadCases();

    }

    private void readExtras() {
        if (getIntent().hasExtra("selectId")) {
            selectId = "" + getIntent().getStringExtra("selectId");
        }
        if (getIntent().hasExtra("type")) {
            type = "" + getIntent().getStringExtra("type");
        }
    }

    private void initViews() {
        sendText = (TextView) findViewById(R.id.select_case_send_tv);
        backImage = (ImageView) findViewById(R.id.select_case_back_iv);
        titleText = (TextView) findViewById(R.id.select_case_title_tv);
        // Only type "2" replaces the title; any other type keeps the title from the layout.
        if (type.equals("2")) {
            titleText.setText("选择作品");
        }
        listView = (PullToRefreshListView) findViewById(R.id.select_case_refresh_list);
        // Refresh gestures are off, so the list is loaded only once, from onCreate.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        caseAdapter = new CaseSelectAdapter(SelectCaseActivity.this, cases, selectId);
        listView.setAdapter(caseAdapter);
        sendText.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_case_back_iv:
                finish();
                break;
            case R.id.select_case_send_tv:
                Intent intent = new Intent();
                // With nothing checked, the result intent carries no selectId extra at all.
                if (!StringUtils.isEmpty(caseAdapter.getCheckedId())) {
                    intent.putExtra("selectId", caseAdapter.getCheckedId());
                }
                // Code 13003 is returned instead of a standard result code, whether or not an id
                // was added.
                setResult(13003, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void loadCases() {
        ApiClient.getInstance().getRetrofit().create(ApiService.class).getSelectorData(type).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object res, int code, String msg) {
                handleResponse((SelectCaseInfo) res, code, msg);
            }

            public void handleResponse(SelectCaseInfo info, int code, String msg) {
                // A missing or empty data list leaves cases unchanged. The refresh indicator is
                // still stopped here and on failure.
                if (info != null && info.getData() != null && !info.getData().isEmpty()) {
                    cases.addAll(info.getData());
                    caseAdapter.notifyDataSetChanged();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                listView.onRefreshComplete();
            }
        });
    }

}
