/*
 * Shows a pull-to-refresh, paged list of notices fetched from the server. onResume and onRefresh
 * request the first page with the cursor reset to "0", and onLoadMore requests the page after the
 * last notice id received. A successful first page replaces the shared list and builds a new
 * UserNoticeAdapter; a later page is appended and the existing adapter is notified. Every outcome
 * path ends in onLoad, which stores the current time as the refresh time and stops the list's
 * refresh and load-more indicators. Load-more is switched off in onCreate.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNoticeActivity extends Activity implements XListView.IXListViewListener {

	public MyApplication app;

	private XListView xListView;
	private ArrayList<UserNotice> arrayList=new ArrayList<>();
	private UserNoticeAdapter adapter;
	private Handler handler;

	/**
	 * Paging cursor sent as last_id: "0" asks for the first page, otherwise it is the notice_id of
	 * the final item of the latest non-empty page.
	 */
	private String lastId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		app=MyApplication.getInstance();
		if(app==null){
			app=(MyApplication)getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_notice);
		xListView= (XListView) findViewById(R.id.listview);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		// Shows the refresh time stored by the previous onLoad, or an empty string when none has
		// been stored yet.
		xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
	}

	/**
	 * isLoad false resets the cursor and replaces the list with the first page; isLoad true asks
	 * for the page after lastId and appends it.
	 */
	private void getNoticeList(final boolean isLoad) {
		if(!isLoad){
			lastId = "0";
		}
		Map<String, String> map = new HashMap<>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		try {
			// The body carries the cursor as JSON, e.g. after a page ending with notice_id "57"
			// the next load-more sends {"last_id":"57"}.
			map.put("jsonText", new JSONObject().put("last_id", lastId).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://server.example:20008/server/B10003/notice/getNoticeList",map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getString("code").equals("0")) {
								if(response.getJSONObject("data").has("notice_list")){
									JSONArray list = response.getJSONObject("data").getJSONArray("notice_list");
									ArrayList<UserNotice> items = new ArrayList<>();
									for(int i=0;i<list.length();i++){
										UserNotice item = new UserNotice();
										JSONObject recordObj = list.getJSONObject(i);
										// notice_time is split on a space, so a value of the form
										// "A B" gives day "A" and minute "B".
										String []time= recordObj.getString("notice_time").split(" ");
										item.day = time[0];
										item.minute = time[1];
										item.title = recordObj.getString("title");
										item.isRead = recordObj.getString("is_read").equals("1");
										item.id = recordObj.getString("notice_id");
										// Only the final element moves the cursor, so the next
										// load-more continues after this page.
										if(i==list.length()-1){
											lastId = item.id;
										}
										item.url = recordObj.getString("notice_url");
										items.add(item);
									}
									// An empty page leaves both the backing list and the adapter
									// untouched.
									if(items.size()>0){
										if(!isLoad) {
											arrayList.clear();
											arrayList.addAll(items);
											adapter = new UserNoticeAdapter(UserNoticeActivity.this, items);
											xListView.setAdapter(adapter);
										}else{
											arrayList.addAll(items);
											adapter.notifyDataSetChanged();
										}
									}
								}
								// The handler was created on the main thread in onCreate, so
								// onLoad runs there after this callback returns.
								handler.post(new Runnable() {
									@Override
									public void run() {
										onLoad();
									}
								});
							} else{
								// A non-"0" code shows the server's info text and still stops the
								// indicators.
								Const.showToast(UserNoticeActivity.this, response.getString("info"));
								onLoad();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onLoad();
						}
						Log.e("UserNoticeActivity", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						onLoad();
					}
				}), "getCode");
	}

	private void onLoad() {
		// Two-digit year, 24-hour time; this string is what setRefreshTime displays on the next
		// refresh.
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
		app.sp.edit().putString("refresh_time_notice_activity", format.format(new Date())).apply();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
	}

	@Override
	public void onRefresh() {
		// Clears the backing list before the fresh first page arrives.
		arrayList.clear();
		// The thread only queues the request with RequestManager; the response is handled by the
		// listeners above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNoticeList(false);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNoticeList(true);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getNoticeList(false);
	}

	/**
	 * Only the back view is handled; it closes the screen.
	 */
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
