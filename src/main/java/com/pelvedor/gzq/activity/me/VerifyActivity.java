/*
 * Phone verification used to change the account's number. The user enters a phone number and
 * requests a code. The code returned in the server response is kept in the code field. On "next
 * step", the typed code is compared with the stored one, and only a match sends changePhoneNumber.
 * Success returns the phone with result code 8100, the value SetActivity checks for its request
 * 8101.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCityHostActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CodeInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;

import retrofit2.Call;

public class VerifyActivity extends TitleActivity implements View.OnClickListener {

    private EditText phoneEt, codeEt;
    private TextView getCodeBtn, nextStepBtn;
    private View viewContainer;
    /**
     * Holds the code from the last successful getCode response. Its initial "" can never match,
     * because validateCode rejects empty input before verifyAndBind runs.
     */
    private String code = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTextAndAllIcons("验证手机号", R.drawable.title_back_selector, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.debug(className, "返回");
                finish();
            }
        }, 0, 0, null);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent and handed to TitleActivity's setContent as the body under the
        // title bar.
        viewContainer = inflater.inflate(R.layout.verify_activity, null, false);
        setContent(viewContainer);
        initViews();
    }

    private void initViews() {
         phoneEt = (EditText) this.findViewById(R.id.phonenumber);
        codeEt = (EditText) this.findViewById(R.id.vericode);
        getCodeBtn = (TextView) this.findViewById(R.id.get_verify_code);
        getCodeBtn.setOnClickListener(this);
        nextStepBtn = (TextView) this.findViewById(R.id.register_next_step);
        nextStepBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code:
                // A code is requested only after validatePhone passes, which shows its own toast
                // on failure.
                if (validatePhone()) {
                    requestCode();
                }
                break;

            case R.id.search_city:
                startActivityForResult(new Intent(VerifyActivity.this, SearchCityHostActivity.class), 100);
                break;

            case R.id.register_next_step:
                // Through short-circuiting, the code is checked only when the phone is valid, so
                // at most one error toast appears per tap.
                if (validatePhone() && validateCode()) {
                    verifyAndBind();
                }
                break;
            default:
                break;
        }

    }

    private void requestCode() {
        final String phone = phoneEt.getText().toString();
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.getCode(phone, "3").enqueue(new JsonCallback<CodeInfo>(VerifyActivity.this, true, true) {

            @Override
            public void onResponse(CodeInfo codeInfo, int resultcode, String message) {
                // The returned code is stored for the local comparison in verifyAndBind.
                code = codeInfo.getCode();
                ToastUtil.showCentered("验证码已发送，请注意查收短信");
            }

            @Override
            public void onResponseFail(Call<CodeInfo> call, Throwable throwable) {

            }
        });
    }

    private void verifyAndBind() {
        final String phone = phoneEt.getText().toString();

        String setCode = codeEt.getText().toString();

        // A mismatch shows a toast and returns before any network call is made.
        if(!setCode.equals(code)){
            ToastUtil.showCentered("验证码输入错误");
            return;
        }

        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.changePhoneNumber(phone).enqueue(new JsonCallback<BaseEntity>(VerifyActivity.this, true, true) {

            @Override
            public void onResponse(BaseEntity data, int resultcode, String message) {
                ToastUtil.showCentered("绑定成功");
                Intent intent = new Intent();
                intent.putExtra("phone", phone);
                // Result 8100 with the "phone" extra is what SetActivity reads to update its
                // label.
                setResult(8100, intent);
                finish();
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable throwable) {

            }
        });
    }

    /**
     * The checks run in order (empty, then StringUtils.isMobileNumber), and each failure shows
     * exactly one toast before returning false.
     */
    private boolean validatePhone() {
        boolean isLegal = false;
        String phoneNum = phoneEt.getText().toString();
        if (phoneNum == null || phoneNum.length() <= 0) {
            ToastUtil.showCentered("手机号不能为空！");
        } else if (!StringUtils.isMobileNumber(phoneNum)) {
            ToastUtil.showCentered("手机号格式不正确！");
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    /**
     * Only emptiness is checked here; the content is compared later in verifyAndBind.
     */
    private boolean validateCode() {
        boolean isLegal = false;
        String verifyCode = codeEt.getText().toString();
        if (verifyCode == null || verifyCode.length() <= 0) {
            ToastUtil.showCentered("验证码不能为空！");
        } else {
            isLegal = true;
        }
        return isLegal;
    }

}
