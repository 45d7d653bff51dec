package com.pelvedor.gzq.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Lists the logged-in user's own posts, filtered by type from the dropdown under the title. The
 * list pulls at both ends, and leaving the screen always reports RESULT_MY_ISSUE to the caller.
 */
public class MyIssueActivity extends BaseActivity implements View.OnClickListener {
	TextView titleView;
	PullToRefreshListView issueList;
	MyIssueAdapter issueAdapter;
	
	// page requested on refresh
	int pageIndex = 1;
	// page requested on load more
	int nextPageIndex = 1;
	
	/**
	 * Sent as the type filter with every page request. It starts out matching the preselected
	 * first menu entry and the title text.
	 */
	String issueType = "7";
	
	/**
	 * Kept in step with popupWin's visibility by toggleMenu, so change both together.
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
		
	private void initViews(){
		titleView = (TextView)findViewById(R.id.title);
		Drawable arrowDrawable = getResources().getDrawable(R.drawable.common_title_down_arrow);
		// setCompoundDrawables uses the drawable's own bounds, so without them the arrow would be
		// drawn with no size.
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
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
		Menu m0 = new Menu();
		m0.setSelected(true);
		m0.setName("全部");
		menus.add(m0);
		
		Menu m1 = new Menu();
		m1.setName("街拍");
		menus.add(m1);
		
		Menu m2 = new Menu();
		m2.setName("车模");
		menus.add(m2);
		
		Menu m3 = new Menu();
		m3.setName("活动");
		menus.add(m3);
		
		Menu m4 = new Menu();
		m4.setName("案例");
		menus.add(m4);
		
		// Two extra entries exist only for uid 2, so menu positions 5 and 6 appear only for that
		// user. A logged-in user is needed here.
		if (MyApplication.getLoginUser().getUid() == 2) {
			Menu m5 = new Menu();
			m5.setName("资讯");
			menus.add(m5);
			
			Menu m6 = new Menu();
			m6.setName("产品");
			menus.add(m6);
		}
               
        menuAdapter = new MenuAdapter(this, menus);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new MenuItemClickListener(this));
        
        initList();
	}
	
	private void initList(){	
		issueList = (PullToRefreshListView)findViewById(R.id.referee_list);
		// BOTH lets one listener get both pull-down and pull-up events.
		issueList.setMode(PullToRefreshBase.Mode.BOTH);
		
		initRefreshLabels(issueList, getApplicationContext());
		
		issueList.setOnRefreshListener(new IssueRefreshListener(this));
		
		// deleteListener is a field initializer, so it is already set here even though it is
		// declared further down.
		issueAdapter = new MyIssueAdapter(this, deleteListener);
		issueList.setAdapter(issueAdapter);
		
		issueList.setOnItemClickListener(new IssueItemClickListener(this));
		
		// Loads the first page as soon as the list is ready.
		loadData(true);
	}
	
	final void loadMore(){
		ApiClient.getMyIssueList("" + nextPageIndex, issueType, new IssueLoadMoreCallback(this));
	}
		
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
				// The result is set before finish so the caller receives it. The back key does the
				// same.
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
		
	final void showDeleteDialog(final ModifiedCase modifiedCase){
		final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);
		
		TextView tipsView = (TextView)dialog.findViewById(R.id.tips_content);
		tipsView.setText("确定删除？");
					
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView comfirm = (TextView) dialog.findViewById(R.id.ok);
		// The confirm button carries the item as its tag as well as in its listener.
		comfirm.setTag(modifiedCase);
		
		cancel.setOnClickListener(new CancelDeleteClickListener(this, dialog));
			
		comfirm.setOnClickListener(new ConfirmDeleteClickListener(this, modifiedCase, dialog));
		
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held key finishes the screen; repeats go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			setResult(Constants.RESULT_MY_ISSUE);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private View.OnClickListener deleteListener = new IssueOptionsClickListener(this);
					
	/**
	 * Types 4 and 8 both open the product screen, which alone is started without NEW_TASK. Types
	 * 1, 2 and 6 send their own number as share_type. Any other type opens nothing.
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
		
}
