package com.easemob;

/**
 * Stand-in for the Easemob chat SDK's com.easemob.EMCallBack: the result of a chat call.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
