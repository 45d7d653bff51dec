/*
 * Shows the comments of a sale detail screen in a ListView and runs the dialogs used to act on one
 * comment. getView binds the avatar, name, prestige, time, like count, like icon and content. It
 * sends avatar and name taps to a profile screen and like taps to praiseComment, and a row tap
 * opens the action dialog after a login check. From that dialog the user can like, reply, report
 * or copy. Replies go out with the activity's saleId and then reload comments through
 * activity.loadComments, likes edit the list entry in place, and reports carry the reason held in
 * reportType. The adapter is itself the click listener for the copy and cancel buttons, which
 * share state through contentTextView, replyEditText and the dialog fields.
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
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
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
 * onClick below serves only the copy button of the action dialog and the cancel button of the
 * reply dialog, which both register this adapter as their listener.
 */
public class SaleCommentAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private SaleDetailActivity activity;
    private List<DetailCommentEntity> comments;
    /**
     * Built once and reused; showCommentDialog gives it a new content view, wired to the tapped
     * comment, on every open.
     */
    private Dialog detailDialog;//评论操作dialog
    private Dialog replyDialog;//回复dialog
    /**
     * Replaced each time showReplyDialog builds a new dialog; the send listener and the cancel
     * branch of onClick both read it.
     */
    private EditText replyEditText;//评论
    private Dialog reportDialog;//举报弹窗
    /**
     * 0 means no reason is chosen, and the three options set 1, 2 or 3. It is cleared by the close
     * button, after a successful report and whenever the dialog is reopened.
     */
    private int reportType = 0;//举报类型
    /**
     * Shared by all rows: each getView points it at the row just bound, and a row tap points it
     * back at the tapped row, so the copy button reads that row's text.
     */
    private TextView contentTextView;

    /**
     * The activity supplies saleId for replies and loadComments for refreshing the list once a
     * reply is sent.
     */
    public SaleCommentAdapter(Context context, List<DetailCommentEntity> comments, SaleDetailActivity activity) {
        this.context = context;
        this.comments = comments;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter, and the ListView only requests positions below this
        // count.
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
        if (convertView == null) {
            // A reused row arrives with the previous position's content; the branches below
            // overwrite every field.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_coment, null);
        }
        RoundedImageView logo = (RoundedImageView) ViewFinder.findView(convertView, R.id.detail_comment_list_photo_iv);//头像
        TextView name = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_name_tv);//昵称
        TextView prestige = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_weiwang_tv);//威望
        TextView time = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_time_tv);//时间
        TextView praise = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_zan_tv);//点赞数
        ImageView praiseIcon = (ImageView) ViewFinder.findView(convertView, R.id.detail_comment_list_zan_iv);//点赞图标
        contentTextView = (TextView) ViewFinder.findView(convertView, R.id.detail_comment_list_content_tv);//评论内容

        // These listeners capture the entity object at bind time, while the row-tap listener looks
        // the entry up by position when the tap happens.
        logo.setOnClickListener(createProfileListener(comments.get(position)));
        name.setOnClickListener(createProfileListener(comments.get(position)));
        praiseIcon.setOnClickListener(createPraiseListener(comments.get(position)));
        praise.setOnClickListener(createPraiseListener(comments.get(position)));

        // Every field here has an else branch that resets it, so a reused row never shows values
        // from the position it showed before.
        if (comments != null) {
            if (!StringUtils.isEmpty(comments.get(position).ulogo)) {
                com.bumptech.glide.Glide.with(context).load(comments.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(logo);
            } else {
                // Loading a null model clears the previous image on this view and shows the gray
                // drawable, so a reused avatar does not keep another user's picture.
                com.bumptech.glide.Glide.with(context).load((String) null).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(logo);
            }

            if (!StringUtils.isEmpty(comments.get(position).uname)) {
                name.setText(comments.get(position).uname.trim());
            } else {
                name.setText("");
            }

            if (!StringUtils.isEmpty(comments.get(position).prestige)) {
                prestige.setText("威望：" + comments.get(position).prestige.trim());
            } else {
                prestige.setText("");
            }

            if (!StringUtils.isEmpty(comments.get(position).time)) {
                time.setText(comments.get(position).time.trim());
            } else {
                time.setText("");
            }

            // A count of 0 or less leaves the label empty; a count of 3 shows "3".
            if (comments.get(position).love_number > 0) {
                praise.setText(comments.get(position).love_number + "");
            } else {
                praise.setText("");
            }

            // Only a trimmed "1" shows the pressed icon; praiseComment sets this value after a
            // successful like.
            if (!StringUtils.isEmpty(comments.get(position).praise) && comments.get(position).praise.trim().equals("1")) {
                praiseIcon.setImageResource(R.drawable.excellentcase_zan_press);
            } else {
                praiseIcon.setImageResource(R.drawable.excellentcase_zan);
            }

            if (!StringUtils.isEmpty(comments.get(position).content)) {
                contentTextView.setText(comments.get(position).content.trim());
            } else {
                contentTextView.setText("");
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin sends a signed-out user to the login screen and returns false, so the
                // action dialog opens only for a signed-in user.
                if (checkLogin()){
                    // 复制时使用被点击行的评论内容
                    contentTextView = (TextView) ViewFinder.findView(v, R.id.detail_comment_list_content_tv);
                    showCommentDialog(comments.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Returns true when MyApplication has a current user; otherwise it starts LoginActivity and
     * returns false, and the caller must stop on false.
     */
    private boolean checkLogin() {
        if (MyApplication.getCurrentUser() == null) {
            Intent login = new Intent(context, LoginActivity.class);
            context.startActivity(login);
            return false;
        } else {
            return true;
        }
    }

    private OnClickListener createProfileListener(final DetailCommentEntity comment) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // utype 2 opens the shop screen with shopid; 0, 1, 3 and 4 open the user screen
                // with uid; any other value does nothing.
                switch (comment.utype) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        // 用户详情
                        Intent userIntent = new Intent(context, UserDetailActivity.class);
                        userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        userIntent.putExtra("id", comment.uid);
                        context.startActivity(userIntent);
                        break;
                    case 2:
                        // 店铺详情
                        Intent shopIntent = new Intent(context, ShopDetailActivity.class);
                        shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shopIntent.putExtra("id", comment.shopid);
                        context.startActivity(shopIntent);
                        break;
                }
            }
        };
    }

    private OnClickListener createPraiseListener(final DetailCommentEntity comment) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener serves the row's like views and the action dialog's like
                // button, so an open action dialog is closed before the request goes out.
                if (detailDialog != null && detailDialog.isShowing()) {
                    detailDialog.dismiss();
                }
                praiseComment(comment.id);
            }
        };
    }

    /**
     * 点赞
     */
    private void praiseComment(final String id) {
        ApiService service = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // Each tap sends the comment id with "1"; handleSuccess below applies the result to the
        // list.
        service.commentPraise(id, "1").enqueue(new JsonCallback() {
            public void handleSuccess(BaseEntity baseEntity, int code, String msg) {
                for (int i = 0; i < comments.size(); i++) {
                    // 点赞
                    if (id.equals(comments.get(i).id)) {
                        DetailCommentEntity entity = comments.get(i);
                        entity.praise = "1";
                        entity.love_number += 1;
                        comments.remove(i);
                        comments.add(i, entity);
                    }
                }
                // Rebinds the visible rows so the pressed icon and the new count appear; a failed
                // request changes nothing.
                notifyDataSetChanged();
            }

            @Override
            public void onResponse(Object response, int code, String msg) {
                handleSuccess((BaseEntity) response, code, msg);
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {

            }
        });
    }

    /**
     * 评论操作dialog
     */
    private void showCommentDialog(final DetailCommentEntity comment) {
        // The dialog object is kept between opens, but a new view with listeners for this comment
        // is inflated every time.
        if (detailDialog == null) {
            detailDialog = new AlertDialog.Builder(context).create();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail, null);
        TextView zan = (TextView) view.findViewById(R.id.dialog_detail_zan_tv);
        TextView comments = (TextView) view.findViewById(R.id.dialog_detail_comment_tv);
        TextView jubao = (TextView) view.findViewById(R.id.dialog_detail_jubao_tv);
        TextView copy = (TextView) view.findViewById(R.id.dialog_detail_copy_tv);
        zan.setOnClickListener(createPraiseListener(comment));
        comments.setOnClickListener(createReplyListener(comment));
        jubao.setOnClickListener(createReportListener(comment));
        // Copy goes to this adapter's onClick, which gets no comment argument and copies whatever
        // contentTextView shows, the view set from the tapped row.
        copy.setOnClickListener(this);
        detailDialog.setCanceledOnTouchOutside(true);
        // An AlertDialog made with create() installs its own content when first shown, so the
        // custom view is set after show to replace it.
        detailDialog.show();
        detailDialog.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_detail_copy_tv://复制
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled "simple text" and holds the text of contentTextView at the
                // moment of the click.
                cmb.setPrimaryClip(ClipData.newPlainText("simple text", contentTextView.getText().toString()));
                if (detailDialog != null && detailDialog.isShowing()) {
                    detailDialog.dismiss();
                }
                break;
            case R.id.used_detail_pop_cacle_tv:
                // Hides the keyboard that onShow opened before the reply dialog is dismissed.
                StringUtils.hideKeyboard(replyEditText);
                if (replyDialog != null && replyDialog.isShowing()) {
                    replyDialog.dismiss();
                }
                break;
        }

    }

    /**
     * 回复弹窗
     */
    private void showReplyDialog(View view, final DetailCommentEntity comment) {
        // A call while the reply dialog is showing only closes it; otherwise a new dialog and
        // layout are built, so replyEditText always points at the newest input field.
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.dismiss();
        } else {
            replyDialog = new Dialog(context, R.style.Push_Dialog_Fullscreen);
            View popView = LayoutInflater.from(context).inflate(R.layout.dialog_used_detail_edit, null);
            TextView cancel = (TextView) popView.findViewById(R.id.used_detail_pop_cacle_tv);//取消
            TextView send = (TextView) popView.findViewById(R.id.used_detail_pop_send_tv);//发送
            replyEditText = (EditText) popView.findViewById(R.id.used_detail_pop_content_et);
            cancel.setOnClickListener(this);
            send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text made only of spaces counts as empty. Otherwise the button is made
                    // unclickable until sendReply's callback enables it again, so one tap sends at
                    // most one request.
                    if (replyEditText.getText().toString().trim().equals("")) {
                        ToastUtil.showCentered("评论不能为空");
                    } else {
                        v.setClickable(false);
                        StringUtils.hideKeyboard(replyEditText);
                        // The trimmed text, the sale id taken from the activity and the id of the
                        // comment being answered go to sendReply.
                        sendReply(replyEditText.getText().toString().trim(), activity.saleId, comment.id, v);
                    }
                }
            });
            // The keyboard is requested in onShow, once the dialog window exists, and the
            // SOFT_INPUT_STATE_VISIBLE mode below also asks for it to be shown.
            replyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    StringUtils.showKeyboard(replyEditText);
                }
            });
            replyDialog.show();
            replyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Window win = replyDialog.getWindow();
            win.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = win.getAttributes();
            // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone, which
            // dims the screen behind the dialog.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            win.setAttributes(lp);
            // The content view is set after show, the same order used for the action dialog.
            replyDialog.setContentView(popView);
        }
    }

    /**
     * 发送回复
     */
    private void sendReply(final String msg, String activeId, String upid, final View view) {
        ApiService service = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        service.commentParts(msg, activeId, upid).enqueue(new JsonCallback() {
            public void handleSuccess(BaseEntity baseEntity, int code, String msg) {
                // On success the send button is enabled again, the dialog closes and the activity
                // reloads the comments so the new reply appears; the list itself is not edited
                // here.
                view.setClickable(true);
                if (replyDialog != null && replyDialog.isShowing()) {
                    // 取消dialog dismiss
                    replyDialog.dismiss();
                }
                activity.loadComments();
            }

            @Override
            public void onResponse(Object response, int code, String msg) {
                handleSuccess((BaseEntity) response, code, msg);
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
                // A failure only enables the send button again; the dialog and the typed text stay
                // open for another try.
                view.setClickable(true);
            }
        });

    }

    private OnClickListener createReplyListener(final DetailCommentEntity comment) {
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

    private OnClickListener createReportListener(final DetailCommentEntity comment) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailDialog != null && detailDialog.isShowing()) {
                    detailDialog.dismiss();
                }
                showReportDialog(comment);
            }
        };
    }

    /**
     * 举报弹窗
     */
    private void showReportDialog(final DetailCommentEntity comment) {
        // The Dialog is created once, but setContentView runs on every open. This gives a fresh
        // layout with nothing selected and empty text, in step with reportType going back to 0.
        if (reportDialog == null) {
            reportDialog = new Dialog(context, R.style.SpellFullScreenDialog);
        }
        reportDialog.setContentView(R.layout.edit_report_window);
        reportType = 0;
        final ImageView sex = (ImageView) reportDialog.findViewById(R.id.sex);
        final ImageView bore = (ImageView) reportDialog.findViewById(R.id.bore);
        final ImageView ad = (ImageView) reportDialog.findViewById(R.id.ad);
        ImageView close = (ImageView) reportDialog.findViewById(R.id.close_report);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportType = 0;
                reportDialog.dismiss();
            }
        });
        // The three reason images act as one choice: a click selects the tapped image, clears the
        // other two and sets reportType to 1, 2 or 3.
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
        final EditText edit = (EditText) reportDialog.findViewById(R.id.edit);
        TextView sendReprot = (TextView) reportDialog.findViewById(R.id.send);
        sendReprot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送举报请求
                if (reportType == 0) {
                    ToastUtil.showCentered("请选择举报类型");
                } else {
                    reportComment(comment.id, edit.getText().toString().trim());
                }
            }
        });
        reportDialog.show();
    }

    private void reportComment(String id, String message) {
        ApiService service = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // reportType is read when the request is built, turned into a string, and sent along with
        // the comment id, the message and "2".
        service.partsComplaint(id, reportType + "", message, "2").enqueue(new JsonCallback() {
            public void handleSuccess(BaseEntity baseEntity, int code, String msg) {
                if (reportDialog != null && reportDialog.isShowing()) {
                    // 取消dialog dismiss
                    reportDialog.dismiss();
                }
                ToastUtil.showCentered("举报成功");
                // Clearing the choice after success makes a later report pick a reason again;
                // after a failure the dialog stays open with the current choice.
                reportType = 0;
            }

            @Override
            public void onResponse(Object response, int code, String msg) {
                handleSuccess((BaseEntity) response, code, msg);
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {

            }
        });
    }
}
