/*
 * Loads the car brand list and caches it in shared preferences under a version value. The request
 * sends the stored car_type_value (default "0"). If the reply carries the same value and a cached
 * result exists, the cached JSON is parsed; otherwise the new reply and value are stored. Each
 * entry becomes a UserCarType1 with a flattened series list, and a second list shows index
 * letters; setAbc scrolls the brand list to the first brand with a chosen letter.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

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

public class UserCarType1Activity extends Activity {
	public MyApplication app;
	/**
	 * Holds the live activity. onDestroy clears it only when it still points to this instance, so
	 * a newer instance is not unset.
	 */
	public static UserCarType1Activity instance;
	private ListView listView1;
	public static ArrayList<UserCarType2> carType2s;
	private ArrayList<UserCarType1> carType1s;
	public ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Shown before the request is sent and dismissed in both the success and error callbacks.
		progress = ProgressDialog.show(UserCarType1Activity.this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_car_type1);

		Map<String,String> map=new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		
		// The locally stored version value, "0" when none is stored, is sent as car_type inside
		// the JSON text.
		final String value = app.sp.getString("car_type_value", "0");
		try {
			map.put("jsonText", new JSONObject()
			.put("car_type", value).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println(map.get("jsonText"));
		CustomRequest customRequest = new CustomRequest(Request.Method.POST, "http://api.example:20008/server/B10003/car/getCarType", map,
				new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					progress.dismiss();
					try {
						if (response.getString("code").equals("0")) {
							// The server's current version value is read from
							// data.cartype_config.value.
							String newValue = response.getJSONObject("data").getJSONObject("cartype_config").getString("value");
							JSONObject result;
							// Reuse the cached list while the server's version value is unchanged
							if (newValue.equals(value) && app.sp.contains("cartype_result")) {
								result = new JSONObject(app.sp.getString("cartype_result", ""));
							} else {
								result = response;
								// The version value and the full reply are written in one edit so
								// the stored value always matches the stored result.
								app.sp.edit().putString("car_type_value", newValue).putString("cartype_result", result.toString()).apply();
							}
							// Brands are read from data.cartype_config.data of whichever JSON was
							// chosen, cached or fresh.
							JSONArray arrType = result.getJSONObject("data").getJSONObject("cartype_config").getJSONArray("data");
							listView1 = (ListView) findViewById(R.id.listview1);
							carType1s = new ArrayList<UserCarType1>();
							ArrayList<String> abc = new ArrayList<String>();
							for (int i = 0; i < arrType.length(); i++) {
								UserCarType1 type1 = new UserCarType1();
								JSONObject type1Obj = arrType.getJSONObject(i);
								type1.id = type1Obj.getString("id");
								type1.abc = type1Obj.getString("abc");
								type1.name = type1Obj.getString("name");
								type1.logo = type1Obj.getString("logo");
								
								// The index list starts with a star, then adds a letter whenever
								// it differs from the previous brand's. Letters A, A, B give ☆, A,
								// B; only consecutive repeats are merged.
								if (i == 0) {
									abc.add("☆");
									abc.add(type1.abc);
								}else if (!type1.abc.equals(carType1s.get(i-1).abc)) {
									abc.add(type1.abc);
								}
								
								// Nested groups ("cb") take priority over direct series ("cs").
								// With neither key, the brand's cb list stays null.
								if (type1Obj.has("cb")) {
									JSONArray arrCb = type1Obj.getJSONArray("cb");
									type1.cb = new ArrayList<UserCarType2>();
									for (int j = 0; j < arrCb.length(); j++) {
										JSONObject cbObj = arrCb.getJSONObject(j);
										// Series under a group take the group name as their
										// company; groups without "cs" add nothing.
										String company = cbObj.getString("name");
										if (cbObj.has("cs")) {
											JSONArray arrCs = cbObj.getJSONArray("cs");
											for (int k = 0; k < arrCs.length(); k++) {
												JSONObject csObj = arrCs.getJSONObject(k);
												UserCarType2 type2 = new UserCarType2();
												type2.company = company;
												type2.id = csObj.getString("id");
												type2.name = csObj.getString("name");
												type1.cb.add(type2);
											}
										}
									}
								} else if (type1Obj.has("cs")) {
										type1.cb = new ArrayList<UserCarType2>();
										JSONArray arrCs = type1Obj.getJSONArray("cs");
										for (int k = 0; k < arrCs.length(); k++) {
											JSONObject csObj = arrCs.getJSONObject(k);
											UserCarType2 type2 = new UserCarType2();
											// Direct series take the brand name as their company.
											type2.company = type1.name;
											type2.id = csObj.getString("id");
											type2.name = csObj.getString("name");
											type1.cb.add(type2);
										}
								}
								carType1s.add(type1);
							}
							
							UserCarType1Adapter adapter1 = new UserCarType1Adapter(UserCarType1Activity.this, carType1s);
							listView1.setAdapter(adapter1);
							ListView listView2 = (ListView) findViewById(R.id.listview2);
							UserCarAbcAdapter adapter2 = new UserCarAbcAdapter(UserCarType1Activity.this, abc);
							listView2.setAdapter(adapter2);
							
						} else {
							// A non-zero code shows the server's info text and closes the screen.
							Const.showToast(UserCarType1Activity.this, response.getString("info"));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Any missing key or parse error shows a generic failure toast and closes
						// the screen.
						Const.showToast(UserCarType1Activity.this, "读取失败，请稍后重试");
						finish();
					}
					
					Log.e("UserCarType1Activity", response.toString());
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error closes the screen without a message.
					progress.dismiss();
					error.printStackTrace();
					finish();
				}
			});
			RequestManager.addRequest(customRequest, "getCode");
	}
	
	/**
	 * Linear scan for the first brand whose letter equals abc, then scrolls the brand list to it.
	 * With no match the list stays where it is.
	 */
	public void setAbc(String abc) {
		for (int i = 0; i < carType1s.size(); i++) {
			UserCarType1 type1 = carType1s.get(i);
			if (type1.abc.equals(abc)) {
				listView1.setSelection(i);
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
