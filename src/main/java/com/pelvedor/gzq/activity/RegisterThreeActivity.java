/*
 * Runs the third registration screen, where the user sets a nickname and picks a car brand. The
 * User built in RegisterTwoActivity arrives as the serializable extra "user". The brand row starts
 * CarBrandActivity, and its result fills carId and the brand label. On next step, checkInputs
 * requires both a nickname and a brand label, and requestRegister checks the nickname's characters
 * and length before calling registerThird. On success the nickname goes into the User, which
 * becomes the application's current user and is passed to RegisterFourActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.me.CarBrandActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.RegistThreeInfo;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

/**
 * 第三步 设置账号昵称和关注的品牌
 */
public class RegisterThreeActivity extends TitleActivity implements OnClickListener {

    /**
     * Set in each onCreate; closeScreen finishes whichever instance was created last.
     */
    private static RegisterThreeActivity instance;

    private View rootView; // 根视图

    private EditText nickEdit;
    private ImageView clearNickButton;
    private TextView nextStepButton, brandNameView;
    private LinearLayout brandLayout;// 关注品牌
    /**
     * Starts as an empty string, so registerThird receives "" rather than null if no brand id was
     * ever returned.
     */
    private String carId = "";

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setTextAndAllIcons("设置账号", R.drawable.title_back_selector, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(className, "返回");
                finish();
            }
        }, 0, 0, null);

        rootView = LayoutInflater.from(this).inflate(R.layout.register_three_activity, null, false);
        setContent(rootView);
        initViews();
    }

    private void initViews() {
        // Read before the widgets are set up; requestRegister needs it for the uid and later fills
        // in the nickname.
        user = (User)getIntent().getSerializableExtra("user");

        NickNameWatcher nickNameWatcher = new NickNameWatcher();
        nickEdit = (EditText)findViewById(R.id.nick_name);
        nickEdit.addTextChangedListener(nickNameWatcher);
        clearNickButton = (ImageView)findViewById(R.id.clear_nick);
        clearNickButton.setOnClickListener(this);

        nextStepButton = (TextView)findViewById(R.id.set_account_next_step);
        brandNameView = (TextView)findViewById(R.id.set_brand_tv);
        nextStepButton.setOnClickListener(this);

        brandLayout = (LinearLayout)findViewById(R.id.set_brand);
        brandLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_nick: // 清空昵称
                nickEdit.setText("");
                break;

            case R.id.set_brand: // 选择品牌
                Intent intent = new Intent(this, CarBrandActivity.class);
                // The result handler matches on a result code of 10000 from the brand screen, not
                // on this request code of 100.
                startActivityForResult(intent, 100);
                break;

            case R.id.set_account_next_step:// 设置账号下一步
                if (checkInputs()) {
                    requestRegister();
                }
                break;
            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (10000 == resultCode) { // 返回车品牌
            // The null check guards the extras lookup when the brand screen returns without data.
            if (data != null) {
                carId = data.getExtras().getString("carId");
                brandNameView.setText(data.getExtras().getString("car_name"));
                LogHelper.debug(className, "brand: " + carId);
            }
        }
    }

    private void requestRegister() {
        // Concatenating with "" turns the int uid into the string that registerThird takes.
        String uid = "" + user.getUid();
        String nickname = nickEdit.getText().toString();

        // Nickname must be one or more ASCII letters, digits, underscores or characters in the CJK
        // ideograph range U+4E00–U+9FA5. For example, "car_1" passes and "car 1" fails on the
        // space. Length is also rejected when StringUtils.isTooLong reports it over 20.
        if (!StringUtils.matches(nickname, "^[a-zA-Z0-9_\u4e00-\u9fa5]+$")
                || StringUtils.isTooLong(nickname, 20)) {
            ToastUtil.showCentered("昵称不能超过20个字节，仅能使用汉字、英文、数字及下划线");
            return;
        }

        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .registerThird(uid, nickname, carId).enqueue(new JsonCallback<RegistThreeInfo>() {
            @Override
            public void onResponse(RegistThreeInfo response, int retCode, String message) {
                // An optional message from the server is shown first, and registration still moves
                // on when it is empty.
                String popcon = response.getPopcon();
                if (! StringUtils.isEmpty(popcon)) {
                    ToastUtil.showCentered(popcon);
                }

                // The validated nickname is written into the User before it is stored as the
                // current user and passed on, so both the application and the next screen see the
                // new name.
                user.setName(nickname);
                MyApplication.setCurrentUser(user);
                Intent intent = new Intent(RegisterThreeActivity.this, RegisterFourActivity.class);
                intent.putExtra("user", user);
                openIntent(intent);
            }

            @Override
            public void onResponseFail(Call<RegistThreeInfo> call, Throwable t) {

            }
    });
    }

    private boolean checkInputs() {
        String nickname = nickEdit.getText().toString();
        if (nickname == null || nickname.length() <= 0) {
            ToastUtil.showCentered("昵称不能为空！");
            return false;
        }

        // A brand counts as chosen when its label is non-empty, not when carId is set; the label
        // is filled in onActivityResult along with carId.
        String carName = brandNameView.getText().toString();
        if (carName.isEmpty()) {
            ToastUtil.showCentered("请选择关注品牌！");
            return false;
        }

        return true;
    }

    private class NickNameWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear icon with INVISIBLE, keeping its layout space.
            String nickText = nickEdit.getText().toString();
            if (nickText != null && nickText.length() > 0) {
                clearNickButton.setVisibility(View.VISIBLE);
            } else {
                clearNickButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void closeScreen() {
        // Precondition: onCreate must have run, or instance is null and this throws.
        instance.finish();
    }
}
