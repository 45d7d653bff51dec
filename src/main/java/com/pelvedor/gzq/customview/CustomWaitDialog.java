/*
 * Shows a dialog with no title, holding only a ProgressBar on a transparent window. showDialog and
 * dismissDialog check isShowing first, so calling either one twice in a row does nothing the
 * second time.
 */
package com.pelvedor.gzq.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络请求时显示的等待对话框：透明背景上的一个转圈进度条。
 */
public class CustomWaitDialog extends Dialog {

	public CustomWaitDialog(Context context, boolean canceledOnTouchOutside) {
		super(context);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
