/*
 * Shows the user's teams as a paged pull-to-refresh list. The activity owns the team list, the
 * adapter and currentPage. The refresh listener moves currentPage and calls loadTeams, and the
 * load callback reads currentPage to decide whether to replace or append, stepping it back when a
 * load fails. Callbacks touch emptyView and listView, so initViews binds them before the first
 * request is sent.
 */
package com.pelvedor.gzq.activity.modified;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.MyTeamAdapter;
import com.pelvedor.gzq.entity.MyTeamEntity;
import com.pelvedor.gzq.service.ApiClient;
import com.pelvedor.gzq.service.ResponseParser;
import com.pelvedor.gzq.entity.MyTeamListEntity;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class MyTeamActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backButton = null;
	TextView emptyView;
	PullToRefreshListView listView;
	MyTeamAdapter adapter;

	/**
	 * currentPage starts at initialPage and is shared by the refresh listener and the load
	 * callback.
	 */
	int initialPage=1;
	int currentPage=initialPage;

	/**
	 * The adapter reads this list directly, and callbacks change it in place before notifying the
	 * adapter, so it must not be reassigned.
	 */
	List<MyTeamEntity> teams=new ArrayList<MyTeamEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_team);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.myteam_back_iv);
		backButton.setOnClickListener(this);

		emptyView= (TextView) findViewById(R.id.myteam_default_tv);

		listView=(PullToRefreshListView) findViewById(R.id.myteam_list_lv);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView,getApplicationContext());
		listView.setOnRefreshListener(new MyTeamRefreshListener(this));

		adapter=new MyTeamAdapter(getContext(), teams,2);
		listView.setAdapter(adapter);

		loadTeams();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myteam_back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	final void loadTeams(){
		ApiClient.getMyTeamList(currentPage,"2",new MyTeamLoadCallback(this));
	}

	static class MyTeamRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private MyTeamActivity activity;

		MyTeamRefreshListener(MyTeamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.currentPage = activity.initialPage;
			activity.loadTeams();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request. If it fails, the callback rolls it back, so
			// page 3 becomes 4 and then returns to 3.
			activity.currentPage++;
			activity.loadTeams();
		}
	}

	/**
	 * 第一页替换列表，其后的页接在后面；没有团队时显示提示
	 */
	static class MyTeamLoadCallback extends TextHttpResponseHandler {
		private MyTeamActivity activity;

		MyTeamLoadCallback(MyTeamActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			try {
				ResponseParser.checkResult(response);
				MyTeamListEntity entity = new Gson().fromJson(response, MyTeamListEntity.class);
				// currentPage is read when the response arrives, so a first-page response clears
				// results gathered earlier.
				if (activity.currentPage == activity.initialPage) {
					activity.teams.clear();
				}
				if (entity.list != null) {
					activity.teams.addAll(entity.list);
				}
				activity.adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				rollBackPage();
			} catch (ServerException e) {
				ToastUtil.show(e.getErrorMessage());
				rollBackPage();
			}
			// This also runs after a parse or server error, so the hint reflects whatever list
			// remains.
			activity.emptyView.setVisibility(activity.teams.isEmpty() ? View.VISIBLE : View.GONE);
			activity.listView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
			// Failure leaves the list and the empty hint untouched and only stops the refresh
			// indicator.
			ToastUtil.show(ErrorUtil.getErrorMessage(error));
			rollBackPage();
			activity.listView.onRefreshComplete();
		}

		private void rollBackPage() {
			// currentPage never drops below initialPage, so a failed first-page reload stays on
			// page 1.
			if (activity.currentPage > activity.initialPage) {
				activity.currentPage--;
			}
		}
	}
}
