/*
 * Shows a user's cars and the repair orders of the selected car, with pull-to-refresh and paged
 * loading. onCreate binds the views and calls getCarList. That request fills a collapsible car
 * list, selects the first car, stores its id in carId and calls getOderList for it. getOderList
 * posts the car id with the last_id cursor and hands the raw response to dataHandler. dataHandler
 * parses the orders, saves the last order's keycode as the next cursor, and either replaces or
 * extends the adapter's list depending on isLoad. onRefresh and onLoadMore restart or continue the
 * cursor through the same path, and onLoad saves the refresh time and stops the XListView's
 * indicators.
 */
package hk.m4s.healthRecords.channel.repair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerListView;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.volley.CustomRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class RepairCordActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	public TextView showCarName, norecord;
	public ImageView record, back, repair_up_down;
	public ProgressDialog progress;
	private RelativeLayout show_repaircar;
	private InnerListView listView1;
	private XListView listview2;
	private String title;
	private Context context;
	/**
	 * Orders parsed from the latest response only; dataHandler rebuilds it on every message, while
	 * the adapter holds the accumulated list.
	 */
	private List<RepairBeen> list;
	private RepaireCordAdapter adapter;
	/**
	 * Id of the car whose orders are shown; set from the first car in getCarList and reused by
	 * onRefresh and onLoadMore.
	 */
	public String carId;
	private MyApplication app;
	/**
	 * Paging cursor sent with each order request: "0" asks for the first page, otherwise it holds
	 * the keycode of the last order received.
	 */
	String last_id = "0";
	/**
	 * True while the pending order request is a load-more page, so that dataHandler appends the
	 * page instead of replacing the list.
	 */
	boolean isLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		setContentView(R.layout.activity_repair_cord);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		showCarName = (TextView) findViewById(R.id.repair_car);
		norecord = (TextView) findViewById(R.id.norecord);
		show_repaircar = (RelativeLayout) findViewById(R.id.show_repaircar);
		listView1 = (InnerListView) findViewById(R.id.listview1);
		listview2 = (XListView) findViewById(R.id.listview2);
		back.setOnClickListener(this);
		record = (ImageView) findViewById(R.id.record);
		repair_up_down = (ImageView) findViewById(R.id.repair_up_down);
		record.setOnClickListener(this);
		repair_up_down.setOnClickListener(this);
		// Load-more stays disabled until dataHandler receives a non-empty page of orders.
		listview2.setPullLoadEnable(false);
		listview2.setXListViewListener(this);
		// Shows the refresh time stored earlier; onLoad writes the same preference key, so the
		// label persists across launches.
		listview2.setRefreshTime(app.sp.getString("refresh_time_gift_activity", ""));
		// Orders are requested only once this call returns, because it is what supplies carId.
		getCarList();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.repair_up_down: // 这个图标，有箭头朝下，箭头朝上的图片
			// Expanding the car list shows the up arrow and collapsing it shows the down arrow,
			// the same pairing that getCarList and hideView start from.
			if (listView1.getVisibility() == View.GONE) {
				listView1.setVisibility(View.VISIBLE);
				repair_up_down.setImageResource(R.drawable.repair_up); // 这个图标，有箭头朝下，箭头朝上的图片
			} else {
				listView1.setVisibility(View.GONE);
				repair_up_down.setImageResource(R.drawable.repair_down); // 这个图标，有箭头朝下，箭头朝上的图片
			}
			break;
		case R.id.record:
			Intent timesIntent = new Intent(RepairCordActivity.this,
					OrderRepairActivity.class);
			startActivity(timesIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts an empty JSON body with the stored token. Code "4" triggers re-login, "0" fills the
	 * car list, and any other code shows the server's info text. JSON errors are only printed.
	 */
	public void getCarList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", Const.DEVICE_TYPE);
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", new JSONObject().toString());
		CustomRequest customRequest = new CustomRequest(Request.Method.POST,
				"http://api.example:20008/server/B10003/car/getCarList", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getString("code").equals("4")){
								app.reLogin(RepairCordActivity.this);
								return;
							}
							if (response.getString("code").equals("0")) {
								// A missing car_list key and an empty array both end in hideView,
								// so the no-record text is shown.
								if (!response.getJSONObject("data").has(
										"car_list")) {
									hideView();
								} else {
									ArrayList<RepairCar> cars = new ArrayList<RepairCar>();
									JSONArray list = response.getJSONObject("data")
											.getJSONArray("car_list");
									for (int i = 0; i < list.length(); i++) {
										RepairCar car = new RepairCar();
										JSONObject recordObj = list
												.getJSONObject(i);
										car.id = recordObj.getString("car_id");
										car.name = recordObj
												.getString("car_plate");
										cars.add(car);
									}
									if (cars.size() > 0) {
										RepariCarCordAdapters adapter = new RepariCarCordAdapters(
												RepairCordActivity.this, cars);
										show_repaircar.setVisibility(View.VISIBLE);
										// The car list starts collapsed with the down arrow,
										// matching the state that the toggle in onClick expects.
										listView1.setVisibility(View.GONE);
										listView1.setAdapter(adapter);
										norecord.setVisibility(View.GONE);
										repair_up_down
												.setImageResource(R.drawable.repair_down);
										repair_up_down.setVisibility(View.VISIBLE);
										// The first car is selected by default; its checked flag
										// is set on the same object the adapter just received.
										RepairCar car = cars.get(0);
										car.checked = true;
										showCarName.setText(car.name);
										carId = car.id;
										// Passes the isLoad field, which is still false at
										// startup, so getOderList resets last_id to "0" and asks
										// for the first page.
										getOderList(isLoad, carId);

									} else {
										hideView();
									}
								}
							} else {
								Const.showToast(context, response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Logged for every response that reaches this point; the code "4" branch
						// returns before it.
						Log.e("ChannelRepairFragment", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Const.showToast(context, "获取车辆失败，请检查网络");
					}
				});
		RequestManager.addRequest(customRequest, "getCode");
	}

	/**
	 * Receives the raw order-list body posted by getOderList and applies it to listview2 and its
	 * adapter.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			try {
				// A null body skips all parsing and also skips onLoad.
				if (response_str != null) {
					System.out.println(response_str.toString());
					list = new ArrayList<RepairBeen>();
					JSONObject jo = new JSONObject(response_str);
					// The code is compared as a string, so only a string-typed "0" or "1" is
					// handled; any other code only reaches onLoad.
					if (jo.get("code").equals("0")) {
						JSONObject rep = jo.getJSONObject("data");
						JSONArray array = rep.getJSONArray("order_list");
						RepairBeen reairBeen = null;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							reairBeen = new RepairBeen();
							reairBeen.setKilo(obj.getString("km"));
							// The shown time joins the data and time fields with one space between
							// them.
							reairBeen.setTimes(obj.getString("data") + " "
									+ obj.getString("time"));
							reairBeen.setStates(obj.getString("state"));
							if (obj.has("tag_name")) {
								reairBeen.setTag_name(obj.getString("tag_name"));
							}
							if (obj.has("item_list")) {
								reairBeen.setItem_list(obj
										.getString("item_list"));
							}
							if (obj.has("info")) {
								reairBeen.setDesc(obj.getString("info"));
							}
							reairBeen.setOrder_id(obj.getString("keycode"));
							// Only the final order's keycode becomes the cursor for the next
							// load-more request; an empty page leaves last_id unchanged.
							if (i == array.length() - 1) {
								last_id = obj.getString("keycode");
							}
							list.add(reairBeen);
						}
						// The first response creates the adapter, and load-more is enabled only if
						// that page held orders.
						if (adapter == null) {
							adapter = new RepaireCordAdapter(
									RepairCordActivity.this, list);
							listview2.setAdapter(adapter);
							listview2.setVisibility(View.VISIBLE);
							listview2.setPullLoadEnable(list.size() > 0);
						} else {
							if (list.size() > 0) {
								listview2.setPullLoadEnable(true);
								// A refresh replaces the adapter's list. A load-more copies the
								// current list and appends the page, so 10 shown plus 10 received
								// gives 20.
								if (!isLoad) {
									adapter.list = list;
								} else {
									List<RepairBeen> lists = new ArrayList<RepairBeen>(
											adapter.list);
									lists.addAll(list);
									adapter.list = lists;
								}
								adapter.notifyDataSetChanged();
							} else {
								// An empty page disables load-more; on a refresh the rows are
								// cleared, on a load-more the existing rows stay.
								listview2.setPullLoadEnable(false);
								if (!isLoad) {
									adapter.list = list;
									adapter.notifyDataSetChanged();
								}
							}
						}
					} else if (jo.get("code").equals("1")) {
						listview2.setVisibility(View.GONE);
						Toast.makeText(context, jo.getString("info"),
								Toast.LENGTH_SHORT).show();
					}
					// Stops both indicators after any parsed response; a JSONException thrown
					// earlier skips this call.
					onLoad();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stores isLoad for dataHandler and resets the cursor on a refresh, then posts car_id and
	 * last_id. The response goes to dataHandler, and a network failure only stops the indicators.
	 */
	public void getOderList(final boolean isLoad, final String car_id) {
		this.isLoad = isLoad;
		if (!isLoad) {
			last_id = "0";
		}
		String url = "http://api.example:20008/server/B10003/order/orderList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						onLoad();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("car_id", car_id);
					jsondata.put("last_id", last_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// Timeout and retry values come from Const and are the same ones getEdite uses.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Posts an order id for editing. Any successful HTTP response reloads the first page through
	 * onRefresh, and a failure does nothing.
	 */
	public void getEdite(final String order_id) {
		String url = "http://api.example:20008/server/B10003/order/edit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onRefresh();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("order_id", order_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
					System.out.println(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RepairBeen been = adapter.list.get(position);
		}
	};

	/**
	 * Puts the screen in its no-car state: it clears the name, hides and empties the car list,
	 * hides the arrow and shows the no-record text.
	 */
	public void hideView() {
		showCarName.setText("");
		show_repaircar.setVisibility(View.GONE);
		listView1.setVisibility(View.GONE);
		listView1.setAdapter(null);
		norecord.setVisibility(View.VISIBLE);
		repair_up_down.setImageResource(R.drawable.repair_down);
		repair_up_down.setVisibility(View.GONE);
	}

	/**
	 * Saves the current time as yy-MM-dd HH:mm:ss under the key that onCreate reads, stops both
	 * XListView indicators and shows that time.
	 */
	private void onLoad() {
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss",
				Locale.CHINA);
		app.sp.edit()
				.putString("refresh_time_gift_activity",
						format.format(new Date())).apply();
		listview2.stopRefresh();
		listview2.stopLoadMore();
		listview2.setRefreshTime(app.sp.getString("refresh_time_gift_activity", ""));
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from the first page, because getOderList resets last_id whenever
		// isLoad is false.
		isLoad = false;
		getOderList(isLoad, carId);
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps last_id, so the request continues after the last order already shown.
		isLoad = true;
		getOderList(isLoad, carId);
	}
}
