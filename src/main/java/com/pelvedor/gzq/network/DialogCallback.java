/*
 * Retrofit callback base that can show a wait dialog while a request runs and splits the outcome
 * into onSuccess and onResponseFail. A response counts as successful only with a 2xx code and a
 * non-null body. Anything else, and any transport error, goes through onFailure, which dismisses
 * the dialog, toasts an error text and then calls onResponseFail.
 */
package com.pelvedor.gzq.network;

import android.content.Context;
import android.util.Log;

import com.pelvedor.gzq.customview.CustomWaitDialog;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 弹窗
 *
 * @param <T> 返回数据类型
 */
public abstract class DialogCallback<T> implements Callback<T> {
    private Context context;
    private CustomWaitDialog waitDialog;
    private boolean isShow = false;

    /**
     * No dialog and no context; isShow stays false, so the dismiss calls are skipped.
     */
    public DialogCallback() {

    }

    /**
     * With isShow true, the dialog appears as soon as the callback is constructed, before the
     * request is even enqueued.
     */
    public DialogCallback(Context context, boolean isShow, boolean isCanceledOnTouchOutside) {
        this.context = context;
        this.isShow = isShow;
        if (isShow) {
            waitDialog = new CustomWaitDialog(context, isCanceledOnTouchOutside);
            waitDialog.showDialog();
        }
    }

    /**
     * 请求返回
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (isShow) {
            waitDialog.dismissDialog();
        }
        // The empty Throwable has a null message, so onFailure skips logging and only toasts
        // NetworkUtil's text. The dialog's dismiss is called again inside onFailure.
        if (!response.isSuccessful() || response.body() == null) {
            onFailure(call, new Throwable());
        } else {
            if (response.message() != null) {
                onSuccess(response.body(), response.code(), response.message());
            } else {
                onSuccess(response.body(), response.code(), null);
            }
        }
    }

    /**
     * 请求成功时执行
     */
    public abstract void onSuccess(T data, int code, String message);

    /**
     * 请求失败
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (isShow) {
            waitDialog.dismissDialog();
        }
        if (t != null) {
            if (t.getMessage() != null) {
                Log.e("HttpError", t.getMessage());
                ToastUtil.showCentered(NetworkUtil.getErrorMessage(t));
            } else {
                ToastUtil.showCentered(NetworkUtil.getErrorMessage(t));
            }
        }
        onResponseFail(call, t);
    }

    /**
     * 请求失败时执行
     */
    public abstract void onResponseFail(Call<T> call, Throwable t);

}
