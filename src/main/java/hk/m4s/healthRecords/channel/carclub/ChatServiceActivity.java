/*
 * Runs a one-to-one Easemob text chat. onCreate reads the intent extras, titles the page and, for
 * a technician's online service, shows the price tip and the end button, then binds
 * MessageListAdapter to the stored conversation. refresh reloads every message of that
 * conversation into the adapter and scrolls to the newest. It runs on onResume, on a new-message
 * broadcast from this peer, and after each send callback. The receiver is registered only between
 * onResume and onPause, so messages that arrive while paused show on the next resume. Tapping end
 * posts carFreeTalkOver through Volley and closes the page when the server answers code "0".
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat through Easemob with a technician or a car friend.
 * Extras: "userId" the peer's chat id; "nickname"/"logourl" the peer; "che" "1" for a plain chat
 * with a friend. For a technician's online service: "state" "0" a new session or "1" a running
 * one, "clientKey" the online task key, "moneys" the price per session, "talkCount" the server's
 * count for the running session; such a session can be ended here (carFreeTalkOver).
 */
public class ChatServiceActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared application object: its sp prefs supply the request token, and its contact list
	 * supplies peer nicks for the title.
	 */
	public MyApplication app;
	private Context context;
	/**
	 * Created on the first end request and reused by later ones; both Volley listeners dismiss it.
	 */
	private ProgressDialog progress;
	private ImageButton backs;
	private TextView chat_title, chat_tip, chat_over;
	private ListView chat_list;
	private EditText chat_input;
	private Button chat_send;
	/**
	 * Holds the list that refresh replaces; getView reads chat_title for the peer's name.
	 */
	private MessageListAdapter adapter;
	/**
	 * Fetched once in onCreate for toChatUsername; refresh uses it, so it must be set before
	 * onResume runs.
	 */
	private EMConversation conversation;
	private String toChatUsername;
	private String nickname;
	private String clientKey;
	/**
	 * Null for a plain chat. When che is not "1", a non-null state turns on the tip and the end
	 * button, and "1" also adds talkCount to the tip.
	 */
	private String state;
	private String moneys;
	private String talkCount;
	private String che;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_service);
		context = this;
		app = MyApplication.getInstance();
		// When getInstance returns null, the Application object is cast and initialised here,
		// because getPeerName and the request params both read app.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		toChatUsername = getIntent().getStringExtra("userId");
		nickname = getIntent().getStringExtra("nickname");
		clientKey = getIntent().getStringExtra("clientKey");
		state = getIntent().getStringExtra("state");
		moneys = getIntent().getStringExtra("moneys");
		talkCount = getIntent().getStringExtra("talkCount");
		che = getIntent().getStringExtra("che");

		backs = (ImageButton) findViewById(R.id.show_backs);
		chat_title = (TextView) findViewById(R.id.chat_title);
		chat_tip = (TextView) findViewById(R.id.chat_tip);
		chat_over = (TextView) findViewById(R.id.chat_over);
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_input = (EditText) findViewById(R.id.chat_input);
		chat_send = (Button) findViewById(R.id.chat_send);
		backs.setOnClickListener(this);
		chat_over.setOnClickListener(this);
		chat_send.setOnClickListener(this);

		chat_title.setText(getPeerName());
		// A technician's online service shows its price and can be ended; a friend chat cannot.
		if (state != null && !"1".equals(che)) {
			// Example: moneys "5", state "1" and talkCount "3" give 在线服务费：5元/次  本次服务对话数：3. With
			// moneys and talkCount both null the tip stays empty and hidden, yet the end button
			// still shows.
			String tip = "";
			if (moneys != null) {
				tip = "在线服务费：" + moneys + "元/次";
			}
			if (state.equals("1") && talkCount != null) {
				tip = tip + "  本次服务对话数：" + talkCount;
			}
			if (!tip.equals("")) {
				chat_tip.setText(tip);
				chat_tip.setVisibility(View.VISIBLE);
			}
			chat_over.setVisibility(View.VISIBLE);
		}
		// The conversation is keyed by the peer's chat id; the adapter starts empty and is first
		// filled by refresh in onResume.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageListAdapter();
		chat_list.setAdapter(adapter);
	}

	/**
	 * The nickname extra, else the nick of the saved chat contact, else the chat id.
	 */
	private String getPeerName() {
		if (nickname != null && !nickname.equals("")) {
			return nickname;
		}
		Map<String, User> contacts = app.getContactList();
		// Any null step (no contacts, no entry for this id, or no nick) falls through to the raw
		// chat id.
		if (contacts != null && toChatUsername != null && contacts.get(toChatUsername) != null
				&& contacts.get(toChatUsername).getNick() != null) {
			return contacts.get(toChatUsername).getNick();
		}
		return toChatUsername;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Register and unregister must stay paired in onResume and onPause, since
		// unregisterReceiver throws for a receiver that is not registered.
		registerReceiver(newMessageReceiver,
				new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
		// Reloading on every resume also picks up messages that arrived while the receiver was
		// off.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(newMessageReceiver);
	}

	/** A message from the peer shows at once. */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast fires for messages from any sender. Only a matching "from" extra
			// reloads the list, so other chats' unread counts are not reset here.
			if (toChatUsername != null && toChatUsername.equals(intent.getStringExtra("from"))) {
				refresh();
			}
		}
	};

	/**
	 * Marks the conversation read, replaces the adapter's list with all its messages and scrolls
	 * to the newest. With 5 messages it selects position 4; with none it does not scroll.
	 */
	private void refresh() {
		conversation.resetUnreadMsgCount();
		adapter.list = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		if (adapter.list.size() > 0) {
			chat_list.setSelection(adapter.list.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.chat_send:
			// Trimmed, so input of only spaces counts as empty and is refused with a toast.
			String content = chat_input.getText().toString().trim();
			if (content.equals("")) {
				Toast.makeText(context, "请输入消息内容", Toast.LENGTH_SHORT).show();
				return;
			}
			sendText(content);
			break;
		case R.id.chat_over:
			showLonding();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// Only a technician session carries clientKey, so only its messages get the client_key
		// attribute.
		if (clientKey != null && !clientKey.equals("")) {
			message.setAttribute("client_key", clientKey);
		}
		// The callbacks may run off the UI thread, so each one posts its view work through
		// runOnUiThread.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Input is cleared only on success, so a failed text stays in the box for
						// resending. Both outcomes refresh so the message's latest status shows.
						chat_input.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "发送失败：" + error, Toast.LENGTH_SHORT).show();
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Shows the waiting dialog, created on first use and re-shown afterwards, then starts the end
	 * request; each tap sends a new request.
	 */
	public void showLonding() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getCarFreeTalkOver();
	}

	/**
	 * 结束在线服务
	 */
	public void getCarFreeTalkOver() {
		String url = Const.PATH + Const.CarFreeTalkOver;
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before parsing, so a malformed reply cannot
						// leave it on screen.
						if (progress != null) {
							progress.dismiss();
						}
						try {
							JSONObject rep = new JSONObject(response);
							Toast.makeText(context, rep.getString("info"),
									Toast.LENGTH_SHORT).show();
							// The server's info text is toasted whatever the code is; only code
							// "0" closes the chat.
							if (rep.get("code").equals("0")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					// The peer's chat id goes as userInfoKey and the online task key as keyCode.
					// JSONObject.put drops a key whose value is null.
					jsondata.put("userInfoKey", toChatUsername);
					jsondata.put("keyCode", clientKey);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * The messages of the conversation, oldest first: the user's on the right, the peer's on the
	 * left.
	 */
	private class MessageListAdapter extends BaseAdapter {
		/**
		 * Replaced wholesale by refresh. It starts empty, so getCount returns 0 before the first
		 * refresh.
		 */
		List<EMMessage> list = new ArrayList<EMMessage>();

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
			// Rows are recycled, so every branch below sets gravity, name and text; no value
			// carries over from a reused row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.row_chat_service_message, null);
			}
			LinearLayout row = (LinearLayout) convertView.findViewById(R.id.chat_row);
			TextView name = (TextView) convertView.findViewById(R.id.chat_name);
			TextView text = (TextView) convertView.findViewById(R.id.chat_content);
			EMMessage message = list.get(position);
			if (message.direct == EMMessage.Direct.SEND) {
				row.setGravity(Gravity.RIGHT);
				name.setText("我");
			} else {
				row.setGravity(Gravity.LEFT);
				// The peer's name is read from the title, so it matches getPeerName.
				name.setText(chat_title.getText());
			}
			// Messages whose body is not text show with empty content.
			if (message.getBody() instanceof TextMessageBody) {
				text.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				text.setText("");
			}
			return convertView;
		}
	}
}
