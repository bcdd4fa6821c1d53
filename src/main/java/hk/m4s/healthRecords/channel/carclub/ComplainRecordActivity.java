/*
 * Shows the user's complaint records as a paged, pull-to-refresh list loaded from the
 * carComplaintList endpoint. On startup, initView opens a progress dialog and posts the request
 * for page 1. The Volley response is passed to dataHandler as a message. The handler parses the
 * rows into ComplainBean objects and then creates the adapter, replaces its rows or appends to
 * them, depending on pageIndex. onRefresh resets pageIndex to 1 and onLoadMore increments it
 * before posting again, and the error listener takes back that increment. Tapping a row opens
 * ComplainRecordDateilActivity with the chosen bean inside a Bundle.
 */
package hk.m4s.healthRecords.channel.carclub;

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
import android.widget.LinearLayout;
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

/**
 * 投诉记录列表
 */
public class ComplainRecordActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private Context context;
    private ImageView back;
    private XListView bank_listView; // 投诉列表
    private LinearLayout titps_layout; // 没有投诉事件的时候显示
    
    List<ComplainBean> list; // 列表的数据集合
    private MyComplainRecordAdapter adapter;
    private ProgressDialog progress;
	private MyApplication app;
	/**
	 * One-based page number sent in every request; onRefresh and onLoadMore set it before a
	 * request, and a failed request after page 1 lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Total number of rows reported in the response's page object; it keeps its last value when a
	 * response has no page, and it starts at 0, so pull-to-load stays off.
	 */
	int totalCount = 0;
	SpUtil sp;
	String im_id;
	String video_id;
	public static ComplainRecordActivity instace;
	
	private final int MESSAGE_DELAY_FINISH = 0x0100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calub_complain_recrod);
		this.context = this;
		// When the static application instance is null, fall back to getApplication and init it,
		// so that later reads through app, such as the token in getParams, have an instance to
		// use.
		app = MyApplication.getInstance();
		if (app == null){
			app = (MyApplication)getApplication();
			app.init(this);
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		bank_listView = (XListView)findViewById(R.id.te_list);
		titps_layout = (LinearLayout)findViewById(R.id.show_img);
	    back.setOnClickListener(this);
		// Pull-up loading starts off and is turned on only after a response shows that more rows
		// exist than are loaded.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		onLoad();
		
		// Opens the dialog and sends the first request, with pageIndex still 1.
		showLonding();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		}
	}
	
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A null response string is ignored here, so no view changes.
			String response_str = (String) msg.obj;
			try {
				if (response_str != null) {
					if (progress != null || progress.isShowing()) {
						progress.dismiss();
					}
					// A fresh list that holds only the rows of this response.
					list = new ArrayList<ComplainBean>();
					JSONObject response = new JSONObject(response_str);
					// Success requires code to equal the string "0"; any other code stops the
					// header and footer and shows the server's info text.
					if (response.get("code").equals("0")) {
						JSONObject responses = response.getJSONObject("data");
						JSONArray showArray = responses.getJSONArray("data_items");
						if(responses.has("page")){
							JSONObject page = responses.getJSONObject("page");	
							totalCount = page.getInt("totalCount");
						}
						
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj = showArray.getJSONObject(j);
							ComplainBean bean = new ComplainBean();
							// keyCode, createTime, userName, connect, state and complaintTypeName
							// are required; if one is missing, JSONException abandons the whole
							// page before the adapter is touched.
							bean.setComplain_key(obj.getString("keyCode"));
							bean.setComplain_time(obj.getString("createTime"));
							bean.setComplain_user(obj.getString("userName"));
							// type, videoUrl and imgUrl are optional and stay unset when absent;
							// the detail screen checks them for null.
							if(obj.has("type"))
							   bean.setType(obj.getString("type"));
							bean.setConnect(obj.getString("connect"));
							bean.setComplain_stae(obj.getString("state"));
							bean.setComplain_type(obj.getString("complaintTypeName"));
							if(obj.has("videoUrl")){
								bean.setVideoUrl(obj.getString("videoUrl"));
							}
							if(obj.has("imgUrl")){
								bean.setImgArry(obj.getString("imgUrl"));
							}
							list.add(bean);
						}
						// The first successful response only creates the adapter; pull-to-load
						// is on while more rows remain than are shown.
						if (adapter == null) {
							adapter = new MyComplainRecordAdapter(context, list);
							bank_listView.setAdapter(adapter); // 设置适配器
							bank_listView.setPullLoadEnable(list.size() < totalCount); // 设置是否可以上拉加载
						} else {
							// Page 1 means a refresh, so the adapter's rows are replaced; for
							// example, 10 rows with a totalCount of 25 keep pull-to-load on
							// because 10 < 25.
							if (pageIndex == 1) {
								adapter.list = list;
								bank_listView.setPullLoadEnable(list.size() < totalCount); // 设置是否可以上拉加载
							} else if (pageIndex < totalCount) {
								// Copies the shown rows and appends the new page, e.g. 10 + 10 =
								// 20 < 25 keeps loading on, and a later page of 5 reaches 25 and
								// turns it off.
								List<ComplainBean> plist = new ArrayList<ComplainBean>(adapter.list);
								plist.addAll(list);
								adapter.list = plist;
								bank_listView.setPullLoadEnable(plist.size() < totalCount); // 设置是否可以上拉加载
							}else{
								bank_listView.setPullLoadEnable(false); // 设置是否可以上拉加载
							}
							adapter.notifyDataSetChanged();
						}
						
						// The empty-state layout depends only on how many rows this response
						// returned.
						if(list.size() > 0){
							titps_layout.setVisibility(View.GONE);
						}else{
							titps_layout.setVisibility(View.VISIBLE);
							bank_listView.setPullLoadEnable(false); // 设置是否可以上拉加载
						}
						
						// Stops the header and footer animations after a successful parse.
						onLoad();
					} else {
						onLoad();
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onLoad();
			}
		}
	};
	
	public void showLonding() {
		// Creates the dialog on the first call only and shows the same one on later calls.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getComplaintList();
		
	}
	
	public void getComplaintList() {

		String url = Const.PATH + "CarPhoneByData/carComplaintList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.obj = response;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request closes the dialog, stops the header and footer and steps back an
				// advanced page index; the list and its pull state stay as they were.
				if (progress != null) {
					progress.dismiss();
				}
				if (pageIndex > 1) {
					pageIndex--;
				}
				onLoad();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token is the value stored under the "phone" preference key.
					params.put("token", app.sp.getString("phone", null));
					// The list request sends the page it asks for as jsonText.
					jsondata.put("pageIndex", pageIndex);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry counts come from Const; the same policy is used by the detail and
		// refund screens.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (list != null) {
				// The clicked position is one ahead of its row's index in adapter.list, so it is
				// shifted down by one before the bean is read.
				ComplainBean bean  = adapter.list.get(position-1);
				Intent in = new Intent(ComplainRecordActivity.this,ComplainRecordDateilActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen reads this bean back from the "bean" key inside the "bundle"
				// extra.
				bundle.putSerializable("bean", bean);
				in.putExtra("bundle", bundle);
				startActivity(in);
			}
		}
	};
	
	/**
	 * Ends both the refresh and the load-more indicators and sets the refresh label to the current
	 * time in locale format; each response path and the error path call it.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}
	
	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1, so the handler replaces the rows rather than
		// appending them.
		pageIndex = 1;
		getComplaintList();
	}
	
	@Override
	public void onLoadMore() {
		// Advances the page before the request; the error listener lowers it again if the request
		// fails.
		pageIndex++;
		getComplaintList();
	}
}
