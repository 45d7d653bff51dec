/*
 * Retrofit callback base that, beyond HTTP success, checks a state field in the body by turning
 * the body back into JSON with Gson and reading it as BaseEntity. State "1" calls the abstract
 * onResponse with the data. State "0" toasts the server's message and reports failure with a null
 * Throwable. Any other or missing state, a non-2xx code or a null body reports failure with an
 * empty Throwable. An optional wait dialog is shown on construction and dismissed on every
 * outcome.
 */
package com.pelvedor.gzq.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.customview.CustomWaitDialog;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求回调，按返回数据中的state字段区分成功与失败
 *
 * @param <T> 返回数据类型
 */
public abstract class JsonCallback<T> implements Callback<T> {

    private Context mContext;
    private CustomWaitDialog mCustomWaitDialog;
    private boolean isShow = false;

    public JsonCallback() {

    }

    /**
     * The context argument is used only for the dialog; mContext is set to the application
     * instance.
     */
    public JsonCallback(Context context, boolean isShow, boolean isCanceledOnTouchOutside) {
        this.mContext = MyApplication.getInstance();
        this.isShow = isShow;
        if (isShow) {
            mCustomWaitDialog = new CustomWaitDialog(context, isCanceledOnTouchOutside);
            mCustomWaitDialog.showDialog();
        }
    }

    /**
     * 请求返回
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (isShow) {
            mCustomWaitDialog.dismissDialog();
        }
        if (!response.isSuccessful() || response.body() == null) {
            onFailure(call, new Throwable());
            return;
        }

        Gson gson = new Gson();

        // Round-tripping through JSON lets any body type T be read for its state and message
        // fields, as long as its JSON uses the same field names as BaseEntity.
        String data = gson.toJson(response.body());
        BaseEntity baseEntity = gson.fromJson(data, BaseEntity.class);

        if (baseEntity != null) {
            if (baseEntity.getState() != null && !baseEntity.getState().isEmpty()) {
                if (baseEntity.getState().equals("1")) {
                    if (response.message() != null) {
                        onResponse(response.body(), response.code(), response.message());
                    } else {
                        onResponse(response.body(), response.code(), null);
                    }
                } else {
                    // Passing null makes onFailure skip its own toasts, so only the server message
                    // is shown. onResponseFail then receives a null Throwable, which
                    // implementations must handle.
                    if (baseEntity.getState().equals("0")) {
                        if (baseEntity.getMessage() != null && !baseEntity.getMessage().isEmpty()) {
                            ToastUtil.showCentered(baseEntity.getMessage().trim());
                        }
                        onFailure(call, null);
                    } else {
                        onFailure(call, new Throwable());
                    }
                }
            } else {
                onFailure(call, new Throwable());
            }
        } else {
            onFailure(call, new Throwable());
        }
    }

    /**
     * 请求成功时执行
     */
    public abstract void onResponse(T data, int code, String message);


    /**
     * 请求失败
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (isShow) {
            mCustomWaitDialog.dismissDialog();
        }
        // A Throwable with a message produces two toasts: the raw message, then NetworkUtil's
        // text. The empty Throwable from onResponse produces only the second.
        if (t != null) {
            if (t.getMessage() != null) {
                Log.e("HttpError", t.getMessage());
                ToastUtil.showCentered(t.getMessage());
            }
            ToastUtil.showCentered(NetworkUtil.getErrorMessage(t));
        }
        onResponseFail(call, t);
    }

    /**
     * 请求失败时执行
     */
    public abstract void onResponseFail(Call<T> call, Throwable t);

}
