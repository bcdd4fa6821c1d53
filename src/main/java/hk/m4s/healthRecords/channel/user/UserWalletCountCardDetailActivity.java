/*
 * Loads and shows one count card. On creation it posts the card id from the launching intent, with
 * the device type and the stored token, to the card-detail service. It then fills the header text
 * views and a consumption list from the JSON reply. A progress dialog opened before the request is
 * dismissed by whichever Volley callback runs. The reply is read only when its code is "0"; any
 * other code shows the server's info text as a toast.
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

import com.android.volley.Request.Method;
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

public class UserWalletCountCardDetailActivity extends Activity {
	/**
	 * Opened in onCreate before the layout is set and dismissed in both the success and error
	 * listeners, so it stays up until the server answers.
	 */
	private ProgressDialog progress;
	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared application object may not be ready yet; when getInstance returns null the
		// activity falls back to its own Application and initialises it with this activity, since
		// app.sp is read just below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		progress = ProgressDialog.show(this, null,"正在读取，请稍候...");
		setContentView(R.layout.activity_user_wallet_countcard_detail);
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a missing "id" extra sends "{}"
			// as jsonText.
			json.put("count_card_id", getIntent().getStringExtra("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("jsonText", json.toString());
		// the token is left out of the log
		Log.e("http://api.server.example:20008/server/B10003/wallet/getCountCardDetail" + "请求参数：", map.get("jsonText"));
		CustomRequest request = new CustomRequest(Method.POST, "http://api.server.example:20008/server/B10003/wallet/getCountCardDetail", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
						try {
							// The detail block and the consume list are each optional inside data
							// and are filled independently, so either may be absent without
							// affecting the other.
							if(response.getString("code").equals("0")){
								if(response.getJSONObject("data").has("count_card_detail")){
									JSONObject obj = response.getJSONObject("data").getJSONObject("count_card_detail");
									TextView name = (TextView)findViewById(R.id.user_wallet_countcard_name);
									name.setText(obj.getString("title"));
									TextView getTime = (TextView)findViewById(R.id.user_wallet_countcard_gettime);
									getTime.setText(obj.getString("get_time"));
									TextView initTimes = (TextView)findViewById(R.id.user_wallet_countcard_ninittimes);
									initTimes.setText(obj.getString("begin_count"));
									TextView leftTimes = (TextView)findViewById(R.id.user_wallet_countcard_lefttimes);
									leftTimes.setText(obj.getString("left_count"));
									TextView valid = (TextView)findViewById(R.id.user_wallet_countcard_valid);
									// Keys such as "vaild_time" are the server's keys as sent and
									// must be matched exactly.
									valid.setText(obj.getString("vaild_time"));
								}
								if(response.getJSONObject("data").has("consume_list")){
									JSONArray list = response.getJSONObject("data").getJSONArray("consume_list");
									ListView listView = (ListView)findViewById(R.id.listview);
									ArrayList<UserWalletCountCardConsume> recent = new ArrayList<UserWalletCountCardConsume>();
									// Each consume_list entry must have consume_time,
									// consume_count and consume_shop; a missing key throws
									// JSONException, which ends parsing before setAdapter and
									// shows the failure toast.
									for(int i=0;i<list.length();i++){
										JSONObject obj = list.getJSONObject(i);
										UserWalletCountCardConsume item = new UserWalletCountCardConsume();
										item.time = obj.getString("consume_time");
										item.count = obj.getString("consume_count");
										item.comName = obj.getString("consume_shop");
										recent.add(item);
									}
									UserWalletCountCardConsumeAdapter adapter = new UserWalletCountCardConsumeAdapter(UserWalletCountCardDetailActivity.this,recent);
									listView.setAdapter(adapter);
									
								}
								
							}else{
								Const.showToast(UserWalletCountCardDetailActivity.this,response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Also shown for a reply without a data object, since getJSONObject
							// throws for a missing key.
							Const.showToast(UserWalletCountCardDetailActivity.this,"数据读取失败，请稍后重试");
						}
						Log.e("UserWalletCashActivity", response.toString());

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures only close the dialog; no toast is shown here,
						// unlike the ticket detail screens.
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
	
	public void onClick(View v){
		switch(v.getId()){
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
