/*
 * Shows the user's friends in a pull-to-refresh list where each tap toggles a friend's selection,
 * then returns the chosen friends to the caller. Friends load page by page from getFriendSession.
 * pageIndex is shared by both pull directions: pull-down resets it to 1 and replaces the list,
 * pull-up asks for the current page and appends. It only advances when a page comes back with
 * data. Selection is kept both as each entity's selected flag and in selectedFriends keyed by uid.
 * The send button puts the map's entries into an ArrayList extra "select_friend" with RESULT_OK,
 * or finishes with no result when nothing is selected.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.FriendSelectorAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.FriendsEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FriendSelectorActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    private FriendSelectorAdapter adapter;
    private int pageIndex = 1;
    /**
     * Keyed by uid, so a friend appears at most once. The HashMap gives no order, so the returned
     * list need not follow the on-screen order.
     */
    private HashMap<Integer, FriendsEntity.ListEntity> selectedFriends = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_selector_list_activity);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.friend_selector_list_back_iv).setOnClickListener(this);
        findViewById(R.id.friend_selector_reply_send_tv).setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.friend_selector_list_lv);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(listView, this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, FriendSelectorActivity.this);
                // Starting over from page 1 makes the callback replace the adapter's items instead
                // of appending.
                pageIndex = 1;
                loadFriends(pageIndex + "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFriends(pageIndex + "");
            }
        });
        adapter = new FriendSelectorAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts 1 because the pull-to-refresh list puts its own header row at position
                // 0, so the first friend arrives as position 1.
                FriendsEntity.ListEntity listEntity = (FriendsEntity.ListEntity) adapter.getItem(position - 1);
                if (listEntity.isSelected()) {
                    listEntity.setSelected(false);
                    selectedFriends.remove(listEntity.getUid());
                } else {
                    listEntity.setSelected(true);
                    selectedFriends.put(listEntity.getUid(), listEntity);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // First load. pageIndex is still 1, so the result replaces the adapter's empty list.
        loadFriends("" + pageIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_selector_list_back_iv:
                finish();
                break;
            case R.id.friend_selector_reply_send_tv:
                Set<Integer> selectids = selectedFriends.keySet();
                // An empty selection skips setResult, so the caller gets no friends and no
                // RESULT_OK.
                if (selectids != null && selectids.size() > 0) {
                    ArrayList<FriendsEntity.ListEntity> selectFriends = new ArrayList<>();
                    for (Integer id : selectids) {
                        selectFriends.add(selectedFriends.get(id));
                    }
                    Intent intent = new Intent();
                    intent.putExtra("select_friend", selectFriends);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            default:
                break;
        }
    }


    private void loadFriends(String num) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.getFriendSession(num, "2").enqueue(new JsonCallback<FriendsEntity>(this, true, true) {
            @Override
            public void onResponse(FriendsEntity response, int status, String msg) {
                if (response != null) {
                    // Success needs state "1" after trimming and a non-empty list. Any other
                    // answer falls through to the message check and the plain refresh-complete
                    // below.
                    if (!StringUtils.isEmpty(response.getState()) && response.getState().trim().equals("1") & response.getList() != null && !response.getList().isEmpty()) {
                        ArrayList<FriendsEntity.ListEntity> list = (ArrayList<FriendsEntity.ListEntity>) response.getList();
                        for (int i = 0; i < list.size(); i++) {
                            // Every item from the server starts unselected, whatever flag it came
                            // with.
                            list.get(i).setSelected(false);
                        }
                        // Page 1 replaces the adapter's items, and later pages append to them. In
                        // both cases pageIndex then goes up by one, e.g. after the first load it
                        // is 2, so the next pull-up asks for "2".
                        if (pageIndex == 1) {
                            adapter.setItems(list);
                            pageIndex++;
                        } else {
                            if (list == null || list.size() < 1) {
                                ToastUtil.showCentered("没有更多数据");
                                return;
                            } else {
                                adapter.getItems().addAll(list);
                                pageIndex++;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        return;
                    }
                    // State "0" shows the server's message as a toast.
                    if (!StringUtils.isEmpty(response.getState()) && response.getState().trim().equals("0")) {
                        ToastUtil.showCentered(response.getMessage() + "");
                    }
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call<FriendsEntity> call, Throwable t) {
                // A failed call only stops the spinner; pageIndex and the list stay as they were.
                listView.onRefreshComplete();
            }
        });
    }
}
