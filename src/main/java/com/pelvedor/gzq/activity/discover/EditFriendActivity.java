/*
 * Shows a settings screen for another user and lets the viewer set a remark name, block or unblock
 * that user's messages, file a report, and follow or unfollow. The user's id, name, report flag
 * and follow flag arrive as intent extras. onCreate builds the views from those extras, then
 * loadShieldState asks the server for the block flag, and its callback corrects the block label.
 * Each action sends its request through an ApiService created from ApiClient's secure Retrofit
 * instance. The matching state field and label change only inside the success callback, and
 * onClick reads those fields to decide what the next tap sends.
 */
package com.pelvedor.gzq.activity.discover;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ShieldMessage;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;

import retrofit2.Call;

public class EditFriendActivity extends TitleActivity implements View.OnClickListener {

    private String userId;
    private String userName;
    /**
     * Block flag: 1 means messages are blocked and the label offers "取消屏蔽". Any other value offers
     * "屏蔽". Set from the server's shield value or after a toggle succeeds.
     */
    private int shieldState = 0;
    /**
     * 1 once this user has been reported, either from the "report" extra or after a successful
     * report. While it is 1, taps on the report label do nothing.
     */
    private int reportState;
    /**
     * Follow flag: 1 means following. It starts from the "attention" extra and is set to 1 or 0
     * when a toggle succeeds.
     */
    private int attentionState;
    private TextView nameView;
    private TextView shieldView;
    private TextView reportView;
    private TextView attentionView;
    private Dialog remarkDialog;
    private Dialog reportDialog;
    /**
     * Category chosen in the report dialog: 0 for none, or 1, 2 or 3 for the image views with ids
     * sex, bore and ad. It is sent to the server as a string.
     */
    private int reportType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back icon closes the screen. The remaining icon slots are passed as 0 and null, so
        // only the back icon is set up.
        setTextAndAllIcons("资料设置", R.drawable.title_back_selector, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.debug(className, "返回");
                finish();
            }
        }, 0, 0, null);
        setContentLayout(R.layout.edit_friend);
        initViews();
        // Must come after initViews, because this call reads userId and its callback writes to
        // shieldView, and initViews assigns both.
        loadShieldState();

    }

    /**
     * Asks the server for the block state of userId. When the response carries list.shield, the
     * value is parsed into shieldState and the label is set: "1" shows "取消屏蔽" and anything else
     * shows "屏蔽". A missing entity or list leaves the label from initViews.
     */
    private void loadShieldState() {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.getShieldMessage(userId).enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object response, int code, String message) {
                handleResponse((ShieldMessage) response, code, message);
            }

            public void handleResponse(ShieldMessage entity, int code, String message) {
                if (entity != null) {
                    if (entity.list != null && entity.list.shield != null) {
                        shieldState = Integer.parseInt(entity.list.shield);
                        if (entity.list.shield.equals("1")) {
                            shieldView.setText("取消屏蔽");
                        } else {
                            shieldView.setText("屏蔽");
                        }
                    }
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
            }
        });
    }

    private void initViews() {
        // The intent extras are read here. report and attention default to 0 when absent, which
        // shows "投诉" and "关注".
        userId = getIntent().getStringExtra("id");
        userName = getIntent().getStringExtra("name");
        reportState = getIntent().getIntExtra("report", 0);
        attentionState = getIntent().getIntExtra("attention", 0);
        LogHelper.error("AA", "name: " + userName + " -- id: " + userId + " -- " + shieldState);
        nameView = (TextView) findViewById(R.id.edit_name);
        nameView.setOnClickListener(this);
        nameView.setText(userName);
        shieldView = (TextView) findViewById(R.id.shield);
        shieldView.setOnClickListener(this);
        // shieldState is still 0 at this point, so this always shows "屏蔽" first. loadShieldState's
        // callback corrects it later.
        if (shieldState == 1) {
            shieldView.setText("取消屏蔽");
        } else {
            shieldView.setText("屏蔽");
        }
        reportView = (TextView) findViewById(R.id.report);
        reportView.setOnClickListener(this);
        if (reportState == 1) {
            reportView.setText("已投诉");
        } else {
            reportView.setText("投诉");
        }
        attentionView = (TextView) findViewById(R.id.attention);
        attentionView.setOnClickListener(this);
        if (attentionState == 1) {
            attentionView.setText("取消关注");
        } else {
            attentionView.setText("关注");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.edit_name:
                showRemarkDialog();
                break;
            case R.id.shield:
                // The request sends the opposite of the current state. With shieldState 1 it sends
                // 2 to unblock, and with 0 it sends 1 to block.
                if (shieldState == 1) {
                    toggleShield(2);
                } else {
                    toggleShield(1);
                }
                break;
            case R.id.report:
                // The dialog opens only while the user is not yet reported. After submitReport
                // succeeds, this tap becomes a no-op.
                if (reportState == 0) {
                    showReportDialog();
                }
                break;
            case R.id.attention:
                // Follows the same mapping as blocking: following (1) sends 2, and anything else
                // sends 1.
                if (attentionState == 1) {
                    toggleAttention(2);
                } else {
                    toggleAttention(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on each tap and keeps it in remarkDialog so that saveRemark's callback
     * can close it.
     */
    private void showRemarkDialog() {
        remarkDialog = new Dialog(this, R.style.SpellFullScreenDialog);
        remarkDialog.setContentView(R.layout.edit_name_window);
        final EditText remarkInput = (EditText) remarkDialog.findViewById(R.id.edit_bzm);
        TextView cancelBtn = (TextView) remarkDialog.findViewById(R.id.cancel);
        TextView okBtn = (TextView) remarkDialog.findViewById(R.id.ok);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remarkDialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepts a remark of 3 to 10 characters. "ab" (length 2) gets the toast, "abc" is
                // sent, and an 11-character entry gets the toast.
                if (remarkInput.getText() != null && remarkInput.getText().length() > 2 && remarkInput.getText().length() < 11) {
                    saveRemark(remarkInput.getText().toString());
                } else {
                    ToastUtil.showCentered("请填写4-20个字节的备注名");
                }
            }
        });
        remarkDialog.show();
    }

    /**
     * Sends the remark with a fixed second argument "2". The response callback does not check the
     * code: it shows the toast, closes the dialog and puts the remark in the name label.
     */
    private void saveRemark(final String remark) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.setRemark(userId, "2", remark).enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object response, int code, String message) {
                handleResponse((BaseEntity) response, code, message);
            }

            public void handleResponse(BaseEntity entity, int code, String message) {
                ToastUtil.showCentered("修改备注名成功");
                remarkDialog.cancel();
                nameView.setText(remark);
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
            }
        });
    }

    /**
     * Each tap builds a new report dialog, kept in reportDialog so that submitReport's callback
     * can close it.
     */
    private void showReportDialog() {
        reportDialog = new Dialog(this, R.style.SpellFullScreenDialog);
        reportDialog.setContentView(R.layout.edit_report_window);
        // Reset on every open so that a category picked in an earlier dialog does not carry over
        // and skip the check in the send button.
        reportType = 0;
        final ImageView sexView = (ImageView) reportDialog.findViewById(R.id.sex);
        final ImageView boreView = (ImageView) reportDialog.findViewById(R.id.bore);
        final ImageView adView = (ImageView) reportDialog.findViewById(R.id.ad);
        ImageView closeBtn = (ImageView) reportDialog.findViewById(R.id.close_report);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportDialog.cancel();
            }
        });
        // The three icons behave as a single choice. Each one selects itself, clears the other two
        // and records its own type number.
        sexView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sexView.setSelected(true);
                boreView.setSelected(false);
                adView.setSelected(false);
                reportType = 1;
            }
        });
        boreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sexView.setSelected(false);
                boreView.setSelected(true);
                adView.setSelected(false);
                reportType = 2;
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sexView.setSelected(false);
                boreView.setSelected(false);
                adView.setSelected(true);
                reportType = 3;
            }
        });
        final EditText reportInput = (EditText) reportDialog.findViewById(R.id.edit);
        TextView sendBtn = (TextView) reportDialog.findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending is blocked until a category is picked. The text itself may be empty and
                // is still sent.
                if (reportType == 0) {
                    ToastUtil.showCentered("请选择投诉类型");
                } else {
                    submitReport(reportInput.getText().toString());
                }
            }
        });

        reportDialog.show();
    }

    /**
     * The category is sent as text, so reportType 2 goes out as "2". A response sets reportState
     * to 1 and closes the dialog, and the dialog cannot reopen after that.
     */
    private void submitReport(String content) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.complainFriend(userId, reportType + "", content).enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object response, int code, String message) {
                handleResponse((BaseEntity) response, code, message);
            }

            public void handleResponse(BaseEntity entity, int code, String message) {
                ToastUtil.showCentered("已投诉");
                reportState = 1;
                reportView.setText("已投诉");
                reportDialog.cancel();

            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
            }
        });
    }

    /**
     * state 1 blocks and state 2 unblocks. The callback stores the result as 1 or 0, so after an
     * unblock the next tap sends 1 again.
     */
    private void toggleShield(final int state) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.shieldMessage(userId, state + "").enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object response, int code, String message) {
                handleResponse((BaseEntity) response, code, message);
            }

            public void handleResponse(BaseEntity entity, int code, String message) {
                if (state == 2) {
                    shieldState = 0;
                    ToastUtil.showCentered("已取消屏蔽");
                    shieldView.setText("屏蔽");
                } else {
                    shieldState = 1;
                    ToastUtil.showCentered("已屏蔽");
                    shieldView.setText("取消屏蔽");
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
            }
        });
    }

    /**
     * Same scheme as toggleShield, for following: 1 follows, 2 unfollows, and attentionState
     * becomes 1 or 0 on success.
     */
    private void toggleAttention(final int state) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.followSomePeople(userId, state + "").enqueue(new JsonCallback() {

            @Override
            public void onResponse(Object response, int code, String message) {
                handleResponse((BaseEntity) response, code, message);
            }

            public void handleResponse(BaseEntity entity, int code, String message) {
                if (state == 2) {
                    attentionState = 0;
                    ToastUtil.showCentered("已取消关注");
                    attentionView.setText("关注");
                } else {
                    attentionState = 1;
                    ToastUtil.showCentered("已关注");
                    attentionView.setText("取消关注");
                }
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
            }
        });
    }

}
