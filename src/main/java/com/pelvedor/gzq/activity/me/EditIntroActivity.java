/*
 * Lets the user edit a short profile text: the field is prefilled from an "intro" extra, and
 * tapping the confirm view sends the trimmed text to the server as the current user's "sign"
 * field. On a response it hands the submitted text back to the caller under the same "intro" key
 * with result code 106 and closes. The back view closes without setting a result, and blank or
 * whitespace-only input never reaches the server.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;

import retrofit2.Call;

public class EditIntroActivity extends BaseActivity {
    private ImageView backView;
    private TextView sureView;
    private EditText introEdit;
    /**
     * Value passed in by the caller; stays null when the extra is absent.
     */
    private String intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_intro);
        // Views must be bound before readExtras, because it writes into introEdit.
        initViews();
        readExtras();
    }
    
	private void readExtras(){
        if(getIntent().hasExtra("intro")){
        	intro = getIntent().getStringExtra("intro");
        	// Only a value that StringUtils.isEmpty rejects as empty is skipped, leaving the
        	// layout's own text in place.
        	if(!StringUtils.isEmpty(intro)){
        		introEdit.setText(intro);
        	}
        }
	}
	private void initViews() {
		backView = (ImageView) findViewById(R.id.edit_intro_back_iv);
		sureView = (TextView) findViewById(R.id.edit_intro_sure_tv);
		introEdit = (EditText) findViewById(R.id.edit_intro_edit_et);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sureView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed once for the check and again for the request, so "  hi  " is
				// sent as "hi"; whitespace-only input does nothing.
				if(!StringUtils.isEmpty(introEdit.getText().toString().trim())){
					submitIntro(introEdit.getText().toString().trim());
				}
			}
		});
	}

	
	private void submitIntro(final String introText){
		// The uid is concatenated into a string for the request, so this relies on a current user
		// being set.
		User user = MyApplication.getCurrentUser();
		ApiClient.getSecureInstance().getRetrofit()
		.create(ApiService.class)
		.updatePersonCenter(user.getUid()+"","sign",introText).enqueue(new JsonCallback(EditIntroActivity.this, true, true) {
			@Override
			public void onResponse(Object t, int statusCode,
					String message) {
				handleResponse((BaseEntity)t, statusCode, message);
				
			}
			// Runs for any onResponse whatever the code or body; the caller receives the submitted
			// text, not a value read back from the server.
			public void handleResponse(BaseEntity res,int code,String msg){
				Intent it = new Intent();
				it.putExtra("intro",introText);
				EditIntroActivity.this.setResult(106, it);
				EditIntroActivity.this.finish();
			}
			@Override
			public void onResponseFail(Call call, Throwable cause) {
				
			}
		});
	}

}
