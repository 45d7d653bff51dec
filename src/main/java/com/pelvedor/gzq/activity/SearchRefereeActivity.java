/*
 * Lets the user find a referee by keyword and sex filter and returns the chosen one to the caller.
 * Tapping the title shows or hides a filter panel, and picking an entry sets sexType and closes
 * the panel. The search action and pull-down call searchReferees, which always requests
 * refreshPage and replaces the list. Pull-up calls loadMoreReferees, which requests loadPage and
 * appends. After a refresh, loadPage becomes the page after refreshPage if results came back, and
 * it goes up by one after each non-empty append. Tapping a row returns its id and name with result
 * code 100 and closes the screen.
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.MenuAdapter;
import com.pelvedor.gzq.adapter.RefereeAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.entity.Menu;
import com.pelvedor.gzq.entity.RefreeInfo;
import com.pelvedor.gzq.entity.RefreeUserInfo;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 搜索推荐人界面
 */
public class SearchRefereeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set from the "user" intent extra in initViews and read by both request methods.
	 */
	private User user;
	
	/** 搜索编辑框 */
	private ClearEditText filterEdit;
	/** 推荐人列表 */
	private PullToRefreshListView listView;
	/** 适配器 */
	private RefereeAdapter adapter;
	
	/** 刷新默认页码 */
	private int refreshPage = 1;
	/** 加载默认页码 */
	private int loadPage = 1;
	/** 筛选菜单是否显示 */
	private boolean popupVisible;
	
	/** 筛选布局 */
	private LinearLayout popupWin;
	/** 筛选菜单 */
	private ListView menuList;
	/** 适配器 */
	private MenuAdapter menuAdapter;
	/** 筛选条件（默认为全部） */
	private String sexType = "2";
	/**
	 * industryId and areaId are never assigned in this class and go to every search as null.
	 */
	private String industryId = null;
	private String areaId = null;
	private String emptyText = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_referee_activity);
		initViews();
	}
	
	private void initViews(){
		// Read before any listener is set, so every request path sees the user.
		user = (User) getIntent().getSerializableExtra("user");
		TextView textView = (TextView) findViewById(R.id.title);
		Drawable rightIcon=getResources().getDrawable(R.drawable.common_title_down_arrow);
		//使用setCompoundDrawables时必须先设置边界，否则图片不显示
		rightIcon.setBounds(0,0,rightIcon.getMinimumWidth(),rightIcon.getMinimumHeight());
		// Puts 10 dp, converted to pixels, between the title text and the arrow.
		textView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10));
		textView.setCompoundDrawables(null,null , rightIcon, null);
		textView.setText("寻找推荐人");
		// Tapping the title opens or closes the filter panel through onClick.
		textView.setOnClickListener(this);

		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_back_selector);
		leftBtn.setOnClickListener(this);
		
		popupWin = (LinearLayout) findViewById(R.id.popup_win);
		menuList = (ListView) findViewById(R.id.menu_list);
		ArrayList<Menu> items = new ArrayList<Menu>();
		Menu menu = new Menu();
		// "全部" starts selected, matching the default sexType "2".
		menu.setSelected(true);
		menu.setName("全部");
		items.add(menu);
		
		menu = new Menu();
		menu.setName("男");
		items.add(menu);
		
		menu = new Menu();
		menu.setName("女");
		items.add(menu);
		
		menuAdapter = new MenuAdapter(this, items);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 更改选中背景
				for (Menu menu : menuAdapter.getItems()) {
					// Every entry is cleared first, so only the tapped one stays highlighted.
					menu.setSelected(false);
				}
				
				Menu menu = (Menu) menuAdapter.getItem(position);
				menu.setSelected(true);
				menuAdapter.notifyDataSetChanged();
				
				// Positions follow the order the entries were added: 0 "全部" gives "2", 1 "男" gives
				// "0", 2 "女" gives "1". Choosing an entry sends no request; the new sexType
				// applies to the next search.
				switch (position) {
				case 0:
					sexType = "2";
					break;

				case 1:
					sexType = "0";
					break;

				case 2:
					sexType = "1";
					break;
				}
				
				// 收起菜单
				togglePopup();
			}
		});
		
		filterEdit = (ClearEditText) findViewById(R.id.referee_filter_edit);
		filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Sends a request even for an empty keyword, and its result replaces the
					// current list.
					searchReferees(true);
					handled = true;
				}
				return handled;
			}
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.referee_list);
    	//设置下拉刷新模式
		listView.setMode(Mode.BOTH);
		//设置下拉刷新标签
		setupListRefreshLabels(listView, this);
		//设置刷新监听
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView,SearchRefereeActivity.this);
				LogHelper.debug(className, "<------- 下拉刷新 -------->");
				// loadPage goes back to refreshPage before the refresh, so if the refresh fails,
				// pull-up starts again from the first page.
				loadPage = refreshPage;
				searchReferees(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogHelper.debug(className, "<------- 上拉加载更多数据 -------->");
				// Appends the next page below the current rows instead of replacing them.
				loadMoreReferees();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are read at position - 1, so list position 1 maps to the adapter's first
				// item.
				RefreeUserInfo userInfo = (RefreeUserInfo) adapter.getItem(position-1);
				Intent intent = new Intent();
				intent.putExtra("referee_id", userInfo.getUid()+"");
				intent.putExtra("referee_name", userInfo.getUname());
				// The caller receives the uid as a string under "referee_id" and the name under
				// "referee_name", with result code 100.
				setResult(100, intent);
				finish();
			}
		});
		// Rows reach the adapter only through setItems in searchReferees and appendItems in
		// loadMoreReferees.
		adapter = new RefereeAdapter(this);
		listView.setAdapter(adapter);
	}
	
	private void searchReferees(final boolean showProgress){
		String uid = user.getUid()+"";
		String token = user.getToken();
		// The keyword is sent as typed, without trimming.
		String keyword = filterEdit.getText().toString();
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		// Always requests refreshPage, which stays 1 in this class, so every refresh starts from
		// the first page.
		apiService.searchUsers(refreshPage+"",sexType,industryId,areaId,keyword).enqueue(new JsonCallback<RefreeInfo>(this,true,true) {
			@Override
			public void onResponse(RefreeInfo obj, int code,
									  String message) {
				handleResult(obj,code,message);
			}

			public void handleResult(RefreeInfo obj, int code,
										String message){

				// A missing response keeps the current items; a missing or empty list clears them.
				if(obj != null){
					ArrayList<RefreeUserInfo> list = obj.getList() != null ? (ArrayList<RefreeUserInfo>) obj.getList() : new ArrayList<RefreeUserInfo>();
					// Example: refreshPage 1 and 8 items returned gives loadPage 2, so the next
					// pull-up asks for page 2; an empty result gives loadPage 1.
					loadPage = list.isEmpty() ? refreshPage : refreshPage +1;
					adapter.setItems(list);
					listView.setAdapter(adapter);
				}
				listView.onRefreshComplete();
			};

			@Override
			public void onResponseFail(Call<RefreeInfo> call, Throwable t) {
				// On failure the rows and loadPage stay as they were.
				listView.onRefreshComplete();
			}
		});
	}
	
	private void loadMoreReferees() {
		String uid = user.getUid()+"";
		String token = user.getToken();
		String keyword = filterEdit.getText().toString();
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.searchUsers(loadPage+"",sexType,industryId,areaId,keyword).enqueue(new JsonCallback<RefreeInfo>(this,true,true) {
			@Override
			public void onResponse(RefreeInfo obj, int code,
									  String message) {
				handleResult(obj,code,message);
			}

			public void handleResult(RefreeInfo obj, int code,
						 				String message){
				// A missing or empty page leaves loadPage unchanged, so the same page is requested
				// on the next pull-up.
				if(obj != null && obj.getList() != null && !obj.getList().isEmpty()){
					adapter.appendItems((ArrayList<RefreeUserInfo>) obj.getList());
					// Example: loadPage 2 returns items, they are appended, and loadPage becomes
					// 3.
					loadPage++;
				}
				listView.onRefreshComplete();
			};

			@Override
			public void onResponseFail(Call<RefreeInfo> call, Throwable t) {
				listView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			togglePopup();
			break;
		
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	private void togglePopup() {
		// popupVisible tracks the panel's visibility and starts false, so the first toggle makes
		// the panel visible.
		if (popupVisible) {
			popupWin.setVisibility(View.GONE);
			popupVisible = false;
		} else {
			popupWin.setVisibility(View.VISIBLE);
			popupVisible = true;
		}
	}

}
