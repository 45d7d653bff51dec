/*
 * Lists comment messages fetched with getMessageCommentList, paged with pull-to-refresh, and opens
 * the commented item's detail screen on tap. A back icon closes the screen. A text toggle switches
 * the adapter between an expanded image mode and text mode. loadComments shares currentPage with
 * the refresh handlers: page 1 replaces the adapter's rows, later pages append, and a failure
 * steps the page back.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.CommentMeAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.CommentMeEntity;
import com.pelvedor.gzq.entity.CommentMeInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 评论我的
 * 
 */
public class CommentMeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton = null;
	private TextView typeText;// 切换显示模式
	private PullToRefreshListView listView;
	private CommentMeAdapter adapter;

	/**
	 * False means text mode, which is the starting state. typeText shows the mode that the next
	 * tap switches to, not the current mode.
	 */
	private boolean imageMode = false;// 显示模式

	// 默认进入加载的页码
	private int pageStart = 1;
	// 当前页
	private int currentPage = pageStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_me_activity);
		initViews();
	}

	/**
	 * 初始化提醒列表
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.comment_me_back_iv);
		backButton.setOnClickListener(this);

		typeText = (TextView) findViewById(R.id.comment_me_type_tv);
		typeText.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.comment_me_list_lv);// 提醒列表
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListRefreshLabels(listView, getApplicationContext());
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, getApplicationContext());
				currentPage = pageStart;
				loadComments();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				loadComments();
			}
		});
		// The adapter starts with a null list. Its rows arrive through setItems on the first page.
		adapter = new CommentMeAdapter(this, null);
		listView.setAdapter(adapter);
		// ListView 列表项点击事件，位置减去列表头
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the first row gives position 1, so index 0 is read.
				CommentMeEntity item = (CommentMeEntity) adapter
						.getItem(position - 1);
				openDetail(item);
			}
		});
		loadComments();
	}

	// 打开详情
	private void openDetail(CommentMeEntity item) {
		int type = item.getType();
		// Types 1 and 2 open the photo detail and 6 the case detail, both with share_type. Type 7
		// opens the second-hand detail, 5 the event detail, and 4 or 8 the product detail. Other
		// types do nothing. Example: type 6 with id 42 opens CaseDetailActivity with the extras
		// share_type "6" and id "42".
		switch (type) {
		case 1:
		case 2: {
			// 图片详情
			Intent intent = new Intent(this, PhotoDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("share_type", "" + type);
			intent.putExtra("id", "" + item.getId());
			this.startActivity(intent);
			break;
		}
		case 7: {
			// 二手
			Intent intent = new Intent(this, UsedDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", "" + item.getId());
			this.startActivity(intent);
			break;
		}
		case 6: {
			// 案例
			Intent intent = new Intent(this, CaseDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("share_type", "" + type);
			intent.putExtra("id", "" + item.getId());
			this.startActivity(intent);
			break;
		}
		case 5: {
			// 活动详情
			Intent intent = new Intent(this, ActivityDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("id", "" + item.getId());
			this.startActivity(intent);
			break;
		}
		case 4:
		// This branch adds no FLAG_ACTIVITY_NEW_TASK, unlike the branches above.
		case 8: {
			// 单品
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("id", "" + item.getId());
			this.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.comment_me_back_iv:
			finish();
			break;
		// 文字模式，图片模式
		case R.id.comment_me_type_tv:
			// Example: from the starting text mode, the first tap sets imageMode to true, changes
			// the label to "文字模式" and calls setExpanded(true). A second tap reverses all three.
			if (imageMode) {
				imageMode = false;
				typeText.setText("图片模式");
			} else {
				imageMode = true;
				typeText.setText("文字模式");
			}
			adapter.setExpanded(imageMode);
			// Redrawing the rows is required so the rows already shown switch mode at once.
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 加载当前页数据
	 */
	private void loadComments() {
		// Unlike the other lists in this package, this callback is built with the no-argument
		// JsonCallback constructor.
		JsonCallback<CommentMeInfo> jsonCallback = new JsonCallback<CommentMeInfo>() {
			@Override
			public void onResponse(CommentMeInfo result, int code, String msg) {
				// Example: a pull-down sets currentPage to 1, so the rows are replaced. A pull-up
				// to page 2 appends to them.
				if (currentPage == pageStart) {
					adapter.setItems((ArrayList<CommentMeEntity>) result
							.getList());
				} else {
					// Only a null list shows the no-more-data toast and returns. An empty list
					// appends nothing and falls through to the redraw.
					if (result.getList() == null) {
						listView.onRefreshComplete();
						CommentMeActivity.this.dismissWaitDialog();
						ToastUtil.showCentered(getResources().getString(
								R.string.no_more_data));
						return;

					} else {
						adapter.getItems().addAll(result.getList());
					}
				}
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void onResponseFail(Call<CommentMeInfo> call, Throwable t) {
				// Example: a failed request for page 3 sets currentPage to 2, so the next pull-up
				// requests page 3 again. Page 1 never goes lower.
				if (currentPage > pageStart) {
					currentPage--;
				}
				listView.onRefreshComplete();
			}
		};
		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.getMessageCommentList(currentPage + "")
				.enqueue(jsonCallback);
	}
}
