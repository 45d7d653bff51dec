/*
 * Binds a list of comment entities to rows with avatar, name, prestige, time, like count, like
 * icon and text, and routes each tap to an action. Tapping the avatar or name opens a user or shop
 * page, and tapping the like icon or count posts a like and updates matching entries in place.
 * Tapping a row needs a signed-in user and opens a menu dialog with like, reply, report and copy.
 * Reply and report each open their own dialog and post to the API, and a successful reply asks the
 * host activity to reload its comments. The dialogs, the row last tapped and the chosen report
 * type live in fields shared by these handlers, and the adapter itself handles the copy and
 * cancel-reply buttons.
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
import android.view.View.OnClickListener;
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
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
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
import com.pelvedor.gzq.utils.ViewHolderUtil;
import com.makeramen.RoundedImageView;

import java.util.List;

/**
 * 评论列表
 */
public class ActivityCommentAdapter extends BaseAdapter implements OnClickListener {
    /**
     * Host activity: supplies activityId when a reply is sent and loadComments after a successful
     * reply.
     */
    private ActivityDetailActivity activity;
    private Context context;
    /**
     * Menu dialog, created on first use by showCommentMenu and reused after that; the like, reply
     * and report listeners dismiss it before they act.
     */
    private Dialog detailDialog;
    /**
     * Set to the content view of the row whose menu was last opened. The copy action in onClick
     * reads the text of this view.
     */
    private TextView contentView;
    /**
     * Held by reference, not copied, so the like callback's in-place edits change the caller's
     * list too.
     */
    private List<DetailCommentEntity> comments;

    public ActivityCommentAdapter(Context context, List<DetailCommentEntity> comments, ActivityDetailActivity activity) {
        this.context = context;
        this.comments = comments;
        this.activity = activity;

    }

    @Override
    public int getCount() {

        // A null list gives an empty view rather than an exception here.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below is reset on each call; this is why each
            // branch sets empty text instead of leaving the previous row's value.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_coment, null);
        }
        RoundedImageView headIv = ViewHolderUtil.get(convertView, R.id.detail_comment_list_photo_iv);
        TextView nameTv = ViewHolderUtil.get(convertView, R.id.detail_comment_list_name_tv);
        TextView prestigeTv = ViewHolderUtil.get(convertView, R.id.detail_comment_list_weiwang_tv);
        TextView timeTv = ViewHolderUtil.get(convertView, R.id.detail_comment_list_time_tv);
        TextView loveTv = ViewHolderUtil.get(convertView, R.id.detail_comment_list_zan_tv);
        ImageView loveIv = ViewHolderUtil.get(convertView, R.id.detail_comment_list_zan_iv);
        final TextView contentView = ViewHolderUtil.get(convertView, R.id.detail_comment_list_content_tv);
        // Listeners are rebound on every call so that a recycled row acts on the comment now at
        // this position, not the one it showed before.
        headIv.setOnClickListener(userClickListener(comments.get(position)));
        nameTv.setOnClickListener(userClickListener(comments.get(position)));
        loveIv.setOnClickListener(likeClickListener(comments.get(position)));
        loveTv.setOnClickListener(likeClickListener(comments.get(position)));
        if (comments != null) {
            // An empty logo still goes through Glide with a null source, so the gray placeholder
            // replaces any avatar left from a recycled row.
            if (!StringUtils.isEmpty(comments.get(position).ulogo))
                com.bumptech.glide.Glide.with(context).load(comments.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate()
                        .error(R.drawable.gray).into(headIv);
            else
                com.bumptech.glide.Glide.with(context).load((String) null).placeholder(R.drawable.gray).dontAnimate()
                        .error(R.drawable.gray).into(headIv);
            if (!StringUtils.isEmpty(comments.get(position).uname))
                nameTv.setText(comments.get(position).uname.trim());
            else
                nameTv.setText("");
            if (!StringUtils.isEmpty(comments.get(position).prestige))
                prestigeTv.setText("威望：" + comments.get(position).prestige.trim());
            else
                prestigeTv.setText("");
            if (!StringUtils.isEmpty(comments.get(position).time))
                timeTv.setText(comments.get(position).time.trim());
            else
                timeTv.setText("");
            // A count of zero or less shows blank rather than "0"; for example 3 shows "3" and 0
            // shows nothing.
            if (comments.get(position).love_number > 0) {
                loveTv.setText(comments.get(position).love_number + "");
            } else {
                loveTv.setText("");
            }
            // Only a praise value of "1" after trimming shows the pressed icon; empty, null or any
            // other value shows the normal one.
            if (!StringUtils.isEmpty(comments.get(position).praise) && comments.get(position).praise.trim().equals("1")) { //1已赞
                loveIv.setImageResource(R.drawable.excellentcase_zan_press);
            } else {
                loveIv.setImageResource(R.drawable.excellentcase_zan);
            }
            if (!StringUtils.isEmpty(comments.get(position).content)) {
                contentView.setText(comments.get(position).content.trim());
            } else {
                contentView.setText("");
            }
        }
        // The field is set only on a signed-in tap, just before the menu opens, so the copy action
        // copies the text of the row that opened the menu.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    ActivityCommentAdapter.this.contentView = contentView;
                    showCommentMenu(comments.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * 验证登录
     */
    private boolean isLoggedIn() {
        // With no current user this starts the login screen and returns false, so the caller does
        // nothing else.
        if (MyApplication.getCurrentUser() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 点击用户进行跳转
     */
    private View.OnClickListener userClickListener(final DetailCommentEntity comment) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // utype 0, 1, 3 and 4 open the user page with uid, 2 opens the shop page with
                // shopid, and any other value does nothing. FLAG_ACTIVITY_NEW_TASK lets
                // startActivity work when context is not an Activity.
                switch (comment.utype) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", comment.uid);
                        context.startActivity(intent);
                        break;
                    case 2:
                        Intent shopIntent = new Intent(context, ShopDetailActivity.class);
                        shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shopIntent.putExtra("id", comment.shopid);
                        context.startActivity(shopIntent);
                        break;
                }
            }
        };
    }

    /**
     * 给评论点赞
     */
    private View.OnClickListener likeClickListener(final DetailCommentEntity comment) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When tapped from the menu the dialog closes first; from a row's like icon it is
                // not showing, so only the request is sent.
                if (detailDialog != null && detailDialog.isShowing()) {
                    detailDialog.dismiss();
                }
                likeComment(comment.id);
            }
        };
    }

    /**
     * 点赞评论
     */
    private void likeComment(final String commentId) {
        // The comment id goes out with the fixed value "1". Success updates the local list with no
        // refetch; failure is ignored, so the row stays as it was.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentPraise(commentId, "1")
                .enqueue(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        onSuccess((BaseEntity) response, code, message);
                    }

                    // Every comment whose id equals commentId is marked liked and gets one more like.
                    // For example, a count of 4 becomes 5.
                    public void onSuccess(BaseEntity entity, int code, String message) {
                        for (int i = 0; i < comments.size(); i++) {
                            if (commentId.equals(comments.get(i).id)) {
                                DetailCommentEntity comment = comments.get(i);
                                comment.praise = "1";
                                comment.love_number += 1;
                                comments.remove(i);
                                comments.add(i, comment);
                            }
                        }
                        // Redraws the rows so the pressed icon and new count appear.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onResponseFail(Call call, Throwable t) {
                    }
                });
    }

    /**
     * 出现用户评论选择的Dialog
     */
    private void showCommentMenu(final DetailCommentEntity comment) {
        // The dialog is built once, but each call inflates new content whose listeners are bound
        // to this comment.
        if (detailDialog == null)
            detailDialog = new AlertDialog.Builder(context).create();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail, null);
        TextView dianzan = (TextView) view.findViewById(R.id.dialog_detail_zan_tv);
        TextView comment_tv = (TextView) view.findViewById(R.id.dialog_detail_comment_tv);
        TextView jubao = (TextView) view.findViewById(R.id.dialog_detail_jubao_tv);
        TextView copy = (TextView) view.findViewById(R.id.dialog_detail_copy_tv);
        dianzan.setOnClickListener(likeClickListener(comment));
        comment_tv.setOnClickListener(replyClickListener(comment));
        jubao.setOnClickListener(reportClickListener(comment));
        copy.setOnClickListener(this);
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.show();
        // setContentView comes after show so the inflated layout replaces the content the
        // AlertDialog installs when it is first shown.
        detailDialog.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Both the menu's copy button and the reply dialog's cancel button register this adapter
        // as their listener.
        switch (v.getId()) {
            case R.id.dialog_detail_copy_tv:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever text the view saved by the last row tap holds; "simple text" is
                // only the clip label.
                ClipData clip = ClipData.newPlainText("simple text", contentView.getText().toString());
                clipboard.setPrimaryClip(clip);
                if (detailDialog != null && detailDialog.isShowing()) {
                    detailDialog.dismiss();
                }
                break;
            case R.id.used_detail_pop_cacle_tv://取消回复
                // The keyboard is hidden before the dialog closes, while the edit field is still
                // attached.
                StringUtils.hideKeyboard(editText);
                if (replyDialog != null && replyDialog.isShowing()) {
                    replyDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Input of the current reply dialog; it is replaced each time a new reply dialog is built and
     * is read by the send and cancel handlers.
     */
    private EditText editText;
    private Dialog replyDialog;

    /**
     * 显示回复评论的Dialog
     */
    private void showReplyDialog(final View v, final DetailCommentEntity comment) {
        // If a reply dialog is already showing, this call only closes it; otherwise a fresh dialog
        // and layout are built.
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.dismiss();
        } else {
            replyDialog = new Dialog(context, R.style.Push_Dialog_Fullscreen);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail_edit, null);
            TextView cancle = (TextView) view.findViewById(R.id.used_detail_pop_cacle_tv);
            TextView send = (TextView) view.findViewById(R.id.used_detail_pop_send_tv);
            editText = (EditText) view.findViewById(R.id.used_detail_pop_content_et);
            cancle.setOnClickListener(this);
            send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text that is empty or only whitespace is rejected with a toast and nothing
                    // is sent.
                    if (editText.getText().toString().trim().equals("")) {
                        ToastUtil.show("评论不能为空");
                    } else {
                        // Send stays unclickable until replyComment's callback re-enables it on
                        // success or failure, so repeated taps cannot post the same reply twice.
                        v.setClickable(false);
                        StringUtils.hideKeyboard(editText);
                        replyComment(editText.getText().toString().trim(), activity.activityId, comment.id, v);
                    }
                }
            });
            // The keyboard is requested once the window is on screen, when the edit field can take
            // focus.
            replyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    StringUtils.showKeyboard(editText);
                }
            });
            replyDialog.show();
            replyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Window window = replyDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Assigning flags replaces every window flag with FLAG_DIM_BEHIND alone rather than
            // adding it.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            // Content is set after show, as in the comment menu.
            replyDialog.setContentView(view);
        }
    }

    /**
     * 回复评论
     */
    private void replyComment(final String content, final String aid, final String comment_id, final View view) {
        // Posts the reply text, the activity id and the id of the comment being answered.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentParts(content, aid, comment_id)
                .enqueue(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        onSuccess((BaseEntity) response, code, message);
                    }

                    public void onSuccess(BaseEntity entity, int code, String message) {
                        view.setClickable(true);
                        if (replyDialog != null && replyDialog.isShowing()) {
                            replyDialog.dismiss();
                        }
                        // The host reloads its comments so the new reply appears.
                        activity.loadComments();
                    }

                    @Override
                    public void onResponseFail(Call call, Throwable t) {
                        // On failure only the button is re-enabled; the dialog and the typed text
                        // stay for another try.
                        view.setClickable(true);
                    }
                });
    }

    /**
     * 回复评论
     */
    private View.OnClickListener replyClickListener(final DetailCommentEntity comment) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailDialog != null && detailDialog.isShowing()) {
                    detailDialog.dismiss();
                }
                showReplyDialog(v, comment);
            }
        };
    }

    /**
     * 点击举报显示
     */
    private View.OnClickListener reportClickListener(final DetailCommentEntity comment) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailDialog != null && detailDialog.isShowing()) {
                    detailDialog.dismiss();
                }
                showReportDialog(comment);
            }
        };
    }

    /**
     * Report dialog, created once and reused; reportType is 0 for none and 1, 2 or 3 for the three
     * choices, and is reset to 0 on open, close and success.
     */
    private Dialog reportDialog;
    private int reportType = 0;

    /**
     * 显示 举报Dialog
     */
    private void showReportDialog(final DetailCommentEntity comment) {
        if (reportDialog == null) {
            reportDialog = new Dialog(context, R.style.SpellFullScreenDialog);
        }

        // Setting the layout again on each open gives fresh views, so the previous choice and
        // reason text are cleared.
        reportDialog.setContentView(R.layout.edit_report_window);
        reportType = 0;

        final ImageView sex = (ImageView) reportDialog.findViewById(R.id.sex);
        final ImageView bore = (ImageView) reportDialog.findViewById(R.id.bore);
        final ImageView ad = (ImageView) reportDialog.findViewById(R.id.ad);

        ImageView cancle = (ImageView) reportDialog.findViewById(R.id.close_report);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportType = 0;
                reportDialog.dismiss();
            }
        });

        // The three choices act like radio buttons: each click selects one and clears the other
        // two.
        sex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sex.setSelected(true);
                bore.setSelected(false);
                ad.setSelected(false);
                reportType = 1;

            }
        });

        bore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sex.setSelected(false);
                bore.setSelected(true);
                ad.setSelected(false);
                reportType = 2;
            }
        });

        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sex.setSelected(false);
                bore.setSelected(false);
                ad.setSelected(true);
                reportType = 3;
            }
        });

        final EditText reasonEdit = (EditText) reportDialog.findViewById(R.id.edit);
        TextView send = (TextView) reportDialog.findViewById(R.id.send);

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type is required; the reason text may be empty.
                if (reportType == 0) {
                    ToastUtil.show("请选择举报类型");
                } else {
                    reportComment(comment.id, reasonEdit.getText().toString().trim());
                }
            }
        });
        reportDialog.show();
    }

    /**
     * 评论举报
     */
    private void reportComment(final String commentId, final String content) {
        // commentId carries the comment id, and reportType is sent as its decimal string, e.g. 2
        // becomes "2".
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).partsComplaint(commentId, reportType + "", content, "2")
                .enqueue(new JsonCallback() {
                    // reportType is read from the field when the request is built, so it is
                    // whatever choice was made last before send.
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        onSuccess((BaseEntity) response, code, message);
                    }

                    // Success closes the dialog, shows a toast and clears the type; a failure does
                    // nothing and leaves the dialog open.
                    public void onSuccess(BaseEntity entity, int code, String message) {
                        if (reportDialog != null && reportDialog.isShowing()) {
                            reportDialog.dismiss();
                        }
                        ToastUtil.show("举报成功");
                        reportType = 0;
                    }

                    @Override
                    public void onResponseFail(Call call, Throwable t) {
                    }
                });


    }
}
