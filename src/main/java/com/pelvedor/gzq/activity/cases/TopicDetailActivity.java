/*
 * Shows the cases of one topic, passed in the "topic_detail_list_topic_object" extra and titled
 * with the topic's name, and opens a detail screen for a tapped case. loadTopicCases requests the
 * topic's cases with empty strings for the other two arguments and hands the whole returned list
 * to the adapter through setItems, both on start and on each pull-down. openDetail chooses the
 * detail screen from the case's type.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.CaseAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.CaseEntity;
import com.pelvedor.gzq.entity.CaseListInfo;
import com.pelvedor.gzq.entity.Topic;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

public class TopicDetailActivity extends TitleActivity {

    private PullToRefreshListView listView;
    private CaseAdapter caseAdapter;
    /**
     * Set from the intent in onCreate and read by the title, the first load and every pull-down.
     * onCreate calls getName on it directly, so the screen relies on the extra being present.
     */
    private Topic topic = null;
    private String placeholder = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.topic_detail_activity);

        topic = (Topic) getIntent().getSerializableExtra("topic_detail_list_topic_object");
        setTextAndButtonIcons(topic.getName(), R.drawable.title_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, 0, null);

        initViews();
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.topic_detail_list_lv);
        // Only pull-down is enabled, so the empty pull-up handler is not reached through the
        // gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        setupListRefreshLabels(listView, this);
        listView.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, TopicDetailActivity.this);
                loadTopicCases(""+topic.getId(), "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The adapter starts with no items; the first load supplies them through setItems.
        caseAdapter = new CaseAdapter(this, null, 1);
        listView.setAdapter(caseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is indexed with the position minus one, so the row at position 1
                // maps to item 0.
                CaseEntity caseEntity = (CaseEntity) caseAdapter.getItem(position-1);
                openDetail(caseEntity);
            }
        });

        loadTopicCases(""+topic.getId(), "");
    }

    private void openDetail(CaseEntity entity) {
        // The type is prefixed with "" and trimmed before comparison, so a numeric or string type
        // both match; for example, type 6 opens the case detail screen. Types 1 and 2 open the
        // same photo screen and differ only in share_type. A type not listed here does nothing.
        if (("" + entity.getType()).trim().equals("1")) {
            Intent intent = new Intent(TopicDetailActivity.this, PhotoDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("share_type", "1");
            intent.putExtra("id", ""+entity.getId());
            startActivity(intent);
        }
        else if (("" + entity.getType()).trim().equals("2")) {
            Intent intent = new Intent(TopicDetailActivity.this, PhotoDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("share_type", "2");
            intent.putExtra("id", ""+entity.getId());
            startActivity(intent);
        } else if (("" + entity.getType()).trim().equals("5")) {
            Intent intent = new Intent(TopicDetailActivity.this, ActivityDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", ""+entity.getId());
            startActivity(intent);
        } else if (("" + entity.getType()).trim().equals("6")) {
            Intent intent = new Intent(TopicDetailActivity.this, CaseDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("share_type", "6");
            intent.putExtra("id", ""+entity.getId());
            startActivity(intent);
        } else if (("" + entity.getType()).trim().equals("7")) {
            Intent intent = new Intent(TopicDetailActivity.this, UsedDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("share_type", "7");
            intent.putExtra("id", ""+entity.getId());
            startActivity(intent);
        } else if (("" + entity.getType()).trim().equals("8")) {
            // Unlike the other branches, this intent gets no FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(TopicDetailActivity.this, ProductDetailActivity.class);
            intent.putExtra("id", ""+entity.getId());
            intent.putExtra("share_type", "8");
            startActivity(intent);

        }
    }

    private void loadTopicCases(String id, String provinceId) {
        ApiClient.getInstance().getRetrofit().create(ApiService.class).getTopicDetails(id, "", provinceId).enqueue(new JsonCallback(){
            @Override
            public void onResponse(Object res, int code, String msg) {
                handleResponse((CaseListInfo) res, code, msg);
            }

            public void handleResponse(CaseListInfo info, int code, String msg){
                if (info.getList() != null) {
                    // The returned list is passed whole through setItems rather than appended
                    // here. A missing list passes a new empty list instead.
                    caseAdapter.setItems((ArrayList) info.getList());
                } else {
                    caseAdapter.setItems(new ArrayList());
                }
                caseAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                // A failure only stops the indicator; the adapter's items are left as they were.
                listView.onRefreshComplete();
            }
        });
    }


}
