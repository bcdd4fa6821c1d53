/*
 * Shows one ticket's details and lets the user share it. On creation it posts the ticket id from
 * the launching intent to the ticket-detail service. It fills the title, get_time, vaild_time and
 * explain views from the reply and keeps the title in cardName. The share button builds a link
 * from a stored base URL plus a company code and the ticket id, and passes it with cardName to
 * Const.showShare. When opened with expired set, the screen hides the share button's row.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWalletTicketDetail1Activity extends Activity {
	private ProgressDialog progress;
	private MyApplication app;
	/**
	 * Set only from a successful detail reply; until then it is null, and the share action passes
	 * that value on.
	 */
	private String cardName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		progress = ProgressDialog.show(this, null,"正在读取，请稍候...");
		setContentView(R.layout.activity_user_wallet_ticket_detail1);
		
		// Hides the whole LinearLayout holding the share button, not only the button, so expired
		// tickets cannot be shared from this screen.
		if(getIntent().getBooleanExtra("expired", false)){
			((LinearLayout) findViewById(R.id.user_wallet_ticket_detail_ok).getParent()).setVisibility(View.GONE);
		}
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		JSONObject json = new JSONObject();
		try {
			json.put("ticket_id", getIntent().getStringExtra("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("jsonText", json.toString());
		// the token is left out of the log
		Log.e("http://api.server.example:20008/server/B10003/wallet/getTicketDetail" + "请求参数：", map.get("jsonText"));
		CustomRequest request = new CustomRequest(Method.POST, "http://api.server.example:20008/server/B10003/wallet/getTicketDetail", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();

						try {
							// A code other than "0" shows the server's info text; a reply lacking
							// ticket_detail leaves the views unchanged.
							if(response.getString("code").equals("0")){
								if(response.getJSONObject("data").has("ticket_detail")){
									JSONObject obj = response.getJSONObject("data").getJSONObject("ticket_detail");
									cardName = obj.getString("title");
									TextView name = (TextView)findViewById(R.id.user_wallet_ticket_detail_name);
									name.setText(cardName);
									TextView getTime = (TextView)findViewById(R.id.user_wallet_ticket_detail_time);
									getTime.setText(obj.getString("get_time"));
									TextView valid = (TextView)findViewById(R.id.user_wallet_ticket_detail_valid);
									valid.setText(obj.getString("vaild_time"));
									TextView explain = (TextView)findViewById(R.id.user_wallet_ticket_detail_explain);
									explain.setText(obj.getString("explain"));
								}
							}else{
								Const.showToast(UserWalletTicketDetail1Activity.this,response.getString("info"));
							}
						} catch (JSONException e) {
							// Parse failures are only printed; the dialog has already been
							// dismissed above.
							e.printStackTrace();
						}
						Log.e("UserWalletCashActivity", response.toString());

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						error.printStackTrace();
						// Unlike a parse failure, a network error tells the user to check the
						// connection and retry.
						Const.showToast(UserWalletTicketDetail1Activity.this, "读取失败，请检查网络后重试");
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
		case R.id.user_wallet_ticket_detail_ok:
			// For id "7" and a stored base BASE the link is "BASE?comid=B10003&card_id=7"; the
			// company code is fixed in code.
			String url = app.sp.getString("card_share_url_url", "")+"?comid="+"B10003"+"&card_id="+getIntent().getStringExtra("id");
			Log.e("转赠卡券url:", url);
			Const.showShare(this,app, "2",url,null, cardName, "0");
			break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
