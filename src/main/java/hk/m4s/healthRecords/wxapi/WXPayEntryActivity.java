/*
 * Receives WeChat payment results and carries out the follow-up step that the app saved in SpUtil
 * before paying. onCreate copies that saved context into fields and opens the chat conversation
 * when a chat user is stored. It then hands the intent to the WeChat API, which calls onResp. On
 * success, onResp sends a paid message into the chat or opens the chat-service or pay-finish
 * screen, then deletes the paid goods from the local database.
 */
package hk.m4s.healthRecords.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.healthRecords.channel.carclub.ChatServiceActivity;
import hk.m4s.healthRecords.channel.carclub.PayFinishActivity;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.SpUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	MyApplication app;
	String start_time;// 开始日期
	String car_plate;// 车牌
	String types;// 类型
	String money;
	String name;
	String id;
	SpUtil sp;

	// 环信
	private String toChatUsername;
	private EMConversation conversation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(app);
		// A key sets its field only when non-null and non-empty, so a key emptied by an earlier
		// payment leaves the field null, which onResp uses to choose a branch.
		if (sp.getString("pay_money") != null
				&& !sp.getString("pay_money").equals("")) {
			money = sp.getString("pay_money");
		}
		if (sp.getString("chat_name") != null
				&& !sp.getString("chat_name").equals("")) {
			name = sp.getString("chat_name");
		}
		if (sp.getString("chat_key") != null
				&& !sp.getString("chat_key").equals("")) {
			id = sp.getString("chat_key");
		}
		if (sp.getString("car_plate") != null
				&& !sp.getString("car_plate").equals("")) {
			car_plate = sp.getString("car_plate");
		}
		if (sp.getString("types") != null
				&& !sp.getString("types").equals("")) {
			types = sp.getString("types");
		}
		if (sp.getString("start_time") != null
				&& !sp.getString("start_time").equals("")) {
			start_time = sp.getString("start_time");
		}
		if (sp.getString("toChatUsername") != null
				&& !sp.getString("toChatUsername").equals("")) {
			toChatUsername = sp.getString("toChatUsername");
		}
		// conversation is assigned only here, and sendTexts runs only when toChatUsername is
		// non-null, so the conversation is set whenever a message is sent.
		if (toChatUsername != null) {
			conversation = EMChatManager.getInstance().getConversation(
					toChatUsername);
		}
		// handleIntent dispatches the result to onReq or onResp on this object.
		api = WXAPIFactory.createWXAPI(this, app.sp.getString("appid", ""));
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the result being handled when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5：微信支付结果
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				Const.showToast(WXPayEntryActivity.this, "支付成功");
				if (toChatUsername != null) {
					// Sends the payment details as attributes: the chat user as client_key,
					// chat_key as pay_key, start_time as time, and -1 as im_type.
					sendTexts("已支付！", "-1", toChatUsername, car_plate, money,
							types, name, null, start_time, id);
				} else {
					if (sp.getString("goPay") != null
							&& !sp.getString("goPay").equals("")) {
						Intent in = new Intent(WXPayEntryActivity.this,
								ChatServiceActivity.class);
						in.putExtra("userId", sp.getString("payim"));
						in.putExtra("state", "0");

						startActivity(in);
						// Clearing these keys stops a later payment from routing to this chat
						// again.
						sp.putVal("goPay", "");
						sp.putVal("payim", "");
						sp.commit();
						finish();
					} else if (sp.getString("gohomePay") != null
							&& !sp.getString("gohomePay").equals("")) {
						// An on-door service paid from PayMoneyActivity goes on as its Alipay branch does.
						Intent in = new Intent(WXPayEntryActivity.this, PayFinishActivity.class);
						in.putExtra("keyCode", sp.getString("keyCode"));
						startActivity(in);
						sp.putVal("gohomePay", "");
						sp.commit();
					}
				}
				deleteDao();
			} else if (resp.errCode != -2) {
				// 用户取消（-2）时不提示
				Const.showToast(WXPayEntryActivity.this,
						"支付失败：" + resp.errStr);
			}
			// Every pay result, whether success, failure or cancel, closes the activity; other
			// response types leave it open.
			finish();
		}
	}

	/**
	 * 发送消息
	 * 
	 */
	public void sendTexts(String content, String im_type, String client_key,
			String car_plate, String money, String type, String info,
			String evaluation_id, String times, String pay_key) {
		// The saved context is cleared before the content check, so it is used up even when no
		// message is sent.
		sp.putVal("pay_money", "");
		sp.putVal("chat_name", "");
		sp.putVal("chat_key", "");
		sp.putVal("toChatUsername", "");
		sp.putVal("car_plate", "");
		sp.putVal("types", "");
		sp.putVal("start_time", "");
		sp.commit();
		if (content.length() > 0) {
			EMMessage message = EMMessage
					.createSendMessage(EMMessage.Type.TXT);
			message.setChatType(EMMessage.ChatType.Chat);

			TextMessageBody txtBody = new TextMessageBody(content);

			// A null argument is simply left off the message; onResp always passes null for
			// evaluation_id.
			if (im_type != null) {
				message.setAttribute("im_type", im_type);
			}
			if (client_key != null) {
				message.setAttribute("client_key", client_key);
			}
			if (car_plate != null) {
				message.setAttribute("car_plate", car_plate);
			}
			if (money != null) {
				message.setAttribute("money", money);
			}
			if (type != null) {
				message.setAttribute("type", type);
			}
			if (info != null) {
				message.setAttribute("info", info);
			}
			if (evaluation_id != null) {
				message.setAttribute("evaluation_id", evaluation_id);
			}
			if (times != null) {
				message.setAttribute("time", times);
			}
			if (pay_key != null) {
				message.setAttribute("pay_key", pay_key);
			}
			// 设置接收人
			message.addBody(txtBody);
			// The message joins the local conversation before it is sent, and the callbacks are
			// empty, so the outcome of the send changes nothing here.
			message.setReceipt(toChatUsername);
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError(int code, String error) {
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
			setResult(RESULT_OK);
		}
	}

	void deleteDao() {
		DBManager db = DBManager.getDBManager(app);

		if (sp.getString("goods") != null && !sp.getString("goods").equals("")) {
			// The ids are joined by '-'. For example, "12--34-" splits to 12, an empty string and
			// 34, because split drops the trailing empty string; the empty entry is skipped.
			String[] goodsIds = sp.getString("goods").split("-");
			for (int i = 0; i < goodsIds.length; i++) {
				if (goodsIds[i] != null && !goodsIds[i].equals("")) {
					db.deleteBrandById(goodsIds[i]);
				}
			}
		}
		// goods is cleared even when it was empty or absent, so the same ids are never deleted
		// twice.
		sp.putVal("goods", "");
		sp.commit();

	}
}
