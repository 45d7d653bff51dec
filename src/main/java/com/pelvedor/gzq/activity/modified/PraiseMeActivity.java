/*
 * Shows a paged list of praise notifications and opens the item each one refers to. Pulling down
 * resets page to firstPage and reloads; pulling up raises page and loads the next one. loadPraise
 * sends the current page number, then replaces the adapter's items on the first page and appends
 * to them on later pages. Tapping a row picks a detail screen from the entry's type in openDetail.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.PraiseMeAdapter;
import com.pelvedor.gzq.entity.PraiseMeEntity;
import com.pelvedor.gzq.entity.PraiseMeInfo;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 赞我的列表.
 */
public class PraiseMeActivity extends TitleActivity {
	
	private PullToRefreshListView listView = null;
	private PraiseMeAdapter adapter = null;
	
	/**
	 * Page numbering starts at 1. page is the only request state, shared by both pull handlers and
	 * the response callback.
	 */
	private int firstPage = 1;
	private int page = firstPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.praise_me_activity);
		initViews();
		// The title is set after initViews, which has already started the first loadPraise.
		setTextAndButtonIcons("赞我的", R.drawable.title_back_selector, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PraiseMeActivity.this.finish();
			}
		}, 0, null);
	}
	
	/**
	 * 初始化提醒.
	 */
	private void initViews() {
		this.listView = (PullToRefreshListView) findViewById(R.id.praise_me_list_lv);
		// BOTH enables pull-down to refresh and pull-up to fetch the next page.
		this.listView.setMode(Mode.BOTH);
		
		setupListRefreshLabels(this.listView, PraiseMeActivity.this.getApplicationContext());
		this.listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(PraiseMeActivity.this.listView, PraiseMeActivity.this.getApplicationContext());
				page = firstPage;
				loadPraise();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page is raised before the request is built, so loadPraise sends the new number
				// and the callback compares against it.
				PraiseMeActivity.this.page++;
				loadPraise();
			}
		});
		
		this.adapter = new PraiseMeAdapter(this, null);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The click position is one ahead of the adapter index: position 1 reads item 0.
				openDetail((PraiseMeEntity)adapter.getItem(arg2-1));
			}
		});
		
		loadPraise();
	}
	
	private void openDetail(PraiseMeEntity data){
		// Types 1 and 2 open the photo detail with share_type "1" or "2". Types 4 and 8 both open
		// the product detail, 5 the activity detail, 6 the case detail with share_type "6", and 7
		// the used detail. Any other type opens nothing. Every branch passes the entry id as a
		// string.
		switch(data.getType()){
		case 1:
		{
			
			Intent intent = new Intent(this, PhotoDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("share_type", "1");
			intent.putExtra("id", "" + data.getId());
			startActivity(intent);
			
		}
			break;
		case 2:
		{
			
			Intent intent = new Intent(this, PhotoDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("share_type", "2");
			intent.putExtra("id", "" + data.getId());
			startActivity(intent);
		}
			break;
		case 4://product
		case 8://product
		{
			// Unlike the other branches, this intent adds no NEW_TASK flag.
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("id", "" + data.getId());
			startActivity(intent);
			
		}
			break;
		case 5:
		{
			Intent intent = new Intent(this, ActivityDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", "" + data.getId());
			startActivity(intent);
		}
			break;
		case 6://case detail
		{
			Intent intent = new Intent(this, CaseDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("share_type", "6");
			intent.putExtra("id", "" + data.getId());
			startActivity(intent);
		}
			break;
		case 7:
		{
			Intent intent = new Intent(this, UsedDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", "" + data.getId());
			startActivity(intent);
		}
			break;
		}
	}
	
	private void loadPraise() {		
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.getMessagePraiseList(page + "").enqueue(new JsonCallback(PraiseMeActivity.this, true, true) {
			
			@Override
			public void onResponseFail(Call call, Throwable e) {
				listView.onRefreshComplete();
			}
			
			@Override
			public void onResponse(Object response, int code, String msg) {
				handleResponse((PraiseMeInfo) response, code, msg);
			}
			
			public void handleResponse(PraiseMeInfo response, int code, String msg) {
				
				// The first page replaces the items outright. Later pages append to the adapter's
				// current list; if that page's list is null, a no-more-data toast is shown and the
				// adapter is not notified.
				if (page == firstPage) {
					adapter.setItems((ArrayList<PraiseMeEntity>) response.getList());
				} else {
					if (response.getList() == null) {
						listView.onRefreshComplete();
						dismissWaitDialog();
						ToastUtil.showCentered(getResources().getString(R.string.no_more_data));
						return;
					}
					adapter.getItems().addAll(response.getList());
				}
				adapter.notifyDataSetChanged();
				
				listView.onRefreshComplete();
			}
		});
	}
}
