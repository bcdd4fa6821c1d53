/*
 * Fetches the user's ticket list and shows it through UserWalletTicketAdapter. On creation it
 * posts an empty JSON body with the device type and stored token to the ticket-record service. It
 * turns each ticket_list entry into a UserWalletTicket and shows either the list or a tips view,
 * depending on whether any tickets came back. A progress dialog covers the wait and is closed by
 * either Volley callback.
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

public class UserWalletTicketActivity extends Activity {
	private ProgressDialog progress;
	private MyApplication app;
	/**
	 * Fallback view shown instead of the list when there are no tickets, no ticket_list, or the
	 * reply cannot be parsed.
	 */
	private TextView tips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		progress = ProgressDialog.show(this, null,"正在读取，请稍候...");
		setContentView(R.layout.activity_user_wallet_ticket);
		
		tips = (TextView) findViewById(R.id.tips);
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject json = new JSONObject();
		// This request carries no parameters, so jsonText is "{}".
		map.put("jsonText", json.toString());
		// the token is left out of the log
		Log.e("http://api.server.example:20008/server/B10003/wallet/getTicketRecord" + "请求参数：", map.get("jsonText"));
		CustomRequest request = new CustomRequest(Method.POST, "http://api.server.example:20008/server/B10003/wallet/getTicketRecord", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();

						try {
							if(response.getString("code").equals("0")){
								if(response.getJSONObject("data").has("ticket_list")){
									JSONArray list = response.getJSONObject("data").getJSONArray("ticket_list");
									ListView listView = (ListView)findViewById(R.id.listview);
									ArrayList<UserWalletTicket> recent = new ArrayList<UserWalletTicket>();
									for(int i=0;i<list.length();i++){
										JSONObject obj = list.getJSONObject(i);
										UserWalletTicket item = new UserWalletTicket();
										item.id = obj.getString("ticket_id");
										item.name = obj.getString("title");
										item.state = obj.getString("state");
										// vaild_time must contain a '-': the text before the first
										// one becomes validYear and the rest validMonthDay, so
										// "A-B-C" gives "A" and "B-C". The adapter groups rows by
										// validYear.
										String time = obj.getString("vaild_time");
										item.validYear = time.substring(0,time.indexOf("-"));
										item.validMonthDay = time.substring(time.indexOf("-")+1);
										recent.add(item);
									}
									// An empty ticket_list still installs an adapter, but the tips
									// view replaces the list on screen.
									if(recent.size() > 0){
										tips.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
									}
									else{
										listView.setVisibility(View.GONE);
										tips.setVisibility(View.VISIBLE);
									}
									UserWalletTicketAdapter adapter = new UserWalletTicketAdapter(UserWalletTicketActivity.this,recent);
									listView.setAdapter(adapter);
								}else{
									// A reply without ticket_list is treated as having no tickets.
									tips.setVisibility(View.VISIBLE);
								}
							}else{
								// Non-zero codes show the server's info text and leave the list
								// and tips views untouched.
								Const.showToast(UserWalletTicketActivity.this,response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply falls back to the tips view rather than a toast.
							tips.setVisibility(View.VISIBLE);
						}
						Log.e("UserWalletCashActivity", response.toString());

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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
