/*
 * Binds the SDK conversation for one peer to a ListView with two row types. Sent messages use one
 * layout; received ones use another that adds the peer's nick and avatar. The message list is read
 * in the constructor and reread by refreshSelectLast, which ChatActivity calls after sends, on
 * resume and after paying. getView adds a time line, appends amount text to payment messages and
 * makes only those clickable. openPayment then routes by im_type and, when hosted by ChatActivity,
 * starts the pay screen for a result.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages of the single chat with one user (the adviser's IM id), oldest first. Text messages
 * carrying the attribute im_type are payment messages: "1" a payment request of the adviser (tap:
 * pay it in ChatOrderActivity), "-1" the user's payment ("已支付！") and "-2" a cancelled payment
 * (tap: ChatPayDetailActivity).
 */
public class MessageAdapter extends BaseAdapter {

	/** Request code of ChatOrderActivity started from a payment request. */
	public static final int REQUEST_PAY = 1;
	/**
	 * Returned by getItemViewType; with getViewTypeCount at 2, ListView only recycles a row into
	 * one of the same type.
	 */
	private static final int TYPE_SENT = 0;
	private static final int TYPE_RECEIVED = 1;
	/** A time line is shown when two messages are more than five minutes apart. */
	private static final long TIME_GAP = 5 * 60 * 1000;

	private Context context;
	private String username;
	private int chatType;
	private MyApplication app;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private LayoutInflater inflater;
	/**
	 * Looked up once in the constructor from the local contact DB, so later contact changes show
	 * only in a new adapter.
	 */
	private User user;

	public MessageAdapter(Context context, String username, int chatType, MyApplication app) {
		this.context = context;
		this.username = username;
		this.chatType = chatType;
		this.app = app;
		this.inflater = LayoutInflater.from(context);
		conversation = EMChatManager.getInstance().getConversation(username);
		// The initial read; refreshSelectLast replaces this list.
		messages = conversation.getAllMessages();
		// Null for a peer without a local contact entry; getView then shows the IM id and the
		// default head.
		user = new UserDao(context).getContactList().get(username);
	}

	/**
	 * Reads the conversation again and, on the chat screen, scrolls to the last message.
	 */
	public void refreshSelectLast() {
		messages = conversation.getAllMessages();
		notifyDataSetChanged();
		// Scrolling needs ChatActivity's list, so any other host only redraws. The count check
		// keeps setSelection from getting -1 on an empty chat.
		if (context instanceof ChatActivity && getCount() > 0) {
			((ChatActivity) context).getListView().setSelection(getCount() - 1);
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).direct == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EMMessage message = messages.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == TYPE_SENT) {
				convertView = inflater.inflate(R.layout.row_sent_message, null);
			} else {
				convertView = inflater.inflate(R.layout.row_received_message, null);
				// Only received rows have nick and head views, so holder.nick stays null for sent
				// rows and the header block below is skipped for them.
				holder.head = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.nick = (TextView) convertView.findViewById(R.id.tv_userid);
			}
			holder.time = (TextView) convertView.findViewById(R.id.timestamp);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With the gap at 300000 ms, messages 360000 ms apart get a time line and messages exactly
		// 300000 ms apart do not, because the test is strictly greater. The first row always gets
		// one.
		if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > TIME_GAP) {
			holder.time.setText(formatTime(message.getMsgTime()));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}

		if (holder.nick != null) {
			if (user != null && user.getNick() != null) {
				holder.nick.setText(user.getNick());
			} else {
				holder.nick.setText(username);
			}
			if (user != null && user.getAvatar() != null && !user.getAvatar().equals("")) {
				Picasso.with(context).load(user.getAvatar()).placeholder(R.drawable.delfut_head).into(holder.head);
			} else {
				holder.head.setImageResource(R.drawable.delfut_head);
			}
		}

		// A non-text body yields an empty text, plus the payment lines if it carries im_type.
		String text = "";
		if (message.getBody() instanceof TextMessageBody) {
			text = ((TextMessageBody) message.getBody()).getMessage();
		}
		String imType = message.getStringAttribute("im_type", null);
		String money = message.getStringAttribute("money", "");
		// For example, im_type "1", body "oil" and money "200" give three lines: "oil", the amount
		// line with ¥200, and the tap-to-pay line.
		if ("1".equals(imType)) {
			text = text + "\n支付金额：¥" + money + "\n点击去支付";
		} else if ("-1".equals(imType) || "-2".equals(imType)) {
			text = text + "\n支付金额：¥" + money + "\n点击查看详情";
		}
		holder.content.setText(text);
		// Any non-null im_type makes the bubble clickable, even values other than 1, -1 and -2;
		// openPayment does nothing for those.
		if (imType != null) {
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPayment(message);
				}
			});
		} else {
			holder.content.setOnClickListener(null);
			// setOnClickListener makes a view clickable even when given null, so clickable is
			// switched off explicitly. Otherwise a row recycled from a payment message would still
			// react to taps.
			holder.content.setClickable(false);
		}
		return convertView;
	}

	/**
	 * A payment request opens the pay screen (for a result, so that the chat refreshes); a payment
	 * made or cancelled opens its detail.
	 */
	private void openPayment(EMMessage message) {
		// Defaults to "" rather than null, so the equals calls below can't throw.
		String imType = message.getStringAttribute("im_type", "");
		if (imType.equals("1")) {
			Intent intent = new Intent(context, ChatOrderActivity.class);
			intent.putExtra("pay_key", message.getStringAttribute("pay_key", null));
			intent.putExtra("name", message.getStringAttribute("info", null));
			intent.putExtra("money", message.getStringAttribute("money", null));
			// client_key is this chat's peer, not a message attribute.
			intent.putExtra("client_key", username);
			intent.putExtra("car_plate", message.getStringAttribute("car_plate", null));
			intent.putExtra("types", message.getStringAttribute("type", null));
			intent.putExtra("time", message.getStringAttribute("time", null));
			// Only ChatActivity's startActivityForResult leads back to its onActivityResult
			// refresh; any other host starts the screen plainly.
			if (context instanceof ChatActivity) {
				((ChatActivity) context).startActivityForResult(intent, REQUEST_PAY);
			} else {
				context.startActivity(intent);
			}
		} else if (imType.equals("-1") || imType.equals("-2")) {
			Intent intent = new Intent(context, ChatPayDetailActivity.class);
			intent.putExtra("pay_key", message.getStringAttribute("pay_key", null));
			// Unlike the pay request, client_key here is read from the message's own attribute.
			intent.putExtra("client_key", message.getStringAttribute("client_key", null));
			intent.putExtra("money", message.getStringAttribute("money", null));
			// pay_time is the message's send time, while start_time is its "time" attribute.
			intent.putExtra("pay_time", formatTime(message.getMsgTime()));
			intent.putExtra("start_time", message.getStringAttribute("time", null));
			// Maps im_type "-1" to state "1" and "-2" to state "-1".
			intent.putExtra("state", imType.equals("-1") ? "1" : "-1");
			context.startActivity(intent);
		}
	}

	private String formatTime(long time) {
		// A new formatter on each call; Locale.CHINA keeps the output independent of the device
		// locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	private static class ViewHolder {
		TextView time;
		TextView content;
		TextView nick;
		ImageView head;
	}
}
