/*
 * Shows the user's list of purchased goods. On creation it shows a blocking progress dialog and
 * posts the device type and stored token to the gift conversion list endpoint through the shared
 * request queue. On reply it dismisses the dialog; a success code turns each entry of
 * data.gift_list into a UserBuyRecord and hands the list to UserBuyRecordAdapter. A missing list
 * or an unparsable reply shows the empty-record label instead, while a non-zero code or a network
 * error closes the screen.
 */
package hk.m4s.healthRecords.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class UserBuyRecordActivity extends Activity {

	private MyApplication app;
	private TextView tvNorecord;
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null)
			app.init(this);
		// The dialog is shown before the request is queued, so both the response and the error
		// callback dismiss it as their first step.
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_buy_record);
		((TextView)findViewById(R.id.title)).setText("我购买的商品记录");
		tvNorecord = (TextView) findViewById(R.id.norecord);
		Map<String,String> map = new HashMap<String,String>();
		map.put("device_type", Const.DEVICE_TYPE);
		// The token comes from the application's shared preferences; if none is stored, null is
		// put in the map.
		map.put("token", app.sp.getString("token", null));
		JSONObject jsonObject = new JSONObject();
		// An empty JSON object goes out as jsonText, so the body carries the text {}.
		map.put("jsonText", jsonObject.toString());
		CustomRequest requestparams = new CustomRequest(Method.POST,
				"http://api.example:20008/server/B10003/gift/getConvertList", map,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						progress.dismiss();
						try {
							// Only code "0" counts as success; any other code, for example "1",
							// toasts the server's info text and finishes the activity.
							if(json.getString("code").equals("0"))
							{
								// A success reply without gift_list means there are no records, so
								// the empty label is shown and no adapter is set.
								if(json.getJSONObject("data").has("gift_list"))
								{
									JSONArray jsonArray = json.getJSONObject("data").getJSONArray("gift_list");
									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserBuyRecord> gifts = new ArrayList<UserBuyRecord>();
									for (int k = 0; k < jsonArray.length(); k++) {
										UserBuyRecord gift = new UserBuyRecord();
										JSONObject jsonGift = jsonArray.getJSONObject(k);
										gift.id = jsonGift.getString("gift_id");
										gift.imgUrl = jsonGift.getString("image_url");
										gift.name = jsonGift.getString("gift_name");
										gift.time = jsonGift.getString("get_time");
										// is_get arrives as a string and is trimmed before
										// parsing; the adapter draws 0 and 1 with different icons.
										gift.isGet = Integer.parseInt(jsonGift
												.getString("is_get").trim());
										gifts.add(gift);
									}
									UserBuyRecordAdapter adapter = new UserBuyRecordAdapter(
											UserBuyRecordActivity.this, gifts);
									listView.setAdapter(adapter);
									tvNorecord.setVisibility(View.GONE);
								}else{
									tvNorecord.setVisibility(View.VISIBLE);
								}
							}else{
								Const.showToast(UserBuyRecordActivity.this, json.getString("info"));
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply, such as an entry without gift_name, stops the
							// loop; no adapter is set and the empty label is shown.
							tvNorecord.setVisibility(View.VISIBLE);
						}
						Log.e("UserGiftRecordActivity", json.toString());
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						error.printStackTrace();
						finish();
					}
				});
		RequestManager.addRequest(requestparams, "getCode");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Only the back view is handled; clicks from any other id do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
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
