/*
 * Extends the base chat helper with this app's receivers. initListener registers CallReceiver for
 * incoming-call broadcasts, and onEventsReady registers a receiver for command messages; the base
 * helper runs onEventsReady once the UI reports it is ready. Each command message is repacked into
 * a broadcast sent under the app's permission, and its action depends on whether any activity has
 * been pushed onto activityList. Logout also clears the application's cached contact list before
 * reporting success.
 */
package hk.m4s.healthRecords.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.receiver.CallReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 本应用的环信辅助类：来电广播交给 CallReceiver；透传（CMD）消息转成本地广播 "dilog"
 * （extras keyCode、type、price、content，取自消息的扩展属性），由 MainActivity 弹出提示；
 * 等待接单页面显示时改发 "dilogs"，由该页面处理。
 */
public class ChatHXSDKHelper extends HXSDKHelper {

	/** 当前可见的 Activity，最近的在最前 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Created on first use and reused after that.
	 */
	private CallReceiver callReceiver;

	public ChatHXSDKHelper() {
		super();
	}

	@Override
	protected void initListener() {
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance()
				.getIncomingCallBroadcastAction());
		if (callReceiver == null) {
			callReceiver = new CallReceiver();
		}
		appContext.registerReceiver(callReceiver, callFilter);
	}

	@Override
	protected void onEventsReady() {
		IntentFilter cmdFilter = new IntentFilter(EMChatManager.getInstance()
				.getCmdMessageBroadcastAction());
		appContext.registerReceiver(cmdMessageReceiver, cmdFilter);
	}

	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The SDK puts the message in the extra "message"; if it is absent, nothing is sent.
			EMMessage message = intent.getParcelableExtra("message");
			if (message == null) {
				return;
			}
			// While the waiting screen (WaiteServiceActivity) is shown it takes the message itself.
			Intent dilog = new Intent(activityList.isEmpty() ? "dilog" : "dilogs");
			// Each attribute falls back to null when the message lacks it, so whoever receives the
			// broadcast must accept missing values.
			dilog.putExtra("keyCode", message.getStringAttribute("keyCode", null));
			dilog.putExtra("type", message.getStringAttribute("type", null));
			dilog.putExtra("price", message.getStringAttribute("price", null));
			dilog.putExtra("content", message.getStringAttribute("content", null));
			appContext.sendBroadcast(dilog, Const.BROADCAST_PERMISSION);
		}
	};

	@Override
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		super.logout(unbindDeviceToken, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Contacts are cleared only after the SDK confirms the logout; on error the cached
				// list stays.
				if (MyApplication.getInstance() != null) {
					MyApplication.getInstance().setContactList(null);
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}

	/**
	 * Adds at the front, so the newest activity comes first. An activity already in the list is
	 * neither added again nor moved.
	 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	/**
	 * Removing an activity that was never pushed has no effect. Once the list is empty, command
	 * messages go back to the "dilog" action.
	 */
	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}
