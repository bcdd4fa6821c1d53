/*
 * Runs a one-to-one text chat through the chat SDK. onCreate reads the peer's IM id, name and
 * phone from the intent, fetches the SDK conversation and binds a MessageAdapter for the same
 * peer. Sending adds the message to the conversation before the SDK sends it. Every refresh goes
 * through adapter.refreshSelectLast, which rereads the conversation and scrolls to the end via
 * getListView. onResume clears the unread count, and a successful return from the pay screen
 * refreshes again.
 */
package hk.m4s.healthRecords.channel.carbusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;

/**
 * 与顾问单聊：顾问的环信账号 im_key，名字 names，电话 tel（可为空）。
 * 顾问发来的支付请求点开后去支付（ChatOrderActivity），支付完成后刷新聊天记录。
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	private MyApplication app;
	private String toChatUsername;
	private String tel;
	private ListView listView;
	private EditText etMessage;
	private MessageAdapter adapter;
	/**
	 * The same SDK conversation the adapter reads, so messages added here appear on its next
	 * refresh.
	 */
	private EMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		toChatUsername = intent.getStringExtra("im_key");
		tel = intent.getStringExtra("tel");
		String names = intent.getStringExtra("names");

		TextView title = (TextView) findViewById(R.id.title);
		// Falls back to the IM id when no name extra is given.
		title.setText(names != null ? names : toChatUsername);
		ImageView ivTel = (ImageView) findViewById(R.id.chat_tel);
		// The dial button appears only for a non-empty phone number.
		if (tel != null && !tel.equals("")) {
			ivTel.setVisibility(View.VISIBLE);
			ivTel.setOnClickListener(this);
		} else {
			ivTel.setVisibility(View.GONE);
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		etMessage = (EditText) findViewById(R.id.et_sendmessage);
		listView = (ListView) findViewById(R.id.list);

		// The adapter opens the conversation by the same id, so both work on one message list.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter(this, toChatUsername, 1, app);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks everything read each time the screen becomes visible, then refreshes to show
		// messages that arrived meanwhile.
		conversation.resetUnreadMsgCount();
		adapter.refreshSelectLast();
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.chat_tel:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			break;
		case R.id.btn_send:
			String content = etMessage.getText().toString().trim();
			// Input is trimmed, so blank or whitespace-only text sends nothing.
			if (content.length() > 0) {
				sendText(content);
			}
			break;
		default:
			break;
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// Added locally before sending so the bubble shows at once; the success callback refreshes
		// again.
		conversation.addMessage(message);
		// Cleared immediately, so after a failed send the text is gone from the box and only a
		// toast reports the error.
		etMessage.setText("");
		adapter.refreshSelectLast();
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// SDK callbacks may arrive off the UI thread, so adapter updates are posted back
				// to it.
				runOnUiThread(new Runnable() {
					public void run() {
						adapter.refreshSelectLast();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Const.showToast(ChatActivity.this, "发送失败：" + error);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed payment triggers a refresh; backing out of the pay screen changes
		// nothing.
		if (requestCode == MessageAdapter.REQUEST_PAY && resultCode == RESULT_OK) {
			adapter.refreshSelectLast();
		}
	}
}
