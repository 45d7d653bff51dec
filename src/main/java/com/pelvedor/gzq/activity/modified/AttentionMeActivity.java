/*
 * Shows the users who follow the current user in a paged pull-to-refresh list, with a back icon
 * and a text link to the fans screen. The activity owns the items list and hands the same instance
 * to MyTeamAdapter. loadFollowers refills or extends that list as pages arrive. A pull-down resets
 * currentPage to pageStart, and a pull-up increments it before the request.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.me.MyFansActivity;
import com.pelvedor.gzq.adapter.MyTeamAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.MyTeamEntity;
import com.pelvedor.gzq.entity.MyTeamListEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注我的
 * 
 */
public class AttentionMeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton = null;
	private TextView typeText;
	private PullToRefreshListView listView;
	private MyTeamAdapter adapter;

	// 默认进入加载的页码
	private int pageStart = 1;
	// 当前页
	private int currentPage = pageStart;

	/**
	 * The same list instance is passed to the adapter. Rows are changed here, and then
	 * notifyDataSetChanged is called to show them.
	 */
	private List<MyTeamEntity> items = new ArrayList<MyTeamEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_me);
		initViews();
	}

	/**
	 * 初始化视图和列表
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.attention_me_back_iv);
		backButton.setOnClickListener(this);

		typeText = (TextView) findViewById(R.id.attention_me_type_tv);
		typeText.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.attention_me_list_lv);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, getApplicationContext());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, getApplicationContext());
				currentPage = pageStart;
				loadFollowers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				loadFollowers();
			}
		});

		adapter = new MyTeamAdapter(this, items, 1);
		listView.setAdapter(adapter);
		loadFollowers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.attention_me_back_iv:
			finish();
			break;
		// 打开我的粉丝
		case R.id.attention_me_type_tv:
			startActivity(new Intent(this, MyFansActivity.class));
			break;
		}
	}

	/**
	 * 加载当前页数据
	 */
	private void loadFollowers() {
		JsonCallback<MyTeamListEntity> jsonCallback = new JsonCallback<MyTeamListEntity>(
				this, true, true) {
			@Override
			public void onResponse(MyTeamListEntity result, int code,
					String msg) {
				// Rows change only when all three hold: the result is non-null, its trimmed state
				// equals "1", and its list has at least one entry. In every other case the rows
				// stay as they are and only the refresh indicator is reset. Example: state " 1 "
				// passes, while "0" or an empty state does not.
				if (result != null) {
					// 只有状态为 "1" 时才是有效数据
					if (StringUtils.isEmpty(result.getState())
							|| !result.getState().trim().equals("1")) {
					} else {
						if (result.list != null && !result.list.isEmpty()) {
							// For the first page the old rows are cleared before adding, so a
							// pull-down replaces the list. Later pages are appended to it.
							if (currentPage == pageStart) {
								items.clear();
							}
							items.addAll(result.list);
							adapter.notifyDataSetChanged();
						}
					}
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call<MyTeamListEntity> call, Throwable t) {
				// A failed request only resets the refresh indicator. currentPage keeps its
				// incremented value.
				listView.onRefreshComplete();
			}
		};
		// The fixed second argument "1" is sent with every request, together with the page number.
		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.getMyTeamList(currentPage + "", "1")
				.enqueue(jsonCallback);

	}
}
