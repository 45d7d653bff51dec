/*
 * Lists the signed-in user's own posts in a pull-to-refresh list, filtered by a type code chosen
 * from a drop-down menu under the title. Paging and filter state (pageIndex, nextPageIndex,
 * issueType) live in activity fields that the static nested listeners and callbacks read and write
 * through their activity reference. A full load replaces the adapter's items and sets
 * nextPageIndex to pageIndex plus one, while a pull-up load appends the returned page and advances
 * nextPageIndex. Tapping a row opens a detail screen chosen by the post's type, and a row's delete
 * button opens a confirmation dialog before the server delete removes the row locally.
 */
package com.pelvedor.gzq.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.config.Constants;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.MenuAdapter;
import com.pelvedor.gzq.adapter.MyIssueAdapter;
import com.pelvedor.gzq.entity.Menu;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.service.ApiClient;
import com.pelvedor.gzq.service.ResponseParser;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.ToastUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

import retrofit2.Call;

public class MyIssueActivity extends BaseActivity implements View.OnClickListener {
	TextView titleView;
	PullToRefreshListView issueList;
	MyIssueAdapter issueAdapter;
	
	// page requested on refresh
	int pageIndex = 1;
	// page requested on load more
	int nextPageIndex = 1;
	
	/**
	 * Filter code sent with each list request; it starts at "7", the code MenuItemClickListener
	 * maps to menu position 0, which is the row initViews marks selected, so the first list
	 * matches the highlighted menu row.
	 */
	String issueType = "7";
	
	/**
	 * Mirrors whether popupWin has been made visible; it starts false, so the first title tap
	 * shows the popup.
	 */
	private boolean popupShown;
	private LinearLayout popupWin;
	private ListView menuList;
	MenuAdapter menuAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_issue_activity);
		initViews();
	}
		
	/**
	 * Builds the title drop-down and the type menu, then calls initList, which starts the first
	 * load; menu rows are added in the same order as MenuItemClickListener's TYPES array, so
	 * reordering one without the other sends the wrong type code.
	 */
	private void initViews(){
		titleView = (TextView)findViewById(R.id.title);
		Drawable arrowDrawable = getResources().getDrawable(R.drawable.common_title_down_arrow);
		// setCompoundDrawables draws a drawable at its current bounds, so the bounds are set to
		// the minimum size first; with its default empty bounds the arrow would not show.
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
		// The 10 dp gap is converted to pixels for this screen's density before it is applied.
		titleView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10));
		titleView.setCompoundDrawables(null, null, arrowDrawable, null); 
		titleView.setText("全部");
		titleView.setOnClickListener(this);
		
		ImageView leftBtn = (ImageView)findViewById(R.id.left_btn);
		leftBtn.setImageResource(R.drawable.title_back_selector);
		leftBtn.setOnClickListener(this);
		
		popupWin = (LinearLayout)findViewById(R.id.popup_win);
		menuList = (ListView)findViewById(R.id.menu_list);
		
		ArrayList<Menu> menus = new ArrayList<Menu>();
		Menu allMenu = new Menu();
		allMenu.setSelected(true);
		allMenu.setName("全部");
		menus.add(allMenu);
		
		Menu streetMenu = new Menu();
		streetMenu.setName("街拍");
		menus.add(streetMenu);
		
		Menu carModelMenu = new Menu();
		carModelMenu.setName("车模");
		menus.add(carModelMenu);
		
		Menu activityMenu = new Menu();
		activityMenu.setName("活动");
		menus.add(activityMenu);
		
		Menu caseMenu = new Menu();
		caseMenu.setName("案例");
		menus.add(caseMenu);
		
		// Only when the current user's uid equals 2 are the last two rows added, so the menu has
		// either five or seven rows; TYPES positions 5 and 6 ("3" and "4") can be chosen only in
		// the seven-row case.
		if (MyApplication.getCurrentUser().getUid() == 2) {
			Menu newsMenu = new Menu();
			newsMenu.setName("资讯");
			menus.add(newsMenu);
			
			Menu productMenu = new Menu();
			productMenu.setName("产品");
			menus.add(productMenu);
		}
               
        menuAdapter = new MenuAdapter(this, menus);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new MenuItemClickListener(this));
        
        initList();
	}
	
	private void initList(){	
		issueList = (PullToRefreshListView)findViewById(R.id.referee_list);
		// Mode.BOTH enables both gestures: pulling down calls onPullDownToRefresh and pulling up
		// calls onPullUpToRefresh in IssueRefreshListener.
		issueList.setMode(PullToRefreshBase.Mode.BOTH);
		
		setupListRefreshLabels(issueList, getApplicationContext());
		
		issueList.setOnRefreshListener(new IssueRefreshListener(this));
		
		issueAdapter = new MyIssueAdapter(this, deleteListener);
		issueList.setAdapter(issueAdapter);
		
		issueList.setOnItemClickListener(new IssueItemClickListener(this));
		
		// The first load passes forceLoad true, so a wait dialog covers the empty list.
		loadData(true);
	}
	
	/**
	 * Requests the page after the last one loaded, sending the int as a string, so nextPageIndex 2
	 * goes out as "2"; IssueLoadMoreCallback appends the result and advances nextPageIndex only
	 * when the page has rows.
	 */
	final void loadMore(){
		ApiClient.getMyIssueList("" + nextPageIndex, issueType, new IssueLoadMoreCallback(this));
	}
		
	/**
	 * Fetches pageIndex under the current issueType, and the callback replaces the list; forceLoad
	 * only decides whether a wait dialog appears in onStart.
	 */
	private void loadData(boolean forceLoad){
		ApiClient.getMyIssueList("" + pageIndex, issueType, new IssueLoadCallback(this, forceLoad));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title:
				toggleMenu();
				break;
			case R.id.left_btn:
				// The back arrow and the hardware back key both set RESULT_MY_ISSUE before
				// finishing, so the caller gets the same result either way.
				setResult(Constants.RESULT_MY_ISSUE);
				finish();
				break;
		}
	}
	
	final void toggleMenu(){
		if(popupShown){
			popupWin.setVisibility(View.GONE);
			popupShown = false;
		}else{
			popupWin.setVisibility(View.VISIBLE);
			popupShown = true;
		}
	}
		
	/**
	 * Builds a confirmation dialog for one post: cancel just dismisses it, while confirm sends the
	 * delete and dismisses the dialog only when the request answers, so it stays open while the
	 * request is pending.
	 */
	final void showDeleteDialog(final ModifiedCase modifiedCase){
		final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);
		
		TextView tipsView = (TextView)dialog.findViewById(R.id.tips_content);
		tipsView.setText("确定删除？");
					
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView comfirm = (TextView) dialog.findViewById(R.id.ok);
		comfirm.setTag(modifiedCase);
		
		cancel.setOnClickListener(new CancelDeleteClickListener(this, dialog));
			
		comfirm.setOnClickListener(new ConfirmDeleteClickListener(this, modifiedCase, dialog));
		
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event (repeat count 0) is consumed here; held-key repeats fall
		// through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			setResult(Constants.RESULT_MY_ISSUE);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Field initializers run when the activity object is constructed, before onCreate, so this
	 * listener already exists when initList hands it to MyIssueAdapter, even though it is declared
	 * further down.
	 */
	private View.OnClickListener deleteListener = new IssueOptionsClickListener(this);
					
	/**
	 * Picks the detail screen from the post's type code and passes the id as a string: type 2 with
	 * id 15 opens PhotoDetailActivity with share_type "2" and id "15". Types 4 and 8 both open the
	 * product screen, whose intent alone has no FLAG_ACTIVITY_NEW_TASK, and a type not listed
	 * opens nothing.
	 */
	private void openDetail(final ModifiedCase modifiedCase){
		switch(modifiedCase.getType()){
			case 1:
				Intent intentStreet = new Intent(this, PhotoDetailActivity.class);
				intentStreet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentStreet.putExtra("share_type", "1");
				intentStreet.putExtra("id", "" + modifiedCase.getId());
				startActivity(intentStreet);
				break;
			case 2:
				Intent intentCar = new Intent(this, PhotoDetailActivity.class);
				intentCar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentCar.putExtra("share_type", "2");
				intentCar.putExtra("id", "" + modifiedCase.getId());
				startActivity(intentCar);
				break;
			case 4:
			case 8:
				Intent intentProduct = new Intent(this, ProductDetailActivity.class);
				intentProduct.putExtra("id", "" + modifiedCase.getId());
				startActivity(intentProduct);
				break;
			case 5:
				Intent intentActivity = new Intent(this, ActivityDetailActivity.class);
				intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentActivity.putExtra("id", "" + modifiedCase.getId());
				startActivity(intentActivity);
				break;
			case 6:
				Intent intentCase = new Intent(this, CaseDetailActivity.class);
				intentCase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentCase.putExtra("share_type", "6");
				intentCase.putExtra("id", "" + modifiedCase.getId());
				startActivity(intentCase);
				break;
			case 7:
				Intent intentUsed = new Intent(this, UsedDetailActivity.class);
				intentUsed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentUsed.putExtra("id", "" + modifiedCase.getId());
				startActivity(intentUsed);
				break;
		}
	}

	/**
	 * 选类型：位置依次为 全部、街拍、车模、活动、案例、资讯、产品，类型码同我的收藏
	 */
	static class MenuItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Indexed by the tapped menu position, so its order must match the order of rows built in
		 * initViews.
		 */
		private static final String[] TYPES = {"7", "2", "1", "5", "6", "3", "4"};
		private MyIssueActivity activity;

		MenuItemClickListener(MyIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clears every row's selection before marking the tapped one, so exactly one row stays
			// highlighted.
			for (Menu m : activity.menuAdapter.getItems()) {
				m.setSelected(false);
			}
			Menu menu = activity.menuAdapter.getItem(position);
			menu.setSelected(true);
			activity.menuAdapter.notifyDataSetChanged();
			activity.titleView.setText(menu.getName());
			activity.issueType = TYPES[position];
			activity.toggleMenu();
			// A new filter restarts at the first page, and the full load replaces the previous
			// type's rows.
			activity.pageIndex = 1;
			activity.loadData(true);
		}
	}

	static class IssueRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private MyIssueActivity activity;

		IssueRefreshListener(MyIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always reloads page 1 with forceLoad false, so no wait dialog appears over
			// the pull indicator.
			activity.pageIndex = 1;
			activity.loadData(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMore();
		}
	}

	static class IssueItemClickListener implements AdapterView.OnItemClickListener {
		private MyIssueActivity activity;

		IssueItemClickListener(MyIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter index is taken as one less than the click position, treating the
			// position as counting one leading header row; a tap at position 1 opens adapter item
			// 0.
			activity.openDetail(activity.issueAdapter.getItem(position - 1));
		}
	}

	/**
	 * 行上的删除按钮，tag 是该行的 ModifiedCase
	 */
	static class IssueOptionsClickListener implements View.OnClickListener {
		private MyIssueActivity activity;

		IssueOptionsClickListener(MyIssueActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Relies on the adapter having set each delete button's tag to that row's
			// ModifiedCase.
			activity.showDeleteDialog((ModifiedCase) v.getTag());
		}
	}

	static class CancelDeleteClickListener implements View.OnClickListener {
		private Dialog dialog;

		CancelDeleteClickListener(MyIssueActivity activity, Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * 删除成功后从列表中去掉该条
	 */
	static class ConfirmDeleteClickListener implements View.OnClickListener {
		private MyIssueActivity activity;
		private ModifiedCase modifiedCase;
		private Dialog dialog;

		ConfirmDeleteClickListener(MyIssueActivity activity, ModifiedCase modifiedCase, Dialog dialog) {
			this.activity = activity;
			this.modifiedCase = modifiedCase;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The fully qualified name is needed because the simple name ApiClient in this file
			// refers to the imported service client used for the list requests; the delete goes
			// through the Retrofit-based client instead.
			com.pelvedor.gzq.network.ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
					.deletePersonalInfo("" + modifiedCase.getId()).enqueue(new JsonCallback<BaseEntity>() {
				@Override
				public void onResponse(BaseEntity data, int code, String message) {
					dialog.dismiss();
					// Removes the post from the adapter's backing list without reloading, so the
					// row disappears at once and the paging indexes stay as they were.
					activity.issueAdapter.getItems().remove(modifiedCase);
					activity.issueAdapter.notifyDataSetChanged();
				}

				@Override
				public void onResponseFail(Call<BaseEntity> call, Throwable t) {
					// On failure the dialog closes and the row stays in the list.
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * 加载第一页，替换列表；forceLoad 时显示等待框
	 */
	static class IssueLoadCallback extends TextHttpResponseHandler {
		MyIssueActivity activity;
		private boolean forceLoad;

		IssueLoadCallback(MyIssueActivity activity, boolean forceLoad) {
			this.activity = activity;
			this.forceLoad = forceLoad;
		}

		@Override
		public void onStart() {
			// Only loads requested with forceLoad true show the wait dialog; pull-down and
			// load-more requests pass false.
			if (forceLoad) {
				activity.showWaitDialog();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			// A JSONException is only printed, leaving the list untouched, and a ServerException
			// shows its message; in every case the refresh indicator and wait dialog are cleared
			// afterwards.
			try {
				onList(ResponseParser.parseModifiedCases(response));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ServerException e) {
				ToastUtil.show(e.getErrorMessage());
			}
			activity.issueList.onRefreshComplete();
			activity.dismissWaitDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
			ToastUtil.show(ErrorUtil.getErrorMessage(error));
			activity.issueList.onRefreshComplete();
			activity.dismissWaitDialog();
		}

		void onList(ArrayList<ModifiedCase> list) {
			// A null page becomes an empty list, so the adapter never receives null; nextPageIndex
			// follows pageIndex, so after page 1 loads the next pull-up asks for page 2.
			activity.issueAdapter.setItems(list != null ? list : new ArrayList<ModifiedCase>());
			activity.nextPageIndex = activity.pageIndex + 1;
		}
	}

	/**
	 * 加载下一页，接在列表后面
	 */
	static class IssueLoadMoreCallback extends IssueLoadCallback {

		/**
		 * Reuses the parent's start, success and failure handling with forceLoad false, changing
		 * only how a page is applied.
		 */
		IssueLoadMoreCallback(MyIssueActivity activity) {
			super(activity, false);
		}

		@Override
		void onList(ArrayList<ModifiedCase> list) {
			// A null or empty page leaves the items and nextPageIndex unchanged, so a later
			// pull-up asks for the same page again.
			if (list == null || list.isEmpty()) {
				ToastUtil.show("没有更多数据");
				return;
			}
			activity.issueAdapter.getItems().addAll(list);
			activity.issueAdapter.notifyDataSetChanged();
			// Advancing only after rows arrive means loading page 2 moves nextPageIndex from 2 to
			// 3.
			activity.nextPageIndex++;
		}
	}
}
