/*
 * Keeps one global helper for the chat SDK: the constructor stores itself as the instance that
 * getInstance returns, so a later construction replaces it. onInit must run first, because it sets
 * the context that the account accessors need to reach the default shared preferences. It then
 * lets subclasses register listeners and logs in again with a saved account. The account name and
 * password are cached in fields and loaded from preferences when first needed.
 */
package hk.m4s.healthRecords.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信 SDK 的辅助类（单例）：保存聊天账号，初始化 SDK，登出。
 * 唯一的实例由子类的构造（MyApplication 中的 new ChatHXSDKHelper()）创建。
 */
public abstract class HXSDKHelper {

	private static final String TAG = "HXSDKHelper";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	private static HXSDKHelper me;

	protected Context appContext;
	private String hxId;
	private String password;
	private boolean sdkInited = false;
	private boolean alreadyNotified = false;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化：注册 SDK 的监听；之前登录过的账号自动重新登录
	 */
	public synchronized boolean onInit(Context context) {
		// Repeated calls return at once, without changing appContext or logging in again.
		if (sdkInited) {
			return true;
		}
		appContext = context;
		initListener();
		// A saved account means both username and password are stored. Logout clears the password,
		// so after a logout this step is skipped.
		if (isLogined()) {
			EMChatManager.getInstance().login(getHXId(), getPassword(), new EMCallBack() {
				@Override
				public void onSuccess() {
					Log.d(TAG, "auto login success");
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					Log.e(TAG, "auto login failed: " + message);
				}
			});
		}
		// Set even when the auto-login fails, because that result only arrives later through the
		// callback.
		sdkInited = true;
		return true;
	}

	/**
	 * Hook for subclasses, run from onInit after appContext is set and before any auto-login.
	 */
	protected void initListener() {
	}

	/**
	 * UI 已初始化完毕，开始接收聊天事件（只做一次）
	 */
	public void notifyForRecevingEvents() {
		if (alreadyNotified) {
			return;
		}
		onEventsReady();
		alreadyNotified = true;
	}

	/**
	 * Hook for subclasses; runs at most once per helper instance.
	 */
	protected void onEventsReady() {
	}

	public boolean isLogined() {
		return getHXId() != null && getPassword() != null;
	}

	public String getHXId() {
		// Before onInit, appContext is null and this returns null, so isLogined reports false.
		if (hxId == null && appContext != null) {
			hxId = prefs().getString(PREF_USERNAME, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		// A null name is ignored, and the field changes only if the preference write commits.
		if (hxId != null && appContext != null
				&& prefs().edit().putString(PREF_USERNAME, hxId).commit()) {
			this.hxId = hxId;
		}
	}

	public String getPassword() {
		if (password == null && appContext != null) {
			password = prefs().getString(PREF_PWD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		// Unlike setHXId, this accepts null. Putting null removes the stored key, so isLogined
		// then reports false.
		if (appContext != null && prefs().edit().putString(PREF_PWD, password).commit()) {
			this.password = password;
		}
	}

	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// The password is cleared before the SDK call, so the account counts as logged out even if
		// the SDK logout fails.
		setPassword(null);
		EMChatManager.getInstance().logout(unbindDeviceToken, new EMCallBack() {
			@Override
			public void onSuccess() {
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

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}
}
