// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushManager. No push
// service is reached: registerPush hands back this device's token (40 hex digits, made once and
// kept in the app's SharedPreferences "xg_push") through the callback's onSuccess(token, 0), at once.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = deviceToken(context);
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	private static synchronized String deviceToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			byte[] bytes = new byte[20];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			token = sb.toString();
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
