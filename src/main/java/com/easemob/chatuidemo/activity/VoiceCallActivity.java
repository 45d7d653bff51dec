/*
 * Shows the peer's name and the call state, with an answer button only for incoming calls.
 * Answering hides the button and changes the state text, and hanging up closes the screen. Both
 * buttons change only this screen.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvedor.gzq.R;

/**
 * 语音通话界面："username" 为对方，"isComingCall" 为来电时可接听；挂断关闭界面
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

	private TextView stateText;
	private View answerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_voice_call);

		boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		((TextView) findViewById(R.id.voice_call_name)).setText(getIntent().getStringExtra("username"));
		stateText = (TextView) findViewById(R.id.voice_call_state);
		stateText.setText(isComingCall ? "来电" : "正在呼叫...");
		answerButton = findViewById(R.id.voice_call_answer);
		// An outgoing call has no answer button, so the state text stays at 正在呼叫... until hang-up.
		answerButton.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
		answerButton.setOnClickListener(this);
		findViewById(R.id.voice_call_hangup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.voice_call_answer) {
			answerButton.setVisibility(View.GONE);
			stateText.setText("通话中");
		} else if (v.getId() == R.id.voice_call_hangup) {
			finish();
		}
	}
}
