/*
 * Shows a paginated list of shops. A search starts either from a non-empty "searchStr" intent
 * extra or from the keyboard's search action. Each new search or pull-down resets page to 1 and
 * clears shops, then calls searchShops. searchShops sends the current page and searchKey, and its
 * callback appends the first group's shop list to shops, which searchAdapter displays. page
 * advances only when that list is non-empty, so a pull-up fetches the next page only after the
 * previous request added shops.
 */
package com.pelvedor.gzq.activity.cases;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.SearchShopAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.ShopEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class SearchShopActivity extends BaseActivity {
    private TextView cancelText;
    private EditText searchEdit;
    private PullToRefreshListView resultList;
    private SearchShopAdapter searchAdapter;
    /**
     * Backing list shared with searchAdapter; it is cleared in place and appended to, never
     * reassigned, so the adapter always reads this same list object.
     */
    private List<ShopEntity> shops = new ArrayList<>();
    private String searchKey;
    /**
     * 1-based page number sent with the next request. It is reset to 1 for a new search or
     * pull-down and incremented only after a response adds shops.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_act_activity);
        // initViews must run first because it binds searchEdit and creates searchAdapter.
        // loadExtras and the search callback both use them.
        initViews();
        loadExtras();
    }

    private void loadExtras() {
        // The search runs only when the extra is present and non-empty. The text goes into the
        // edit box first, and searchKey is read back from the box.
        if (getIntent().hasExtra("searchStr") && !StringUtils.isEmpty(getIntent().getStringExtra("searchStr"))) {
            searchEdit.setText(getIntent().getStringExtra("searchStr"));
            searchKey = searchEdit.getText().toString();
            searchShops();
        }
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.search_attention_cacle_tv);
        searchEdit = (EditText) findViewById(R.id.search_attention_et);
        searchEdit.setBackgroundResource(R.drawable.discover_search_shape);
        searchEdit.setHint("请输入关键字进行查找");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    // A blank or whitespace-only query shows a toast and leaves the current
                    // results and page untouched. The check trims, but searchKey stores the text
                    // as typed, spaces included.
                    if (!searchEdit.getText().toString().trim().isEmpty()) {
                        searchKey = searchEdit.getText().toString();
                        page = 1;
                        // Clearing and notifying before the request empties the screen at once, so
                        // the new results are not appended after the old ones.
                        shops.clear();
                        searchAdapter.notifyDataSetChanged();
                        searchShops();
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                    isHandled = true;
                }
                return isHandled;
            }
        });
        resultList = (PullToRefreshListView) findViewById(R.id.search_list);
        // BOTH enables pull-down to restart from page 1 and pull-up to fetch the next page.
        resultList.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(resultList, getApplicationContext());
        resultList.setOnRefreshListener(new PullToRefreshBase
                .OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(resultList, getApplicationContext());
                page = 1;
                shops.clear();
                searchAdapter.notifyDataSetChanged();
                searchShops();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up does not reset anything, so it requests whatever page the last
                // successful load left. For example, after pages 1 and 2 have loaded, page is 3.
                searchShops();
            }
        });
        searchAdapter = new SearchShopAdapter(this, shops);
        resultList.setAdapter(searchAdapter);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void searchShops() {
       // The page number is sent as text built by concatenation, so page 2 goes out as "2".
       ApiClient.getInstance().getRetrofit().create(ApiService.class).fullSearchWithKeyword(""+page, searchKey, "1", null).enqueue(new JsonCallback(SearchShopActivity.this, true, true) {
           @Override
           public void onResponse(Object res, int code, String msg) {
               handleResponse((FullSearchEntity) res, code, msg);
           }

           @Override
           public void onResponseFail(Call call, Throwable throwable) {
               resultList.onRefreshComplete();
           }

           public void handleResponse(FullSearchEntity entity, int code, String msg){
               if(entity != null && !StringUtils.isEmpty(entity.getState())){
                   // Results are taken only when the state trims to "1", and only from the first
                   // group's shop list. A missing or empty list leaves page unchanged, so a later
                   // pull-up asks for the same page again.
                   if(entity.getState().trim().equals("1")){
                       if (entity.group.get(0).shop != null && entity.group.get(0).shop.list != null
                               && entity.group.get(0).shop.list.size() > 0) {
                           page ++;
                           shops.addAll(entity.group.get(0).shop.list);
                           searchAdapter.notifyDataSetChanged();
                       }
                   }
               }
               // Reached for every successful reply whatever its state, so the pull indicator
               // stops after any response, not only one that added shops.
               resultList.onRefreshComplete();
           }
       });
    }
}
