/*
 * Runs the second registration screen, where the user sets a password for the uid made in step
 * one. initViews reads the int "uid" extra and wires a watcher that shows the clear icon only
 * while the field has text. On submit, a non-empty password is sent with the uid to register.
 * Fields from the server's UserInfo are copied into a new User, which goes to
 * RegisterThreeActivity as the extra "user".
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.entity.UserInfo;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

/**
 * 第二步 设置密码
 */
public class RegisterTwoActivity extends TitleActivity implements OnClickListener {

    /**
     * Set in each onCreate, so closeScreen finishes the most recent instance.
     */
    private static RegisterTwoActivity instance;

    private int uid;
    private EditText passwordEdit;
    private ImageView clearPasswordButton;
    private TextView submitButton;

    private View rootView; // 根视图

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setTextAndAllIcons("设置密码", R.drawable.title_back_selector, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(className, "返回");
                finish();
            }
        }, 0, 0, null);

        rootView = LayoutInflater.from(this).inflate(R.layout.register_two_activity, null, false);
        setContent(rootView);
        initViews();
    }

    private void initViews() {
        // Falls back to 0 when the intent has no "uid" extra, and that 0 would then be sent to
        // register.
        uid = getIntent().getIntExtra("uid", 0);
        LogHelper.debug(className, "uid: " + uid);

        passwordEdit = (EditText)findViewById(R.id.pwd);
        PasswordWatcher pwdWatcher = new PasswordWatcher();
        passwordEdit.addTextChangedListener(pwdWatcher);

        clearPasswordButton = (ImageView)findViewById(R.id.clear_pwd);
        // Hidden at start because the watcher only fires on later edits and the field begins
        // empty.
        clearPasswordButton.setVisibility(View.INVISIBLE);
        clearPasswordButton.setOnClickListener(this);

        submitButton = (TextView)findViewById(R.id.submit_pwd);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_pwd: // 清空密码
                passwordEdit.setText("");
                break;

            case R.id.submit_pwd:// 确定密码
                // checkPassword shows no message itself, so the empty-password toast is shown here
                // instead.
                if (checkPassword()) {
                    requestSetPassword();
                } else {
                    ToastUtil.showCentered("密码不能为空！");
                }
                break;

            default:
                break;
        }
    }

    private void requestSetPassword() {
        String password = passwordEdit.getText().toString();

        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .register("" + uid, password).enqueue(new JsonCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo response, int retCode, String message) {
                // The User is built from the server's response rather than local input, so its uid
                // and token are the ones the server issued; the response's logo becomes the
                // avatar.
                User user = new User();
                user.setUid(response.getUid());
                user.setToken(response.getToken());
                user.setType(response.getType());
                user.setGender(response.getGender());
                user.setName(response.getName());
                user.setAvatar(response.getLogo());
                user.setPassword(response.getPassword());

                Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
                // RegisterThreeActivity reads this back with getSerializableExtra under the same
                // "user" key.
                intent.putExtra("user", user);
                openIntent(intent);
            }

            @Override
            public void onResponseFail(Call<UserInfo> call, Throwable t) {

            }
        });
    }

    private boolean checkPassword() {
        String password = passwordEdit.getText().toString();
        // Only non-emptiness is required: "a" passes and "" fails, and no length or content rule
        // applies.
        if (password != null && password.length() > 0) {
            return true;
        }

        return false;
    }

    private class PasswordWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Reuses checkPassword so the icon's visibility follows the same non-empty rule as
            // submission.
            if (!checkPassword()) {
                clearPasswordButton.setVisibility(View.INVISIBLE);
            } else {
                clearPasswordButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 关闭此页面
     */
    public static void closeScreen() {
        // Throws if called before any screen of this type has run onCreate, since instance is
        // still null.
        instance.finish();
    }

}
