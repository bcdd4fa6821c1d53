// Stand-in for the Easemob chat SDK's com.easemob.chat.EMMessage (one chat message: type, chat
// type, direction, sender, receiver, time, body and string attributes), kept in memory;
// Parcelable, as the SDK hands messages over in broadcast intents (extra "message").
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the message in memory and parcels its fields in a fixed order that CREATOR reads back;
 * only a TextMessageBody's text is parcelled, so any other body comes back as none.
 */
public class EMMessage implements Parcelable {

	/**
	 * Only TXT and CMD exist in this stub, unlike the SDK, whose Type also has IMAGE, VOICE,
	 * VIDEO, LOCATION and FILE.
	 */
	public enum Type {
		TXT, CMD
	}

	/**
	 * Only Chat exists here; the SDK's ChatType also has GroupChat.
	 */
	public enum ChatType {
		Chat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	String from;
	private String to;
	final String msgId;
	private final long msgTime;
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();

	private EMMessage(Type type, Direct direct, String msgId, long msgTime) {
		this.type = type;
		this.direct = direct;
		this.msgId = msgId;
		this.msgTime = msgTime;
	}

	/** A message from the logged-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND, UUID.randomUUID().toString(),
				System.currentTimeMillis());
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A message another user sent to the logged-in user (see EMChatManager.receive). */
	public static EMMessage createReceiveMessage(Type type, String from) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE, UUID.randomUUID().toString(),
				System.currentTimeMillis());
		message.from = from;
		return message;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public Type getType() {
		return type;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Sets the receiver (the peer's user name). */
	public void setReceipt(String username) {
		this.to = username;
	}

	String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value == null ? defaultValue : value;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(chatType.name());
		out.writeString(direct.name());
		out.writeString(from);
		out.writeString(to);
		out.writeString(msgId);
		out.writeLong(msgTime);
		out.writeString(body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : null);
		out.writeMap(new HashMap<String, String>(attributes));
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		public EMMessage createFromParcel(Parcel in) {
			Type type = Type.valueOf(in.readString());
			ChatType chatType = ChatType.valueOf(in.readString());
			Direct direct = Direct.valueOf(in.readString());
			String from = in.readString();
			String to = in.readString();
			EMMessage message = new EMMessage(type, direct, in.readString(), in.readLong());
			message.chatType = chatType;
			message.from = from;
			message.to = to;
			String text = in.readString();
			if (text != null) {
				message.body = new TextMessageBody(text);
			}
			Map<String, String> attrs = new HashMap<String, String>();
			in.readMap(attrs, EMMessage.class.getClassLoader());
			message.attributes.putAll(attrs);
			return message;
		}

		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
