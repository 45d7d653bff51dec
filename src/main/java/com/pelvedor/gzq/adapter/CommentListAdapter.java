/*
 * Binds a list of comments to rows that show the avatar, name, prestige, time, like count, like
 * state and text, and runs the actions for each comment. Tapping a row needs a logged-in user and
 * then opens a reusable action dialog whose buttons like, reply to, report or copy that comment.
 * Tapping the avatar or name opens a user page or a shop page, depending on the commenter type. A
 * like updates the list and redraws it, a reply asks the case activity to reload its comments, and
 * a report sends the chosen category. The dialogs, the selected comment, the reply field and the
 * report type are fields shared by these handlers, so each handler reads whatever state was set
 * when its dialog was last built.
 */
package com.pelvedor.gzq.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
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

import retrofit2.Call;

import java.util.List;

public class CommentListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Dialog with the like, reply, report and copy options, created on the first row tap and then
	 * reused with new content on each open.
	 */
	private Dialog actionDialog;

	/**
	 * Reply dialog, built anew on each open; if it is already showing, showReplyDialog dismisses
	 * it instead.
	 */
	private Dialog replyDialog;

	/**
	 * Report dialog, created once; its content is inflated again on every open.
	 */
	private Dialog reportDialog;

	/**
	 * Holds the content view of the row most recently bound by getView and is overwritten on every
	 * call.
	 */
	private TextView contentView;

	// comment the action dialog was opened for
	private DetailCommentEntity selectedComment;

	/**
	 * Supplies the case id for replies and reloads the comments after a reply is sent.
	 */
	private CaseDetailActivity caseActivity;

	/**
	 * Held by reference and changed in place when a like succeeds, so the caller's list sees the
	 * new praise state and count.
	 */
	private List<DetailCommentEntity> comments;

	private Context context;

	public CommentListAdapter(Context context, List<DetailCommentEntity> comments, CaseDetailActivity caseActivity) {
		this.context = context;
		this.comments = comments;
		this.caseActivity = caseActivity;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the adapter shows no rows instead of failing.
		int size = 0;
		if (comments != null) {
			size = comments.size();
		}
		return size;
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

		// Rows are inflated only when no recycled view is passed in; every field below is then set
		// to a value or an empty string, so no text from an earlier comment stays on a reused row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_coment, null);
		}

		final RoundedImageView photoView = (RoundedImageView) ViewFinder.findView(convertView, R.id.detail_comment_list_photo_iv);
		final TextView nameView = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_name_tv);
		final TextView prestigeView = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_weiwang_tv);
		final TextView timeView = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_time_tv);
		final TextView zanNumView = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_zan_tv);
		final ImageView zanIconView = (ImageView) ViewFinder.findView(convertView, R.id.detail_comment_list_zan_iv);
		contentView = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_content_tv);

		// Listeners are created again on every bind, so they hold the comment now at this position
		// and not the one a recycled view showed before.
		photoView.setOnClickListener(createUserClickListener(comments.get(position)));
		nameView.setOnClickListener(createUserClickListener(comments.get(position)));
		zanIconView.setOnClickListener(createPraiseClickListener(comments.get(position)));
		zanNumView.setOnClickListener(createPraiseClickListener(comments.get(position)));

		if (comments != null) {
			if (!StringUtils.isEmpty(comments.get(position).ulogo)) {
				com.bumptech.glide.Glide.with(context).load(comments.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
						.into(photoView);
			} else {
				// With no logo URL, clearing Glide's request on the view before setting the gray
				// image stops an earlier load for a recycled row from arriving later.
				com.bumptech.glide.Glide.clear(photoView);
				photoView.setImageResource(R.drawable.gray);
			}

			if (!StringUtils.isEmpty(comments.get(position).uname)) {
				nameView.setText(comments.get(position).uname.trim());
			} else {
				nameView.setText("");
			}

			if (!StringUtils.isEmpty(comments.get(position).prestige)) {
				prestigeView.setText("威望：" + comments.get(position).prestige.trim());
			} else {
				prestigeView.setText("");
			}

			if (!StringUtils.isEmpty(comments.get(position).time)) {
				timeView.setText(comments.get(position).time.trim());
			} else {
				timeView.setText("");
			}

			// A count of zero or less shows empty text rather than "0".
			if (comments.get(position).love_number > 0) {
				zanNumView.setText("" + comments.get(position).love_number);
			} else {
				zanNumView.setText("");
			}

			// Only a praise value of exactly "1" after trimming shows the pressed icon; null,
			// empty or any other value shows the normal icon.
			if (!StringUtils.isEmpty(comments.get(position).praise) && comments.get(position).praise.trim().equals("1")) {
				zanIconView.setImageResource(R.drawable.excellentcase_zan_press);
			} else {
				zanIconView.setImageResource(R.drawable.excellentcase_zan);
			}

			if (!StringUtils.isEmpty(comments.get(position).content)) {
				contentView.setText(comments.get(position).content.trim());
			} else {
				contentView.setText("");
			}
		}

		// The whole row goes through checkLogin, so without a logged-in user a tap opens the login
		// screen instead of the action dialog.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					showActionDialog(comments.get(position));
				}
			}

		});

		return convertView;
	}

	/**
	 * Returns true when MyApplication has a current user; otherwise it starts LoginActivity and
	 * returns false, and the caller skips its action.
	 */
	private boolean checkLogin() {
		boolean checked = true;
		if (MyApplication.getCurrentUser() == null) {
			checked = false;
			Intent it = new Intent(context, LoginActivity.class);
			context.startActivity(it);
		}
		return checked;
	}

	private OnClickListener createUserClickListener(final DetailCommentEntity entity) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// utype 0, 1, 3 and 4 open UserDetailActivity with uid, and 2 opens
				// ShopDetailActivity with shopid, both under the extra "id"; any other value does
				// nothing. FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not
				// an activity.
				switch (entity.utype) {
				case 0:
				case 1:
				case 3:
				case 4:
					Intent it = new Intent(context, UserDetailActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("id", entity.uid);
					context.startActivity(it);
					break;
				case 2:
					Intent shopIntent = new Intent(context, ShopDetailActivity.class);
					shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shopIntent.putExtra("id", entity.shopid);
					context.startActivity(shopIntent);
					break;
				}

			}
		};
	}

	private OnClickListener createPraiseClickListener(final DetailCommentEntity entity) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same listener serves the row's icon and count and the dialog's like button,
				// so the dismiss runs only when the dialog is actually showing.
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}

				praiseComment(entity.id);
			}
		};
	}

	/**
	 * Any response that reaches onResponse marks matching comments as praised and adds one to
	 * their count, whatever code is. A failure leaves the list unchanged.
	 */
	private void praiseComment(final String commentId) {
		// Sends the comment id with a praise value of "1".
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentPraise(commentId, "1").enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object response, int code, String message) {
				BaseEntity entity = (BaseEntity) response;
				// Every entry whose id matches is updated; for example love_number 4 becomes 5 and
				// praise becomes "1". Removing and adding at the same index keeps the list's order
				// and size.
				for (int i = 0; i < comments.size(); i++) {
					if (commentId.equals(comments.get(i).id)) {
						DetailCommentEntity e = comments.get(i);
						e.praise = "1";
						e.love_number++;
						comments.remove(i);
						comments.add(i, e);
					}
				}
				// Redraws so the rows show the pressed icon and the new count.
				notifyDataSetChanged();
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
		});
	}

	private void showActionDialog(DetailCommentEntity entity) {

		if (actionDialog == null) {
			// Built once; later opens reuse this dialog and only replace its content.
			actionDialog = new AlertDialog.Builder(context).create();
		}
		// Saved for the copy button, which goes through the adapter's shared onClick and so cannot
		// hold the entity itself.
		selectedComment = entity;

		// A new layout on each open, so the like, reply and report listeners are bound to this
		// comment.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail, null);
		TextView zanView = (TextView) view.findViewById(R.id.dialog_detail_zan_tv);
		TextView commentView = (TextView) view.findViewById(R.id.dialog_detail_comment_tv);
		TextView reportView = (TextView) view.findViewById(R.id.dialog_detail_jubao_tv);
		TextView copyView = (TextView) view.findViewById(R.id.dialog_detail_copy_tv);

		zanView.setOnClickListener(createPraiseClickListener(entity));
		commentView.setOnClickListener(createReplyClickListener(entity));
		reportView.setOnClickListener(createReportClickListener(entity));
		copyView.setOnClickListener(this);

		actionDialog.setCanceledOnTouchOutside(true);
		actionDialog.show();
		// Content is set after show(), because an AlertDialog puts its own layout in place when it
		// is first shown.
		actionDialog.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// Shared handler for two ids, the copy button and the reply cancel button; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.dialog_detail_copy_tv:

			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// A null selection or null content copies an empty string; the content is trimmed, as
			// the row shows it.
			String text = (selectedComment == null || selectedComment.content == null) ? "" : selectedComment.content.trim();
			clip.setPrimaryClip(ClipData.newPlainText("simple text", text));

			if (actionDialog != null && actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
			break;
		case R.id.used_detail_pop_cacle_tv:
			// replyEdit belongs to the reply dialog built most recently, which is the one being
			// closed.
			StringUtils.hideKeyboard(replyEdit);
			if (replyDialog != null && replyDialog.isShowing()) {
				replyDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Input field of the reply dialog built most recently, read by its send and cancel handlers.
	 */
	private EditText replyEdit;

	private void showReplyDialog(View view, final DetailCommentEntity entity) {
		// Works as a toggle: a showing dialog is only dismissed; otherwise a new dialog with a new
		// layout replaces the old one, so text typed earlier is not kept.
		if (replyDialog != null && replyDialog.isShowing()) {
			replyDialog.dismiss();
		} else {
			replyDialog = new Dialog(context, R.style.Push_Dialog_Fullscreen);

			View v = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail_edit, null);

			TextView cancleView = (TextView) v.findViewById(R.id.used_detail_pop_cacle_tv);
			TextView sendView = (TextView) v.findViewById(R.id.used_detail_pop_send_tv);
			replyEdit = (EditText) v.findViewById(R.id.used_detail_pop_content_et);

			cancleView.setOnClickListener(this);
			sendView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty or whitespace-only text shows a centered toast and sends nothing.
					if (replyEdit.getText().toString().trim().equals("")) {
						ToastUtil.showCentered("评论不能为空");
					} else {
						// The send button stays disabled until either callback turns it back on,
						// so repeated taps cannot send the same reply twice.
						v.setClickable(false);
						StringUtils.hideKeyboard(replyEdit);
						sendReply(replyEdit.getText().toString().trim(), caseActivity.caseId, entity.id, v);
					}
				}
			});

			// The keyboard is shown once the dialog is on screen, along with the visible
			// soft-input mode set below.
			replyDialog.setOnShowListener(new OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					StringUtils.showKeyboard(replyEdit);
				}
			});

			replyDialog.show();
			replyDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			Window window = replyDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			LayoutParams lp = window.getAttributes();
			// Replaces all window flags with FLAG_DIM_BEHIND alone, dropping any flags the window
			// had before.
			lp.flags = LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(lp);
			replyDialog.setContentView(v);
		}
	}

	private void sendReply(final String value, String caseId, final String commentId, final View sendView) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentParts(value, caseId, commentId).enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object response, int code, String message) {
				// Any response, whatever its code, turns send back on, closes the dialog and has
				// the case activity reload the comments instead of adding the reply to the list
				// here.
				BaseEntity entity = (BaseEntity) response;
				sendView.setClickable(true);
				if (replyDialog != null && replyDialog.isShowing()) {
					replyDialog.dismiss();
				}
				caseActivity.loadComments();
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				// On failure only the button is turned back on; the dialog stays open with its
				// text, so the user can send again.
				sendView.setClickable(true);
			}
		});
	}

	private OnClickListener createReplyClickListener(final DetailCommentEntity entity) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the action dialog before the reply dialog opens.
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}

				showReplyDialog(v, entity);
			}
		};
	}

	private OnClickListener createReportClickListener(final DetailCommentEntity entity) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the action dialog before the report dialog opens.
				if (actionDialog != null && actionDialog.isShowing()) {
					actionDialog.dismiss();
				}

				showReportDialog(entity);
			}
		};
	}

	/**
	 * The dialog object is reused, but setContentView builds fresh views, so the option icons
	 * start unselected on every open. reportType is reset on every open, by the close button and by
	 * a successful send.
	 */
	private void showReportDialog(final DetailCommentEntity entity) {
		if (reportDialog == null) {
			reportDialog = new Dialog(context, R.style.SpellFullScreenDialog);
		}
		reportDialog.setContentView(R.layout.edit_report_window);
		reportType = 0;
		// Looked up after setContentView, so these are the new views of this open.
		final ImageView sexView = (ImageView) reportDialog.findViewById(R.id.sex);
		final ImageView boreView = (ImageView) reportDialog.findViewById(R.id.bore);
		final ImageView adView = (ImageView) reportDialog.findViewById(R.id.ad);
		ImageView closeReport = (ImageView) reportDialog.findViewById(R.id.close_report);

		closeReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportType = 0;
				reportDialog.dismiss();
			}
		});

		// The three options act as one choice: each one selects itself, clears the other two and
		// sets reportType to 1, 2 or 3.
		sexView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sexView.setSelected(true);
				boreView.setSelected(false);
				adView.setSelected(false);
				reportType = 1;
			}
		});

		boreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sexView.setSelected(false);
				boreView.setSelected(true);
				adView.setSelected(false);
				reportType = 2;
			}
		});
		adView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sexView.setSelected(false);
				boreView.setSelected(false);
				adView.setSelected(true);
				reportType = 3;
			}
		});
		final EditText reasonText = (EditText) reportDialog.findViewById(R.id.edit);
		TextView sendView = (TextView) reportDialog.findViewById(R.id.send);
		sendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// reportType 0 means no option was picked, so a toast is shown and nothing is
				// sent; the reason text may be empty.
				if (reportType == 0) {
					ToastUtil.showCentered("请选择举报类型");
				} else {
					sendReport(entity.id, reasonText.getText().toString().trim());
				}

			}
		});
		reportDialog.show();
	}

	/**
	 * 0 means no option picked and 1 to 3 mean the chosen option; sendReport reads it when it
	 * builds the request.
	 */
	private int reportType = 0;

	private void sendReport(final String id, String value) {
		// Sends the comment id, reportType as a string, the reason and a fixed "2".
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.partsComplaint(id, "" + reportType, value, "2").enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object response, int code, String message) {
				// Any response closes the dialog, shows a success toast and clears reportType; a
				// failure leaves the dialog open with its selection kept.
				BaseEntity entity = (BaseEntity) response;
				if (reportDialog != null && reportDialog.isShowing()) {
					reportDialog.dismiss();
				}
				ToastUtil.showCentered("举报成功");
				reportType = 0;
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
			}
		});
	}
}
