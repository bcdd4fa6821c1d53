// Stand-in for the XG push SDK's com.tencent.android.tpush.XGPushBaseReceiver: the app's push
// receiver extends it and is registered in the manifest for the action PUSH_MESSAGE. A message the
// push service delivers (XGPushManager.deliver here) arrives as onTextMessage. The real base class
// also reports registration, tag and notification results, which the app does not use.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** The broadcast action the push service delivers messages with. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
