package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.pelvedor.gzq.R;

/**
 * 注册聊天账号
 */
public class RegisterActivity extends BaseActivity {

	private EditText usernameEditText;
	private EditText passwordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_register);
		usernameEditText = (EditText) findViewById(R.id.register_username);
		passwordEditText = (EditText) findViewById(R.id.register_password);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		String username = usernameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			EMChatManager.getInstance().createAccountOnServer(username, password);
			Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} catch (EaseMobException e) {
			Toast.makeText(this, "注册失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
