/*
 * Builds the recent-chats list from the chat SDK's local conversations each time the screen
 * resumes. onResume drops conversations with no last message, sorts the rest by last-message time
 * and hands the list to HistoryAdapter, and the row-click listener reads that same list.
 * HistoryAdapter.getName resolves a display name from the application's contact map. Both the rows
 * and the intent that opens ChatServiceActivity use it, so the name passed on matches the row. The
 * tips layout is visible only while the list is empty.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.channel.carclub.ChatServiceActivity;
import hk.m4s.healthRecords.main.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The user's chat conversations, newest first: peer, last message and its time. A row opens the
 * chat with that peer. Reloaded on every resume.
 */
public class ChatHistoryActivity extends Activity implements View.OnClickListener {
	/**
	 * The application object; its contact map supplies the names and avatars of the rows.
	 */
	public MyApplication app;
	private Context context;
	private ImageButton backs;
	private ListView listView;
	private LinearLayout titps_layout;
	/**
	 * Starts with an empty list, so any layout pass before onResume simply shows no rows.
	 */
	private HistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);
		context = this;
		app = MyApplication.getInstance();
		// When the static instance isn't set yet, the Application object is taken from the
		// activity and initialised here, so app is non-null for the adapter.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		backs = (ImageButton) findViewById(R.id.show_backs);
		listView = (ListView) findViewById(R.id.list);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		backs.setOnClickListener(this);
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the list set by the latest onResume, which is the list the rows
				// were drawn from.
				EMConversation conversation = adapter.list.get(position);
				Intent in = new Intent(ChatHistoryActivity.this, ChatServiceActivity.class);
				in.putExtra("userId", conversation.getUserName());
				// The same name the row shows: the contact's nick, or else the chat id.
				in.putExtra("nickname", adapter.getName(conversation.getUserName()));
				startActivity(in);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<EMConversation> list = new ArrayList<EMConversation>();
		// Iterates a snapshot of the SDK's conversation map values, not the map itself.
		for (EMConversation conversation : new ArrayList<EMConversation>(EMChatManager
				.getInstance().getAllConversations().values())) {
			// Conversations without a message are skipped, which lets the comparator and getView
			// call getLastMessage().getMsgTime() without a null check.
			if (conversation.getLastMessage() != null) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Descending by explicit comparison rather than subtraction cast to int, so large
				// millisecond gaps can't flip the sign; for example, ta 2000 and tb 1000 give -1,
				// and a sorts first.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		adapter.list = list;
		adapter.notifyDataSetChanged();
		titps_layout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		default:
			break;
		}
	}

	private class HistoryAdapter extends BaseAdapter {
		List<EMConversation> list = new ArrayList<EMConversation>();
		/**
		 * Minute precision without seconds; only getView uses it, on the UI thread.
		 */
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		/**
		 * The nick of the saved chat contact, else the chat id.
		 */
		String getName(String username) {
			// Reads the contact map on every call, so a contact saved later shows on the next
			// redraw. A null map, a missing entry or a null nick all fall back to the raw user
			// name.
			Map<String, User> contacts = app.getContactList();
			if (contacts != null && contacts.get(username) != null
					&& contacts.get(username).getNick() != null) {
				return contacts.get(username).getNick();
			}
			return username;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every view below is reset on each call, not only when
				// inflating.
				convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_history, null);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView message = (TextView) convertView.findViewById(R.id.message);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			EMConversation conversation = list.get(position);
			String username = conversation.getUserName();
			name.setText(getName(username));
			EMMessage last = conversation.getLastMessage();
			// Any other body type shows an empty preview instead of keeping the recycled row's old
			// text.
			if (last.getBody() instanceof TextMessageBody) {
				message.setText(((TextMessageBody) last.getBody()).getMessage());
			} else {
				message.setText("");
			}
			time.setText(format.format(new Date(last.getMsgTime())));
			Map<String, User> contacts = app.getContactList();
			User user = contacts == null ? null : contacts.get(username);
			// Only a non-empty avatar URL is loaded; the default head serves as placeholder while
			// it downloads.
			if (user != null && user.getAvatar() != null && !user.getAvatar().equals("")) {
				Picasso.with(context).load(user.getAvatar())
						.placeholder(R.drawable.delfut_head).into(avatar);
			} else {
				// The default drawable also goes through Picasso, which replaces any request still
				// pending for this recycled ImageView, so a late download can't put another user's
				// avatar here.
				Picasso.with(context).load(R.drawable.delfut_head).into(avatar);
			}
			return convertView;
		}
	}
}
