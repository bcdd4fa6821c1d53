// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer. initialize is a no-op: there
// is no key check or map engine to start here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
