// Stand-in for the Easemob chat SDK's com.easemob.chat.EMConversation: the messages with one peer,
// kept in memory in the process, oldest first. None is counted unread.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	/** The peer's user name. */
	public String getUserName() {
		return username;
	}

	/** Stores the message (once: adding the same message again does nothing). */
	public synchronized void addMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		for (EMMessage m : messages) {
			if (m.msgId.equals(message.msgId)) {
				return;
			}
		}
		messages.add(message);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** Nothing is counted unread here (see above). */
	public void resetUnreadMsgCount() {
	}

	synchronized void clear() {
		messages.clear();
	}
}
