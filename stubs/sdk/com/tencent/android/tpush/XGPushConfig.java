// Stand-in for the XG push SDK's com.tencent.android.tpush.XGPushConfig. enableDebug is only kept.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	private static boolean debug;

	public static void enableDebug(Context context, boolean debug) {
		XGPushConfig.debug = debug;
	}
}
