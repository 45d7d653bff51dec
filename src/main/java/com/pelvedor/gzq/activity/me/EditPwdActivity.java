/*
 * Sets a new password for the user id given in the "uid" extra, inside a titled frame that reuses
 * the register step two layout. A text watcher shows the clear icon only while the field holds
 * text, and the submit view sends the text exactly as typed to the edit-password endpoint. What
 * follows success depends on the "forget" extra: that path opens the login screen, while the other
 * clears the local user, raises the shared profile reload flag, starts a chat logout and returns
 * to the main tabs with index 3.
 */
package com.pelvedor.gzq.activity.me;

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

import com.easemob.EMCallBack;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.UserInfo;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

public class EditPwdActivity extends TitleActivity implements
		OnClickListener {

    private EditText pwdEdit;
    
    private ImageView clearPwdView;
    
    private TextView submitView;

	/**
	 * Target account from the "uid" extra; 0 when absent, and then sent as "0".
	 */
	private int uid;
	
	/**
	 * Chooses the post-success path; false when the "forget" extra is absent.
	 */
	private boolean forgetPwd;
	
	private View contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTextAndAllIcons("设置新密码", R.drawable.title_back_selector, 0,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogHelper.debug(className, "返回");
                        finish();
                    }
                }, 0, 0, null);
				
		// initViews must run after setContent, because its findViewById lookups target this
		// inflated layout.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.register_two_activity, null, false);
		setContent(contentView);
		
		initViews();
	}

	private void initViews() {
		forgetPwd = getIntent().getBooleanExtra("forget", false);
		uid = getIntent().getIntExtra("uid", 0);
		
        pwdEdit = (EditText) findViewById(R.id.pwd); 
        PasswordWatcher pwdWatcher = new PasswordWatcher();
        pwdEdit.addTextChangedListener(pwdWatcher);
		
		clearPwdView = (ImageView) findViewById(R.id.clear_pwd);
		// Hidden at start because the field starts empty; the watcher controls it after the first
		// edit.
		clearPwdView.setVisibility(View.INVISIBLE);
		clearPwdView.setOnClickListener(this);
		
        submitView = (TextView) findViewById(R.id.submit_pwd);
        submitView.setOnClickListener(this);
	}


	private class PasswordWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every change, including the programmatic clear in onClick, so clearing
			// the field also hides the icon.
			if (!isPwdFilled()) {
				clearPwdView.setVisibility(View.INVISIBLE);
			} else {
				clearPwdView.setVisibility(View.VISIBLE);
			}
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_pwd:
			pwdEdit.setText("");
			break;
		case R.id.submit_pwd:
			// Any non-empty text passes, even a single space, and no trimming is applied.
			if (isPwdFilled()) {
				submitPwd();
			} else {
				ToastUtil.showCentered("密码不能为空！");
			}
			break;
		default:
			break;
		}
	}
	
	private void submitPwd() {
		final String pwd = pwdEdit.getText().toString();
		ApiClient.getSecureInstance().getRetrofit()
		.create(ApiService.class)
		.editPassword(uid+"",pwd).enqueue(new JsonCallback() {
			
			@Override
			public void onResponse(Object t, int statusCode,
					String message) {
				handleResponse((UserInfo)t, statusCode, message);
				
			}
			public void handleResponse(UserInfo res,int code,String msg){
				ToastUtil.showCentered("设置新密码成功");
				if(forgetPwd){
					openActivity(LoginActivity.class);
				}else{
					// Session teardown happens before the tab screen starts: the stored user is
					// cleared, the shared reload flag set, and chat logout started without waiting
					// for it.
					MyApplication.clearCurrentUser();
					AppConstants.isProfileReloadNeeded = true;
					logoutChat();
					Intent it = new Intent(EditPwdActivity.this,TabHostActivity.class);
					// A shared static, so it is written before startActivity for the next screen
					// to see it.
					AppConstants.mainTabIndex = 3;
					startActivity(it);
					EditPwdActivity.this.finish();
				}
			}
			@Override
			public void onResponseFail(Call call, Throwable cause) {
				
			}
		});
	}

	private boolean isPwdFilled() {
		String pwd = this.pwdEdit.getText().toString();
		// A length test only, so whitespace counts as filled.
		return pwd != null && pwd.length() > 0;
	}
	
    /**
     * Chat logout errors and progress are ignored; only success is logged.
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
}
