/*
 * Builds AlertDialog instances from a title, a message, a cancelable flag and up to three optional
 * buttons. createDialog passes every argument straight to buildDialog, so both give the same
 * dialog.
 */
package com.pelvedor.gzq.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * 创建提示对话框。每个按钮只在对应的 show 参数为 true 时添加。
	 *
	 * @param cancelable 是否可以按返回键取消
	 */
	public static Dialog buildDialog(Context context, String title, String message, boolean cancelable,
			boolean showNegative, String negativeText, DialogInterface.OnClickListener negativeListener,
			boolean showPositive, String positiveText, DialogInterface.OnClickListener positiveListener,
			boolean showNeutral, String neutralText, DialogInterface.OnClickListener neutralListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(cancelable);
		// A button whose show flag is false is not added, and its text and listener are never
		// read, so they may be null.
		if (showNegative) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		if (showPositive) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (showNeutral) {
			builder.setNeutralButton(neutralText, neutralListener);
		}
		// create builds the dialog without showing it; the caller must call show.
		return builder.create();
	}

	public static Dialog createDialog(Context context, String title, String message, boolean cancelable,
			boolean showNegative, String negativeText, DialogInterface.OnClickListener negativeListener,
			boolean showPositive, String positiveText, DialogInterface.OnClickListener positiveListener,
			boolean showNeutral, String neutralText, DialogInterface.OnClickListener neutralListener) {
		return buildDialog(context, title, message, cancelable, showNegative, negativeText, negativeListener,
				showPositive, positiveText, positiveListener, showNeutral, neutralText, neutralListener);
	}
}
