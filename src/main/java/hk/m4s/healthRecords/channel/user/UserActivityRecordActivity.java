/*
 * Lists the activities the signed-in user has joined. Like the buy-record screen, onCreate shows a
 * progress dialog and posts the stored token to the getActivityRecord endpoint. The success
 * listener builds a UserActivityRecord for each activity_list entry and gives the list to
 * UserActivityRecordAdapter. A non-zero code shows only the server's info text before closing the
 * screen. A network error closes the screen without any toast, and the back view's onClick closes
 * it too.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivityRecordActivity extends Activity {

	private MyApplication app;
	private ProgressDialog progress;
	private TextView tvNorecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			// init runs only when no instance exists yet, so that app.sp is usable for the token
			// below.
			app.init(this);
		}
		progress = ProgressDialog.show(this, null,"正在读取，请稍候...");

		setContentView(R.layout.activity_user_activity_record);
		((TextView)findViewById(R.id.title)).setText("我参加过的活动");
		tvNorecord = (TextView) findViewById(R.id.norecord);
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		// The request body carries no filters; jsonText is just "{}".
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(
				Request.Method.POST,
				"http://api.health-app.example:20008/server/B10003/activity/getActivityRecord",
				map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						progress.dismiss();
						try {
							if (result.getString("code").equals("0")) {
								// When activity_list is absent, only the no-record text is shown;
								// the list view's visibility is not touched.
								if (result.getJSONObject("data").has("activity_list")) {
									JSONArray activityList = result.getJSONObject("data").getJSONArray("activity_list");
									// The list view is looked up inside the callback because this
									// activity keeps no field for it.
									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserActivityRecord> activitys = new ArrayList<UserActivityRecord>();
									for (int i = 0; i < activityList.length(); i++) {
										UserActivityRecord item = new UserActivityRecord();
										JSONObject data = activityList.getJSONObject(i);
										item.id = data.getString("activity_id");
										item.imgUrl = data.getString("image_url");
										item.name = data.getString("title");
										// join_time is the time shown on each row; the type field
										// read next is optional.
										item.time = data.getString("join_time");
										//type:0普通类，1领取类，2支付类，3报名类，4关爱类
										if(data.has("type"))
											item.type = data.getString("type");
										else{
											//默认是无区别
											item.type = "0";
										}
										// Every entry gets a non-null type, because the adapter
										// calls equals on it. A missing type becomes "0", which
										// shows as an empty label.
										activitys.add(item);
									}
									UserActivityRecordAdapter adapter = new UserActivityRecordAdapter(
											UserActivityRecordActivity.this, activitys);
									listView.setAdapter(adapter);
									
									// The no-record text follows the list size here, so an empty
									// activity_list array shows it. The buy-record screen hides it
									// in that case instead.
									if(activitys.size()>0){
										//活动列表不为空
										tvNorecord.setVisibility(View.GONE);
									}else{
										//活动列表为空
										tvNorecord.setVisibility(View.VISIBLE);
									}
								}else{
									tvNorecord.setVisibility(View.VISIBLE);
								}
							} else {
								// The server's info text is shown as the whole toast, with no
								// prefix.
								Const.showToast(UserActivityRecordActivity.this,result.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							// A JSON field error only prints the trace; the dialog is already
							// dismissed and the screen stays open.
							e.printStackTrace();
						}
						Log.e("UserActivityRecordActivity", result.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						// No toast is shown here, so the screen simply closes on a network
						// failure.
						error.printStackTrace();
						finish();
					}
				}), "getCode");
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

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
}
