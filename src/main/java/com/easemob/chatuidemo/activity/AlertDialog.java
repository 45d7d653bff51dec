/*
 * Shows a dialog-styled screen. Intent extras choose its message, an optional input box and an
 * optional cancel button, and the typed text goes back to the caller through the activity result.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvedor.gzq.R;

/**
 * 对话框样式的界面：显示 "msg"；"editTextShow" 时带输入框（以 "edit_text" 预填），确定时以 "edittext"
 * 返回输入内容；"titleIsCancel" 时带取消按钮
 */
public class AlertDialog extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_alert_dialog);

		TextView messageText = (TextView) findViewById(R.id.alert_message);
		editText = (EditText) findViewById(R.id.alert_edit);
		Button okButton = (Button) findViewById(R.id.alert_ok);
		Button cancelButton = (Button) findViewById(R.id.alert_cancel);

		messageText.setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("editTextShow", false)) {
			editText.setVisibility(View.VISIBLE);
			editText.setText(getIntent().getStringExtra("edit_text"));
		} else {
			editText.setVisibility(View.GONE);
		}
		// Without this extra the cancel button is gone, so only OK or the back key close the
		// screen.
		cancelButton.setVisibility(getIntent().getBooleanExtra("titleIsCancel", false) ? View.VISIBLE : View.GONE);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK always answers RESULT_OK with the box's text, even when the box is hidden and
				// was never filled from the extras.
				setResult(RESULT_OK, new Intent().putExtra("edittext", editText.getText().toString()));
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without calling setResult leaves the caller with the default cancelled
				// result.
				finish();
			}
		});
	}
}
