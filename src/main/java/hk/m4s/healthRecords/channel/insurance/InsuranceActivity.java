/*
 * Lists insurance products grouped by tag, with pull-to-refresh and paged loading. onCreate
 * requests the tag list, and handler case 1 fills the tag grid, then loads products for the first
 * tag through getCarList, whose replies arrive as case 2. getCarList pages through the shared
 * fields last_id and isLoad. A refresh or a tag change sends last_id "0" and replaces the shown
 * list, while load-more sends the id of the last item received and appends the new page. Tapping a
 * product opens InDetilActivity with that product's fields as Intent extras.
 */
package hk.m4s.healthRecords.channel.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import hk.m4s.healthRecords.channel.usedcar.UsedBeen;
import hk.m4s.healthRecords.channel.usedcar.UsedCarAdapter;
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

public class InsuranceActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView listview1;
	private UsedCarAdapter adapter;
	private InsuranceItemAdapter uAdapter;

	private Context context;
	private List<UsedBeen> list;
	private List<InsuranceBeen> uList;
	private TextView titleName;
	private InnerGridView show_tabs;
	private String tag_id;
	private MyApplication app;
	private ImageButton back_btn;
	/**
	 * Paging cursor sent to the server: "0" for a first page, otherwise the insurance_id of the
	 * last item in the previous page.
	 */
	private String last_id = "0";
	/**
	 * Set by onLoadMore and cleared by onRefresh and tag clicks; it decides whether getCarList
	 * resets last_id and whether case 2 appends or replaces.
	 */
	boolean isLoad = false;
	/**
	 * Server total from page_info, compared with the adapter's size to decide whether more pages
	 * exist.
	 */
	int totalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		context = this;
		show_tabs = (InnerGridView) findViewById(R.id.show_tabs);
		listview1 = (XListView) findViewById(R.id.listviews);
		titleName = (TextView) findViewById(R.id.name);

		if (getIntent().getStringExtra("title") != null) {
			titleName.setText(getIntent().getStringExtra("title"));
		} else {
			titleName.setText("金融租赁");
		}
		listview1.setOnItemClickListener(clickItem);
		show_tabs.setOnItemClickListener(clickItems);

		// Paging stays off until a reply shows that more items exist than are loaded. onLoad stops
		// the refresh indicators and stamps the current time.
		listview1.setPullLoadEnable(false);
		listview1.setXListViewListener(this);
		onLoad();

		getTagList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	public void getTagList() {
		String url = "http://api.example:20008/server/B10003/insurance/tagList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Message msg = new Message();
				msg.obj = response;
				msg.what = 1;
				dataHandler.sendMessage(msg);

			}
		}, new Response.ErrorListener() {
			// A failed tag request leaves the tag grid and the product list empty, since nothing
			// else starts a load.
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());

				}

				catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;

				if (response_str != null) {
					try {

						System.out.println(response_str.toString());

						// Each reply builds a fresh tag list, then either creates the grid adapter
						// or swaps the list into the existing one.
						list = new ArrayList<UsedBeen>();

						JSONObject jo = new JSONObject(response_str);
						JSONObject rep = jo.getJSONObject("data");

						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("tag_list");
							// One column per tag, so all tags sit in a single row.
							show_tabs.setNumColumns(array.length());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);

								UsedBeen been = new UsedBeen();
								been.setNames(obj.getString("name"));
								been.setTag_id(obj.getString("tag_id"));
								list.add(been);
							}
							if (adapter == null) {
								adapter = new UsedCarAdapter(context, list);
								show_tabs.setAdapter(adapter);
							} else {
								adapter.list = list;
								adapter.notifyDataSetChanged();
							}

							// Selects the first tag and requests its products; an empty tag list
							// leaves tag_id null and loads nothing.
							if (list.size() > 0) {
								tag_id = list.get(0).getTag_id();
								getCarList(tag_id);
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			case 2:
				String response_strs = (String) msg.obj;

				if (response_strs != null) {
					try {
						System.out.println(response_strs.toString());
						uList = new ArrayList<InsuranceBeen>();
						uList.clear();
						JSONObject jo = new JSONObject(response_strs);
						JSONObject rep = jo.getJSONObject("data");

						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("new_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);

								InsuranceBeen beens = new InsuranceBeen();
								beens.setNames(obj.getString("title"));
								beens.setTimes(obj.getString("time"));
								beens.setCounts(obj.getString("count"));
								// The last item's id becomes the cursor for the next load-more; an
								// empty page leaves last_id unchanged.
								if (i == array.length() - 1)
									last_id = obj.getString("insurance_id");

								beens.setUrl(obj.getString("logo"));
								beens.setTel(obj.getString("tel"));
								beens.setWeb_url(obj.getString("web_url"));
								beens.setInsurance_id(obj.getString("insurance_id"));
								beens.setInsurance_type_id(obj.getString("insurance_type_id"));

								uList.add(beens);
							}
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							// The first reply creates the adapter. Later replies replace its list
							// on a refresh, or on load-more copy the current list and append the
							// new page.
							if (uAdapter == null) {
								uAdapter = new InsuranceItemAdapter(context, uList);
								listview1.setAdapter(uAdapter);
							} else {

								if (!isLoad)
									uAdapter.list = uList;
								else if (uList.size() > 0) {
									{
										listview1.setPullLoadEnable(true);
										List<InsuranceBeen> plist = new ArrayList<InsuranceBeen>(uAdapter.list);
										plist.addAll(uList);
										uAdapter.list = plist;
									}
								} else
									listview1.setPullLoadEnable(false);

								uAdapter.notifyDataSetChanged();
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();

						}
						// Overrides the flags set above: paging is on exactly while fewer items
						// are shown than total_count. For example, with total 25 and pages of 10,
						// it is on at 10 and 20 items and off at 25.
						listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
						// Stops the refresh and load-more indicators whatever the code was.
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
					}

				}
				break;
			default:
				break;
			}
		}
	};

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String url = null;
			String tel = null;

			Intent carIntent = new Intent(InsuranceActivity.this, InDetilActivity.class);
			if (uAdapter != null) {
				// Subtracting one maps the list view position to the adapter index. Without an
				// adapter, url and tel are sent as null and the other extras are left out.
				InsuranceBeen beens = uAdapter.list.get(position - 1);
				url = beens.getWeb_url();
				tel = beens.getTel();

				carIntent.putExtra("tag_id", tag_id);
				carIntent.putExtra("titel", beens.getNames());
				carIntent.putExtra("imgae_url", beens.getUrl());
				carIntent.putExtra("insurance_type_id", beens.getInsurance_type_id());
				carIntent.putExtra("insurance_id", beens.getInsurance_id());

			}
			carIntent.putExtra("tel", tel);
			carIntent.putExtra("url", url);
			startActivity(carIntent);
		}

	};
	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (adapter != null) {
				// Grid positions match adapter indexes directly; the chosen position is stored in
				// color_bg before the grid is redrawn.
				UsedBeen been = adapter.list.get(position);
				adapter.color_bg = position;
				adapter.notifyDataSetChanged();
				tag_id = been.getTag_id();
			}
			// A tag change always starts again from the first page.
			isLoad = false;
			getCarList(tag_id);

		}
	};

	public void getCarList(String tag_id) {

		// Only load-more keeps the cursor; every other call restarts at "0".
		if (!isLoad)
			last_id = "0";
		String url = "http://api.example:20008/server/B10003/insurance/insuranceList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Message msg = new Message();
				msg.obj = response;
				msg.what = 2;
				dataHandler.sendMessage(msg);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed product request still stops the list's loading indicators.
				onLoad();

			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// tag_id is the method argument, while last_id is read when Volley builds the
					// body, after the reset above.
					jsondata.put("tag_id", tag_id);
					jsondata.put("last_id", last_id);

					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());

				}

				catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	private void onLoad() {

		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		isLoad = false;
		getCarList(tag_id);
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// Sends a request only when an adapter exists and fewer items than total_count are shown;
		// otherwise isLoad is set and nothing is requested.
		if (uAdapter != null && uAdapter.list.size() < totalCount) {
			getCarList(tag_id);
		}
	}

}
