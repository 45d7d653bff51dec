/*
 * Searches cases by keyword and shows the results in a pull-to-refresh list that pages through the
 * server's results. Pressing the keyboard's search action or pulling down resets currentPage to
 * firstPage and calls search(); pulling up increments currentPage first. search() sends
 * currentPage and keyword to ApiService.search. The shared searchCallback then replaces the
 * adapter's items for the first page or appends them for later pages, and moves currentPage back
 * after a server error or a failed request. Tapping a row opens a detail screen chosen by the
 * case's type.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.ModifiedCaseAdapter;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class CaseSearchActivity extends TitleActivity {
    private ClearEditText searchEditText;
    private PullToRefreshListView resultListView;
    private ModifiedCaseAdapter resultAdapter;

    /**
     * Last text read from the search box. It is updated on any editor action, not only a search,
     * and every later page request reuses it.
     */
    private String keyword = null;

    /**
     * Pages start at 1. The check currentPage == firstPage is what tells searchCallback to replace
     * the list rather than append to it.
     */
    private int firstPage = 1;
    private int currentPage = firstPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.case_search_activity);
        setTextAndButtonIcons("案例搜索", R.drawable.title_back_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, 0, null);

        initViews();
    }

    private void initViews() {
        searchEditText = (ClearEditText) findViewById(R.id.case_search_edit);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyword is read before the action is checked, so an editor action that is
                // not a search still overwrites it.
                keyword = searchEditText.getText().toString();
                LogUtils.debug(className, "name ------> " + keyword);

                boolean isProcessed = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // An empty keyword shows a prompt instead of searching, and the action is
                        // still reported as handled.
                        if (keyword != null && keyword.length() > 0) {
                            currentPage = firstPage;
                            search();
                        } else {
                            ToastUtil.show("请输入搜索关键字");
                        }

                        isProcessed = true;
                        break;
                }

                // Returning false for any other action leaves it to the editor's default handling.
                return isProcessed;
            }
        });

        resultListView = (PullToRefreshListView) findViewById(R.id.case_search_list_lv);
        // Mode.BOTH enables pull-down, which reloads from the first page, and pull-up, which loads
        // the next page.
        resultListView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(resultListView, this);
        resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(resultListView, CaseSearchActivity.this);
                currentPage = firstPage;
                search();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is incremented before the request and rolled back if the request fails.
                currentPage++;
                search();
            }
        });

        resultAdapter = new ModifiedCaseAdapter(this, null, 1);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position is reduced by one to skip the pull-to-refresh list's header row.
                // For example, tapping the first case gives arg2 = 1 and adapter item 0.
                ModifiedCase modifiedCase = (ModifiedCase) resultAdapter.getItem(arg2 - 1);

                openDetail(modifiedCase);
            }
        });
    }

    private void openDetail(ModifiedCase modifiedCase) {
        // Each handled type opens a detail screen and passes the id as a string. Types 1 and 2
        // both open PhotoDetailActivity with different share_type values, and 4 and 8 share
        // ProductDetailActivity. Any type not listed opens nothing.
        switch (modifiedCase.getType()) {

            case 1:
                Intent subIntent = new Intent(CaseSearchActivity.this, PhotoDetailActivity.class);
                subIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                subIntent.putExtra("share_type", "1");
                subIntent.putExtra("id", "" + modifiedCase.getId());
                startActivity(subIntent);

                break;
            case 2:
                Intent subHouseTypeIntent = new Intent(CaseSearchActivity.this, PhotoDetailActivity.class);
                subHouseTypeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                subHouseTypeIntent.putExtra("share_type", "2");
                subHouseTypeIntent.putExtra("id", "" + modifiedCase.getId());
                startActivity(subHouseTypeIntent);

                break;

            case 4:
            case 8:
                // Unlike the other branches, this one adds no FLAG_ACTIVITY_NEW_TASK.
                Intent productIntent = new Intent(CaseSearchActivity.this, ProductDetailActivity.class);
                productIntent.putExtra("id", "" + modifiedCase.getId());
                startActivity(productIntent);

                break;
            case 5:
                Intent activityIntent = new Intent(CaseSearchActivity.this, ActivityDetailActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.putExtra("id", "" + modifiedCase.getId());
                startActivity(activityIntent);

                break;
            case 6:
                Intent decoratmeterIntent = new Intent(CaseSearchActivity.this, CaseDetailActivity.class);
                decoratmeterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                decoratmeterIntent.putExtra("share_type", "6");
                decoratmeterIntent.putExtra("id", "" + modifiedCase.getId());
                startActivity(decoratmeterIntent);

                break;
            case 7:
                Intent usedIntent = new Intent(CaseSearchActivity.this, UsedDetailActivity.class);
                usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                usedIntent.putExtra("id", "" + modifiedCase.getId());
                startActivity(usedIntent);

                break;
        }
    }

    private void search() {
        // The page is sent as a string, together with the last keyword read from the edit box, so
        // paging continues the current search.
        ApiService.search("" + currentPage, keyword, null, null, "1", searchCallback);
    }

    /**
     * One handler serves every search() call, so it reads currentPage when the response arrives to
     * choose between replacing and appending.
     */
    private TextHttpResponseHandler searchCallback = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            showWaitDialogWithMessage("搜索案例信息中...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            try {
                Log.i(className, response);
                ArrayList<ModifiedCase> caseList = ResponseParser.parseModifiedCases(response);
                // Page one replaces the items outright, even when the parser returns null; later
                // pages append.
                if (currentPage == firstPage) {
                    resultAdapter.setItems(caseList);
                } else {
                    // A null list on a later page counts as the end of results. The toast is
                    // shown, the refresh indicator and dialog are cleared, and the method returns
                    // early without notifying the adapter.
                    if (caseList != null) {
                        resultAdapter.getItems().addAll(caseList);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.no_more_data));

                        resultListView.onRefreshComplete();
                        dismissWaitDialog();
                        return;
                    }
                }

                resultAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(e.getMessage());
            } catch (ServerException e) {
                e.printStackTrace();
                ToastUtil.show(e.getErrorMessage());
                // The rollback makes the next pull-up ask for the same page again. For example, a
                // server error on page 3 leaves currentPage at 2, so the next pull-up requests 3
                // again.
                if (currentPage > firstPage) {
                    currentPage--;
                }
            }

            // Reached after a normal pass or either caught exception, so the indicator and dialog
            // are cleared in all of those cases.
            resultListView.onRefreshComplete();
            dismissWaitDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
            dismissWaitDialog();
            if (currentPage > firstPage) {
                currentPage--;
            }
            // The indicator is only stopped when a pull is active; a search started from the
            // keyboard has none.
            if (resultListView.isRefreshing()) {
                resultListView.onRefreshComplete();
            }

            // The server's response body is preferred as the message. ErrorUtil formats the
            // throwable only when the body is empty.
            if (!StringUtils.isEmpty(response)) {
                ToastUtil.show(response);
            } else {
                ToastUtil.show(ErrorUtil.getErrorMessage(e));
            }
        }
    };
}
