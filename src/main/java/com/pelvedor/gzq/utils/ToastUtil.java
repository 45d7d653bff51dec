/*
 * Shows short toasts through two reused static Toast objects tied to the application context, one
 * at the default position and one centered, so a new message replaces the text of the previous
 * toast.
 */
package com.pelvedor.gzq.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.pelvedor.gzq.MyApplication;

public class ToastUtil {
	
	private static Toast toast;
	private static Toast centerToast;
	
	/**
	 * Read once, when the class is first initialized.
	 */
	private static Context context = MyApplication.getInstance();
	
	public static void show(String str){
		if (toast == null) {
			toast = Toast.makeText(context,str,Toast.LENGTH_SHORT);
		}else {
			toast.setText(str);
		}
		toast.show();
	}
	
	public static void show(int resId){
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		}else {
			toast.setText(resId);
		}
		toast.show();
	}
	public static void showCentered(String message) {
		if (centerToast == null) {
			centerToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}
		// Gravity and duration are set again on every call.
		centerToast.setGravity(Gravity.CENTER, 0, 0);
		centerToast.setDuration(Toast.LENGTH_SHORT);
		centerToast.setText(message);
		centerToast.show();
	}
}
