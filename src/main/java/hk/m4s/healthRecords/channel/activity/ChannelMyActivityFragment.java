/*
 * Shows a pull-to-refresh list of activities fetched batch by batch from the server, under a title
 * given at construction. onCreateView builds the list and requests the first batch. The XListView
 * calls onRefresh and onLoadMore, which start the same request with isLoad false or true. Each
 * request sends the id of the last item received. Its response either replaces the shared
 * arrayList or appends to it, and the adapter displays that list directly. The page counter is
 * raised before a load-more and lowered again on failure, and the last refresh time is kept in
 * shared preferences.
 */
package hk.m4s.healthRecords.channel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

@SuppressLint("ValidFragment")
public class ChannelMyActivityFragment extends Fragment implements XListView.IXListViewListener {

	private View view;
	private XListView xListView;
	private Handler handler;
	private MyApplication app;
	
	/**
	 * Backing list handed to the adapter by reference, so changes made here and followed by
	 * notifyDataSetChanged show up in the list.
	 */
	private ArrayList<MyActivity> arrayList = new ArrayList<MyActivity>();
	private MyActivityAdapter adapter;
	/**
	 * Cursor sent as last_id: reset to "0" for a fresh load and set to the id of the last item of
	 * each successful batch, so a load-more asks for what follows it.
	 */
	private String lastId = "0";
	/**
	 * pageCount holds total_count from the last successful response and page the number of batches
	 * requested; load-more stays enabled while page is below pageCount.
	 */
	int pageCount = 0;
	int page = 1;
	private String title;
	
	@SuppressLint("ValidFragment")
	public ChannelMyActivityFragment(String title) {
		// A re-created instance goes through the no-argument constructor instead and shows the
		// fixed default title.
		this.title = title;
	}

	public ChannelMyActivityFragment() {
		this.title = "活动";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created on the thread running onCreateView, so runnables posted from the response
		// callback run onLoad on that thread.
		handler = new Handler();
		app = MyApplication.getInstance();
		// Falls back to the hosting application object and initialises it when the shared instance
		// is not yet available.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		
		view = inflater.inflate(R.layout.fragment_channel_activity, container, false);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(title);
		
		xListView = (XListView) view.findViewById(R.id.listview);
		// Load-more starts disabled and is turned on only by a response whose batch is non-empty
		// and whose page is still below pageCount.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(app.sp.getString("refresh_time_activity_fragment", ""));
		// First load of the list; with isLoad false it starts from last_id "0".
		getActivityList(false);
		
		return view;
	}
	
	/**
	 * Posts a request carrying device type, token and a jsonText body of the form {"last_id":
	 * ...}; isLoad false replaces the list and true appends to it. The callbacks below handle the
	 * outcome and, when a load-more fails, undo the page increment made in onLoadMore.
	 */
	public void getActivityList(boolean isLoad) {
		if(!isLoad) lastId = "0";
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		String dataJOStr = "";
		try {
			JSONObject dataJO = new JSONObject();
			dataJO.put("last_id", lastId);
			dataJOStr = dataJO.toString();
			map.put("jsonText", dataJOStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CustomRequest myReq = new CustomRequest(Request.Method.POST, "http://img.service.example:20008/server/B10003/activity/getActivityList",
		        map,
		        new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject response) {
		               try {
			            	// Code "4" hands off to reLogin and returns at once, leaving the
			            	// refresh and load-more indicators as they are.
			            	if(response.getString("code").equals("4")) {
			            		app.reLogin(getActivity());
			            		return;
			            	}
			                if(response.getString("code").equals("0")) {
			                	JSONObject pageInfo = response.getJSONObject("data").getJSONObject("page_info");
			                	pageCount = Integer.parseInt(pageInfo.getString("total_count"));
			                	if(response.getJSONObject("data").has("activity_list")) {
				                	JSONArray jsonArray = response.getJSONObject("data").getJSONArray("activity_list");
				                	// This local list shadows the field, hence the qualified
				                	// ChannelMyActivityFragment.this.arrayList below.
				                	ArrayList<MyActivity> arrayList = new ArrayList<MyActivity>();
				                	for(int i=0; i<jsonArray.length(); i++) {
				                		MyActivity entity = new MyActivity();
				                		JSONObject json = jsonArray.getJSONObject(i);
				                		entity.id = json.getString("activity_id");
				                		// Only the last item's id becomes the new cursor, e.g. ids
				                		// a, b, c leave lastId at c.
				                		if(i == jsonArray.length()-1)
				                			lastId = entity.id;
				                		entity.type = json.getString("type");
				                		entity.title = json.getString("title");
				                		entity.time = json.getString("vaild_time");
				                		// Keeps the text before the first space, e.g. "X Y"
				                		// becomes "X"; a value without a space is kept whole.
				                		if(null != entity.time && entity.time.contains(" "))
				                			entity.time = entity.time.substring(0,entity.time.indexOf(" "));
				                		entity.count = json.getString("join_count");
				                		entity.imgUrl = json.getString("image_url");
				                		entity.url = json.getString("url");
				                		entity.isJoin = json.getString("is_join").equals("1");
				                		if(json.has("custom_button_list"))
				                			entity.buttons = new JSONObject().put("buttons", json.getJSONArray("custom_button_list")).toString();
				                		arrayList.add(entity);
				                	}
				                	
				                	// An empty batch leaves both the list and the load-more state
				                	// untouched; after onRefresh that means the list stays
				                	// cleared.
				                	if(arrayList.size()>0) {
										// Example: total_count "3" with page 1 enables load-more;
										// after two load-mores page is 3, no longer below 3, so
										// load-more is disabled.
										if(page<pageCount) {
											xListView.setPullLoadEnable(true);
										}else {
											xListView.setPullLoadEnable(false);
										}
										// A fresh load builds a new adapter over the field list; a
										// load-more appends and relies on the adapter created by
										// an earlier fresh load.
										if(!isLoad) {
											ChannelMyActivityFragment.this.arrayList.clear();
											ChannelMyActivityFragment.this.arrayList.addAll(arrayList);
											adapter = new MyActivityAdapter(getActivity(), ChannelMyActivityFragment.this.arrayList);
											xListView.setAdapter(adapter);
										}else {
											ChannelMyActivityFragment.this.arrayList.addAll(arrayList);
											adapter.notifyDataSetChanged();
										}
									}
			                	}
			                	
								// Runs on every code "0" response, even one without activity_list,
								// so the indicators stop and the refresh time is updated.
								handler.post(new Runnable() {
									@Override
									public void run() {
										onLoad();
									}
								});
			                }else {
			                	Const.showToast(getActivity(), response.getString("info"));
			                	// Undoes the increment made in onLoadMore so the next attempt asks
			                	// for the same page number again.
			                	if(isLoad) page--;
			                	xListView.stopRefresh();
			                	xListView.stopLoadMore();
			                }
			            } catch (JSONException e) {
			            	e.printStackTrace();
			            	if(isLoad) page--;
			            	xListView.stopRefresh();
			            	xListView.stopLoadMore();
			            }
		               
		                Log.e("HomeGiftActivity", response.toString());
		            }
		        }, 
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                error.printStackTrace();
		                if(isLoad) page--;
		                xListView.stopRefresh();
		                xListView.stopLoadMore();
		            }
		        });
	
		RequestManager.addRequest(myReq, "getCode");
	}
	
	
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Saves the current time under refresh_time_activity_fragment with a two-digit year, stops
		// both indicators and shows the saved time as the last refresh time.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date = new Date();
		app.sp.edit().putString("refresh_time_activity_fragment", formatter.format(date)).apply();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(app.sp.getString("refresh_time_activity_fragment", ""));
	}
	
	@Override
	public void onRefresh() {
		// Resets paging and empties the list at once, so the view is blank until the fresh batch
		// arrives; the request is then started from a new thread.
		page = 1;
		arrayList.clear();
		if(adapter != null) adapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				getActivityList(false);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; the failure paths in getActivityList decrement it again.
		++page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				getActivityList(true);
			}
		}).start();
	}
}
