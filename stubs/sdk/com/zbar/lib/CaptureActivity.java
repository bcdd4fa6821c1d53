// Stand-in for zbar's com.zbar.lib.CaptureActivity (the camera QR scanner). There is no camera
// here: when started it takes the scanned text from the System property app.scan (none: it just
// finishes) and does what the app's scanner does with a result, then finishes:
// - a text with query parameter im_id (e.g. "http://host/x?im_id=ADVISER&comid=B10003") is an
//   adviser's code: it starts <package>.channel.user.FriendBindActivity with extras im_id and
//   comid (default "B10003");
// - any other text (e.g. "http://host/activity?keyCode=K&flag=2") starts
//   <package>.channel.user.WebCodeViewActivity with extras result (the text), keyCode and flag
//   (its query parameters keyCode/keycode and flag, null when absent).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scanned = System.getProperty("app.scan");
		if (scanned != null && scanned.trim().length() > 0) {
			handleDecode(scanned.trim());
		}
		finish();
	}

	private void handleDecode(String result) {
		Uri uri = Uri.parse(result);
		String imId = parameter(uri, "im_id");
		Intent intent = new Intent();
		if (imId != null) {
			String comid = parameter(uri, "comid");
			intent.setClassName(this, getPackageName() + ".channel.user.FriendBindActivity");
			intent.putExtra("im_id", imId);
			intent.putExtra("comid", comid != null ? comid : "B10003");
		} else {
			String keyCode = parameter(uri, "keyCode");
			intent.setClassName(this, getPackageName() + ".channel.user.WebCodeViewActivity");
			intent.putExtra("result", result);
			intent.putExtra("keyCode", keyCode != null ? keyCode : parameter(uri, "keycode"));
			intent.putExtra("flag", parameter(uri, "flag"));
		}
		startActivity(intent);
	}

	private static String parameter(Uri uri, String name) {
		if (uri == null || !uri.isHierarchical()) {
			return null;
		}
		String value = uri.getQueryParameter(name);
		return value == null || value.length() == 0 ? null : value;
	}
}
