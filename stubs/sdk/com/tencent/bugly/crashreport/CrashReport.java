// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport. Crash reporting is an
// outside service: every call is a no-op (values are only kept), nothing is sent.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	private static String userId;

	public static class UserStrategy {
		private String appChannel;

		public UserStrategy(Context context) {
		}

		public UserStrategy setAppChannel(String appChannel) {
			this.appChannel = appChannel;
			return this;
		}
	}

	public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
	}

	public static void setUserId(String id) {
		userId = id;
	}
}
