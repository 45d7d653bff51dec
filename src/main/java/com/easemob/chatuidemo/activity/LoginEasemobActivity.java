/*
 * Login screen for the chat SDK. When DemoHelper reports an existing session, onCreate goes
 * straight to MainActivity and never inflates the form. Otherwise it shows the form and prefills
 * the username from MyApplication. login() validates the input and opens a nickname prompt.
 * onActivityResult receives that prompt's answer, shows a progress dialog and calls the SDK login,
 * whose callbacks move to the UI thread to navigate or show a toast. The nickSet flag links the
 * dialog's cancel listener to the success callback.
 */
package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;

/**
 * 登陆页面
 * 
 */
public class LoginEasemobActivity extends BaseActivity {
	/**
	 * Set only in the already-logged-in branch of onCreate and read in onResume.
	 */
	private boolean alreadyLoggedIn = false;
	/**
	 * Both inputs are assigned only in the else branch of onCreate, so they stay null when the
	 * activity skipped straight to MainActivity.
	 */
	private EditText usernameInput;
	EditText passwordInput;

	/**
	 * Captured by login() and read later by onActivityResult, so the SDK login uses the text as it
	 * was when the nickname prompt opened.
	 */
	String username;
	String password;
	/**
	 * Set when a nickname comes back and cleared if the progress dialog is cancelled. onSuccess
	 * checks it so that a cancelled attempt does not open MainActivity.
	 */
	boolean nickSet;
    /**
     * Request code that lets onActivityResult tell the nickname prompt's result apart from
     * RegisterActivity's, which uses 0.
     */
    public static final int REQUEST_NICK = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 如果已经登录，直接进入主页面
		if (DemoHelper.getInstance().isLoggedIn()) {
			alreadyLoggedIn = true;
			startActivity(new Intent(this, MainActivity.class));
		} else {
			setContentView(R.layout.easemob_activity_login);

			usernameInput = (EditText) findViewById(R.id.username);
			passwordInput = (EditText) findViewById(R.id.password);

			usernameInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Prefills the saved id only when MyApplication has one, so a first login starts with
			// an empty field.
			if(MyApplication.getInstance().getHXId() != null)
				usernameInput.setText(MyApplication.getInstance().getHXId());
		}
		

	}

	/**
	 * Takes a View so it can serve as a click handler. The network check runs before the field
	 * checks, and trimming makes a blank entry such as "   " count as empty.
	 */
	public void login(View view) {
		if (!com.easemob.chatuidemo.utils.NetUtils.hasNetwork(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		
		username = usernameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
        // AlertDialog here is an activity started for a result. editTextShow turns on its input,
        // and edit_text prefills that input with the username, so the default nickname is the
        // login name.
        Intent it = new Intent(this,AlertDialog.class);
        it.putExtra("editTextShow",true);
        it.putExtra("titleIsCancel",true);
        it.putExtra("msg","请设置当前用户的昵称\n为了ios离线推送不是userid而是nick，详情见注释");
        it.putExtra("edit_text",username);
        startActivityForResult(it, REQUEST_NICK);

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or a cancelled prompt, do nothing beyond the superclass
        // call.
        if(resultCode == RESULT_OK && requestCode == REQUEST_NICK){
            // The reply key is "edittext", which differs from the "edit_text" key used in the
            // request. The nickname is kept in the static MyApplication.currentUserNick.
            MyApplication.currentUserNick = data.getStringExtra("edittext");
            nickSet = true;
            final ProgressDialog pd = new ProgressDialog(LoginEasemobActivity.this);
            // Touches outside cannot dismiss the dialog, so the back key is the only way to reach
            // the cancel listener.
            pd.setCanceledOnTouchOutside(false);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    nickSet = false;
                }
            });
            pd.setMessage("正在登陆...");
            pd.show();

            final long start = System.currentTimeMillis();
            // 调用sdk登陆方法登陆聊天服务器
            com.easemob.chat.EMChatManager.getInstance().login(username, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    pd.dismiss();
                    // A false flag means the user cancelled while waiting. The SDK login has
                    // already succeeded, but the screen stays on login.
                    if (!nickSet) {
                        return;
                    }
                    onLoginSuccess(start);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, final String message) {
                    pd.dismiss();
                    onLoginError(start,code,message);
                }
            });

        }
    }

	public void register(View view) {
		// Request code 0 does not match REQUEST_NICK, so the registration result is ignored.
		startActivityForResult(new Intent(this, RegisterActivity.class), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (alreadyLoggedIn) {
		}
	}

	/**
	 * Sets the contact's index header. The name used is the nick, or the username when the nick is
	 * empty. The "item_new_friends" entry gets an empty header, and a leading digit gets "#".
	 * Otherwise the header is the first letter of the first character's pinyin, upper-cased: "张"
	 * gives "Z" and "7abc" gives "#". Any result outside a–z becomes "#". The chosen name must be
	 * non-empty, because charAt(0) throws on an empty string.
	 */
	protected void setSortLetter(String subName, EasemobUser easemobUser) {

		String searchName;
		if (!TextUtils.isEmpty(easemobUser.getNick()))
		searchName = easemobUser.getNick();
		else 
		searchName = easemobUser.getUsername();
		
		// 设置该username首字母简拼
		if(subName.equals("item_new_friends")){
			easemobUser.setHeader("");			
		} else if(Character.isDigit(searchName.charAt(0))){
			easemobUser.setHeader("#");
		}else {
			easemobUser.setHeader( com.easemob.util.HanziToPinyin.getInstance().get(searchName.substring(0, 1)).get(0).target.substring(0,1).toUpperCase());
			char header = easemobUser.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				easemobUser.setHeader("#");
			}
		}
	}
	
	/**
	 * Posts to the UI thread so that starting MainActivity works whatever thread the SDK callback
	 * runs on.
	 */
	private void onLoginSuccess(final long start){
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoginEasemobActivity.this,
                        MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Uses the application context, so the toast does not depend on this activity still being
     * shown.
     */
    private void onLoginError(final long start,final int code,final String message){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "登录失败: " + message,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }



}
