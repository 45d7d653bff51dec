/*
 * Lets the user write a closing summary for an activity and posts it with the activity id received
 * in the intent extra "id". Pressing publish sends the trimmed text; once any response arrives,
 * the screen returns that text to the caller and closes.
 */
package com.pelvedor.gzq.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;

import retrofit2.Call;

/**
 * 发布活动结束总结
 */
public class ActivityEndActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView backButton;
    private EditText contentEdit;
    private TextView publishButton;
    /**
     * Stays empty when the starting intent has no non-empty "id" extra, and the request is then
     * sent with the empty id.
     */
    private String activityId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView, since findViewById finds nothing before the layout
        // is set.
        setContentView(R.layout.activity_end);
        initViews();
        readExtras();
    }

    private void readExtras() {
        // hasExtra alone would accept an extra whose value is empty, so the value is checked as
        // well.
        if (getIntent().hasExtra("id") && !StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            activityId = getIntent().getStringExtra("id");
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.activity_end_back_iv);
        contentEdit = (EditText) findViewById(R.id.activity_end_edit_et);
        publishButton = (TextView) findViewById(R.id.activity_end_publish_tv);

        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_end_back_iv:
                this.finish();
                break;
            case R.id.activity_end_publish_tv:
                // Whitespace-only input counts as empty and only shows a toast; the same trimmed
                // text is what gets sent.
                if (!StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    publishContent(contentEdit.getText().toString().trim());
                } else {
                    ToastUtil.showCentered("请输入内容");
                }
                break;
            default:
                break;
        }
    }

    //功能：活动结束后的总结
    private void publishContent(final String content) {
        // Uses the secure client instance; if the request fails, onResponseFail does nothing, so
        // the screen stays open with the text kept for another try.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).recommendActivity(activityId, content).enqueue(new JsonCallback() {
            //发送请求成功后将执行
            @Override
            public void onResponse(Object response, int code, String
                    message) {
                handleResponse((BaseEntity)response, code,
                        message);
            }

            //响应回来的数据封装在response中
            public void handleResponse(BaseEntity response,
                                       int code, String message) {
                // Any onResponse, whatever code is, returns result code 13008 with the summary
                // under "content" and closes the screen.
                Intent data = new Intent();
                // The value put back is the local trimmed text, not anything read from the
                // response, which is never inspected.
                data.putExtra("content", content);
                ActivityEndActivity.this.setResult(13008, data);
                ActivityEndActivity.this.finish();
            }
                //请求失败时,将执行
                @Override
                public void onResponseFail (Call call, Throwable
                        paramThrowable){

                }
            });
    }
}
