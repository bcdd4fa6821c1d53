/*
 * Shows a paged list of the user's service records under two tabs, keyed by type "0" and "1".
 * Every load goes through getLoreInfo, which posts the tab type and the current pageIndex. The
 * reply is passed through dataHandler, which parses it into ServiceBean rows, replaces or appends
 * the adapter's rows, and switches load-more and the empty-list tips. onResume, the tab clicks,
 * pull-to-refresh and load-more each set pageIndex before they call getLoreInfo, so these shared
 * fields decide which page arrives. Tapping an open, unpaid record on tab "0" opens
 * ChatServiceActivity.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRecordActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	private RelativeLayout check_online, check_gohome;
	private TextView lin1, lin2;
	private ImageView back;
	private XListView bank_listView;
	private LinearLayout titps_layout;
	private MyApplication app;
	/**
	 * One-based page number. It is read when Volley builds the request body, not when getLoreInfo
	 * is called, so callers must set it first.
	 */
	private int pageIndex = 1;
	private ProgressDialog progress;
	private MyServiceRecordAdapter adapter;
	private final int MESSAGE_DELAY_FINISH = 256;
	private Context context;
	String im_id;
	/**
	 * Row total reported by the server in page.totalCount of the last successful reply; it decides
	 * whether load-more stays on.
	 */
	int totalCount = 0;
	String video_id;
	SpUtil sp;
	/**
	 * Holds only the rows of the latest reply; the adapter keeps the rows built up across pages.
	 */
	List<ServiceBean> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_recrod);
		context=this;
		// Falls back to getApplication() plus init when no application instance has been
		// registered yet.
		app=MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		// Reloads the first page on every resume, so coming back from chat refreshes the list. The
		// progress dialog is reused rather than created again.
		pageIndex = 1;
		getLoreInfo(type); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		check_online = (RelativeLayout) findViewById(R.id.check_online);
		check_gohome = (RelativeLayout) findViewById(R.id.check_gohome);
		back = (ImageView) findViewById(R.id.back);
		lin1 = (TextView) findViewById(R.id.select_zai);
		lin2 = (TextView) findViewById(R.id.select_shang);
		bank_listView = (XListView) findViewById(R.id.te_list);
		titps_layout = (LinearLayout)findViewById(R.id.show_img);
		back.setOnClickListener(this);
		check_online.setOnClickListener(this);
		check_gohome.setOnClickListener(this);
		// Load-more starts disabled. A page turns it on while more rows remain than are shown.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		onLoad();
	}
	/**
	 * Selected tab: "0" for check_online and "1" for check_gohome. It is sent as taskType, copied
	 * into each bean, and checked by the item click.
	 */
	String type="0";
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			ServiceRecordActivity.this.finish();
			break;
		case R.id.check_online:
			check_online.setBackgroundResource(R.drawable.btn_corn);
			check_gohome.setBackgroundColor(Color.parseColor("#00000000"));
			lin1.setTextColor(Color.parseColor("#f8f8f8"));
			lin2.setTextColor(Color.parseColor("#020203"));
			// Switching tabs requests the first page of the new type.
			type="0";
			pageIndex = 1;
			getLoreInfo(type); 
			break;
		case R.id.check_gohome:
			check_gohome.setBackgroundResource(R.drawable.btn_corn);
			check_online.setBackgroundColor(Color.parseColor("#00000000"));
			lin1.setTextColor(Color.parseColor("#020203"));
			lin2.setTextColor(Color.parseColor("#f8f8f8"));
			type="1";
			pageIndex = 1;
			getLoreInfo(type); 
			break;

		default:
			break;
		}
	}

	/**
	 * Ends both the refresh and load-more animations and stamps the refresh time. The reply
	 * handler and the error listener call it on every outcome, so the header never stays spinning.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getLoreInfo(type); 
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before requesting it; the error listener steps it back when a
		// load fails.
		pageIndex++;
		getLoreInfo(type); 
	}
	/**
	 * Made during field setup on the main thread, so handleMessage runs there and may touch views.
	 * The Volley reply comes in through this handler.
	 */
	Handler dataHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			JSONObject response;
			try {
				
				// A null body does nothing here: no rows change and the header is not stopped.
				if (response_str != null) {
					if (progress != null || progress.isShowing())
						progress.dismiss();
				    list = new ArrayList<ServiceBean>();
					response = new JSONObject(response_str);
					if (response.get("code").equals("0")) {
						
						JSONObject responses = response.getJSONObject("data");
						JSONArray showArray = responses.getJSONArray("data_items");
						JSONObject responsess = responses.getJSONObject("page");
						totalCount = responsess.getInt("totalCount");
						// keyCode, createTime, userName, serviceMoney, judge, payState and
						// userInfoKey are required, and a missing one throws JSONException. That
						// drops the whole page, and the catch below only stops the header.
						// userType, complaintKey and intro are set only when present.
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj = showArray.getJSONObject(j);
							ServiceBean bean = new ServiceBean();
							bean.setAn_id(obj.getString("keyCode"));
							bean.setAn_time(obj.getString("createTime"));
							bean.setAn_user_name(obj.getString("userName"));
							bean.setServiceType(type);
							if(obj.has("userType"))
							bean.setType(obj.getString("userType"));
							bean.setMoneys(obj.getString("serviceMoney"));
							bean.setState(obj.getString("judge"));
							bean.setPayState(obj.getString("payState"));
							bean.setUserInfoKey(obj.getString("userInfoKey"));
							if(obj.has("complaintKey"))
							bean.setComplaintKey(obj.getString("complaintKey"));
							if(obj.has("intro"))
							bean.setAn_title(obj.getString("intro"));
							list.add(bean);
						}
						// The first reply creates the adapter. Load-more turns on while this page
						// has fewer rows than the total: for example, 10 rows of totalCount 25
						// turns it on.
						if (adapter == null) {
							adapter = new MyServiceRecordAdapter(ServiceRecordActivity.this, list,
									type,app);
							bank_listView.setAdapter(adapter);
							bank_listView.setPullLoadEnable(list.size() < totalCount);
						} else {
							// Page 1 replaces all rows; load-more is on while more rows remain.
							if (pageIndex == 1) {
								adapter.list = list;
								adapter.flags = type;
								bank_listView.setPullLoadEnable(list.size() < totalCount);
							} else if (pageIndex < totalCount) {
								List<ServiceBean> plist = new ArrayList<ServiceBean>(
										adapter.list);
								plist.addAll(list);
								adapter.list = plist;
								adapter.flags = type;
								bank_listView.setPullLoadEnable(plist.size() < totalCount);
							} else {
								bank_listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						}
						// Visibility follows the size of this reply's page only, not the total
						// rows already shown.
						if(list.size()>0)
						{
							titps_layout.setVisibility(View.GONE);
						}
						else
						{
							titps_layout.setVisibility(View.VISIBLE);
							bank_listView.setPullLoadEnable(false);
						}
						onLoad();
					} else {
						Toast.makeText(context,
								response.getString("info"), Toast.LENGTH_LONG)
								.show();
						onLoad();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onLoad();
			}
		
		}
	};
	
	/**
	 * taskType is captured from the argument, while pageIndex is read from the field when the body
	 * is built.
	 */
	public void getLoreInfo(final String taskType) {
		String url = Const.PATH + "CarPhoneByData/carTaskList";
		StringRequest postRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Passes the body to dataHandler for parsing. The error listener
						// closes the dialog and stops the refresh header.
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Stepping back only above 1 undoes the onLoadMore increment, so the next
						// load-more asks for the same page again.
						if (progress != null)
							progress.dismiss();
						if (pageIndex > 1) {
							pageIndex--;
						}
						onLoad();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					map.put("device_type",
							"20");
					map.put("token", app.sp.getString("phone", null));
					jsondata.put("taskType", taskType);
					jsondata.put("pageIndex", pageIndex);
					map.put("jsonText", jsondata.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return map;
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
			// Item clicks do nothing on tab "1", or before the adapter has any rows.
			if(type.equals("0") && adapter.list!=null)
			{
				ServiceBean bean = adapter.list.get(position-1);
				// Only records whose judge state isn't "1" and whose payState is "0" open the
				// chat. The chat screen gets the user key, the record keyCode and state "1".
				if(!bean.getState().equals("1") 
						&& bean.getPayState().equals("0"))
				{
					Intent in = new Intent(ServiceRecordActivity.this,ChatServiceActivity.class);
					in.putExtra("userId", bean.getUserInfoKey());
					in.putExtra("clientKey", bean.getAn_id());
					in.putExtra("state", "1");
					startActivity(in);
				}
			}
			
		}
	};
}
