/*
 * Shows the comments on a used-item detail screen and handles every action a user can take on one.
 * getView binds avatar, name, prestige, time, praise count and text, and wires the taps. Avatar or
 * name opens the author's profile, the praise icon or count sends a praise, and a row tap by a
 * logged-in user opens an options dialog with praise, reply, report and copy. The dialogs are
 * fields shared across rows: selectedComment tells the copy button which comment to use, and
 * reportType carries the chosen category from the report icons to the send button.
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
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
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

public class UsedDetailCommentAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private Dialog optionsDialog;
    private List<DetailCommentEntity> comments;
    /**
     * Supplies itemId for replies, and loadComments to refresh the list after a reply succeeds.
     */
    private UsedDetailActivity activity;

    /**
     * Rebuilt each time showReplyDialog opens it; the cancel button in onClick and a successful
     * replyComment close it.
     */
    private Dialog replyDialog;
    /**
     * Reassigned on every getView call, so it points at the content view of the row bound most
     * recently.
     */
    private TextView contentText;
    /**
     * Input field of the current reply dialog, read by its send button and by the cancel button to
     * hide the keyboard.
     */
    private EditText replyEdit;
    /**
     * Created once and reused; showReportDialog sets fresh content each time it opens.
     */
    private Dialog reportDialog;
    /**
     * 0 means no report category is chosen. The sex, bore and ad icons set it to 1, 2 or 3.
     * Opening or closing the report dialog or a successful report sets it back to 0.
     */
    private int reportType = 0;
    // comment whose options dialog is currently open
    private DetailCommentEntity selectedComment;

    public UsedDetailCommentAdapter(Context context,List<DetailCommentEntity> comments,UsedDetailActivity activity){
        this.context = context;
        this.comments = comments;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return comments==null?0:comments.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Rows are recycled here, so every view below is reset, including clearing text and
        // reattaching listeners. Otherwise a reused row would show another comment's data.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_detail_coment, null);
        }

        RoundedImageView headPortraitRiv = ViewFinder.findView(view,R.id.detail_comment_list_photo_iv);
        TextView nameText = ViewFinder.findView(view, R.id.detail_comment_list_name_tv);
        TextView prestigeText = ViewFinder.findView(view, R.id.detail_comment_list_weiwang_tv);
        TextView timeText = ViewFinder.findView(view, R.id.detail_comment_list_time_tv);
        TextView praiseNumText = ViewFinder.findView(view, R.id.detail_comment_list_zan_tv);
        ImageView praiseImage = ViewFinder.findView(view, R.id.detail_comment_list_zan_iv);
        contentText = ViewFinder.findView(view, R.id.detail_comment_list_content_tv);

        // New listeners bound to this position's comment replace the ones from the row's earlier
        // use.
        headPortraitRiv.setOnClickListener(createProfileClickListener(comments.get(position)));
        nameText.setOnClickListener(createProfileClickListener(comments.get(position)));
        praiseImage.setOnClickListener(createPraiseClickListener(comments.get(position)));
        praiseNumText.setOnClickListener(createPraiseClickListener(comments.get(position)));

        if(comments!=null){
            if(!StringUtils.isEmpty(comments.get(position).ulogo)){
                com.bumptech.glide.Glide.with(context).load(comments.get(position).ulogo).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(headPortraitRiv);
            }else{
                // Loading null through Glide replaces any earlier request on this recycled view
                // and shows the gray drawable instead of the previous avatar.
                com.bumptech.glide.Glide.with(context).load((String) null).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(headPortraitRiv);
            }
            if(!StringUtils.isEmpty(comments.get(position).uname)){
                nameText.setText(comments.get(position).uname.trim());
            }else{
                nameText.setText("");
            }
            if(!StringUtils.isEmpty(comments.get(position).prestige)){
                prestigeText.setText("威望："+comments.get(position).prestige.trim());
            }else{
                prestigeText.setText("");
            }
            if(!StringUtils.isEmpty(comments.get(position).time)){
                timeText.setText(comments.get(position).time.trim());
            }else{
                timeText.setText("");
            }
            // A count of zero or less shows blank rather than "0".
            if(comments.get(position).love_number>0){
                praiseNumText.setText(comments.get(position).love_number+"");
            }else{
                praiseNumText.setText("");
            }
            // Only a trimmed praise of "1" shows the pressed icon; any other value, or none, shows
            // the normal one.
            if(!StringUtils.isEmpty(comments.get(position).praise)&&comments.get(position).praise.trim().equals("1")){
                praiseImage.setImageResource(R.drawable.excellentcase_zan_press);
            }else{
                praiseImage.setImageResource(R.drawable.excellentcase_zan);
            }
            if(!StringUtils.isEmpty(comments.get(position).content)){
                contentText.setText(comments.get(position).content.trim());
            }else{
                contentText.setText("");
            }
        }

        // A row tap sends a logged-out user to the login screen instead of opening the options.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLogin()){
                    showOptionsDialog(comments.get(position));
                }
            }
        });

        return view;
    }
    //检查登录状态
    private boolean checkLogin(){
        // Returns true only when MyApplication has a current user; otherwise it starts
        // LoginActivity and returns false, and the caller skips its action.
        boolean loggedIn = false;
        if (MyApplication.getCurrentUser() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            loggedIn = true;
        }
        return loggedIn;
    }

    private View.OnClickListener createProfileClickListener(final DetailCommentEntity comment){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // utype is an int here: 0, 1, 3 and 4 open the user profile with uid, 2 opens the
                // shop page with shopid, and other values do nothing. The new-task flag lets
                // startActivity work from a context that is not an Activity.
                switch (comment.utype) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        Intent intent2User = new Intent(context, UserDetailActivity.class);
                        intent2User.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2User.putExtra("id", comment.uid);
                        context.startActivity(intent2User);
                        break;
                    case 2:
                        Intent intent = new Intent(context, ShopDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", comment.shopid);
                        context.startActivity(intent);
                        break;
                }
            }
        };
    }
    private View.OnClickListener createPraiseClickListener(final DetailCommentEntity comment){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the options dialog first, because this listener also serves the dialog's
                // praise entry.
                if (optionsDialog != null) {
                    if (optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
                praiseComment(comment.id);
            }
        };
    }


    private void praiseComment(final String commentId) {
        // Sends the praise with the comment id and the fixed value "1". Failures are ignored, so
        // nothing changes on screen.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentPraise(commentId, "1").enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity data, int statusCode, String statusMsg) {
                int i=0;
                // Every entry with a matching id is updated, so duplicates all change. For
                // example, a love_number of 4 becomes 5 and praise becomes "1", and the next bind
                // shows the pressed icon with a count of 5.
                for(;i<comments.size();i++){
                    if(commentId.equals(comments.get(i).id)){
                        DetailCommentEntity comment = comments.get(i);
                        comment.praise = "1";
                        comment.love_number++;
                        // The entry is removed and put back at the same index, so list order and
                        // size stay unchanged during the loop.
                        comments.remove(i);
                        comments.add(i,comment);
                    }
                }
                // Redraws the rows so the new icon and count appear.
                notifyDataSetChanged();
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {

            }
        });
    }

    private void showOptionsDialog(final DetailCommentEntity comment) {
        if (optionsDialog == null) {
            optionsDialog = new AlertDialog.Builder(context).create();
        }
        // Remembered for the copy entry, which goes through the shared onClick and has no comment
        // of its own.
        selectedComment = comment;

        // A new content view is inflated on every open, so its listeners refer to this comment and
        // not an earlier one.
        View view = (LayoutInflater.from(context)).inflate(R.layout.dialog_used_detail, null);
        TextView mZanDetailTv = (TextView) view.findViewById(R.id.dialog_detail_zan_tv);
        TextView mCommentDetailTv = (TextView) view.findViewById(R.id.dialog_detail_comment_tv);
        TextView mComplaintDetailTv = (TextView) view.findViewById(R.id.dialog_detail_jubao_tv);
        TextView mCopyDetailTv = (TextView) view.findViewById(R.id.dialog_detail_copy_tv);

        mZanDetailTv.setOnClickListener(createPraiseClickListener(comment));
        mCommentDetailTv.setOnClickListener(createReplyClickListener(comment));
        mComplaintDetailTv.setOnClickListener(createReportClickListener(comment));
        mCopyDetailTv.setOnClickListener(this);

        optionsDialog.setCanceledOnTouchOutside(true);

        // setContentView comes after show(), so the custom layout replaces the one AlertDialog
        // builds when it is first shown.
        optionsDialog.show();
        optionsDialog.setContentView(view);
    }

    private View.OnClickListener createReplyClickListener(final DetailCommentEntity comment){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (optionsDialog != null) {
                    if (optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
                showReplyDialog(v, comment);
            }
        };
    }

    private View.OnClickListener createReportClickListener(final DetailCommentEntity comment){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (optionsDialog != null) {
                    if (optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                }
                showReportDialog(comment);
            }
        };
    }

    private void showReportDialog(final DetailCommentEntity comment) {
        if (reportDialog == null) {
            reportDialog = new Dialog(context, R.style.SpellFullScreenDialog);
        }
        // Setting the content again gives fresh icons with none selected, matching the reset of
        // reportType to 0.
        reportDialog.setContentView(R.layout.edit_report_window);
        reportType = 0;

        final ImageView sexIv = (ImageView) reportDialog.findViewById(R.id.sex);
        final ImageView boreIv = (ImageView) reportDialog.findViewById(R.id.bore);
        final ImageView adIv = (ImageView) reportDialog.findViewById(R.id.ad);
        ImageView closeIv = (ImageView) reportDialog.findViewById(R.id.close_report);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportType = 0;
                reportDialog.dismiss();
            }
        });

        // Each icon selects itself and clears the other two, so only one category shows as chosen
        // at a time.
        sexIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexIv.setSelected(true);
                boreIv.setSelected(false);
                adIv.setSelected(false);
                reportType = 1;
            }
        });

        boreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexIv.setSelected(false);
                boreIv.setSelected(true);
                adIv.setSelected(false);
                reportType = 2;
            }
        });

        adIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexIv.setSelected(false);
                boreIv.setSelected(false);
                adIv.setSelected(true);
                reportType = 3;
            }
        });

        final EditText contentEt = (EditText) reportDialog.findViewById(R.id.edit);
        TextView sendTv = (TextView) reportDialog.findViewById(R.id.send);
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send is refused with a toast until a category is chosen. The text may be empty
                // and is sent trimmed.
                if (reportType == 0) {
                    ToastUtil.showCentered("请选择举报类型");
                } else {
                    reportComment(comment.id, contentEt.getText().toString().trim());
                }
            }
        });
        reportDialog.show();
    }

    private void reportComment(String id, String content) {
        // The category goes out as its decimal string, for example "2" after the bore icon, along
        // with the comment id, the text and the fixed value "2".
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).partsComplaint(id, reportType+""
                , content, "2").enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity data, int statusCode, String statusMsg) {
                if (reportDialog != null) {
                    if (reportDialog.isShowing()) {
                        reportDialog.dismiss();
                    }
                }
                ToastUtil.showCentered("举报成功");
                reportType = 0;
            }

            // A failed report is ignored: the dialog stays open with its current choice and text.
            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the two buttons that register the adapter itself: copy in the options dialog and
        // cancel in the reply dialog.
        switch (v.getId()) {
            case R.id.dialog_detail_copy_tv:
                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed text of selectedComment, or an empty string when none is set
                // or its content is empty.
                String copyText = selectedComment != null && !StringUtils.isEmpty(selectedComment.content)
                        ? selectedComment.content.trim() : "";
                ClipData clip = ClipData.newPlainText("simple text",copyText);
                clipboard.setPrimaryClip(clip);

                if(optionsDialog!=null){
                    if(optionsDialog.isShowing()){
                        optionsDialog.dismiss();
                    }
                }
                break;
            case R.id.used_detail_pop_cacle_tv:
                // Hides the keyboard attached to replyEdit, then closes the reply dialog.
                StringUtils.hideKeyboard(replyEdit);
                if(replyDialog!=null){
                    if(replyDialog.isShowing()){
                        replyDialog.dismiss();
                    }
                }
                break;
        }
    }

    private void showReplyDialog(View v, final DetailCommentEntity comment) {
        // Acts as a toggle: an open reply dialog is closed; otherwise a new one with a new
        // EditText is built, so typed text does not survive a reopen.
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.dismiss();
        } else {
            replyDialog = new Dialog(context, R.style.Push_Dialog_Fullscreen);
            View view = (LayoutInflater.from(context)).inflate(R.layout.dialog_used_detail_edit, null);
            TextView mCancelTv = (TextView) view.findViewById(R.id.used_detail_pop_cacle_tv);
            TextView mSendTv = (TextView) view.findViewById(R.id.used_detail_pop_send_tv);
            replyEdit = (EditText) view.findViewById(R.id.used_detail_pop_content_et);

            mCancelTv.setOnClickListener(this);
            mSendTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input that is empty or only whitespace is refused with a toast.
                    if (replyEdit.getText().toString().trim().equals("")) {
                        ToastUtil.showCentered("评论不能为空");
                    } else {
                        //发布的评论
                        v.setClickable(false);
                        StringUtils.hideKeyboard(replyEdit);
                        // activity.itemId is passed as the first id and the replied comment's id
                        // as the second.
                        replyComment(replyEdit.getText().toString().trim(), activity.itemId, comment.id, v);
                    }
                }
            });

            // The keyboard is requested once the dialog is actually on screen, when replyEdit can
            // take focus.
            replyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    StringUtils.showKeyboard(replyEdit);
                }
            });

            replyDialog.show();
            replyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Window window = replyDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Assigning flags replaces all of the window's flags with FLAG_DIM_BEHIND alone, which
            // dims whatever lies behind the dialog.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            replyDialog.setContentView(view);
        }
    }

    //回复评论
    private void replyComment(String content, String firstItemId, String secondItemId, final View commentView) {
        // On success it closes the reply dialog and calls loadComments on the activity. On failure
        // it only re-enables send, and the typed text stays in the dialog.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commentParts(content, firstItemId, secondItemId).enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity data, int statusCode, String statusMsg) {
                commentView.setClickable(true);
                if (replyDialog != null) {
                    if (replyDialog.isShowing()) {
                        replyDialog.dismiss();
                    }
                }
                activity.loadComments();
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {
                commentView.setClickable(true);
            }
        });
    }
}
