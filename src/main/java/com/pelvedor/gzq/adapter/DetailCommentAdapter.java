/*
 * Binds a shared list of comment entities to rows showing avatar, name, prestige, time, like count
 * and text, and runs the popup actions for each comment. Tapping a row opens an action dialog once
 * a user is logged in. Its like, reply, report and copy options each close that dialog and start
 * their own flow. Likes, replies and reports are sent through the secure Retrofit ApiService. A
 * like updates the list in place and rebinds the rows, while a reply asks the owning product
 * activity to reload its comments. The dialogs and the reply input are kept in fields so the
 * shared click handler can reach them, and reportType carries the chosen report category from the
 * report dialog to the request.
 */
package com.pelvedor.gzq.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailCommentEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;
import com.makeramen.RoundedImageView;

import java.util.List;
import retrofit2.Call;

/**
 * 评论列表的适配器
 */
public class DetailCommentAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * 0 means no report type is chosen. The report dialog sets it to 1, 2 or 3. It is reset to 0
	 * when the dialog is opened or closed, or the report succeeds.
	 */
	private int reportType = 0;
	/**
	 * Used to inflate rows and dialogs, start activities and reach the clipboard service.
	 */
	private Context context;
	/**
	 * The constructor stores the caller's list reference, and a like edits this list directly
	 * before calling notifyDataSetChanged.
	 */
	private List<DetailCommentEntity> comments;
	/**
	 * Rebuilt each time the reply dialog is opened; the cancel button and the reply callback
	 * dismiss it through this field.
	 */
	private Dialog replyDialog;
	/**
	 * Points at the input of the most recently built reply dialog; the send handler and the cancel
	 * case in onClick both read it.
	 */
	private EditText replyEditText;
	/**
	 * Created once and reused; its content view is replaced on every open.
	 */
	private Dialog reportDialog;
	/**
	 * Supplies productId for replies and loadComments after a reply succeeds.
	 */
	private ProductDetailActivity productDetail;
	/**
	 * Created once and reused for every comment; each open inflates fresh content bound to the
	 * tapped comment.
	 */
	private Dialog actionDialog;
	/**
	 * Overwritten on every getView call, so it only refers to the last row bound.
	 */
	private TextView commentContentTv; // 评论内容textView

	public DetailCommentAdapter(Context context,
			List<DetailCommentEntity> comments,
			ProductDetailActivity productDetail) {
		this.context = context;
		this.comments = comments;
		this.productDetail = productDetail; // 拿到activity用于评论后刷新
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call, blanks included, and a
		// reused row never keeps the previous comment's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_detail_coment, null);
		}
		RoundedImageView photoIv = ViewFinder.findView(convertView,
				R.id.detail_comment_list_photo_iv);
		TextView nameTv = ViewFinder.findView(convertView,
				R.id.detail_comment_list_name_tv);
		TextView weiwangTv = ViewFinder.findView(convertView,
				R.id.detail_comment_list_weiwang_tv);
		TextView timeTv = ViewFinder.findView(convertView,
				R.id.detail_comment_list_time_tv);
		TextView zanTv = ViewFinder.findView(convertView,
				R.id.detail_comment_list_zan_tv);
		ImageView zanIv = ViewFinder.findView(convertView,
				R.id.detail_comment_list_zan_iv);
		commentContentTv = ViewFinder.findView(convertView,
				R.id.detail_comment_list_content_tv);

		// Avatar and name both open the author's page through createDetailClickListener.
		photoIv.setOnClickListener(createDetailClickListener(comments
				.get(position)));
		nameTv.setOnClickListener(createDetailClickListener(comments
				.get(position)));

		// Liking from the row has no login check, unlike the row tap below.
		zanIv.setOnClickListener(createPraiseListener(comments.get(position)));
		zanTv.setOnClickListener(createPraiseListener(comments.get(position)));

		if (comments != null) {
			if (!StringUtils.isEmpty(comments.get(position).ulogo)
					           ) {

				com.bumptech.glide.Glide.with(context)
						.load(comments.get(position).ulogo)
						.placeholder(R.drawable.gray) // 此处写加载时的站位图片
						.dontAnimate() // 不使用加载动画
						.error(R.drawable.gray) // 此处写加载失败的站位图片
						.into(photoIv);
			} else {
				photoIv.setImageResource(R.drawable.gray);
			}
			if (!StringUtils.isEmpty(comments.get(position).uname)) {
				nameTv.setText(comments.get(position).uname.trim());
			} else {
				nameTv.setText("");
			}
			if (!StringUtils.isEmpty(comments.get(position).prestige)
					) {
				weiwangTv.setText("威望：" + comments.get(position).prestige.trim());
			} else {
				weiwangTv.setText("");
			}
			if (!StringUtils.isEmpty(comments.get(position).time)
					) {
				timeTv.setText(comments.get(position).time.trim());
			} else {
				timeTv.setText("");
			}
			// Counts of zero or below show as blank; for example 5 shows "5" and 0 shows nothing.
			if (comments.get(position).love_number > 0) {
				zanTv.setText(comments.get(position).love_number + "");
			} else {
				zanTv.setText("");
			}
			// Only a trimmed value of exactly "1" shows the pressed icon; null, empty or any other
			// value shows the normal one.
			if (!StringUtils.isEmpty(comments.get(position).praise)
					&& comments.get(position).praise.trim().equals("1")) {
				zanIv.setImageResource(R.drawable.excellentcase_zan_press);
			} else {
				zanIv.setImageResource(R.drawable.excellentcase_zan);
			}
			if (!StringUtils.isEmpty(comments.get(position).content)
					) {
				commentContentTv.setText(comments.get(position).content
						.trim());
			} else {
				commentContentTv.setText("");
			}
		}

		// The tap captures this binding's position; when no user is logged in, isLoggedIn opens
		// the login screen instead of the dialog.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLoggedIn()) {
					showActionDialog(comments.get(position));
				}
			}
		});
		return convertView;
	}

	/**
	 * Not a pure check: with no current user it also starts LoginActivity before returning false.
	 */
	private boolean isLoggedIn() {
		if (MyApplication.getCurrentUser() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		} else {
			return true;
		}
	}

	private View.OnClickListener createDetailClickListener(
			final DetailCommentEntity entity) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// utype 2 opens the shop page by shopid; 0, 1, 3 and 4 open the user page by uid;
				// any other value does nothing. FLAG_ACTIVITY_NEW_TASK lets the start work when
				// context is not an Activity.
				switch (entity.utype) {
				case 0:
				case 1:
				case 3:
				case 4:
					Intent intent = new Intent(context,
							UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", entity.uid);
					context.startActivity(intent);

					break;
				case 2:
					Intent shopIntent = new Intent(context,
							ShopDetailActivity.class);
					shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shopIntent.putExtra("id", entity.shopid);
					context.startActivity(shopIntent);
					break;
				default:
					break;
				}
			}
		};
	}

	private View.OnClickListener createPraiseListener(
			final DetailCommentEntity entity) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener also backs the action dialog's like option, so that dialog is
				// closed first.
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}
				praiseComment(entity.id);
			}
		};
	}

	private void praiseComment(final String commentId) {
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class);

		apiService.commentPraise(commentId, "1").enqueue(new JsonCallback() {
			
			

			@Override
			public void onResponse(Object response, int statusCode,
					String message) {
				praiseSucceeded((BaseEntity) response, statusCode, message);
			}

			@Override
			public void onResponseFail(Call call, Throwable throwable) {
				
				
			}

			public void praiseSucceeded(BaseEntity response, int statusCode,
					String message) {
				// Each item whose id matches is marked liked and its count raised by one, for
				// example 3 becomes 4; removing and re-adding at the same index keeps order and
				// size, so the loop index stays valid.
				for (int i = 0; i < comments.size(); i++) {
					if (commentId.equals(comments.get(i).id)) {
						DetailCommentEntity comment = comments.get(i);
						comment.praise = "1";
						comment.love_number = comment.love_number + 1;
						comments.remove(i);
						comments.add(i, comment);
					}
				}
				// Rebinds the visible rows so the new count and pressed icon appear.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * alertdialog显示赞、评论、举报，复制
	 */
	private void showActionDialog(final DetailCommentEntity entity) {
		if (actionDialog == null) {
			actionDialog = new AlertDialog.Builder(context).create();
		}
		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_used_detail, null);

		TextView zanTv = (TextView) v.findViewById(R.id.dialog_detail_zan_tv);
		TextView pingTv = (TextView) v
				.findViewById(R.id.dialog_detail_comment_tv);
		TextView reportTv = (TextView) v
				.findViewById(R.id.dialog_detail_jubao_tv);
		TextView copyTv = (TextView) v.findViewById(R.id.dialog_detail_copy_tv);

		zanTv.setOnClickListener(createPraiseListener(entity));
		pingTv.setOnClickListener(createReplyListener(entity));
		reportTv.setOnClickListener(createReportListener(entity));
		// The text to copy travels in the view's tag: null content becomes an empty string and any
		// other content is trimmed.
		copyTv.setTag(entity.content == null ? "" : entity.content.trim());
		copyTv.setOnClickListener(DetailCommentAdapter.this);
		actionDialog.setCanceledOnTouchOutside(true);
		// AlertDialog installs its own layout when first shown, so the custom view is set after
		// show().
		actionDialog.show();
		actionDialog.setContentView(v);

	}

	@Override
	public void onClick(View v) {
		// Shared handler for the action dialog's copy option and the reply dialog's cancel button,
		// told apart by view id.
		switch (v.getId()) {

		// 复制
		case R.id.dialog_detail_copy_tv:
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// String.valueOf turns the tag set in showActionDialog back into the text placed on
			// the clipboard.
			cmb.setPrimaryClip(ClipData.newPlainText("simple text",
					String.valueOf(v.getTag())));
			if (actionDialog != null && actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
			break;
		case R.id.used_detail_pop_cacle_tv:
			// The keyboard is hidden before the reply dialog closes.
			StringUtils.hideKeyboard(replyEditText);
			if (replyDialog != null && replyDialog.isShowing()) {
				replyDialog.dismiss();
			}
			break;

		}

	}

	// 评论点击相应的函数
	private void showReplyDialog(View v, final DetailCommentEntity entity) {
		// Works as a toggle: a showing dialog is only dismissed; otherwise a new dialog and views
		// are built, replacing replyDialog and replyEditText.
		if (replyDialog != null && replyDialog.isShowing()) {
			replyDialog.dismiss();
		} else {
			// 增大背景dialog的样式
			replyDialog = new Dialog(context, R.style.Push_Dialog_Fullscreen);
			View dialogView = LayoutInflater.from(context).inflate(
					R.layout.dialog_used_detail_edit, null);
			// 添加事件
			TextView cancelTv = (TextView) dialogView
					.findViewById(R.id.used_detail_pop_cacle_tv);
			final TextView sendTv = (TextView) dialogView
					.findViewById(R.id.used_detail_pop_send_tv);
			replyEditText = (EditText) dialogView
					.findViewById(R.id.used_detail_pop_content_et);
			cancelTv.setOnClickListener(DetailCommentAdapter.this);
			sendTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Blank or whitespace-only text is rejected with a toast and nothing is sent.
					if (replyEditText.getText().toString().trim().equals("")) {
						ToastUtil.showCentered("评论不能为空");
					} else {
						// The button stays unclickable until sendReply's callback re-enables it,
						// so repeated taps cannot send twice while a request is pending.
						v.setClickable(false);
						StringUtils.hideKeyboard(replyEditText);
						// The reply is tied to the activity's product and to the tapped comment's
						// id.
						sendReply(replyEditText.getText().toString().trim(),
								productDetail.productId, entity.id, v);
					}
				}
			});

			replyDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					StringUtils.showKeyboard(replyEditText);
				}
			});
			replyDialog.show();
			replyDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			Window window = replyDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// This is an assignment, not a bitwise OR, so the window's flags become
			// FLAG_DIM_BEHIND alone.
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(lp);
			replyDialog.setContentView(dialogView);
		}

	}

	/**
	 * 发表评论
	 */
	private void sendReply(String content, String productId, String reply_id,
			final View button) {

		
		 
		 ApiService apiService =
		 ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		 
		 // commentParts receives the trimmed text, the product id and the tapped comment's id as
		 // reply_id.
		 apiService.commentParts(content, productId, reply_id).enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object response, int statusCode,
					String message) {
				sendSucceeded((BaseEntity) response, statusCode, message);
			}

			@Override
			public void onResponseFail(Call call, Throwable throwable) {
				// On failure only the button is re-enabled; the dialog and the typed text stay as
				// they are.
				button.setClickable(true);
				
			}

			public void sendSucceeded(BaseEntity response, int statusCode,
					String message) {
				
				button.setClickable(true);
				if (replyDialog != null && replyDialog.isShowing()) {
					replyDialog.dismiss();
				}
				// The activity reloads the comments, so the new reply appears without this adapter
				// editing its list.
				productDetail.loadComments();
				
			}
			
		});
		 
		 
		

	}

	private View.OnClickListener createReplyListener(
			final DetailCommentEntity entity) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action dialog closes before the reply dialog opens.
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}
				showReplyDialog(v, entity);
			}
		};
	}

	/**
	 * 举报点击的监听
	 */
	private View.OnClickListener createReportListener(
			final DetailCommentEntity entity) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}
				showReportDialog(entity);
			}
		};
	}

	private void showReportDialog(final DetailCommentEntity entity) {

		// Created once and reused across opens.
		if (reportDialog == null) {
			reportDialog = new Dialog(context, R.style.SpellFullScreenDialog);
		}
		// Setting the layout again on each open gives fresh views, so no option appears selected.
		// reportType is reset to match.
		reportDialog.setContentView(R.layout.edit_report_window);
		reportType = 0;
		final ImageView sex = (ImageView) reportDialog.findViewById(R.id.sex);
		final ImageView bore = (ImageView) reportDialog.findViewById(R.id.bore);
		final ImageView ad = (ImageView) reportDialog.findViewById(R.id.ad);
		((ImageView) reportDialog.findViewById(R.id.close_report))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reportType = 0;
						reportDialog.dismiss();
					}
				});
		// The three options act as one radio group: each selects itself, clears the other two and
		// sets reportType to 1, 2 or 3.
		sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex.setSelected(true);
				bore.setSelected(false);
				ad.setSelected(false);
				reportType = 1;
			}
		});
		bore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex.setSelected(false);
				bore.setSelected(true);
				ad.setSelected(false);
				reportType = 2;
			}
		});
		ad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex.setSelected(false);
				bore.setSelected(false);
				ad.setSelected(true);
				reportType = 3;
			}
		});
		final EditText reportEdit = (EditText) reportDialog
				.findViewById(R.id.edit);
		((TextView) reportDialog.findViewById(R.id.send))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sending requires a category; the extra text may be empty.
						if (reportType == 0) {
							ToastUtil.showCentered("请选择举报类型");
						} else {
							// Passes the comment id and the trimmed extra text; reportComment
							// reads the category from the reportType field.
							reportComment(entity.id, reportEdit.getText()
									.toString().trim());
						}
					}
				});
		reportDialog.show();
	}

	/**
	 * 举报评论
	 * 
	 * @param commentId
	 *            评论的id
	 * @param content
	 *            更多内容
	 */
	private void reportComment(String commentId, String content) {
		ApiService	 apiService =
				 ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);

		// reportType is sent as text, for example 2 becomes "2", along with the extra text and a
		// fixed last argument "2".
		apiService.partsComplaint(commentId,reportType+"", content,"2").enqueue(new JsonCallback() {
			
			
			@Override
			public void onResponse(Object response, int statusCode,
					String message) {
				reportSucceeded((BaseEntity) response, statusCode, message);
			}

			@Override
			public void onResponseFail(Call call, Throwable throwable) {
				
			}


	

			public void reportSucceeded(BaseEntity response, int code,
					String message) {
                
				// Closes the dialog, confirms with a toast and clears reportType so the next
				// report starts with no category.
				if (reportDialog != null && reportDialog.isShowing()) {
					reportDialog.dismiss();
				}
				ToastUtil.showCentered("举报成功");
				reportType = 0;
			}
		});
	}

}
