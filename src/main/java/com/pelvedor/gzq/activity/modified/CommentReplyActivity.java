/*
 * Lets the user write a comment on a case and post it, either as a new comment or as a reply to an
 * existing one; the two ids come from the launching intent's extras. onCreate binds the views and
 * reads the ids. The send button trims and checks the text, then posts it through the API service.
 * On a response the screen finishes with RESULT_OK so the caller can react.
 */
package com.pelvedor.gzq.activity.modified;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

public class CommentReplyActivity extends BaseActivity implements OnClickListener {
	
	private TextView titleTv = null;
	private ImageView backIv = null;
	private TextView sendTv = null;
	private EditText contentEt = null;
	
	private String caseId = null;
	private String commentId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_me_reply_activity);
		
		initViews();
		
		// The launching intent must carry extras: the case id, plus the comment id when this is a
		// reply.
		Bundle args = getIntent().getExtras();
		caseId = args.getString("reply_comment_case_id");
		commentId = args.getString("reply_comment_comment_id");
		
		LogHelper.debug(className, "case_id:" + caseId + "comment_id=====>" + commentId);
		
		// With no comment id the screen posts a new top-level comment, so the title is switched;
		// otherwise the layout's own title is kept.
		if (commentId == null) {
			titleTv.setText("我要点评");
		}
	}
	
	private void initViews() {
		titleTv = (TextView) findViewById(R.id.comment_me_reply_title_iv);
		backIv = (ImageView) findViewById(R.id.comment_me_reply_back_iv);
		sendTv = (TextView) findViewById(R.id.comment_me_reply_send_tv);
		contentEt = (EditText) findViewById(R.id.comment_me_reply_edit_et);
		
		backIv.setOnClickListener(this);
		sendTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_me_reply_back_iv:
			finish();
			break;
			
		case R.id.comment_me_reply_send_tv:
			String content = contentEt.getText().toString();
			
			// Whitespace-only text counts as empty: "   " trims to "" and no request is sent.
			if (content == null || "".equals(content.trim())) {
				ToastUtil.showCentered("请填写评论的内容！");
				return;
			}
			
			ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);

			// commentId may be null here, which is the new-comment case chosen in onCreate.
			apiService.commentParts(content.trim(), caseId, commentId).enqueue(new JsonCallback() {
				
				@Override
				public void onResponseFail(Call call,
						Throwable e) {
					dismissWaitDialog();
				}
				
				@Override
				public void onResponse(Object response, int code, String msg) {
					handleResponse((BaseEntity) response, code, msg);
				}
				
				// Any delivered response is treated as success, and the result code lets the
				// launching activity refresh.
				public void handleResponse(BaseEntity response, int code,
						String msg) {
					dismissWaitDialog();
					ToastUtil.showCentered("评论成功！");
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
			break;

		default:
			break;
		}
	}

}
