/*
 * Lists the users who praised an item and lets the viewer follow or unfollow each one. The list is
 * fetched once by getParise, with the "id" extra as userId and praiseType "0". Pull-to-refresh is
 * turned off, so nothing reloads after creation. setAttention takes a view inside a row, finds
 * that row's entity and toggles following. A viewer with no logged-in user is sent to
 * LoginActivity instead. The follow state is kept in each entity's isfriend value and redrawn
 * through the adapter.
 */
package com.pelvedor.gzq.activity.cases;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.PraiseAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.PraiseEntity;
import com.pelvedor.gzq.entity.PraiseInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 赞
 */
public class PraiseListActivity extends TitleActivity {
    private PullToRefreshListView listView;
    private PraiseAdapter adapter;
    private String userId;
    /**
     * Sent unchanged as the praise type on every request.
     */
    private String praiseType = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setTextAndAllIcons("赞",
                R.drawable.title_back_selector,
                0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.debug(className, "返回");
                        finish();
                    }
                },
                0,
                0,
                null);

        super.setContentLayout(R.layout.search_fans_activity);

        userId = getIntent().getStringExtra("id");
        initViews();

    }

    public void setAttention(View v) {
        if (!checkLogin()) {
            return;
        }
        // getPositionForView finds the row that holds the tapped child view. Subtracting 1 skips
        // the list's header row, e.g. the first user is at position 1 and maps to item 0.
        int position = listView.getRefreshableView().getPositionForView(v);
        LogHelper.debug(className, "item postion: " + position);
        PraiseEntity entity = adapter.getItem(position - 1);
        toggleAttention(entity);
    }

    private void toggleAttention(final PraiseEntity entity) {
        final int id = entity.getUid();
        // "1" follows the user, "2" cancels following
        String optType = "1";
        // isfriend 1 means already followed, so the call cancels. Any other value follows.
        if (entity.getIsfriend() == 1) {
            optType = "2";
        }
        // Worked out before the call so the callback knows which action was sent, even if the
        // entity changes in the meantime.
        final boolean follow = "1".equals(optType);
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // This callback takes no activity arguments, unlike the list loads that pass (this, true,
        // true).
        apiService.followSomePeople(id + "", optType).enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity response, int status, String msg) {
                // Local state takes the sent action once the call answers, and the toast names the new state.
                if (follow) {
                    entity.setIsfriend(1);
                } else {
                    entity.setIsfriend(0);
                }
                if (entity.getIsfriend() == 1) {
                    ToastUtil.showCentered("关注成功");
                } else {
                    ToastUtil.showCentered("已取消关注");
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {
                listView.onRefreshComplete();
            }
        });


    }

    private void initViews() {
        listView = ((PullToRefreshListView) this.findViewById(R.id.fans_list));
        // With mode DISABLED the pull gestures never start, so the refresh listener below does not
        // run. The list is only filled by loadPraises.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        setupListRefreshLabels(listView, this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, PraiseListActivity.this);
                LogHelper.debug(className, "<------- 下拉刷新 -------->");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        adapter = new PraiseAdapter(this);
        listView.setAdapter(adapter);
        // One load at start; needToggel is passed but not read by loadPraises.
        loadPraises(true);
    }

    private boolean checkLogin() {
        boolean result = true;
        // A null current user means nobody is logged in. The login screen opens and the caller
        // stops.
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            result = false;
        }
        return result;
    }


    private void loadPraises(boolean needToggel) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.getParise(userId, praiseType).enqueue(new JsonCallback<PraiseInfo>(this, true, true) {
            @Override
            public void onResponse(PraiseInfo response, int status, String msg) {
                if (response.getList() != null) {
                    int count = response.getList().size();
                    LogHelper.debug(className, "点赞的数量：" + response.getList().size());
                    // An empty list leaves the adapter's items as they were.
                    if (count > 0) {
                        adapter.setItems((ArrayList<PraiseEntity>) response.getList());
                        // The adapter is set on the list again after its items change.
                        listView.setAdapter(adapter);
                    }
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<PraiseInfo> call, Throwable t) {
                listView.onRefreshComplete();
            }
        });
    }
}
