/*
 * Lists the comments of one case, whose id comes from the launching intent, and offers publish,
 * reply and report actions that all require a logged-in user. Comments load at the end of
 * initViews and again in every onResume, so the list refreshes when the user returns from the
 * reply screen. The adapter receives the reply and report listeners, and each one reads its
 * Comment from the clicked view's tag. The report dialog stores the chosen category in the
 * reportType field, which submitReport then sends.
 */
package com.pelvedor.gzq.activity.cases;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.modified.CommentReplyActivity;
import com.pelvedor.gzq.adapter.CaseCommentAdapter;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.Comment;
import com.pelvedor.gzq.entity.CommentListInfo;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

public class CommentsActivity extends BaseActivity implements View.OnClickListener {
	/** 返回键 */
	private ImageView backImage = null;

	private PullToRefreshListView listView;
	private CaseCommentAdapter adapter;
	private String caseId;
	private TextView emptyView;

	/** 评论按钮 */
	private TextView publishButton;

	/** 举报弹窗 */
	private Dialog reportDialog;
	/** 举报类型 */
	private int reportType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_activity);
		// Requires the launching intent to carry extras with "comment_list_case_id"; getExtras()
		// is dereferenced directly.
		caseId = getIntent().getExtras().getString("comment_list_case_id");
		LogHelper.debug(className, "case_id======>" + caseId);
		initViews();
	}

	/**
	 * 初始化控件并加载评论
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.comment_list_back_iv);
		backImage.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.comment_list_lv);
		emptyView = (TextView) findViewById(R.id.comment_list_publish_default_tv);

		// DISABLED turns off both pull gestures, so the refresh listener below only runs if the
		// mode is changed elsewhere.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		setupListRefreshLabels(listView, this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(listView, CommentsActivity.this);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		// Field initializers run before onCreate, so both listener fields are already set here.
		// The adapter starts with null items until loadComments calls setItems.
		adapter = new CaseCommentAdapter(this, null, replyClickListener,
				reportClickListener);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		publishButton = (TextView) findViewById(R.id.comment_list_publish_comment_btn);
		publishButton.setOnClickListener(this);

		loadComments();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_list_back_iv:
			finish();
			break;
		case R.id.comment_list_publish_comment_btn:
			// Without a current user, checkLogin opens the login screen and the publish screen is
			// not started.
			if (checkLogin()) {
				Intent intent = new Intent(CommentsActivity.this,
						CommentReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("reply_comment_case_id", caseId + "");
				intent.putExtras(bundle);
				startActivity(intent);
			}

			break;
		}

	}

	private void loadComments() {
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class)
				.getCommentList(caseId)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object result, int rCode,
							String msg) {
						handleResult((CommentListInfo) result, rCode, msg);
					}

					public void handleResult(CommentListInfo result, int rCode,
							String msg) {
						// Ends the refresh indicator and wait dialog before showing either the
						// list or the empty view. A null or empty list hides the list and shows
						// emptyView. The cast assumes getList returns an ArrayList.
						listView.onRefreshComplete();
						dismissWaitDialog();
						if (result.getList() != null
								&& !result.getList().isEmpty()) {
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
							adapter.setItems((ArrayList<Comment>) result
									.getList());
							adapter.notifyDataSetChanged();
						} else {
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {
						// On failure only the refresh indicator is stopped; the list and empty
						// view keep their current state.
						if (listView.isRefreshing()) {
							listView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		// On first start this runs right after the load in initViews, so two requests go out for
		// the same case.
		loadComments();
		super.onResume();
	}

	/**
	 * Expects the clicked view's tag to hold the Comment being reported.
	 */
	private View.OnClickListener reportClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkLogin()) {
				Comment comment = (Comment) v.getTag();
				showReportDialog(comment);
			}
		}
	};

	private View.OnClickListener replyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkLogin()) {
				Intent intent = new Intent(CommentsActivity.this,
						CommentReplyActivity.class);
				Bundle bundle = new Bundle();
				Comment comment = (Comment) v.getTag();
				bundle.putString("reply_comment_case_id", caseId + "");
				bundle.putString("reply_comment_comment_id", comment.getId()
						+ "");
				intent.putExtras(bundle);
				// Request code 2000 has no handler here; the list refreshes through onResume when
				// this screen comes back.
				startActivityForResult(intent, 2000);
			}
		}
	};

	/**
	 * 举报
	 */
	private void showReportDialog(final Comment comment) {
		// A new dialog is built on each call, and reportType is reset to 0 so a choice made in an
		// earlier dialog does not carry over.
		reportDialog = new Dialog(this, R.style.SpellFullScreenDialog);
		reportDialog.setContentView(R.layout.edit_report_window);
		reportType = 0;
		final ImageView sexOption = (ImageView) reportDialog
				.findViewById(R.id.sex);

		final ImageView boreOption = (ImageView) reportDialog
				.findViewById(R.id.bore);

		final ImageView adOption = (ImageView) reportDialog.findViewById(R.id.ad);

		ImageView closeReportButton = (ImageView) reportDialog
				.findViewById(R.id.close_report);
		closeReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportDialog.cancel();
			}
		});

		// The three options behave as a single choice: each one selects itself, clears the other
		// two and sets reportType to 1, 2 or 3.
		sexOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexOption.setSelected(true);
				boreOption.setSelected(false);
				adOption.setSelected(false);
				reportType = 1;
			}
		});

		boreOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexOption.setSelected(false);
				boreOption.setSelected(true);
				adOption.setSelected(false);
				reportType = 2;
			}
		});

		adOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexOption.setSelected(false);
				boreOption.setSelected(false);
				adOption.setSelected(true);
				reportType = 3;
			}
		});

		final EditText editText = (EditText) reportDialog
				.findViewById(R.id.edit);
		TextView sendReportButton = (TextView) reportDialog
				.findViewById(R.id.send);
		sendReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no category chosen, sending is refused with a toast; the text field may be
				// empty.
				if (reportType == 0) {
					ToastUtil.showCentered("请选择举报类型");
				} else {
					submitReport(comment.getId() + "", editText.getText()
							.toString());
				}
			}
		});
		reportDialog.show();
	}

	/**
	 * Sends the comment id, reportType as a string, the typed text and the constant "1". Any
	 * response, whatever its code, shows the confirmation and closes the dialog; failures leave it
	 * open.
	 */
	private void submitReport(String objectId, String content) {
		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.partsComplaint(objectId, reportType + "", content, "1")
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object result, int rCode,
							String msg) {
						handleResult((BaseEntity) result, rCode, msg);
					}

					public void handleResult(BaseEntity result, int rCode,
							String msg) {
						ToastUtil.showCentered("已举报");
						reportDialog.cancel();
					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {
					}
				});
	}
	
	/**
	 * Returns false and opens the login screen when there is no current user; otherwise returns
	 * true.
	 */
	private boolean checkLogin(){
		boolean isLogin=true;
		if (MyApplication.getCurrentUser() == null) {
			openActivity(LoginActivity.class);
			isLogin = false;
		}
		return isLogin;
	}
}
