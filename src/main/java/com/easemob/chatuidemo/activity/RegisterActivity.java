/*
 * Creates a chat server account from the typed username and password. Both inputs are trimmed and
 * must be non-empty. The server call runs on a background thread, and its outcome comes back to
 * the UI thread as a toast. On success the screen also sets RESULT_OK and closes.
 */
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
		final String username = usernameEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString().trim();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// the account is created on the chat server, off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(username, password);
					// Toasts and finish must run on the UI thread, so the result is posted back
					// with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (final EaseMobException e) {
					// On failure the screen stays open with its input so the user can try again.
					// The message comes from the exception.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RegisterActivity.this, "注册失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
