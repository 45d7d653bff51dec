/*
 * Shows two tabs in one screen, a paged prestige ranking and a paged team list, switched by the
 * two title radio buttons. Each list has its own page counter and pull handlers: pulling down
 * resets its page to 1 and pulling up raises it. A failed or empty later page lowers the counter
 * again, so the next pull asks for that page once more. Both lists load at start, and the "team"
 * intent extra picks which tab shows first. Tapping a rank row opens a shop or user detail
 * depending on the row's user type.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.adapter.MyTeamAdapter;
import com.pelvedor.gzq.adapter.PrestigeRankAdapter;
import com.pelvedor.gzq.entity.MyTeamEntity;
import com.pelvedor.gzq.entity.MyTeamListEntity;
import com.pelvedor.gzq.entity.PrestigeRankEntity;
import com.pelvedor.gzq.entity.PrestigeRankInfo;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 声望排行榜.
 */
public class PrestigeRankActivity extends BaseActivity implements OnClickListener {

	private PullToRefreshListView rankListView = null;
	private PrestigeRankAdapter rankAdapter = null;
	private RadioButton leftRadio = null;
	private RadioButton rightRadio = null;
	private ImageView leftBackIv = null;

	private PullToRefreshListView teamListView = null;
	private MyTeamAdapter teamAdapter = null;
	private TextView emptyTeamTv = null;
	/**
	 * Both page counters start at 1 and never drop below it, because every decrement happens only
	 * on pages after the first.
	 */
	private int rankPage = 1;
	private int teamPage = 1;
	/**
	 * Passed to MyTeamAdapter at creation; loadTeams clears and fills it in place and then
	 * notifies the adapter.
	 */
	private List<MyTeamEntity> teamList = new ArrayList<MyTeamEntity>();

	private LinearLayout teamLayout = null;
	/**
	 * A nonzero value shows the team tab first; 0 or a missing extra shows the ranking.
	 */
	private int teamType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prestige_rank_activity);
		initViews();
	}

	/**
	 * 初始化提醒.
	 */
	private void initViews() {
		teamType = getIntent().getIntExtra("team", 0);
		// The extra is removed after reading, so a later getIntExtra on this intent returns the
		// default of 0.
		getIntent().removeExtra("team");

		teamLayout = (LinearLayout) findViewById(R.id.myteam_ll);

		leftBackIv = (ImageView) findViewById(R.id.rank_left_iv);
		leftRadio = (RadioButton) findViewById(R.id.rank_title_left_rb);
		rightRadio = (RadioButton) findViewById(R.id.rank_title_right_rb);
		leftRadio.setOnClickListener(this);
		rightRadio.setOnClickListener(this);
		leftBackIv.setOnClickListener(this);

		this.rankListView = (PullToRefreshListView) findViewById(R.id.prestige_rank_list_lv);
		this.rankListView.setMode(Mode.BOTH);

		setupListRefreshLabels(this.rankListView,
				PrestigeRankActivity.this.getApplicationContext());
		
		emptyTeamTv = (TextView)findViewById(R.id.myteam_default_tv);
		teamListView = (PullToRefreshListView) findViewById(R.id.myteam_list_lv);
		teamListView.setMode(Mode.BOTH);

		setupListRefreshLabels(teamListView,
				PrestigeRankActivity.this.getApplicationContext());

		this.rankListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						updateListRefreshTime(rankListView,
								PrestigeRankActivity.this
										.getApplicationContext());
						rankPage = 1;
						loadRank();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						rankPage++;
						loadRank();
					}
				});

		this.rankAdapter = new PrestigeRankAdapter(this, null);
		this.rankListView.setAdapter(this.rankAdapter);
		this.rankListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				PrestigeRankEntity entity = (PrestigeRankEntity) rankAdapter
						.getItem(arg2 - 1);
				// User type 2 opens the shop detail; every other type opens the user detail. Both
				// receive the uid as a string.
				if (entity.utype == 2) {
					Intent intent = new Intent(PrestigeRankActivity.this,
							ShopDetailActivity.class);
					intent.putExtra("id", "" + entity.uid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(PrestigeRankActivity.this,
							UserDetailActivity.class);
					intent.putExtra("id", "" + entity.uid);
					startActivity(intent);
				}

			}
		});
		
		
		teamListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(teamListView,
						PrestigeRankActivity.this.getApplicationContext());
				teamPage = 1;
				loadTeams();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				teamPage++;
				loadTeams();
			}
		});

		teamAdapter = new MyTeamAdapter(this, teamList, 2);
		teamListView.setAdapter(teamAdapter);

		// Both lists load at once whichever tab is visible, so switching tabs shows data that has
		// already been fetched.
		loadRank();
		loadTeams();
		if (teamType == 0) {
			leftRadio.setChecked(true);
			rightRadio.setChecked(false);
			rankListView.setVisibility(View.VISIBLE);
			teamLayout.setVisibility(View.GONE);
		} else {
			rightRadio.setChecked(true);
			leftRadio.setChecked(false);
			teamLayout.setVisibility(View.VISIBLE);
			rankListView.setVisibility(View.GONE);
		}

	}

	private void loadTeams() {
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.getMyTeamList(teamPage + "", "2").enqueue(new JsonCallback(PrestigeRankActivity.this,
				true, true) {

			@Override
			public void onResponseFail(Call call,
					Throwable e) {
				if (teamPage > 1) {
					teamPage--;
				}
				teamListView.onRefreshComplete();
			}

			@Override
			public void onResponse(Object response, int code, String msg) {
				handleResponse((MyTeamListEntity) response, code, msg);
			}

			public void handleResponse(MyTeamListEntity response, int code,
					String msg) {
				boolean appended = false;
				// A response counts only when its trimmed state is "1". A non-empty list is then
				// appended, after clearing on page 1, and an empty first page clears the rows. Any
				// other outcome leaves teamList unchanged.
				if (response != null && !StringUtils.isEmpty(response.getState())) {
					if (response.getState().trim().equals("1")) {
						if (response.list != null && !response.list.isEmpty()) {
							if (teamPage == 1) {
								teamList.clear();
							}
							teamList.addAll(response.list);
							teamAdapter.notifyDataSetChanged();
							appended = true;
						} else if (teamPage == 1) {
							teamList.clear();
							teamAdapter.notifyDataSetChanged();
						}
					}
				}
				// When nothing was appended, a later page is stepped back: if a pull-up to page 3
				// returns no rows, teamPage returns to 2, and the next pull asks for 3 again.
				if (!appended && teamPage > 1) {
					teamPage--;
				}
				// After every delivered response, the empty-text view replaces the list whenever
				// teamList holds no rows.
				if(teamList.size() > 0){
					teamListView.setVisibility(View.VISIBLE);
					emptyTeamTv.setVisibility(View.GONE);
				}else{
					emptyTeamTv.setVisibility(View.VISIBLE);
					teamListView.setVisibility(View.GONE);
				}
				teamListView.onRefreshComplete();
			}
		});
	}

	private void loadRank() {
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.getPressTigeRank(rankPage + "").enqueue(new JsonCallback(this, true, true) {

			@Override
			public void onResponseFail(Call call,
					Throwable e) {
				if (rankPage > 1) {
					rankPage--;
				}
				rankListView.onRefreshComplete();
			}

			@Override
			public void onResponse(Object response, int code, String msg) {
				handleResponse((PrestigeRankInfo) response, code, msg);
			}

			public void handleResponse(PrestigeRankInfo response, int code,
					String msg) {
				ArrayList<PrestigeRankEntity> data = (ArrayList<PrestigeRankEntity>) response
						.getList();

				// The first page replaces the rank rows. On later pages a null or empty list means
				// no more data and nothing is appended.
				if (rankPage == 1) {
					rankAdapter.setItems(data);
				} else {
					if (data == null || data.isEmpty()) {
						// Stepping back means the next pull-up requests the same page again: an
						// empty page 4 sets rankPage to 3, and the next pull asks for 4.
						rankPage--;
						ToastUtil.showCentered(getResources().getString(
								R.string.no_more_data));
						rankListView.onRefreshComplete();
						dismissWaitDialog();
						return;
					}
					rankAdapter.getItems().addAll(data);
				}
				rankAdapter.notifyDataSetChanged();
				rankListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each click sets both radio buttons by hand and shows only one list area, matching the
		// start-up choice made in initViews.
		switch (v.getId()) {
		case R.id.rank_left_iv:
			this.finish();
			break;
		case R.id.rank_title_left_rb:
			leftRadio.setChecked(true);
			rightRadio.setChecked(false);
			rankListView.setVisibility(View.VISIBLE);
			teamLayout.setVisibility(View.GONE);
			break;
		case R.id.rank_title_right_rb:
			rightRadio.setChecked(true);
			leftRadio.setChecked(false);
			teamLayout.setVisibility(View.VISIBLE);
			rankListView.setVisibility(View.GONE);
			break;
		}
	}
}
