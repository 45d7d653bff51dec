package com.pelvedor.gzq.network;

import android.content.Context;
import android.util.Log;

import com.pelvedor.gzq.customview.CustomWaitDialog;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ToastUtil;

import e.b_2;
import e.d_2;
import e.l;

/**
 * 弹窗
 *
 * @param <T> 返回数据类型
 */
public abstract class DialogCallback<T> implements d_2<T> {
    private Context context;
    private CustomWaitDialog waitDialog;
    private boolean isShow = false;

    public DialogCallback() {

    }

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
    public void onResponse(b_2<T> call, l<T> response) {
        if (isShow) {
            waitDialog.dismissDialog();
        }
        if (!response.e() || response.f() == null) {
            onFailure(call, new Throwable());
        } else {
            if (response.c() != null) {
                onSuccess(response.f(), response.b(), response.c());
            } else {
                onSuccess(response.f(), response.b(), null);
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
    public void onFailure(b_2<T> call, Throwable t) {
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
    public abstract void onResponseFail(b_2<T> call, Throwable t);

}
