/*
 * Searches activities by keyword near coordinates handed over in the launching Intent, and shows
 * the results in a pull-to-refresh list. The keyboard's search action stores the keyword and loads
 * page firstPage, replacing the list. Pull-down repeats that load, and pull-up appends page
 * pageIndex. Tapping a row opens the activity detail screen for that row's id.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.adapter.ActivityAdapter;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.entity.Activity;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class PreciseSearchActActivity extends TitleActivity implements View.OnClickListener {

	/**
	 * Null until the first search action, so a pull made before any search sends a null keyword.
	 */
	private String keyword;
	private String searchType = "2"; // 搜索条件 2活动
	/**
	 * lon and lat come from the "lon" and "lat" extras and stay null when these are absent.
	 */
	private String lon;
	private String lat;
	private ClearEditText searchEdit;
	private PullToRefreshListView searchList;
	private ActivityAdapter adapter;

	private int firstPage = 1;
	/**
	 * The page the next pull-up requests; the search responses set it.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		lon = getIntent().getStringExtra("lon");
		lat = getIntent().getStringExtra("lat");
		// The title text comes from the "title" extra, and the back icon closes the screen.
		setTextAndAllIcons(title, R.drawable.title_back_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.log(className, "返回");
				finish();
			}
		}, 0, 0, null);
		View v = LayoutInflater.from(this).inflate(R.layout.precise_search_act_activity, null, false);
		setContent(v);
		initViews();
	}

	private void initViews() {
		searchEdit = (ClearEditText) findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; any other action returns false so the editor
				// handles it as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = searchEdit.getText().toString();
					searchActivities(true);
					return true;
				}
				return false;
			}
		});

		searchList = (PullToRefreshListView) findViewById(R.id.search_list);
		searchList.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(searchList, getApplicationContext());
		searchList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(searchList, getApplicationContext());
				LogUtils.log(className, "<------- 下拉刷新 -------->");
				pageIndex = firstPage;
				searchActivities(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.log(className, "<------- 上拉加载更多数据 -------->");
				loadMoreActivities();
			}
		});
		adapter = new ActivityAdapter(this, null);
		searchList.setAdapter(adapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PreciseSearchActActivity.this, ActivityDetailActivity.class);
				// The header row takes list position 0, hence position - 1 to index the adapter.
				intent.putExtra("id", ((Activity) adapter.getItem(position - 1)).getId() + "");
				openActivity(intent);
			}
		});
	}

	/**
	 * Always requests page firstPage and replaces the items. Unlike loadMoreActivities, it also
	 * shows a message for JSON errors. A null result keeps the earlier list and pageIndex.
	 */
	private void searchActivities(final boolean showDialog) {
		ApiService.search(firstPage + "", keyword, lon, lat, searchType, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				if (showDialog) {
					showWaitDialogWithMessage("搜索活动中...");
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					ArrayList<Activity> actList = ResponseParser.parseActivities(response);
					if (actList != null) {
						int size = actList.size();
						LogUtils.log(className, "搜索活动数量：" + actList.size());
						// An empty result clears the earlier results and resets pageIndex.
						if (size > 0) {
							// With firstPage 1, a non-empty result sets pageIndex to 2, so the
							// next pull-up asks for the second page.
							pageIndex = firstPage + 1;
							adapter.setItems(actList);
							searchList.setAdapter(adapter);
						} else {
							pageIndex = firstPage;
							adapter.setItems(actList);
							searchList.setAdapter(adapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(ErrorUtil.getMessage(e));
				} catch (ServerException e) {
					e.printStackTrace();
					ToastUtil.show(e.getErrorMessage());
				}
				// Runs after caught errors as well, so the pull indicator always stops.
				searchList.onRefreshComplete();
				dismissWaitDialog();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				searchList.onRefreshComplete();
				dismissWaitDialog();
				error.printStackTrace();
				if (!StringUtils.isEmpty(content)) {
					ToastUtil.show(content);
				} else {
					ToastUtil.show(ErrorUtil.getMessage(error));
				}
			}
		});
	}

	/**
	 * Appends page pageIndex using the current keyword and coordinates. For example, with
	 * pageIndex 2 and some results returned, they are appended and pageIndex becomes 3. An empty
	 * page leaves pageIndex as it is, so the next pull-up retries the same page.
	 */
	private void loadMoreActivities() {
		ApiService.search(pageIndex + "", keyword, lon, lat, searchType, new TextHttpResponseHandler() {
			@Override
			public void onStart() {

			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					ArrayList<Activity> actList = ResponseParser.parseActivities(response);
					if (actList != null) {
						int size = actList.size();
						LogUtils.log(className, "搜索活动数量：" + actList.size());
						if (size > 0) {
							adapter.appendItems(actList);
							pageIndex += 1;
						}
					} else {
						// Shown only for a null result; an empty page gives no message.
						ToastUtil.show("没有更多数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ServerException e) {
					e.printStackTrace();
					ToastUtil.show(e.getErrorMessage());
				}
				searchList.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				searchList.onRefreshComplete();
				error.printStackTrace();
				if (!StringUtils.isEmpty(content)) {
					ToastUtil.show(content);
				} else {
					ToastUtil.show(ErrorUtil.getMessage(error));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
}
