/*
 * Binds the comment rows of a photo detail screen and drives the dialogs that act on one comment.
 * A row tap first checks login, then opens a reused action menu whose items praise the comment,
 * open a reply dialog, open a report dialog, or copy the comment text. A successful praise request
 * updates the matching entity in the shared list and redraws. A successful reply asks the owning
 * PhotoDetailActivity to reload its comments. Dialogs, the reply input, the report category and
 * the text view read by copy are all kept in fields shared between these methods.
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
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailCommentEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;
import com.makeramen.RoundedImageView;

import java.util.List;

/**
 * The adapter is itself a click listener: onClick handles the reply dialog's cancel button and the
 * menu's copy item, told apart by view id.
 */
public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Supplies photoId as the target of replies and loadComments() to refresh the list after a
	 * reply succeeds.
	 */
	private PhotoDetailActivity activity;
	/**
	 * Replaced each time the reply dialog is built; read by the cancel, send and on-show handlers
	 * of that dialog.
	 */
	private EditText replyEdit;
	private List<DetailCommentEntity> comments;
	private Context context;
	/**
	 * Built lazily once and reused; the praise, reply and report listeners dismiss it before
	 * acting.
	 */
	private Dialog commentDialog;
	/**
	 * Text view whose text the copy action reads; getView reassigns it for every bound row and a
	 * row tap reassigns it again, so it points at the tapped row when copy runs.
	 */
	private TextView contentTv;
	/**
	 * Created once; its content view is set again on every show, which clears earlier selections
	 * and text.
	 */
	private Dialog reportDialog;
	/**
	 * 0 means no report category is chosen, and send refuses it. 1 to 3 are set by the sex, bore
	 * and ad options. It goes back to 0 when the report dialog is opened or closed or a report
	 * succeeds.
	 */
	private int reportType=0;
	/**
	 * A new Dialog is created every time the reply dialog opens while none is showing.
	 */
	private Dialog replyDialog;

	public CommentAdapter(Context context, List<DetailCommentEntity> comments, PhotoDetailActivity activity) {
		this.context = context;
		this.comments = comments;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows.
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
		// Recycled rows are reused, so every field below is either set or cleared on each bind to
		// avoid showing a previous comment's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_coment, null);
		}
		RoundedImageView ivLogo = (RoundedImageView) ViewFinder.findView(convertView, R.id.detail_comment_list_photo_iv);
		TextView tvName = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_name_tv);
		TextView tvLevel = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_weiwang_tv);
		TextView tvDate = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_time_tv);
		TextView tvZanNumber = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_zan_tv);
		ImageView ivZan = (ImageView) ViewFinder.findView(convertView, R.id.detail_comment_list_zan_iv);
		// Assigns the shared field for this row; after a full list pass it refers to the last row
		// bound, which is why the row tap looks it up again.
		contentTv = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_content_tv);

		// Listeners are set on every bind, so a recycled row always acts on the entity at its
		// current position.
		ivLogo.setOnClickListener(createUserClickListener(comments.get(position)));
		tvName.setOnClickListener(createUserClickListener(comments.get(position)));
		ivZan.setOnClickListener(createPraiseClickListener(comments.get(position)));
		tvZanNumber.setOnClickListener(createPraiseClickListener(comments.get(position)));

		if (comments != null) {
			// With no logo, loading null makes Glide show the gray fallback instead of leaving the
			// recycled view's old avatar.
			if (!StringUtils.isEmpty(comments.get(position).ulogo)) {
				com.bumptech.glide.Glide.with(context).load(comments.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(ivLogo);
			} else {
				com.bumptech.glide.Glide.with(context).load((String) null).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(ivLogo);
			}
			if (!StringUtils.isEmpty(comments.get(position).uname)) {
				tvName.setText(comments.get(position).uname.trim());
			} else {
				tvName.setText("");
			}
			if (!StringUtils.isEmpty(comments.get(position).prestige)) {
				tvLevel.setText("威望：" + comments.get(position).prestige.trim());
			} else {
				tvLevel.setText("");
			}
			if (!StringUtils.isEmpty(comments.get(position).time)) {
				tvDate.setText(comments.get(position).time.trim());
			} else {
				tvDate.setText("");
			}
			// Zero or negative counts show an empty label rather than "0".
			if (comments.get(position).love_number > 0) {
				tvZanNumber.setText("" + comments.get(position).love_number);
			} else {
				tvZanNumber.setText("");
			}

			// Only a praise value of "1" after trimming shows the pressed icon; empty or any other
			// value shows the plain one.
			if (!StringUtils.isEmpty(comments.get(position).praise) && comments.get(position).praise.trim().equals("1")) {
				ivZan.setImageResource(R.drawable.excellentcase_zan_press);
			} else {
				ivZan.setImageResource(R.drawable.excellentcase_zan);
			}

			if (!StringUtils.isEmpty(comments.get(position).content)) {
				contentTv.setText(comments.get(position).content.trim());
			} else {
				contentTv.setText("");
			}
		}

		// Not logged in means LoginActivity is started and no menu opens; otherwise the content
		// view is found inside the tapped row v so copy reads this row's text.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoggedIn()) {
					contentTv = (TextView) ViewFinder.findView(v, R.id.detail_comment_list_content_tv);
					showCommentMenu(comments.get(position));
				}
			}
		});

		return convertView;
	}

	/**
	 * Returns false after starting LoginActivity when there is no current user, so callers just
	 * stop.
	 */
	private boolean isLoggedIn() {
		// 判断登录
		if (MyApplication.getCurrentUser() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * 评论用户信息点击监听
	 */
	private View.OnClickListener createUserClickListener(final DetailCommentEntity comment) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Types 0, 1, 3 and 4 open UserDetailActivity with uid; type 2 opens
				// ShopDetailActivity with shopid; 5 and any other value do nothing.
				// FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity.
				switch (comment.utype) {
				case 0: // 普通用户
				case 1: // 车模
				case 3: // 车主
				case 4: // 摄影师
				{
					Intent intent = new Intent(context, UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", comment.uid);
					context.startActivity(intent);
				}
					break;
				case 2: // 4S
				{
					Intent intent = new Intent(context, ShopDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", comment.shopid);
					context.startActivity(intent);
				}
					break;
				case 5:
					break;
				}
			}
		};
	}

	/**
	 * 赞评论
	 */
	private View.OnClickListener createPraiseClickListener(final DetailCommentEntity comment) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Used both by the row's icon and count and by the menu item, so it closes the
				// menu only when it is open.
				if (commentDialog != null && commentDialog.isShowing()) {
					commentDialog.dismiss();
				}
				praiseComment(comment.id);
			}
		};
	}

	private void praiseComment(final String smallCommentId) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentPraise(smallCommentId, "1")
				.enqueue(new JsonCallback() {

					@Override
					public void onResponse(Object response, int code, String message) {
						// Every onResponse is handled as success; code and message are not
						// checked.
						handleSuccess((BaseEntity) response, code, message);
					}

					public void handleSuccess(BaseEntity entity, int code, String message) {
						// Each entry whose id matches is marked praised and its count incremented,
						// then removed and reinserted at the same index so order is kept; for
						// example a count of 4 becomes 5 and the row redraws with 5 and the
						// pressed icon.
						for (int i = 0; i < comments.size(); i++) {
							if (smallCommentId.equals(comments.get(i).id)) {
								DetailCommentEntity commentEntity = comments.get(i);
								commentEntity.praise = "1";
								commentEntity.love_number++;
								comments.remove(i);
								comments.add(i, commentEntity);
							}
						}
						notifyDataSetChanged();
					}

					@Override
					public void onResponseFail(Call call, Throwable error) {
					}

				});
	}

	/**
	 * 评论操作弹出框
	 */
	private void showCommentMenu(final DetailCommentEntity comment) {
		// The dialog is built once, but a fresh content view is inflated each time so its
		// listeners capture the comment just tapped.
		if (commentDialog == null) {
			commentDialog = new AlertDialog.Builder(context).create();
		}

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail, null);
		TextView zanTv = (TextView) view.findViewById(R.id.dialog_detail_zan_tv);
		TextView commentTv = (TextView) view.findViewById(R.id.dialog_detail_comment_tv);
		TextView jubaoTv = (TextView) view.findViewById(R.id.dialog_detail_jubao_tv);
		TextView copyTv = (TextView) view.findViewById(R.id.dialog_detail_copy_tv);

		zanTv.setOnClickListener(createPraiseClickListener(comment));
		commentTv.setOnClickListener(createReplyClickListener(comment));
		jubaoTv.setOnClickListener(createReportClickListener(comment));
		copyTv.setOnClickListener(this);

		commentDialog.setCanceledOnTouchOutside(true);
		// The content view is set after show() so it replaces the layout the AlertDialog installs
		// when first shown.
		commentDialog.show();
		commentDialog.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// Both handled ids belong to views that were given this adapter as their listener.
		switch (v.getId()) {
		case R.id.used_detail_pop_cacle_tv: // 取消
			// The keyboard is hidden through the reply input before the dialog is dismissed.
			StringUtils.hideKeyboard(replyEdit);
			if (replyDialog != null && replyDialog.isShowing()) {
				replyDialog.dismiss();
			}
			break;
		case R.id.dialog_detail_copy_tv: // 复制
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies whatever contentTv holds, which is the row tapped to open the menu.
			cmb.setPrimaryClip(ClipData.newPlainText("simple text", contentTv.getText().toString()));
			if (commentDialog != null && commentDialog.isShowing()) {
				commentDialog.dismiss();
			}
			break;
		}
	}

	private void showReplyDialog(final View anchor, final DetailCommentEntity entity) {
		// Acts as a toggle: if a reply dialog is showing it is only dismissed, otherwise a new one
		// is built and shown.
		if (replyDialog != null && replyDialog.isShowing()) {
			replyDialog.dismiss();
		} else {
			replyDialog = new Dialog(context, R.style.Push_Dialog_Fullscreen);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail_edit, null);

			TextView cancelTv = (TextView) view.findViewById(R.id.used_detail_pop_cacle_tv);
			TextView sendTv = (TextView) view.findViewById(R.id.used_detail_pop_send_tv);
			replyEdit = (EditText) view.findViewById(R.id.used_detail_pop_content_et);

			cancelTv.setOnClickListener(this);
			sendTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Input that is blank after trimming shows a toast and sends nothing.
					if (replyEdit.getText().toString().trim().equals("")) {
						ToastUtil.showCentered("评论不能为空");
					} else {
						// The send button stays unclickable until the request finishes; both
						// callbacks re-enable it, so repeated taps cannot send duplicates.
						v.setClickable(false);
						StringUtils.hideKeyboard(replyEdit);
						// Sends the trimmed text with the activity's photo id and this comment's
						// id as the reply target.
						submitReply(replyEdit.getText().toString().trim(), activity.photoId, entity.id, v);
					}

				}
			});

			// Opens the keyboard once the dialog is on screen, together with the visible
			// soft-input mode set below.
			replyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					StringUtils.showKeyboard(replyEdit);
				}
			});

			replyDialog.show();
			// Window settings are applied after show(); assigning lp.flags replaces all existing
			// window flags with the dim-behind flag alone.
			replyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			Window window = replyDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(lp);
			replyDialog.setContentView(view);
		}
	}

	private void submitReply(String content, String informationId, String commentId, final View view) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentParts(content, informationId, commentId)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object response, int code, String message) {
						handleSuccess((BaseEntity) response, code, message);
					}

					public void handleSuccess(BaseEntity entity, int code, String message) {
						// On success the button is re-enabled, the dialog closed and the activity
						// reloads comments so the new reply appears.
						view.setClickable(true);
						if (replyDialog != null && replyDialog.isShowing()) {
							replyDialog.dismiss();
						}
						activity.loadComments();
					}

					@Override
					public void onResponseFail(Call call, Throwable error) {
						view.setClickable(true);
					}
				});

	}

	/**
	 * 点击回复评论监听器
	 */
	private View.OnClickListener createReplyClickListener(final DetailCommentEntity comment) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commentDialog != null && commentDialog.isShowing()) {
					commentDialog.dismiss();
				}
				showReplyDialog(v, comment);
			}
		};
	}

	/**
	 * 点击举报评论监听器
	 */
	private View.OnClickListener createReportClickListener(final DetailCommentEntity comment) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commentDialog != null && commentDialog.isShowing()) {
					commentDialog.dismiss();
				}
				showReportDialog(comment);
			}
		};
	}

	private void showReportDialog(final DetailCommentEntity comment) {
		if (reportDialog == null) {
			reportDialog = new Dialog(context, R.style.SpellFullScreenDialog);
		}
		// Setting the layout again gives unselected options and an empty text box; reportType is
		// reset to 0 to match.
		reportDialog.setContentView(R.layout.edit_report_window);
		reportType = 0;
		final ImageView sex = (ImageView) reportDialog.findViewById(R.id.sex);
		final ImageView bore = (ImageView) reportDialog.findViewById(R.id.bore);
		final ImageView ad = (ImageView) reportDialog.findViewById(R.id.ad);
		ImageView close = (ImageView) reportDialog.findViewById(R.id.close_report);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportType = 0;
				reportDialog.dismiss();
			}
		});
		// The three options are mutually exclusive: each selects itself, deselects the other two
		// and sets reportType to 1, 2 or 3.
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
		final EditText text = (EditText) reportDialog.findViewById(R.id.edit);
		TextView send = (TextView) reportDialog.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (reportType == 0) {
					ToastUtil.showCentered("请选择举报类型");
				} else {
					// Only a category is required; the text may be empty after trimming and is
					// still sent.
					submitReport(comment.id, text.getText().toString().trim());
				}
			}
		});
		reportDialog.show();
	}

	/**
	 * commentId carries the comment id, and the chosen category is sent as a string. On failure
	 * nothing happens and the dialog stays open.
	 */
	private void submitReport(String commentId, String content) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.partsComplaint(commentId, "" + reportType, content, "2").enqueue(new JsonCallback() {

					@Override
					public void onResponse(Object response, int code, String message) {
						handleSuccess((BaseEntity) response, code, message);
					}

					public void handleSuccess(BaseEntity entity, int code, String message) {
						// On success the dialog closes, a toast confirms, and reportType returns
						// to 0 for the next report.
						if (reportDialog != null && reportDialog.isShowing()) {
							reportDialog.dismiss();
						}
						ToastUtil.showCentered("举报成功");
						reportType = 0;
					}

					@Override
					public void onResponseFail(Call call, Throwable error) {
					}

				});
	}
}
