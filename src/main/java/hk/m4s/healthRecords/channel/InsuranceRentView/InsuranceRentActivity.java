/*
 * Shows a screen of lease offers grouped under server-defined tags. On creation it posts for the
 * tag list, and the handler fills the tag grid, selects the first tag and posts for that tag's
 * offers, which fill the pull-to-refresh list. Both network callbacks hand the raw response to
 * dataHandler, where all parsing and adapter updates happen. Paging shares last_id, isLoad and
 * totalCount: refresh and tag switches reset the cursor to "0" and replace the list, while
 * load-more appends. Tapping an offer opens a detail screen with that offer's fields.
 */
package hk.m4s.healthRecords.channel.InsuranceRentView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceRentActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageView back_btn;
	private XListView listview1;
	private LeaseItemAdapter uAdapter;
	private LeaseTagAdapter adapter;
	private List<FinancialInfo> uList;
	private List<FinancialTag> list;
	private MyApplication app;
	/**
	 * Selected tag; null until the first tag response arrives or a tag is tapped.
	 */
	private String tag_id;
	private Context context;
	/**
	 * Paging cursor sent as last_id; "0" asks for the first page, and later it holds the keycode
	 * of the last offer received.
	 */
	private String last_id = "0";
	private TextView titleName,sale_car;
	/**
	 * True while a load-more is in progress, so its response is appended instead of replacing the
	 * list.
	 */
	boolean isLoad = false;
	private InnerGridView show_tabs;
	/**
	 * Server-reported number of offers for the current tag, compared with the shown count to
	 * decide whether load-more stays enabled.
	 */
	int totalCount = 0;
	/**
	 * Passed to the detail screen as titlename; replaced by the selected tag's name.
	 */
	String titlename = "金融租赁";
	public ProgressDialog progress;
	String tagName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Falls back to the Application object and initialises it when the shared instance is not
		// yet set.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		context = InsuranceRentActivity.this;
		setContentView(R.layout.activity_financial_lease);
		back_btn = (ImageView) this.findViewById(R.id.back);
		back_btn.setOnClickListener(this);
		
		show_tabs = (InnerGridView) this.findViewById(R.id.show_tabs);
		sale_car = (TextView) this.findViewById(R.id.sale_car);
		titleName = (TextView) this.findViewById(R.id.title);
		// The intent's title extra overrides the default heading.
		if (getIntent().getStringExtra("title") != null) {
			titleName.setText(getIntent().getStringExtra("title"));
		} else {
			titleName.setText("金融租赁");
		}
		listview1 = (XListView) this.findViewById(R.id.listview);
		listview1.setOnItemClickListener(clickItem);
		show_tabs.setOnItemClickListener(clickItems);
		sale_car.setOnClickListener(this);
		// Load-more stays off until a list response shows that more offers exist than are
		// displayed.
		listview1.setPullLoadEnable(false);
		listview1.setXListViewListener(this);
		// Resets the list's refresh and load-more indicators before any data arrives.
		onLoad();
		getTagList();

	}

	// listview Item的点击监听
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (uAdapter != null) {
				// The click position is one ahead of the adapter index, so position 1 opens list
				// item 0.
				FinancialInfo beens = uAdapter.list.get(arg2 - 1);
				String url = beens.getUrl();
				String tel = beens.getTel();
				Intent carIntent = new Intent(InsuranceRentActivity.this,
						FinalDetilActivity.class);
				carIntent.putExtra("tel", tel);
				carIntent.putExtra("url", url);
				carIntent.putExtra("image_url", beens.getLogos());
				carIntent.putExtra("id", beens.getId());
				carIntent.putExtra("share_types", "8");
				carIntent.putExtra("title", beens.getTitle());
				carIntent.putExtra("titlename", titlename);
				carIntent.putExtra("titleButton", tagName);
				carIntent.putExtra("tag_id",tag_id);
				startActivity(carIntent);
			}
		}

	};

	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (adapter != null) {
				FinancialTag been = adapter.list.get(arg2);
				// color_bg marks the tapped tag for the adapter, and notifying redraws the grid
				// with that highlight.
				adapter.color_bg = arg2;
				adapter.notifyDataSetChanged();
				tag_id = been.getTag_id();
				tagName = been.getTag_name();
				titlename = been.getTag_name();
			}
			// The sale_car button is shown only for the tag whose id is "2".
			if(tag_id.equals("2")){
				sale_car.setVisibility(View.VISIBLE);
			}else{
				sale_car.setVisibility(View.GONE);
			}
			// A tag switch starts paging over, so the response replaces the current offers.
			isLoad = false;
			last_id = "0";
			getCarList(tag_id);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.sale_car:
			Intent in = new Intent(this, TxiCarActivity.class);
			startActivity(in);
			break;
		}
	}

	// 获取金融租赁的标签
	public void getTagList() {
		// The dialog is created on the first call and reused afterwards; the tag response or a
		// request error dismisses it.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		String url = "http://lease.example:20008/server/B10003/lease/tag";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						// Parsing happens in dataHandler; what = 1 marks a tag-list response.
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);
					// jsonText carries an empty JSON object because the tag request sends no
					// filters.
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

	public void getCarList(final String tag_id) {
		String url = "http://lease.example:20008/server/B10003/lease/list";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						// what = 2 routes the response to the offer-list branch of dataHandler.
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Stops the refresh or load-more indicator so the list does not stay in a
						// loading state after a failure.
						onLoad();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// tag_id and last_id choose the tag and the page; last_id "0" requests the
					// first page.
					jsondata.put("tag_id", tag_id);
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
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Runs parsing and view updates for both requests on the handler's thread, keyed by msg.what.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 金融租赁的tag数据解析
				progress.dismiss();
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						System.out.println(response_str.toString());
						list = new ArrayList<FinancialTag>();
						JSONObject jo = new JSONObject(response_str);
						JSONObject rep = jo.getJSONObject("data");
						// get returns the raw JSON value, so this matches only when the server
						// sends code as the string "0"; code "1" shows the server's info text, and
						// any other code changes nothing.
						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("tag_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								FinancialTag been = new FinancialTag();
								been.setTag_name(obj.getString("tag_name"));
								been.setTag_id(obj.getString("tag_id"));
								list.add(been);
							}
							if (adapter == null) {
								adapter = new LeaseTagAdapter(context, list);
								show_tabs.setAdapter(adapter);
							} else {
								// A later tag response replaces the adapter's list in place rather
								// than creating a new adapter.
								adapter.list = list;
								adapter.notifyDataSetChanged();
							}
							// The grid gets one column per tag, and the first tag becomes the
							// selection whose offers are requested at once; with no tags nothing
							// is requested.
							if (list.size() > 0) {
								show_tabs.setNumColumns(list.size());
								tag_id = list.get(0).getTag_id();
								tagName = list.get(0).getTag_name();
								titlename = list.get(0).getTag_name();
								getCarList(tag_id);
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 2:
				// 金融租赁的list数据解析
				String response_strs = (String) msg.obj;
				if (response_strs != null) {
					try {
						System.out.println(response_strs.toString());
						uList = new ArrayList<FinancialInfo>();
						uList.clear();
						JSONObject jo = new JSONObject(response_strs);
						JSONObject rep = jo.getJSONObject("data");
						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("lease_list");

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								FinancialInfo beens = new FinancialInfo();
								// Offers without car_plate keep a null plate, which the adapter
								// uses to show the title alone.
								if (obj.has("car_plate")) {
									beens.setCar_plate(obj
											.getString("car_plate"));
								} else {
									beens.setCar_plate(null);
								}
								beens.setTitle(obj.getString("title"));
								beens.setTimes(obj.getString("time"));
								beens.setCares(obj.getString("count"));
								// logo, tel and gear are optional; a missing one leaves that field
								// unset.
								if (obj.has("logo")) {
									beens.setLogos(obj.getString("logo"));
								}
								if (obj.has("tel")) {
									beens.setTel(obj.getString("tel"));
								}
								if (obj.has("gear")) {
									beens.setGear(obj.getString("gear"));
								}
								beens.setId(obj.getString("id"));
								beens.setUrl(obj.getString("url"));
								// The last offer's keycode becomes the cursor for the next page,
								// e.g. a page ending with keycode 57 makes the next load-more send
								// last_id 57; an empty page leaves the cursor unchanged.
								if (i == array.length() - 1) {
									last_id = obj.getString("keycode");
								}
								uList.add(beens);
							}
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							// The first successful list response creates the adapter with whatever
							// it received, whether or not it came from load-more.
							if (uAdapter == null) {
								uAdapter = new LeaseItemAdapter(context, uList);
								listview1.setAdapter(uAdapter);
							} else {
								if (uList.size() > 0) {
									// A refresh or tag switch replaces the offers; a load-more
									// copies the shown offers and appends the new page, e.g. 10
									// shown plus 10 received gives 20.
									if (!isLoad) {
										uAdapter.list = uList;
									} else {
										listview1.setPullLoadEnable(true);
										List<FinancialInfo> plist = new ArrayList<FinancialInfo>(
												uAdapter.list);
										plist.addAll(uList);
										uAdapter.list = plist;
									}
								} else {
									// An empty page clears the list only when it was not a
									// load-more, and load-more is turned off.
									if (!isLoad) {
										uAdapter.list = uList;
									}
									listview1.setPullLoadEnable(false);
								}

								uAdapter.notifyDataSetChanged();
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
						// Load-more stays enabled only while fewer offers are shown than
						// total_count, e.g. 20 of 25 enables it and 25 of 25 disables it; this
						// overrides the settings made above.
						listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
						// Stops the refresh and load-more indicators once the response is handled.
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void onLoad() {
		listview1.stopRefresh();
		listview1.stopLoadMore();
		// Stamps the pull header with the current local time.
		listview1.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from the first page of the selected tag and replaces the list.
		isLoad = false;
		last_id = "0";
		getCarList(tag_id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it is not left attached to the finished activity.
		if (progress != null) {
			progress.dismiss();
		}
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// No request is sent when all totalCount offers are already shown or no list has loaded
		// yet; isLoad then stays true until a refresh or tag switch.
		if (uAdapter != null && uAdapter.list.size() < totalCount) {
			getCarList(tag_id);
		}
	}

}
