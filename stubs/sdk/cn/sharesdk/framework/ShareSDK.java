// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. initSDK is a no-op: no social network is
// reached here (OnekeyShare's plain panel stands for the platforms), and nothing is fetched.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
