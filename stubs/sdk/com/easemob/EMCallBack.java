// Stand-in for the Easemob chat SDK's com.easemob.EMCallBack (result of login, logout, send).
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
