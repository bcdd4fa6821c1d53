// Stand-in for the XG (Tencent) push SDK's com.tencent.android.tpush.XGPushManager. No push
// service is reached: registerPush hands back this device's token (40 hex digits, made once and
// kept in the app's SharedPreferences "xg_push") through the callback's onSuccess(token, 0), at once.
// The push server is outside; deliver() plays it: a test or the host script ("push JSON") gives it a
// message, which reaches the app's push receiver (XGPushBaseReceiver.onTextMessage) once the app
// has registered.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = deviceToken(context);
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	/**
	 * Hands a pushed message (title, content, custom key-values as JSON) to the app's push receiver,
	 * as the push service does; false (nothing delivered) while the app has not registered for push.
	 */
	public static boolean deliver(Context context, String title, String content, String customContent) {
		if (context.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", null) == null) {
			System.out.println("PUSH not delivered: the app has not registered for push");
			return false;
		}
		System.out.println("PUSH " + title + ": " + content + " " + customContent);
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
		context.sendBroadcast(intent);
		return true;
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
