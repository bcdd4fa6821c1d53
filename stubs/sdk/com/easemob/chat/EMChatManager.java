// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager (2.x API). There is no chat
// server here (receive() plays the other side): the IM accounts, the logged-in user, the conversations and their messages are kept
// in memory in the process. login accepts a new user name with any non-empty password and then
// only that password; callbacks run at once on the calling thread. A message sent is stored in the
// conversation with its receiver and listed back; contacts are the peers of the conversations.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** Error code of a wrong user name or password (EMError.INVALID_PASSWORD_USERNAME). */
	private static final int INVALID_PASSWORD_USERNAME = -1005;
	/** Error code of a call that needs a logged-in user. */
	private static final int NOT_LOGGED_IN = -1001;

	private static EMChatManager instance;

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private String currentUser;
	private String currentUserNick;

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		boolean ok;
		synchronized (this) {
			ok = username != null && username.length() > 0 && password != null && password.length() > 0;
			if (ok) {
				String known = accounts.get(username);
				ok = known == null || known.equals(password);
			}
			if (ok) {
				accounts.put(username, password);
				currentUser = username;
			}
		}
		if (callback == null) {
			return;
		}
		if (ok) {
			callback.onSuccess();
		} else {
			callback.onError(INVALID_PASSWORD_USERNAME, "用户名或密码错误");
		}
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			currentUserNick = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Action of the broadcast for an incoming audio/video call (none come here: no chat server). */
	public String getIncomingCallBroadcastAction() {
		return "easemob.incomingcall.invite";
	}

	/** Action of the broadcast for a received chat message, extras "from" and "msgid" (see receive). */
	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	/** Action of the broadcast for a received CMD message, extra "message" (see receive). */
	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The user names of the peers the logged-in user has conversations with. */
	public List<String> getContactUserNames() throws EaseMobException {
		if (getCurrentUser() == null) {
			throw new EaseMobException("未登录聊天服务器");
		}
		List<String> names = new ArrayList<String>(conversations.keySet());
		Collections.sort(names);
		return names;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/** Everything is already in memory. */
	public void loadAllConversations() {
	}

	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username);
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** Deletes the messages with username; false when there was no conversation. */
	public boolean clearConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	/** Stores the message in the conversation with its receiver and reports success. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (message == null) {
			return;
		}
		String from = getCurrentUser();
		if (from == null || message.getTo() == null) {
			if (callback != null) {
				callback.onError(NOT_LOGGED_IN, from == null ? "未登录聊天服务器" : "没有接收人");
			}
			return;
		}
		message.from = from;
		getConversation(message.getTo()).addMessage(message);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * A message from another user (an adviser or a technician, played by a test or the host script)
	 * reaches the logged-in user: it is stored in the conversation with its sender and broadcast as the
	 * SDK does: a CMD message with action getCmdMessageBroadcastAction() (extra "message"), any other
	 * with getNewMessageBroadcastAction() (extras "from", "msgid").
	 */
	public void receive(Context context, EMMessage message) {
		message.setReceipt(getCurrentUser());
		getConversation(message.from).addMessage(message);
		if (message.getType() == EMMessage.Type.CMD) {
			context.sendBroadcast(new Intent(getCmdMessageBroadcastAction()).putExtra("message", message));
		} else {
			context.sendBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("from", message.from)
					.putExtra("msgid", message.msgId));
		}
	}
}
