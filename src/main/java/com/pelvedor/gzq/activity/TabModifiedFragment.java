/*
 * Tab fragment built around a three-page ViewFlipper that is switched by three image buttons. Page
 * 0 is a pull-to-refresh dynamic feed whose header has shortcut rows, and page 1 is a friend list
 * loaded the first time it is shown. Setup must follow the order onCreateView, then
 * onActivityCreated, which wires the views and sets initialized; lazy loading from the base class
 * fetches the feed only after that and only while the tab is visible. Requests send the page
 * number as a string to ApiService with handler objects that hold this fragment. The fragment also
 * embeds the host activity's chat history fragment and keeps the unread-count badge in the host
 * layout.
 */
package com.pelvedor.gzq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.LazyBaseFragment;
import com.pelvedor.gzq.activity.modified.AtMeActivity;
import com.pelvedor.gzq.activity.modified.AttentionMeActivity;
import com.pelvedor.gzq.activity.modified.ClerkActivity;
import com.pelvedor.gzq.activity.modified.CollectShopActivity;
import com.pelvedor.gzq.activity.modified.CommentMeActivity;
import com.pelvedor.gzq.activity.modified.MyteamActivity;
import com.pelvedor.gzq.activity.modified.PraiseMeActivity;
import com.pelvedor.gzq.activity.modified.PrestigeRankActivity;
import com.pelvedor.gzq.adapter.DynamicListAdapter;
import com.pelvedor.gzq.adapter.FriendListAdapter;
import com.pelvedor.gzq.exception.ApiException;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TabModifiedFragment extends LazyBaseFragment implements View.OnClickListener {

	/**
	 * Taken in onCreate, so the fragment must already be attached to its activity there.
	 */
	private Context appContext;
	private View rootView;

	/**
	 * Children 0, 1 and 2 match the excellent-case, all-case and share buttons in onClick.
	 */
	ViewFlipper viewFlipper;
	private ImageView excellentCaseBtn, allCaseBtn, shareCaseBtn;
	PullToRefreshListView dynamicList;
	DynamicListAdapter dynamicAdapter;
	PullToRefreshListView friendList;
	FriendListAdapter friendAdapter;

	/**
	 * Both pages start at 1 and are sent as decimal strings, so page 1 becomes "1". The fields are
	 * package-private, so the listener and handler classes in this package can reach them.
	 */
	int START_PAGE = 1, dynamicPage = START_PAGE, friendPage = START_PAGE;
	/**
	 * Makes the friend list load only on the first switch to page 1. Later loads come from pulling
	 * the list.
	 */
	boolean firstLoad = true;
	/**
	 * Set as the last step of initViews, so a lazy-load call that arrives before onActivityCreated
	 * does nothing.
	 */
	private boolean initialized;

	private View atLayout, commentLayout, praiseLayout, prestigeLayout, secretaryLayout, collectedShopLayout,
			attentionLayout, teamLayout;

	/**
	 * Stays null until setupLetterFragment finds it, and refreshUnreadBadge returns early until
	 * then.
	 */
	private TextView unreadMsgView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_modified_fragment, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs the rootView that onCreateView stored, so it cannot run earlier in the lifecycle.
		initViews(rootView);
		setupLetterFragment();
	}

	private void initViews(View rootView) {
		excellentCaseBtn = (ImageView) rootView.findViewById(R.id.excellent_case_list_btn);
		allCaseBtn = (ImageView) rootView.findViewById(R.id.all_case_list_btn);
		shareCaseBtn = (ImageView) rootView.findViewById(R.id.share_excellent_case_btn);
		// Starts the first button in its selected state to match page 0, which is shown below.
		excellentCaseBtn.setSelected(true);
		excellentCaseBtn.setOnClickListener(this);
		allCaseBtn.setOnClickListener(this);
		shareCaseBtn.setOnClickListener(this);

		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.tab_modified_vf);
		viewFlipper.setDisplayedChild(0);

		// 动态列表
		dynamicList = (PullToRefreshListView) rootView.findViewById(R.id.tab_modified_dynamic_list_lv);
		// The feed refreshes only from the top, unlike the friend list, which uses BOTH.
		dynamicList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		dynamicList.setOnRefreshListener(new DynamicRefreshListener(this));

		dynamicList.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		dynamicList.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		dynamicList.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");

		LinearLayout headerContainer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.modified_dynamic_list_header, null);
		((ListView) dynamicList.getRefreshableView()).addHeaderView(headerContainer);

		dynamicAdapter = new DynamicListAdapter(getActivity(), null);
		dynamicList.setAdapter(dynamicAdapter);

		dynamicList.setOnItemClickListener(new DynamicItemClickListener(this));

		atLayout = headerContainer.findViewById(R.id.modified_dynamic_list_item_at_layout);
		commentLayout = headerContainer.findViewById(R.id.modified_dynamic_list_item_comment_layout);
		praiseLayout = headerContainer.findViewById(R.id.modified_dynamic_list_item_praise_layout);
		prestigeLayout = headerContainer.findViewById(R.id.modified_dynamic_list_item_prestige_layout);
		secretaryLayout = headerContainer.findViewById(R.id.modified_dynamic_list_item_secretary_layout);
		// The collected-shop row is looked up in rootView, not in the list header like the other
		// rows.
		collectedShopLayout = rootView.findViewById(R.id.tab_modified_collected_shop_layout);
		attentionLayout = headerContainer.findViewById(R.id.modified_dynamic_list_item_attention_layout);
		teamLayout = headerContainer.findViewById(R.id.modified_dynamic_list_item_team_layout);
		atLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		prestigeLayout.setOnClickListener(this);
		secretaryLayout.setOnClickListener(this);
		collectedShopLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		teamLayout.setOnClickListener(this);

		// 人脉列表
		friendList = (PullToRefreshListView) rootView.findViewById(R.id.tab_modified_friend_list_lv);
		// Pulling from either end triggers FriendRefreshListener.
		friendList.setMode(PullToRefreshBase.Mode.BOTH);
		friendList.setOnRefreshListener(new FriendRefreshListener(this));

		friendList.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		friendList.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
		friendList.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");

		friendAdapter = new FriendListAdapter(getActivity(), null);
		friendList.setAdapter(friendAdapter);

		friendList.setOnItemClickListener(new FriendItemClickListener(this));

		initialized = true;
	}

	@Override
	public void onClick(View v) {
		// The row cases open their own screen. The three button cases move the selected state and
		// switch the flipper page.
		switch (v.getId()) {
		case R.id.modified_dynamic_list_item_at_layout:
			startActivity(new Intent(getActivity(), AtMeActivity.class));
			break;
		case R.id.modified_dynamic_list_item_comment_layout:
			startActivity(new Intent(getActivity(), CommentMeActivity.class));
			break;
		case R.id.modified_dynamic_list_item_praise_layout:
			startActivity(new Intent(getActivity(), PraiseMeActivity.class));
			break;
		case R.id.modified_dynamic_list_item_attention_layout:
			startActivity(new Intent(getActivity(), AttentionMeActivity.class));
			break;
		case R.id.modified_dynamic_list_item_team_layout:
			startActivity(new Intent(getActivity(), MyteamActivity.class));
			break;
		case R.id.modified_dynamic_list_item_prestige_layout:
			startActivity(new Intent(getActivity(), PrestigeRankActivity.class));
			break;
		case R.id.modified_dynamic_list_item_secretary_layout:
			startActivity(new Intent(getActivity(), ClerkActivity.class));
			break;
		case R.id.excellent_case_list_btn:
			excellentCaseBtn.setSelected(true);
			allCaseBtn.setSelected(false);
			shareCaseBtn.setSelected(false);
			viewFlipper.setDisplayedChild(0);
			break;
		case R.id.all_case_list_btn:
			excellentCaseBtn.setSelected(false);
			allCaseBtn.setSelected(true);
			shareCaseBtn.setSelected(false);
			viewFlipper.setDisplayedChild(1);
			// The flag is cleared after the request is issued, whatever the request's result.
			if (firstLoad) {
				loadFriends();
				firstLoad = false;
			}
			break;
		case R.id.share_excellent_case_btn:
			excellentCaseBtn.setSelected(false);
			allCaseBtn.setSelected(false);
			shareCaseBtn.setSelected(true);
			viewFlipper.setDisplayedChild(2);
			break;
		case R.id.tab_modified_collected_shop_layout:
			startActivity(new Intent(getActivity(), CollectShopActivity.class));
			break;
		}
	}

	/**
	 * Created once with this fragment, so every feed page goes through the same handler.
	 */
	private com.loopj.android.http.f dynamicHandler = new DynamicResponseHandler(this);

	final void loadDynamic() {
		try {
			ApiService.getDynamicList(dynamicPage + "", dynamicHandler);
		} catch (ApiException e) {
			Logger.error(TAG, "network exception!", e);
			showToast(e.getMessage());
		}
	}

	private com.loopj.android.http.f friendHandler = new FriendResponseHandler(this);

	final void loadFriends() {
		try {
			ApiService.getFriendList(friendPage + "", friendHandler);
		} catch (ApiException e) {
			Logger.error(TAG, "network exception!", e);
			showToast(e.getMessage());
		}
	}

	@Override
	protected void onLazyLoad() {
		if (!initialized)
			return;
		// visibleToUser comes from LazyBaseFragment. When the tab is hidden, the feed is not
		// requested.
		if (visibleToUser)
			loadDynamic();
	}

	/**
	 * The badge view is looked up in the activity's layout, not rootView. The host must be a
	 * TabHostActivity, otherwise the cast throws. Its chat history fragment is passed with the
	 * container id through the activity's call chain.
	 */
	private void setupLetterFragment() {
		unreadMsgView = (TextView) getActivity().findViewById(R.id.unread_msg_number);
		getActivity()
				.f()
				.a()
				.a(R.id.tab_modified_letter_list_fragment_container,
						((TabHostActivity) getActivity()).getChatHistoryFragment())
				.c(((TabHostActivity) getActivity()).getChatHistoryFragment()).h();

	}

	/**
	 * A count of 3 shows "3". Zero or less hides the badge with INVISIBLE, which keeps its layout
	 * space.
	 */
	public void refreshUnreadBadge() {
		if (unreadMsgView == null)
			return;
		int unreadSize = getUnreadCount();

		if (unreadSize > 0) {
			unreadMsgView.setText(String.valueOf(unreadSize));
			unreadMsgView.setVisibility(View.VISIBLE);
		} else {
			unreadMsgView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Nothing is cached, so each refreshUnreadBadge call reads the current count.
	 */
	public int getUnreadCount() {
		return com.easemob.chat.l.b().t();
	}
}
