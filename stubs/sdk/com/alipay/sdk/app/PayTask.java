// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the Alipay cashier). Billing stays in
// force: pay() answers as when the user cancels, "resultStatus={6001};memo={用户取消};result={}".
// The only way to get another answer (e.g. "resultStatus={9000};...") is the public static hook
// nextResult, which only test code sets; it is used by the next pay() and then cleared.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The cancelled answer, as the real SDK gives it when the user leaves the cashier. */
	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	/** Test hook only: the result string of the next pay(); null means cancelled. */
	public static volatile String nextResult;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Blocking, as in the SDK: call it on a worker thread. */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = nextResult;
			nextResult = null;
			return result != null ? result : CANCELLED;
		}
	}
}
