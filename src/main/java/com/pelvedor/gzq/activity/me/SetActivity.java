/*
 * Settings screen that shows the user's phone number and the app version, opens the settings
 * sub-screens, clears Glide's image caches and logs the user out. The phone number arrives as the
 * "phone" intent extra and is kept in the phone field. It is replaced when VerifyActivity, started
 * with request code 8101, replies with result code 8100. Both the title-bar back button and the
 * hardware back key hand the current phone back to the caller with result code 108. Logging out
 * clears the cached user, resets the global counters in AppConstants, broadcasts the change, opens
 * LoginActivity and then signs out of the chat service.
 */
package com.pelvedor.gzq.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;

public class SetActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Clickable rows; init registers this activity as the click listener for each of them.
     */
    private RelativeLayout aboutPhoneRl, clearRl, editPwdRl, myQrRl, bind, integral;
    private TextView aboutPhoneTv, version;
    private Button loginOutBtn;
    /**
     * Latest known phone number, returned to the caller on back. getStringExtra yields null when
     * the extra is absent, so this can become null after loadPhoneNumber.
     */
    private String phone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title-bar back mirrors onKeyDown: both return result 108 with the phone extra, so a
        // change to one should be made to the other.
        setTextAndAllIcons("我的设置", R.drawable.title_back_selector, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.debug(className, "返回");
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                setResult(108, intent);
                finish();
            }
        }, 0, 0, null);
        setContentLayout(R.layout.set_activity);
        // init must run first, because loadPhoneNumber writes into aboutPhoneTv, which init looks
        // up; in the reverse order that field would still be null.
        init();
        loadPhoneNumber();
    }

    /**
     * The field is assigned even when the extra is missing or empty, but the label changes only
     * for a non-empty value, so the layout's default text remains otherwise.
     */
    private void loadPhoneNumber() {
        phone = getIntent().getStringExtra("phone");
        if (!StringUtils.isEmpty(phone)) {
            aboutPhoneTv.setText(phone);
        }
    }

    private void init() {
        // The returned user is dereferenced directly, so a current user must be set before this
        // screen opens.
        User currUser = MyApplication.getCurrentUser();
        String userName = currUser.getName();
        int userSex = currUser.getGender();
        if (userSex == 0)
        {
        }
        String userArea = currUser.getAddress();

        editPwdRl = (RelativeLayout) findViewById(R.id.edit_pwd);
        editPwdRl.setOnClickListener(this);

        myQrRl = (RelativeLayout) findViewById(R.id.my_qr);
        myQrRl.setOnClickListener(this);

        bind = (RelativeLayout) findViewById(R.id.bind_social);
        bind.setOnClickListener(this);

        integral = (RelativeLayout) findViewById(R.id.integral);
        integral.setOnClickListener(this);

        aboutPhoneRl = (RelativeLayout) findViewById(R.id.set_about_phone_rl);
        aboutPhoneRl.setOnClickListener(this);

        clearRl = (RelativeLayout) findViewById(R.id.set_clear_rl);
        clearRl.setOnClickListener(this);

        aboutPhoneTv = (TextView) findViewById(R.id.set_about_phone_tv);

        loginOutBtn = (Button) findViewById(R.id.set_login_out_btn);
        loginOutBtn.setOnClickListener(this);

        version = (TextView) findViewById(R.id.version_code_right_tv);
        // The label is the app version name prefixed with "V".
        version.setText("V" + StringUtils.getAppVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_about_phone_rl:
                // 8101 is the request code checked in onActivityResult; VerifyActivity answers
                // with 8100 after a successful bind.
                Intent intent = new Intent(SetActivity.this, VerifyActivity.class);
                startActivityForResult(intent, 8101);
                break;

            case R.id.edit_pwd:
                Intent i = new Intent(SetActivity.this, EditPwdActivity.class);
                // EditPwdActivity receives the current user's uid as the "uid" extra.
                i.putExtra("uid", MyApplication.getCurrentUser().getUid());
                startActivity(i);
                break;

            case R.id.set_clear_rl:
                // disk cache is cleared off the main thread, memory cache on it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(SetActivity.this).clearDiskCache();
                    }
                }).start();
                Glide.get(SetActivity.this).clearMemory();
                // The toast appears at once, without waiting for the background disk clear to
                // finish.
                ToastUtil.showCentered("清理完成");
                break;

            case R.id.my_qr:
                startActivity(new Intent(SetActivity.this, MyQrActivity.class));
                break;

            case R.id.bind_social:
                startActivity(new Intent(SetActivity.this, BindSocialActivity.class));
                break;

            case R.id.integral:
                startActivity(new Intent(SetActivity.this, IntegralActivity.class));
                break;

            case R.id.set_login_out_btn:
                showLogoutDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a full-screen confirmation dialog from exit_window; cancel only closes it, and ok
     * runs the whole logout sequence.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
        dialog.setContentView(R.layout.exit_window);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // After the user is cleared, the global state is reset: the main tab index becomes
                // 3, the dynamic tab index 0, a profile reload is flagged and every unread counter
                // returns to zero, so the next session starts from these values.
                MyApplication.clearCurrentUser();

                AppConstants.mainTabIndex = 3;
                AppConstants.dynamicTabIndex = 0;
                AppConstants.isProfileReloadNeeded = true;
                AppConstants.unreadAtCount=0;
                AppConstants.unreadCommentCount=0;
                AppConstants.unreadPraiseCount= 0;
                AppConstants.unreadFansCount=0;
                AppConstants.unreadIntroducerCount= 0;
                AppConstants.unreadShareCount=0;
                AppConstants.unreadSecretaryCount=0;
                AppConstants.unreadVideoCount=0;
                AppConstants.unreadNewsCount=0;
                AppConstants.unreadGoodsCount=0;
                //后台注销，清空所有个数
                Intent intent = new Intent("com.pelvedor.message");
                // Broadcast on the "com.pelvedor.message" action so that receivers registered for
                // it can react to the zeroed counts.
                sendBroadcast(intent);
                // The login screen is opened before the asynchronous chat logout is started, and
                // finish then removes this screen from the back stack.
                startActivity(new Intent(SetActivity.this, LoginActivity.class));
                logoutChat();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Signs out of the chat service through the application's logout; only success is logged,
     * because the progress and error callbacks have empty bodies.
     */
    void logoutChat() {
        MyApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                LogHelper.debug(className, "环信已退出!");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is consumed and returns result 108 with the
        // phone; repeats and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("phone", phone);
            setResult(108, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the pair request 8101 / result 8100 from VerifyActivity is handled; an empty phone
        // in the reply keeps both the label and the field unchanged.
        if (requestCode == 8101) {
            if (resultCode == 8100) {
                String result = intent.getStringExtra("phone");
                if (!StringUtils.isEmpty(result)) {
                    aboutPhoneTv.setText(result);
                    phone = result;
                }
            }
        }
    }
}
