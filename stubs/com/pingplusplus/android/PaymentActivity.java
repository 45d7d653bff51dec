/*
 * Stand-in for com.pingplusplus.android.PaymentActivity (Ping++ payment SDK). Billing stays in
 * force: with no payment channel here, every charge answers unpaid, i.e. RESULT_OK with the extra
 * "pay_result" = "fail". Only a test may set another answer, with answerNextPayment(), which holds
 * for the next payment alone.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	private static String nextAnswer;

	/** For tests only: the pay_result of the next payment ("success", "fail", "cancel", "invalid"). */
	public static void answerNextPayment(String payResult) {
		nextAnswer = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String answer = nextAnswer != null ? nextAnswer : "fail";
		nextAnswer = null;
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		setResult(RESULT_OK, data);
		finish();
	}
}
