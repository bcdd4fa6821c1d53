// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. initSDK is a no-op: no share platform
// (WeChat, QQ, ...) is available here, and nothing is fetched.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
