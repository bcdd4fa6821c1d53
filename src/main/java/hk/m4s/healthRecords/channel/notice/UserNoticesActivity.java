/*
 * Lists the user's notices in an XListView, paging through remind/list with a last_id cursor.
 * Every onResume reloads from the first page, with last_id "0"; a load-more request continues from
 * the id of the last notice already received. onCreate turns off pull-to-refresh and pull-to-load,
 * so onResume is what triggers loading. After a successful code "0" response, the current time is
 * saved to shared preferences as the refresh time and passed to the list.
 */
package hk.m4s.healthRecords.channel.notice;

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
import hk.m4s.healthRecords.channel.user.UserNotice;
import hk.m4s.healthRecords.channel.user.UserNoticeAdapters;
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

public class UserNoticesActivity extends Activity implements XListView.IXListViewListener {

	private ArrayList<UserNotice> arrayList = new ArrayList<UserNotice>();
	private UserNoticeAdapters adapter;
	private XListView xListView;
	private Handler handler;

	/**
	 * The paging cursor. "0" asks for the first page; after each non-empty page it holds that
	 * page's last notice_id, and an empty page leaves it unchanged.
	 */
	private String lastId = "0";
	public MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		app = MyApplication.getInstance();
		// When the singleton is not yet set, the application object is used instead and
		// initialised with this activity.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_notice);
		xListView = (XListView) findViewById(R.id.listview);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		// Shows the last saved refresh time, or an empty string if none was saved.
		xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
	}

	/**
	 * isLoad false restarts from the first page and replaces the list; true appends the next page
	 * after the current cursor.
	 */
	private void getNoticeList(final boolean isLoad) {
		if (!isLoad) {
			lastId = "0";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));

		try {
			// For a full reload this sends jsonText {"last_id":"0"}.
			map.put("jsonText", new JSONObject().put("last_id", lastId).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestManager.addRequest(new CustomRequest(Request.Method.POST, "http://api.example:20008/server/B10003/remind/list", map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("code").equals("0")) {

						if (response.getJSONObject("data").has("notice_list")) {
							JSONArray list = response.getJSONObject("data").getJSONArray("notice_list");
							ArrayList<UserNotice> items = new ArrayList<UserNotice>();
							for (int i = 0; i < list.length(); i++) {
								UserNotice item = new UserNotice();
								JSONObject recordObj = list.getJSONObject(i);
								// Only the text before the first space of notice_time goes into
								// minute; a value with no space is kept whole. Note that day
								// receives the notice content.
								String[] time = recordObj.getString("notice_time").split(" ");
								item.day = recordObj.getString("content");
								item.minute = time[0];
								item.title = recordObj.getString("title");
								item.isRead = recordObj.getString("is_read").equals("1");
								item.userType = recordObj.getString("notice_type");
								item.id = recordObj.getString("notice_id");
								// The cursor moves during parsing, so a later exception in this
								// loop cannot undo it.
								if (i == list.length() - 1) {
									lastId = item.id;
								}
								items.add(item);
							}
							// An empty load-more page changes nothing. An empty first page still
							// clears the list and attaches a new adapter, so the list shows as
							// empty.
							if (items.size() > 0 || !isLoad) {
								if (!isLoad) {
									arrayList.clear();
									arrayList.addAll(items);
									// Each full reload builds a fresh adapter around the same
									// arrayList instance.
									adapter = new UserNoticeAdapters(UserNoticesActivity.this, arrayList);
									xListView.setAdapter(adapter);
								} else {
									arrayList.addAll(items);
									adapter.notifyDataSetChanged();
								}
							}
						}

						// onLoad is posted through handler, which was created on the main thread
						// in onCreate.
						handler.post(new Runnable() {
							@Override
							public void run() {
								onLoad();
							}
						});
					} else {
						Const.showToast(UserNoticesActivity.this, response.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					xListView.stopRefresh();
					xListView.stopLoadMore();
					Const.showToast(UserNoticesActivity.this, "加载失败，请稍后重试");
				}
				// Logged after parsing, whether or not parsing succeeded.
				Log.e("UserNoticeActivity", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				xListView.stopRefresh();
				xListView.stopLoadMore();
				Const.showToast(UserNoticesActivity.this, "加载失败，请稍后重试");
			}
		}), "getCode");
	}

	private void onLoad() {
		// The pattern gives a two-digit year, then month, day, hours, minutes and seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
		app.sp.edit().putString("refresh_time_notice_activity", formatter.format(new Date())).apply();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
	}

	@Override
	public void onRefresh() {
		// The request is built on a new thread, and arrayList is cleared from that thread before
		// the reload.
		new Thread(new Runnable() {
			@Override
			public void run() {
				arrayList.clear();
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
		// Reloads from the first page each time the activity comes to the foreground, including
		// the first start.
		getNoticeList(false);
	}

	/**
	 * Has the public View-argument form that a layout's onClick attribute can call; only the back
	 * id is handled.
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
