/*
 * Shows a stored-value card's balance with its recharge and consumption histories. onCreate shows
 * a progress dialog, then posts the token with an empty jsonText object. The success listener
 * fills the balance text and two ListViews, each backed by its own adapter. Each history's
 * container is shown only when its list has rows, and when both end up hidden the tips view
 * appears instead. Either listener dismisses the dialog first.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletValueCardActivity extends Activity {

	private MyApplication app;

	private ProgressDialog progress;

	/**
	 * Container for the recharge history. Its visibility, together with va_layout's, decides
	 * whether tips shows.
	 */
	private LinearLayout recharge_layout;

	/**
	 * Container for the consumption history.
	 */
	private LinearLayout va_layout;

	/**
	 * Empty-state message, shown only when neither history container is visible.
	 */
	private TextView tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(UserWalletValueCardActivity.this);
		}

		progress = ProgressDialog.show(UserWalletValueCardActivity.this, null,
				"正在读取，请稍候...");

		setContentView(R.layout.activity_user_wallet_valuecard);
		// Looked up once here because the response listener later reads and sets their visibility.
		recharge_layout = ((LinearLayout) findViewById(R.id.recharge_layout));
		va_layout = ((LinearLayout) findViewById(R.id.va_layout));
		tips = ((TextView) findViewById(R.id.tips));

		// 定义请求参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));

		JSONObject jsonTextObject = new JSONObject();
		// This endpoint takes no arguments, so jsonText is an empty JSON object.
		map.put("jsonText", jsonTextObject.toString());
		// 成功或者失败的回调

		Map<String, String> logMap = new HashMap<String, String>(map);
		// The logged copy drops the token so it stays out of the log.
		logMap.remove("token");
		Log.e("http://server.example:20008/server/B10003/wallet/getMoneyCardRecord请求参数：",
				logMap.toString());

		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"http://server.example:20008/server/B10003/wallet/getMoneyCardRecord", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						try {
							// Any code other than "0" toasts the server's info text and leaves
							// every view untouched.
							if (response.getString("code").equals("0")) {

								if (response.getJSONObject("data").has(
										"left_money")) {
									// left_money is shown exactly as the server's string, with no
									// formatting.
									TextView textView = (TextView) findViewById(R.id.user_wallet_valuecard_money);
									textView.setText(response
											.getJSONObject("data").getString(
													"left_money"));
								}

								if (response.getJSONObject("data").has(
										"money_record_list")) {
									JSONArray array = response.getJSONObject(
											"data").getJSONArray(
											"money_record_list");

									ListView listView = (ListView) findViewById(R.id.listview1);
									ArrayList<UserWalletValuecardRecharge> items = new ArrayList<UserWalletValuecardRecharge>();

									// Each entry needs both time and money. A missing key throws,
									// which skips the rest of the handler, including the tips
									// check.
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);

										UserWalletValuecardRecharge item = new UserWalletValuecardRecharge();

										item.time = obj.getString("time");
										item.money = obj.getString("money");

										items.add(item);
									}
									// Example: an empty money_record_list hides recharge_layout
									// but still installs an empty adapter.
									if (items.size() > 0) {
										recharge_layout
												.setVisibility(View.VISIBLE);

									} else {
										recharge_layout
												.setVisibility(View.GONE);
									}
									UserWalletValuecardRechargeAdapter adapter = new UserWalletValuecardRechargeAdapter(
											UserWalletValueCardActivity.this,
											items);
									listView.setAdapter(adapter);
								}

								if (response.getJSONObject("data").has(
										"consume_record_list")) {
									JSONArray array = response.getJSONObject(
											"data").getJSONArray(
											"consume_record_list");
									ListView listView = (ListView) findViewById(R.id.listview2);
									ArrayList<UserWalletValuecardConsume> items = new ArrayList<UserWalletValuecardConsume>();

									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);

										UserWalletValuecardConsume item = new UserWalletValuecardConsume();

										item.time = obj
												.getString("consume_time");
										// consume_content is the one optional field. When it is
										// absent, item.content stays null and the adapter prints a
										// blank.
										if (obj.has("consume_content"))
											item.content = obj
													.getString("consume_content");
										item.money = obj
												.getString("consume_money");
										item.comName = obj
												.getString("consume_shop");

										items.add(item);
									}

									if (items.size() > 0) {
										va_layout.setVisibility(View.VISIBLE);
									} else {
										va_layout.setVisibility(View.GONE);
									}
									UserWalletValuecardConsumeAdapter adapter = new UserWalletValuecardConsumeAdapter(
											UserWalletValueCardActivity.this,
											items);
									listView.setAdapter(adapter);
								}

								// Checked after both history blocks have run. If a list key is
								// absent from data, its container keeps the visibility it already
								// had from the layout.
								if (recharge_layout.getVisibility() == View.GONE
										&& va_layout.getVisibility() == View.GONE) {

									tips.setVisibility(View.VISIBLE);

								} else {
									tips.setVisibility(View.GONE);
								}
							} else {
								Const.showToast(UserWalletValueCardActivity.this,
										response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Logs the raw reply for every outcome that reaches this listener.
						Log.e("UserWalletCashActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure, the dialog closes and a generic error toast is
						// shown; no views change.
						progress.dismiss();
						error.printStackTrace();
						Const.showToast(UserWalletValueCardActivity.this,
								"网络错误，请稍后重试");
					}
				}), "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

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
