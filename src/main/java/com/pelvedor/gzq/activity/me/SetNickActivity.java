/*
 * Nickname editor. The text field is prefilled with the current user's name, and a clear button is
 * shown only while the field is non-empty. The right button submits the name only when it is
 * non-empty. After the server confirms the change, the cached user is updated and the new nick is
 * returned to the caller with result code 101.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

public class SetNickActivity extends BaseActivity {

    private ImageView leftBtn, clearBtn;
    private TextView rightBtn;
    private EditText nickEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_nick_activity);
        initViews();
    }

    private void initViews() {
        leftBtn = (ImageView) this.findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SetNickActivity.this.finish();
            }
        });
        rightBtn = (TextView) this.findViewById(R.id.right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isNickValid()) {
                    submitNick();
                } else {
                    ToastUtil.showCentered("昵称不能为空！");
                }
            }
        });

        nickEt = (EditText) findViewById(R.id.nick_et);
        String nick = MyApplication.getCurrentUser().getName();
        if(nick != null) {
            nickEt.setText(nick);
            // The cursor is placed after the prefilled text, e.g. at index 3 for a three-character
            // nick.
            nickEt.setSelection(nick.length());
        }
        // The watcher is attached after setText, so the prefill does not trigger it.
        nickEt.addTextChangedListener(new NickTextWatcher());

        clearBtn = (ImageView) findViewById(R.id.clear_nick);
        // As a result, the clear button stays hidden even when a nick is prefilled, until the
        // first edit calls afterTextChanged.
        clearBtn.setVisibility(View.INVISIBLE);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nickEt.setText("");
            }
        });
    }

    /**
     * The only rule is a length above zero, so a nick made only of spaces passes.
     */
    private boolean isNickValid() {
        boolean contentIsLegal = false;
        String nick = nickEt.getText().toString();
        if (nick != null && nick.length() > 0) {
            contentIsLegal = true;
        }
        return contentIsLegal;
    }

    private void submitNick() {
        // The nick is captured as final so the success callback stores the value that was sent.
        final String nick = nickEt.getText().toString();
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.changeNickName(nick).enqueue(new JsonCallback<BaseEntity>(SetNickActivity.this, true, true) {

            @Override
            public void onResponse(BaseEntity data, int code, String message) {
                ToastUtil.showCentered("修改昵称成功");
                // The cached user is updated and stored back in MyApplication, so later reads of
                // getCurrentUser see the new name.
                User u = MyApplication.getCurrentUser();
                u.setName(nick);
                MyApplication.setCurrentUser(u);
                returnNickResult();
            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable throwable) {

            }
        });
    }

    /**
     * Returns result 101 with the "nick" extra, read from the field again, and closes the screen.
     */
    private void returnNickResult() {
        Intent intent = new Intent();
        String name = nickEt.getText().toString();
        intent.putExtra("nick", name);
        setResult(101, intent);
        finish();
    }

    /**
     * After each edit, the clear button is shown only when isNickValid holds.
     */
    private class NickTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isNickValid()) {
                clearBtn.setVisibility(View.INVISIBLE);
            } else {
                clearBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
