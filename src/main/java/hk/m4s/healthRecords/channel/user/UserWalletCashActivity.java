/*
 * Loads the user's payment records in one POST request when the screen is created and shows them
 * on two tabbed lists. A progress dialog stays up while the request runs, and both listeners
 * dismiss it. The response's pay_list is split by consume_type into UserWalletCash1 and
 * UserWalletCash2 records, and each list gets its own adapter. onClick then swaps which list is
 * visible and which tab button is highlighted. The list views and adapters are assigned only
 * inside the response callback, so they stay null until a good response arrives, and onClick
 * guards every use of them.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletCashActivity extends Activity {
	private TextView tvOk1,tvOk2;
	private ListView listView1,listView2;
	private TextView tips;
	private MyApplication app;
	private ProgressDialog progress;
	/**
	 * Both adapters stay null until a response containing pay_list arrives.
	 */
	UserWalletCash1Adapter adapter1;
	UserWalletCash2Adapter adapter2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the Application object and initializes it with this activity when the
		// singleton is not yet set, since app.sp is read below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(UserWalletCashActivity.this);
		}
		progress = ProgressDialog.show(UserWalletCashActivity.this, null , "正在读取，请稍候...");
		setContentView(R.layout.activity_user_wallet_cash);
		tvOk1 = (TextView) findViewById(R.id.user_wallet_cash_ok1);
		tips = (TextView) findViewById(R.id.tips);
		tvOk2 = (TextView) findViewById(R.id.user_wallet_cash_ok2);
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// The stored token goes into the form; if no token is saved, the default null is put.
		map.put("token", app.sp.getString("token", null));
		JSONObject jsonObj = new JSONObject();
		// An empty JSONObject serializes to "{}", so jsonText is sent as "{}".
		map.put("jsonText", jsonObj.toString());
		final String url = "http://api.example:20008/server/B10003/wallet/getPayRecord";
		Log.e(url + "请求参数：", map.keySet().toString());
		CustomRequest request = new CustomRequest(Request.Method.POST, url, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed first so the dialog closes on every parsed response, including ones
				// that fail JSON parsing below.
				progress.dismiss();
				try {
					if (response.getString("code").equals("0")) {
						// When data has no pay_list nothing is bound, leaving the lists and
						// adapters null.
						if(response.getJSONObject("data").has("pay_list")){
							JSONArray payList = response.getJSONObject("data").getJSONArray("pay_list");
							
							// Views are looked up here rather than in onCreate, which is why
							// onClick must null-check them.
							listView1 = (ListView) findViewById(R.id.listview1);
							ArrayList<UserWalletCash1> pays1 = new ArrayList<UserWalletCash1>();							
							listView2 = (ListView) findViewById(R.id.listview2);
							ArrayList<UserWalletCash2> pays2 = new ArrayList<UserWalletCash2>();
							for (int i = 0; i < payList.length(); i++) {
								JSONObject payObj = payList.getJSONObject(i);
								// Only a consume_type of exactly "0" goes to the first list; any
								// other string goes to the second, which also needs consume_time.
								// A missing key throws JSONException and aborts the whole parse.
								if(payObj.getString("consume_type").equals("0")){
									UserWalletCash1 pay1 = new UserWalletCash1();
									pay1.time = payObj.getString("pay_time");
									pay1.id = payObj.getString("pay_sn");
									pay1.money = payObj.getString("pay_money");
									pay1.content = payObj.getString("pay_goods");
									pays1.add(pay1);
								}else {
									UserWalletCash2 pay2 = new UserWalletCash2();
									pay2.time = payObj.getString("pay_time");
									pay2.id = payObj.getString("pay_sn");
									pay2.money = payObj.getString("pay_money");
									pay2.content = payObj.getString("pay_goods");
									pay2.consume = payObj.getString("consume_time");
									pays2.add(pay2);
								}
							}
							// At load time the tip follows the second list's count; a later tab
							// click recomputes it from the adapter of the chosen tab.
							if(pays2.size() > 0){
								tips.setVisibility(View.GONE);
							}else {
								tips.setVisibility(View.VISIBLE);
							}
							adapter1 = new UserWalletCash1Adapter(UserWalletCashActivity.this,pays1);
							listView1.setAdapter(adapter1);
							adapter2 = new UserWalletCash2Adapter(UserWalletCashActivity.this,pays2);
							listView2.setAdapter(adapter2);
						}
					}else {
						// A code other than "0" shows the server's info text as a toast.
						Const.showToast(UserWalletCashActivity.this, response.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Const.showToast(UserWalletCashActivity.this, "数据读取失败，请稍后重试");
				}
				Log.e("UserWalletCashActivity",response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors only close the dialog, so the lists stay unbound.
				progress.dismiss();
				error.printStackTrace();
			}
		});
		RequestManager.addRequest(request, "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_wallet_cash_ok1:
			// Highlights the first tab, and resource 0 removes the second tab's background.
			tvOk1.setBackgroundResource(R.drawable.selector_btnbg_blue);
			tvOk1.setTextColor(Color.parseColor("#ffffffff"));
			tvOk2.setBackgroundResource(0);
			tvOk2.setTextColor(Color.parseColor("#767575"));
			// Each use is null-checked because the response may not have arrived or may have
			// lacked pay_list; in that case the tip keeps its current visibility.
			if(listView1 != null){
				listView1.setVisibility(View.VISIBLE);
			}
			if(adapter1 != null){
				if(adapter1.items.size() > 0){
					tips.setVisibility(View.GONE);
				}else {
					tips.setVisibility(View.VISIBLE);
				}
			}
			if(listView2 != null){
				listView2.setVisibility(View.GONE);
			}
			break;
		case R.id.user_wallet_cash_ok2:
			tvOk2.setBackgroundResource(R.drawable.selector_btnbg_blue);
			tvOk1.setTextColor(Color.parseColor("#767575"));
			tvOk2.setTextColor(Color.parseColor("#ffffffff"));
			tvOk1.setBackgroundResource(0);
			if(listView2 != null){
				listView2.setVisibility(View.VISIBLE);
			}
			if(adapter2 != null){
				if(adapter2.items.size() > 0){
					tips.setVisibility(View.GONE);
				}else {
					tips.setVisibility(View.VISIBLE);
				}
			}
			if(listView1 != null){
				listView1.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
