// Stand-in for the XG push SDK's com.tencent.android.tpush.XGIOperateCallback (result of an
// XGPushManager operation; on register, data is the device token).
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
