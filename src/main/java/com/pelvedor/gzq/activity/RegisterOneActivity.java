/*
 * Runs the first registration screen, which collects a city, a phone number and an SMS code and
 * then sends them to the server. A click on the city row starts SearchCityHostActivity, and
 * onActivityResult stores the returned city name and id. The get-code button validates the phone
 * and calls getCode. The next-step button requires a city, a valid phone and a non-empty code
 * before calling registerFirst, whose uid goes to RegisterTwoActivity as an int extra. A shared
 * watcher shows each clear icon only while its field has text.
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

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.CodeInfo;
import com.pelvedor.gzq.entity.UserInfo;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

public class RegisterOneActivity extends TitleActivity implements OnClickListener {

    /**
     * Overwritten in every onCreate, so closeScreen finishes the most recently created screen of
     * this type.
     */
    private static RegisterOneActivity instance;
    private LinearLayout cityLayout;// 所在城市
    private EditText phoneEdit;// 手机号
    private EditText verifyCodeEdit;// 验证码
    private TextView cityNameView; // 城市名称
    private TextView getVerifyCodeButton; // 获取验证码
    private TextView nextStepButton; // 下一步
    private ImageView clearPhoneButton, clearVerifyCodeButton; // 清空

    private View rootView; // 根视图

    /**
     * Stays null until a city comes back from the picker, and the next-step click refuses to go on
     * while it is null.
     */
    private String cityId;
    private String verifyCode; // 验证码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setTextAndAllIcons("注册", R.drawable.title_back_selector, 0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(className, "返回");
                finish();
            }
        }, 0, 0, null);

        // Inflated without a parent and handed to setContent; initViews finds its widgets through
        // the activity's findViewById, so it runs only after this.
        rootView = LayoutInflater.from(this).inflate(R.layout.register_one_activity, null, false);
        setContent(rootView);
        initViews();
    }

    private void initViews() {
        // One watcher instance serves both fields and re-reads both on every change, so editing
        // either field refreshes both clear icons.
        PhoneCodeWatcher codeWatcher = new PhoneCodeWatcher();
        cityLayout = (LinearLayout)findViewById(R.id.search_city);
        cityLayout.setOnClickListener(this);

        cityNameView = (TextView)findViewById(R.id.city_name);

        phoneEdit = (EditText)findViewById(R.id.phone);
        phoneEdit.addTextChangedListener(codeWatcher);
        clearPhoneButton = (ImageView)findViewById(R.id.clear_phone);
        clearPhoneButton.setOnClickListener(this);

        verifyCodeEdit = (EditText)findViewById(R.id.verify_code);
        verifyCodeEdit.addTextChangedListener(codeWatcher);
        clearVerifyCodeButton = (ImageView)findViewById(R.id.clear_verify_code);
        clearVerifyCodeButton.setOnClickListener(this);

        getVerifyCodeButton = (TextView)findViewById(R.id.get_verify_code);
        getVerifyCodeButton.setOnClickListener(this);

        nextStepButton = (TextView)findViewById(R.id.register_next_step);
        nextStepButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_phone: // 清空手机
                phoneEdit.setText("");
                break;

            case R.id.get_verify_code: // 获取验证码
                // checkPhone shows its own toast on failure, so nothing more is shown here when it
                // returns false.
                if (checkPhone()) {
                    requestVerifyCode();
                }

                break;

            case R.id.clear_verify_code: // 清空验证码
                verifyCodeEdit.setText("");
                break;

            case R.id.search_city: // 选择城市
                Intent searchCityIntent = new Intent(this, SearchCityHostActivity.class);
                // onActivityResult keys on a result code of 100, not on this request code.
                startActivityForResult(searchCityIntent, 100);
                break;

            case R.id.register_next_step:// 注册下一步
                // The city is checked first, so a missing city is reported before any phone or
                // code problem.
                if (cityId == null) {
                    ToastUtil.showCentered("请选择一个城市");
                    return;
                }

                // Short-circuit order: the code is only checked once the phone passes, so at most
                // one validation toast appears per click.
                if (checkPhone() && checkVerifyCode()) {
                    registerUser();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        String cellphone = phoneEdit.getText().toString();

        // Sends the entered phone with the fixed second argument "1". On success the returned code
        // is kept and a sent-notice toast shown; the empty failure handler adds nothing beyond
        // what JsonCallback does itself.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getCode(cellphone, "1").enqueue(new JsonCallback<CodeInfo>(this, true, true) {
            @Override
            public void onResponse(CodeInfo response, int retCode, String message) {
                verifyCode = response.getCode();
                ToastUtil.showCentered("验证码已发送，请注意查收短信");
            }

            @Override
            public void onResponseFail(Call<CodeInfo> call, Throwable t) {

            }
        });

    }

    /**
     * 注册第一步
     */
    private void registerUser() {
        String cellphone = phoneEdit.getText().toString();
        String verify = verifyCodeEdit.getText().toString();

        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .registerFirst(cellphone, cityId, verify).enqueue(new JsonCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo response, int retCode, String message) {
                int uid = response.getUid();
                Intent intent = new Intent(RegisterOneActivity.this, RegisterTwoActivity.class);
                intent.putExtra("uid", uid);
                openIntent(intent);
            }

            @Override
            public void onResponseFail(Call<UserInfo> call, Throwable t) {

            }
        });
    }

    private boolean checkPhone() {
        String phone = phoneEdit.getText().toString();
        // For example, "" gives the empty-number toast, and a non-empty string that
        // StringUtils.isMobileNumber rejects gives the format toast; either case returns false.
        if (phone == null || phone.length() <= 0) {
            ToastUtil.showCentered("手机号不能为空！");

            return false;
        }

        if (!StringUtils.isMobileNumber(phone)) {
            ToastUtil.showCentered("手机号格式不正确！");

            return false;
        }

        return true;
    }

    private boolean checkVerifyCode() {
        String phoneCode = verifyCodeEdit.getText().toString();
        if (phoneCode == null || phoneCode.length() <= 0) {
            ToastUtil.showCentered("验证码不能为空！");

            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 100 is accepted, and the data's extras are then read for
        // "city_name" and "city_id"; the name is shown before cityId is set.
        if (100 == resultCode) {
            cityNameView.setText(data.getExtras().getString("city_name"));
            cityId = data.getExtras().getString("city_id");

            LogHelper.debug(className, "城市名称：" + cityNameView.getText() + "-- 城市ID：" + cityId);
        }
    }

    private class PhoneCodeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the icon with INVISIBLE, which keeps its layout space so the field
            // does not shift.
            String cellphone = phoneEdit.getText().toString();
            if (cellphone != null && cellphone.length() > 0) {
                clearPhoneButton.setVisibility(View.VISIBLE);
            } else {
                clearPhoneButton.setVisibility(View.INVISIBLE);
            }

            String verifyCode = verifyCodeEdit.getText().toString();
            if (verifyCode != null && verifyCode.length() > 0) {
                clearVerifyCodeButton.setVisibility(View.VISIBLE);
            } else {
                clearVerifyCodeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 关闭此页面
     */
    public static void closeScreen() {
        // Relies on onCreate having set instance; if no screen of this type was ever created,
        // instance is null and this call throws.
        instance.finish();
    }
}
