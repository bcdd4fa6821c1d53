/*
 * Shows the user's score balance and two lists, points spent and points earned, from two POST
 * requests. onCreate shows a progress dialog, starts getGainRecord for the earned list, and then
 * queues the score-info request for the balance and the spent list. Only getGainRecord's callbacks
 * dismiss the dialog, and its failures close the screen. Failures of the score-info request
 * instead call getGainRecord again. Both requests send the same device type and token, and the
 * earned-list request also sends last_id "0" in its JSON body.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

public class UserScoreActivity extends Activity {
	private ProgressDialog progress;
	private MyApplication app;
	/**
	 * Section that wraps the spent list; it is shown only when at least one spent record arrives.
	 */
	LinearLayout consume_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if(app==null){
			app =(MyApplication)getApplication();
			app.init(this);
		}
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_score);
		((TextView)this.findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		consume_layout=(LinearLayout) this.findViewById(R.id.consume_layout);
		// Queued first, and its response, not the score-info one, is what dismisses the progress
		// dialog.
		getGainRecord();
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token",null));
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(CustomRequest.Method.POST, "http://img.service.example:20008/server/B10003/score/getScoreInfo", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject data) {
						try {
							if (data.getString("code").equals("0")) {
								System.out.println(data);
								// The balance text is set only when left_score is present;
								// otherwise the view keeps its layout text.
								if (data.getJSONObject("data").has("left_score")) {
									TextView tvScore = (TextView) UserScoreActivity.this.findViewById(R.id.user_score_score);
									tvScore.setText(data.getJSONObject("data").getString("left_score"));
								}
								if (data.getJSONObject("data").has("consume_score_list")) {
									JSONArray consumeList = data.getJSONObject("data").getJSONArray("consume_score_list");
									ListView listView = (ListView) UserScoreActivity.this.findViewById(R.id.listview1);
									ArrayList<UserScoreConsume> consumes = new ArrayList<UserScoreConsume>();
									for (int i = 0; i < consumeList.length(); i++) {
										UserScoreConsume consume = new UserScoreConsume();
										JSONObject recordObj = consumeList.getJSONObject(i);
										// consume_time is split on single spaces: the first piece
										// becomes day and the second becomes minute, so "A B"
										// gives day "A" and minute "B". The value must contain at
										// least one space.
										String[] time = recordObj.getString("consume_time").split(" ");
										consume.day = time[0];
										consume.minute = time[1];
										consume.content = recordObj.getString("consume_reason");
										consume.score = recordObj.getString("consume_score");
										consumes.add(consume);
									}
									// An empty array hides the section, the same way a missing
									// consume_score_list key does in the else below.
									if(consumes.size()>0){
										consume_layout.setVisibility(View.VISIBLE);
									}else{
										consume_layout.setVisibility(View.GONE);
									}
									UserScoreConsumeAdapter adapter = new UserScoreConsumeAdapter(UserScoreActivity.this, consumes);
									listView.setAdapter(adapter);
								}else{
									consume_layout.setVisibility(View.GONE);
								}
							} else {
								// A non-zero code only shows the info text; unlike the earned-list
								// request, it does not close the screen.
								Const.showToast(UserScoreActivity.this, data.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserGiftRecordActivity", data.toString());
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed score-info request starts a second earned-list request instead
						// of showing an error, and the spent section keeps its layout visibility.
						getGainRecord();
						error.printStackTrace();
					}

					
				}), "getCode");

	}
	/**
	 * Fetches the earned-points list with last_id "0" and fills listview2 through
	 * UserScoreGainAdapter. A non-zero code or a network error closes the activity. Each call
	 * builds a new adapter, so a second call replaces the list rather than adding to it.
	 */
	private void getGainRecord() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token",null));
		try {
			// If put threw here, the map would be sent without a jsonText entry.
			map.put("jsonText", new JSONObject().put("last_id", "0").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.addRequest(new CustomRequest(CustomRequest.Method.POST, "http://img.service.example:20008/server/B10003/score/getScoreRecord",
				map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject data) {
						progress.dismiss();
						try {
							if (data.getString("code").equals("0")) {
								if (data.getJSONObject("data").has("get_score_list")) {
									JSONArray gainList = data.getJSONObject("data").getJSONArray("get_score_list");
									ListView listView = (ListView) UserScoreActivity.this.findViewById(R.id.listview2);
									ArrayList<UserScoreGain> gains = new ArrayList<UserScoreGain>();
									for (int i = 0; i < gainList.length(); i++) {
										UserScoreGain gain = new UserScoreGain();
										JSONObject recordObj = gainList.getJSONObject(i);
										gain.time = recordObj.getString("get_time");
										gain.reason = recordObj.getString("get_reason");
										gain.score = recordObj.getString("get_score");
										gains.add(gain);
									}
									UserScoreGainAdapter adapter = new UserScoreGainAdapter(UserScoreActivity.this, gains);
									listView.setAdapter(adapter);
								}
							} else {
								Const.showToast(UserScoreActivity.this,
										data.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserGiftRecordActivity", data.toString());
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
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
		// Opens the score rule page, which reads its own address from app.sp.
		case R.id.user_score_rule:
			Intent intent = new Intent(this, UserScoreRuleActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
