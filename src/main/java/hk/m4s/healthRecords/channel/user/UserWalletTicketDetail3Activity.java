/*
 * Shows one wallet ticket's details. onCreate opens a progress dialog and posts the launching
 * intent's "id" extra, with the stored token, through RequestManager. The success listener then
 * fills four text views and a one-row list from the JSON reply. Both listeners dismiss the dialog
 * before doing anything else, so it closes on either outcome. cardName holds the ticket title once
 * the reply has arrived.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletTicketDetail3Activity extends Activity {

	private MyApplication app;

	private ProgressDialog progress;

	private String cardName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no shared instance exists yet, falls back to the Application object and initialises
		// it with this activity before app.sp is read below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(UserWalletTicketDetail3Activity.this);
		}

		// The dialog is created before the request is queued, so progress is non-null whenever a
		// listener runs.
		progress = ProgressDialog.show(UserWalletTicketDetail3Activity.this,
				null, "正在读取，请稍候...");

		setContentView(R.layout.activity_user_wallet_ticket_detail3);

		// 定义请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// With no stored token the value is null, and the request is still sent.
		map.put("token", app.sp.getString("token", null));

		JSONObject jsonTextObject = new JSONObject();
		try {
			// The server takes the ticket id wrapped in a JSON object under ticket_id and sent as
			// the jsonText form field.
			jsonTextObject.put("ticket_id", getIntent().getStringExtra("id"));
			map.put("jsonText", jsonTextObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 成功或者失败的回调

		Map<String, String> logMap = new HashMap<String, String>(map);
		// The logged copy drops the token, so the session token is not written to the log.
		logMap.remove("token");
		Log.e("http://server.example:20008/server/B10003/wallet/getTicketDetail请求参数：", logMap.toString());

		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"http://server.example:20008/server/B10003/wallet/getTicketDetail", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						try {
							// Only code "0" counts as success, and any other code toasts the
							// server's info text. A missing code or data field throws
							// JSONException, which is only printed, and the views stay empty.
							if (response.getString("code").equals("0")) {
								if (response.getJSONObject("data").has(
										"ticket_detail")) {
									// ticket_detail is optional. When it is present, title,
									// get_time, vaild_time and explain must all exist, or
									// getString throws and the later fields stay unset.
									JSONObject obj = response.getJSONObject(
											"data").getJSONObject(
											"ticket_detail");
									cardName = obj.getString("title");
									TextView textView = (TextView) findViewById(R.id.user_wallet_ticket_detail_name);
									textView.setText(cardName);

									TextView textView2 = (TextView) findViewById(R.id.user_wallet_ticket_detail_time);
									String time = obj.getString("get_time");
									textView2.setText(time);

									TextView textView3 = (TextView) findViewById(R.id.user_wallet_ticket_detail_valid);
									String valid = obj.getString("vaild_time");
									textView3.setText(valid);

									TextView textView4 = (TextView) findViewById(R.id.user_wallet_ticket_detail_explain);
									String explain = obj.getString("explain");
									textView4.setText(explain);

								}

								if (response.getJSONObject("data").has(
										"present_record")) {
									// present_record is read as one object, not an array, so the
									// list always gets exactly one row.
									JSONObject array = response.getJSONObject(
											"data").getJSONObject(
											"present_record");

									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserWalletTicketPresent> items = new ArrayList<UserWalletTicketPresent>();

									JSONObject obj = array;

									UserWalletTicketPresent item = new UserWalletTicketPresent();

									item.time = obj.getString("present_time");
									item.getterTel = obj.getString("getter_tel");
									item.getterName = obj
											.getString("getter_name");

									items.add(item);

									UserWalletTicketPresentAdapter adapter = new UserWalletTicketPresentAdapter(
											UserWalletTicketDetail3Activity.this,
											items);
									listView.setAdapter(adapter);

								}

							} else {
								Const.showToast(
										UserWalletTicketDetail3Activity.this,
										response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the raw reply is logged for success, server
						// error and parse failure alike.
						Log.e("UserWalletCashActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or HTTP failure, the dialog closes and a generic retry
						// message is toasted.
						progress.dismiss();
						error.printStackTrace();
						Const.showToast(UserWalletTicketDetail3Activity.this,
								"网络连接失败，请稍后重试");
					}
				}), "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only the back view's id does anything, finishing the activity; other ids are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
