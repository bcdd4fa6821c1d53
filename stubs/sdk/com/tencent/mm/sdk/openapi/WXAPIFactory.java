// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it makes.
// WeChat counts as installed and new enough; registerApp succeeds. Billing stays in force:
// sendReq(PayReq) answers as WeChat does, by starting the app's <package>.wxapi.WXPayEntryActivity
// with an intent that handleIntent turns into a PayResp (type 5) with errCode -2 (user cancelled).
// The only way to get another answer (e.g. 0, paid) is the public static hook nextPayErrCode,
// which only test code sets; it is used by the next pay request and then reset to -2.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** errCode of a pay the user cancelled (BaseResp.ErrCode.ERR_USER_CANCEL). */
	private static final int ERR_USER_CANCEL = -2;
	private static final int COMMAND_PAY_BY_WX = 5;

	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	/** Test hook only: errCode of the next pay answer; -2 (cancelled) unless a test sets it. */
	public static volatile int nextPayErrCode = ERR_USER_CANCEL;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	private static synchronized int takePayErrCode() {
		int code = nextPayErrCode;
		nextPayErrCode = ERR_USER_CANCEL;
		return code;
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		public boolean isWXAppInstalled() {
			return true;
		}

		public boolean isWXAppSupportAPI() {
			return true;
		}

		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq) || !((PayReq) req).checkArgs()) {
				return false;
			}
			PayReq pay = (PayReq) req;
			int errCode = takePayErrCode();
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND, COMMAND_PAY_BY_WX);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			intent.putExtra(EXTRA_ERR_STR, errCode == 0 || errCode == ERR_USER_CANCEL ? null : "支付错误");
			intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
			intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND)) {
				return false;
			}
			if (intent.getIntExtra(EXTRA_COMMAND, 0) != COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
