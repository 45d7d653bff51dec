/*
 * Discover tab showing a fixed grid of six category tiles and two paged lists, a curated ("sift")
 * list and a star list. Radio buttons switch between the lists, and a pull-to-refresh scroll view
 * reloads them. Views are built in onActivityCreated, after which loadData, an override of the
 * base fragment's hook, requests page one of the sift list once the views exist and the fragment
 * is visible. Each list keeps its own next-page counter, which grows only when a page returns
 * items. Pulling down resets and reloads both lists, and pulling up loads the next page of the
 * checked one. A broadcast receiver toggles badges on three tiles from unread counts held in
 * AppConstants.
 */
package com.pelvedor.gzq.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.LazyBaseFragment;
import com.pelvedor.gzq.adapter.DiscoverAdapter;
import com.pelvedor.gzq.adapter.SiftAdapter;
import com.pelvedor.gzq.adapter.StarAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.entity.DiscoverEntity;
import com.pelvedor.gzq.entity.DiscoverSiftEntity;
import com.pelvedor.gzq.entity.DiscoverStarEntity;
import com.pelvedor.gzq.entity.SiftEntity;
import com.pelvedor.gzq.entity.StarEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class TabDiscoverFragment extends LazyBaseFragment implements
		OnClickListener {

	/**
	 * Becomes true only at the end of initViews; any earlier call to loadData does nothing.
	 */
	private boolean viewsReady;

	private View rootView;

	private Context appContext;

	private EditText searchEdit;

	private PullToRefreshScrollView refreshScrollView;

	private MyGridView discoverGrid, siftGrid, starGrid;

	private RadioButton siftRadio, starRadio;

	private DiscoverAdapter discoverAdapter;

	private SiftAdapter siftAdapter;

	private StarAdapter starAdapter;
	
	private RedMessageReceiver redReceiver;

	private boolean dataLoaded = false;

	private List<DiscoverEntity> discoverList = new ArrayList<DiscoverEntity>();

	private List<SiftEntity> siftList = new ArrayList<SiftEntity>();

	private List<StarEntity> starList = new ArrayList<StarEntity>();

	// 数据加载页面
	private int siftPage = 1, starPage = 1;

	// 默认先加载精选的列表，所以一开始先初始为true。
	private boolean starLoadPending = true;

	public TabDiscoverFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.tab_discover_fragment, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(rootView);
		// The null check keeps a repeated onActivityCreated on this instance from registering a
		// second receiver. It is unregistered only in onDestroy.
		if (redReceiver == null) {
			registerRedReceiver();
		}
	}

	// 获取精选列表
	private void loadSift(final int page) {
		String page_num = page + "";

		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getDiscoverFirst(page_num, MyApplication.getInstance().getVersionName()).enqueue(new JsonCallback<DiscoverSiftEntity>(getActivity(), true, true) {
			@Override
			public void onResponse(DiscoverSiftEntity siftEntity, int responseCode, String msg) {
				// Set on any response, even state "0" or an empty list, so loadData stops
				// requesting after the first response. A failed request leaves it false, so a
				// later loadData tries again.
				dataLoaded = true;
				if (siftEntity != null
						&& !StringUtils.isEmpty(siftEntity.getState())) {
					// 如果state返回为 “0”则表示无数据
					if (siftEntity.getState().trim().equals("0")) {
						// 提示信息
						if (!StringUtils.isEmpty(siftEntity
								.getMessage()))
							ToastUtil.showCentered(siftEntity
									.getMessage());

					} else if (siftEntity.getState().trim().equals("1")) {
						List<SiftEntity> list = siftEntity.getList();
						if (list != null && !list.isEmpty()) {
							// Page 1 replaces the list and later pages append. For example, after
							// a pull-down siftPage is 1, so the reply clears and refills the list,
							// siftPage becomes 2, and the next pull-up asks for page 2.
							if (page == 1) {
								siftList.clear();
							}
							siftList.addAll(list);
							siftAdapter.notifyDataSetChanged();

							// The counter advances only when items arrive, so an empty or state
							// "0" page is asked for again on the next pull-up.
							siftPage++;
						}
					}
				}
				// Called on every outcome, success or failure, so the refresh indicator always
				// stops.
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call<DiscoverSiftEntity> call, Throwable t) {
				refreshScrollView.onRefreshComplete();
			}
		});
	}

	// 加载明星（模特）列表
	private void loadStar(final int page) {
		String page_num = page + "";

		// Mirrors loadSift but sends no version and does not touch dataLoaded.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getDiscoverStar(page_num).enqueue(new JsonCallback<DiscoverStarEntity>(getActivity(), true, true) {
			@Override
			public void onResponse(DiscoverStarEntity starEntity, int responseCode, String msg) {
				if (starEntity != null
						&& !StringUtils.isEmpty(starEntity.getState())) {
					// 如果state返回为 “0”则表示无数据
					if (starEntity.getState().trim().equals("0")) {
						// 提示信息
						if (!StringUtils.isEmpty(starEntity
								.getMessage()))
							ToastUtil.showCentered(starEntity
									.getMessage());

					} else if (starEntity.getState().trim()
							.equals("1")) {
						List<StarEntity> list = starEntity.getList();
						if (list != null && !list.isEmpty()) {
							if (page == 1) {
								starList.clear();
							}
							starList.addAll(list);
							starAdapter.notifyDataSetChanged();

							starPage++;
						}
					}
				}

				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call<DiscoverStarEntity> call, Throwable t) {
				refreshScrollView.onRefreshComplete();
			}
		});
	}

	private void initViews(View view) {
		searchEdit = (EditText) view.findViewById(R.id.discover_search_et);
		searchEdit.setBackgroundResource(R.drawable.discover_search_shape);
		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.discover_refush_sv);
		setupScrollRefreshLabels(refreshScrollView, getActivity());
		discoverGrid = (MyGridView) view.findViewById(R.id.discover_gv);

		siftRadio = (RadioButton) view.findViewById(R.id.discover_jingxuan_rb);
		starRadio = (RadioButton) view.findViewById(R.id.discover_star_rb);

		siftGrid = (MyGridView) view.findViewById(R.id.discover_jingxuan_gv);
		starGrid = (MyGridView) view.findViewById(R.id.discover_star_gv);

		// 设置数据。
		DiscoverEntity entity0 = new DiscoverEntity();
		entity0.setName("聚会");
		entity0.setShow(false);
		DiscoverEntity entity1 = new DiscoverEntity();
		entity1.setName("模特");
		entity1.setShow(false);
		DiscoverEntity entity2 = new DiscoverEntity();
		entity2.setName("车友");
		entity2.setShow(false);
		DiscoverEntity entity3 = new DiscoverEntity();
		entity3.setName("视频");
		entity3.setShow(false);
		DiscoverEntity entity4 = new DiscoverEntity();
		entity4.setName("资讯");
		entity4.setShow(false);
		DiscoverEntity entity5 = new DiscoverEntity();
		entity5.setName("特卖");
		entity5.setShow(false);
		
		// Order matters: RedMessageReceiver addresses tiles by index, where 3, 4 and 5 are the
		// video, news and sale tiles. Clearing first keeps exactly six entries if initViews runs
		// again, which the receiver checks.
		discoverList.clear();
		discoverList.add(entity0);
		discoverList.add(entity1);
		discoverList.add(entity2);
		discoverList.add(entity3);
		discoverList.add(entity4);
		discoverList.add(entity5);
		discoverAdapter = new DiscoverAdapter(getActivity(), discoverList);
		discoverGrid.setAdapter(discoverAdapter);

		siftAdapter = new SiftAdapter(getActivity(), siftList);
		siftGrid.setAdapter(siftAdapter);

		starAdapter = new StarAdapter(getActivity(), starList);
		starGrid.setAdapter(starAdapter);

		// 给按钮注册监听
		siftRadio.setOnClickListener(this);
		starRadio.setOnClickListener(this);

		// 给搜索设置键盘监听
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard search action is handled. Blank trimmed text shows a toast.
				// Otherwise the trimmed text opens SearchAttentionActivity with type 3, and the
				// box is cleared. Returning true consumes the action either way.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					StringUtils.hideKeyboard(v);
					if (searchEdit.getText().toString().trim().isEmpty()) {
						ToastUtil.showCentered("搜索内容不能为空");
					} else {
						Intent intent = new Intent(getActivity(),
								SearchAttentionActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("searchStr", searchEdit.getText()
								.toString().trim());
						searchEdit.setText("");
						startActivity(intent);
					}
					return true;
				}
				return false;
			}
		});

		// 给刷新注册listener
		refreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						updateScrollRefreshTime(refreshScrollView,
								getActivity());
						// Both counters reset and page 1 of both lists is requested, whichever
						// list is visible.
						siftPage = 1;
						starPage = 1;
						loadStar(starPage);
						loadSift(siftPage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 如果当前选中为模特
						if (starRadio.isChecked()) {
							loadStar(starPage);
						}
						// 默认就是精选
						else {
							loadSift(siftPage);
						}
					}
				});

		// 给grid注册监听。
		discoverGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		viewsReady = true;
		loadData();
	}

	@Override
	protected void loadData() {
		// isVisibleToUser comes from the base fragment. Both conditions must hold, so the first
		// load waits for whichever comes last, the views or visibility.
		if (viewsReady && isVisibleToUser) {

			// 尚未加载过数据时请求。
			if (!dataLoaded) {
				loadSift(siftPage);
			}
		}
	}

	/**
	 * 判断用户是否登录，没有登录，就跳转到登录界面。
	 */
	private boolean checkLogin() {
		// Opens LoginActivity and returns false when no user is stored; otherwise returns true
		// without side effects.
		if (MyApplication.getCurrentUser() == null) {
			openActivity(LoginActivity.class);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_jingxuan_rb:
			// The two radios swap which grid is shown; their lists and page counters are kept as
			// they are.
			siftRadio.setChecked(true);
			starGrid.setVisibility(View.GONE);
			siftGrid.setVisibility(View.VISIBLE);
			break;
		case R.id.discover_star_rb:
			starRadio.setChecked(true);
			siftGrid.setVisibility(View.GONE);
			starGrid.setVisibility(View.VISIBLE);
			// The star list is fetched only on the first switch to it; later star pages come from
			// pull-up or pull-down.
			if (starLoadPending) {
				loadStar(starPage);
				starLoadPending = false;
			}
			break;
		default:
			break;
		}

	}
	
	//注册接收提醒消息界面
	private void registerRedReceiver(){
		redReceiver = new RedMessageReceiver();
		// Registered on the host activity, so it keeps receiving while the fragment's view is
		// gone, until onDestroy.
		IntentFilter filter = new IntentFilter("com.pelvedor.message.red");
		getActivity().registerReceiver(redReceiver, filter);
	}
	
	//取消接收提醒消息界面
	private void unregisterRedReceiver(){
		if (redReceiver != null) {
			getActivity().unregisterReceiver(redReceiver);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterRedReceiver();
	}
	
	/**
	 * 发现界面消息提醒广播接收者
	 */
	private class RedMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The size check protects the fixed indexes 3 to 5. Any non-zero count shows a badge.
			// For example, unreadVideoCount 2 with the other counts 0 shows a badge only on the
			// video tile and hides those on tiles 4 and 5.
			if (!discoverList.isEmpty() && discoverList.size() == 6) {
				if (AppConstants.unreadVideoCount != 0) {
					discoverList.get(3).setShow(true);
				}else {
					discoverList.get(3).setShow(false);
				}
				
				if (AppConstants.unreadNewsCount != 0) {
					discoverList.get(4).setShow(true);
				}else {
					discoverList.get(4).setShow(false);
				}
				
				if (AppConstants.unreadGoodsCount != 0) {
					discoverList.get(5).setShow(true);
				}else {
					discoverList.get(5).setShow(false);
				}
				discoverAdapter.notifyDataSetChanged();
			}
		}
	}
}
