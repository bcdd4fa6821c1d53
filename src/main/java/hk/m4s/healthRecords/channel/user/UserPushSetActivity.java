/*
 * Shows a list of push settings fetched from the server when the screen is created. onCreate shows
 * a blocking progress dialog and sets the title from the "title" extra, or a fixed default. It
 * then queues one POST with the device type, the token and an empty JSON body. The success
 * listener turns the "push_list" array into UserPush records and hands them to UserPushAdapter. A
 * non-zero code or a network error shows a toast and closes the screen. The adapter field is the
 * state that later responses share with the first one.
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

public class UserPushSetActivity extends Activity {
	public MyApplication app;
	private ProgressDialog progress;
	/**
	 * Null until the first list arrives; after that, responses replace its items instead of
	 * building a new adapter.
	 */
	private UserPushAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if(app==null){
			app =(MyApplication)getApplication();
			app.init(this);
		}
		// Shown before the layout is set. Both listeners dismiss it as their first step, so it
		// also closes when parsing later throws.
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_activity_record);
		if(getIntent().getStringExtra("title")!=null){
		((TextView)this.findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		}else{
			((TextView)this.findViewById(R.id.title)).setText("推送设置");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token",null));
		// An empty JSON object, so the body carries no filter parameters.
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(CustomRequest.Method.POST, "http://img.service.example:20008/server/B10003/push/list",
				map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject data) {
						progress.dismiss();
						System.out.println(data);
						try {
							// Only code "0" counts as success. Any other code shows the server's
							// info text and ends the activity.
							if (data.getString("code").equals("0")) {
								if (data.getJSONObject("data").has("push_list")) {
									JSONArray activityList = data.getJSONObject("data").getJSONArray("push_list");
									ListView listView = (ListView) UserPushSetActivity.this.findViewById(R.id.listview);
									ArrayList<UserPush> activitys = new ArrayList<UserPush>();
									for (int i = 0; i < activityList.length(); i++) {
										UserPush record = new UserPush();
										JSONObject recordObj = activityList.getJSONObject(i);
										record.setPush_id(recordObj.getString("push_id"));
										record.setPush_name(recordObj.getString("name"));
										record.setPush_val(recordObj.getString("val"));
										activitys.add(record);
									}
									if(adapter==null){
										adapter = new UserPushAdapter(UserPushSetActivity.this, activitys);
										listView.setAdapter(adapter);
									}else{
										// Direct field swap: the adapter must expose items and be
										// told to redraw through notifyDataSetChanged.
										adapter.items = activitys;
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								Const.showToast(UserPushSetActivity.this,
										data.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserActivityRecordActivity", data.toString());
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(UserPushSetActivity.this, error.getMessage());
						error.printStackTrace();
						finish();
					}

				}), "getCode");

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
