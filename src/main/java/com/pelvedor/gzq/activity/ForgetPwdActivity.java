/*
 * Handles the first step of password recovery: the user enters a phone number, requests a
 * verification code, then submits phone and code. requestCode stores the code returned by the
 * server in the code field. A next-step click compares the trimmed input against that stored code
 * before submitReset is called. A successful submit opens EditPwdActivity with a "forget" flag and
 * the returned uid. One ClearButtonWatcher instance watches both inputs and shows or hides both
 * clear icons after any edit.
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.me.EditPwdActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.CodeInfo;
import com.pelvedor.gzq.entity.UserInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;

import retrofit2.Call;

/**
 * 找回密码
 */
public class ForgetPwdActivity extends TitleActivity implements View.OnClickListener {
	private View rootView;
	/** 输入手机号，获取验证码，下一步 */
	private EditText phoneInput, codeInput;
	private ImageView clearPhoneButton, clearCodeButton;
	private TextView getCodeButton, nextButton;
	/**
	 * Code from the latest successful getCode response; a later request overwrites it. It starts
	 * empty, but the empty-input check in onClick runs first, so no typed input can match the
	 * initial value.
	 */
	private String code = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextAndAllIcons("找回密码", R.drawable.title_back_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogHelper.debug(className, "返回");
				finish();
			}
		}, 0, 0, null);
		rootView = LayoutInflater.from(this).inflate(R.layout.forget_pwd_activity, null, false);
		setContent(rootView);
		initViews();// 初始化控件
	}

	private void initViews() {
		// A single watcher is shared by both inputs; this works because afterTextChanged rechecks
		// both fields on every change.
		ClearButtonWatcher cbw = new ClearButtonWatcher();
		phoneInput = (EditText) findViewById(R.id.phone);
		phoneInput.addTextChangedListener(cbw);
		clearPhoneButton = (ImageView) findViewById(R.id.clear_phone);
		clearPhoneButton.setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.verify_code);
		codeInput.addTextChangedListener(cbw);
		clearCodeButton = (ImageView) findViewById(R.id.clear_verify_code);
		clearCodeButton.setOnClickListener(this);
		getCodeButton = (TextView) findViewById(R.id.get_verify_code);
		getCodeButton.setOnClickListener(this);
		nextButton = (TextView) findViewById(R.id.reget_pwd_next_step);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_phone: // 清除输入手机框
			phoneInput.setText("");
			break;
		case R.id.get_verify_code: // 点击获取验证码
			if (validatePhone()) {
				requestCode();
			}
			break;
		case R.id.clear_verify_code: // 清除验证码输入框
			codeInput.setText("");
			break;
		case R.id.reget_pwd_next_step: // 找回密码，下一步按钮
			// Checks run in this order: empty input, match against the stored code, then phone and
			// code validation. For example, input " 1234 " trims to "1234" and passes when code is
			// "1234".
			if ("".equals(codeInput.getText().toString().trim())) {
				ToastUtil.showCentered("请输入验证码");
			} else if (codeInput.getText().toString().trim().equals(code)) {
				// validatePhone can still block here with its own toast if the phone field was
				// edited after the code was requested.
				if (validatePhone() && validateCode()) {
					submitReset();
				}
			} else {
				ToastUtil.showCentered("验证码输入错误，请重新输入");
			}
			break;
		}
	}

	/**
	 * 验证手机号码
	 */
	private boolean validatePhone() {
		// Returns true only for non-empty text that passes StringUtils.isMobileNumber; empty and
		// malformed input each get their own toast.
		boolean valid = false;
		String phoneNumber = phoneInput.getText().toString();
		if (phoneNumber != null && phoneNumber.length() > 0) {
			if (!StringUtils.isMobileNumber(phoneNumber)) {
				ToastUtil.showCentered("手机号格式不正确！");
			} else {
				valid = true;
			}
		} else {
			ToastUtil.showCentered("手机号不能为空！");
		}
		return valid;
	}

	/**
	 * 验证验证码
	 */
	private boolean validateCode() {
		// Tests the untrimmed text for length only. On the next-step path the trimmed input is
		// already known to be non-empty, so this passes there.
		boolean valid = false;
		String codeCon = codeInput.getText().toString();
		if (codeCon != null && codeCon.length() > 0) {
			valid = true;
		} else {
			ToastUtil.showCentered("验证码不能为空！");
		}
		return valid;
	}

	private void submitReset() {
		// Sends the raw, untrimmed field contents, not the trimmed values compared in onClick.
		String phoneNumber = phoneInput.getText().toString();
		String codeCon = codeInput.getText().toString();
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).forgetPassword(phoneNumber, codeCon)
				.enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object response, int responseCode, String responseMessage) {
						handleUserInfo((UserInfo) response, responseCode, responseMessage);
					}

					public void handleUserInfo(UserInfo data, int responseCode, String responseMessage) {
						Intent intent = new Intent(ForgetPwdActivity.this, EditPwdActivity.class);
						intent.putExtra("forget", true);
						// The uid from the response is passed on, together with forget=true, for
						// EditPwdActivity to use.
						intent.putExtra("uid", data.getUid());
						openIntent(intent);
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {
					}
				});
	}

	private void requestCode() {
		String phoneNumber = phoneInput.getText().toString();
		// Sends the phone number with the fixed second argument "2".
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getCode(phoneNumber, "2")
				.enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object response, int responseCode, String responseMessage) {
						handleCodeInfo((CodeInfo) response, responseCode, responseMessage);
					}

					public void handleCodeInfo(CodeInfo data, int responseCode, String responseMessage) {
						// Stores the server's code for comparison in onClick. A new request
						// replaces it, so only the most recent code is accepted.
						code = data.getCode();
						ToastUtil.showCentered("验证码已发送，请注意查收短信");
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {
					}
				});
	}

	/**
	 * ClearButtonWatcher为TextWatcher监听，监听EditView内容的变换，如果有内容则显示清除键，如果没有输入内容
	 * 则不显示清除键
	 *
	 */
	private class ClearButtonWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Recomputes both icons from the current text whichever field changed. INVISIBLE keeps
			// each icon's layout space, so the fields do not shift.
			String codPhone = phoneInput.getText().toString();
			if (codPhone != null && codPhone.length() > 0) {
				clearPhoneButton.setVisibility(View.VISIBLE);
			} else {
				clearPhoneButton.setVisibility(View.INVISIBLE);
			}
			String codeCon = codeInput.getText().toString();
			if (codeCon != null && codeCon.length() > 0) {
				clearCodeButton.setVisibility(View.VISIBLE);
			} else {
				clearCodeButton.setVisibility(View.INVISIBLE);
			}
		}
	}

}
