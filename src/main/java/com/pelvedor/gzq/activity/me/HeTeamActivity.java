/*
 * Shows a paged, pull-to-refresh list of teams for the user id given in the "uid" extra. The page
 * counter is state shared by the refresh listener and loadTeams: pulling down resets it to 1 so
 * the next response replaces the list, while pulling up requests the current page and appends.
 * Each non-empty response advances the counter, and every response or failure ends the refresh
 * animation. Nothing loads when the extra is missing or empty.
 */
package com.pelvedor.gzq.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.HeTeamAdapter;
import com.pelvedor.gzq.entity.HeTeamEntity;
import com.pelvedor.gzq.entity.HeTeamListEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class HeTeamActivity extends BaseActivity {
	private ImageView backView;
	private PullToRefreshListView listView;
	private HeTeamAdapter adapter;
	/**
	 * Next page to request, counted from 1; it advances only after a non-empty page arrives, so an
	 * empty or failed load repeats the same page on the next pull-up.
	 */
	private int page = 1;
	/**
	 * Handed to the adapter at creation and changed in place afterwards, with notifyDataSetChanged
	 * after each change.
	 */
	private List<HeTeamEntity> teams = new ArrayList<HeTeamEntity>();
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_he_team);
		// Views and adapter must exist before readExtras, because its load callback updates
		// them.
		initViews();
		readExtras();
	}

	private void readExtras(){
        // A missing extra makes getStringExtra return null, replacing the "" default.
        userId = getIntent().getStringExtra("uid");
        if(!StringUtils.isEmpty(userId)){
        	loadTeams();
        }
	}
	private void initViews() {
		backView = (ImageView) findViewById(R.id.he_team_back_iv);
		listView = (PullToRefreshListView) findViewById(R.id.he_team_list_lv);
		// BOTH enables pull-down and pull-up, which map to the two listener methods below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, this.getApplicationContext());
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView,
						getApplicationContext());
				page = 1;
				loadTeams();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadTeams();
			}
		});
		adapter = new HeTeamAdapter(HeTeamActivity.this,teams,2);
		listView.setAdapter(adapter);
	}

	private void loadTeams() {
		ApiClient.getSecureInstance().getRetrofit()
		.create(ApiService.class)
		.getNowTeam(page+"","2",userId,"false",MyApplication.getInstance().getVersionName()).enqueue(new JsonCallback(HeTeamActivity.this, true, true) {
			
			@Override
			public void onResponse(Object t, int statusCode, String message) {
				handleResponse((HeTeamListEntity)t, statusCode, message);
				
			}
			public void handleResponse(HeTeamListEntity res,int code,String msg){
				if(res.list!=null&&!res.list.isEmpty()){
					// Page 1 replaces the list: with 5 teams showing after a pull-down and 3
					// returned, the list holds those 3 and page becomes 2.
					if(page == 1){
						teams.clear();
					}
					teams.addAll(res.list);
					adapter.notifyDataSetChanged();
					page++;
				}
				// Called on every response so the refresh indicator stops even when the page came
				// back empty.
				listView.onRefreshComplete();
			}
			@Override
			public void onResponseFail(Call call, Throwable cause) {
				listView.onRefreshComplete();
			}
		});
		
	}

}
