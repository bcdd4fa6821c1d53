/*
 * Shows a paged list of articles of one type, fetched by POST from the server and rendered through
 * CarReportAdapter. onCreate calls initView, which reads the title and type from the launching
 * intent and then calls showLonding to show the progress dialog and request page 1. Each response
 * is passed as a message to dataHandler, which parses it into CarReportBean rows and either
 * replaces or extends the adapter's list. Pull-to-refresh resets pageIndex to 1 and load-more
 * increments it, and both re-run getCarNewsList; tapping a row reports it read and opens
 * MyReportDetailActivity.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

@SuppressWarnings("deprecation")
public class CarReportActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	private ImageButton backs;
	private XListView bank_listView;
	private Context context;
	private LinearLayout titps_layout;
	private TextView title, te_select;
	private SpUtil sp;
	private String isTalk, subKey;
	private InputMethodManager manager;

	private ProgressDialog progress;
	private ImageView tv;

	/**
	 * Marks the tapped article read on the server, then opens MyReportDetailActivity with its html
	 * URL, title, key code and logo; the click position minus one is used as the index into
	 * adpter.list.
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (adpter.list != null) {
				CarReportBean bean = adpter.list.get(position - 1);
				getCarReadNews(bean.getKeyCode());
				Intent ints = new Intent(CarReportActivity.this, MyReportDetailActivity.class);
				ints.putExtra("webUrl", bean.getWeb_url());
				ints.putExtra("title", bean.getTitle());
				ints.putExtra("keyCode", bean.getKeyCode());
				ints.putExtra("logoUrl", bean.getLogo());
				startActivity(ints);
			}

		}
	};

	/**
	 * Holds only the rows parsed from the latest response; dataHandler replaces it with a new list
	 * on every message, and for later pages it is appended to a copy of the adapter's rows.
	 */
	private List<CarReportBean> list;

	/**
	 * Parses a carNewsList response. Only a code equal to the string "0" counts as success, since
	 * a numeric 0 returned by org.json does not equal "0". Otherwise the server's info text is
	 * toasted, and the refresh indicators keep running because onLoad is not reached.
	 */
	Handler dataHandler = new Handler() {

		public void handleMessage(Message msg) {

			list = new ArrayList<CarReportBean>();
			if (progress != null || progress.isShowing()) {
				progress.dismiss();
			}
			String response_str = (String) msg.obj;

			try {
				if (response_str != null) {

					JSONObject rep = new JSONObject(response_str);
					if (rep.get("code").equals("0")) {

						JSONObject obj = rep.getJSONObject("data");
						JSONObject pageObj = obj.getJSONObject("page");

						// totalCount is a row count; it is compared below against pageIndex * 20,
						// which must match the pageSize sent in getParams.
						totalCount = pageObj.getInt("totalCount");
						JSONArray arry = obj.getJSONArray("data_items");

						for (int i = 0; i < arry.length(); i++) {
							JSONObject objs = arry.getJSONObject(i);
							CarReportBean bean = new CarReportBean();
							// getString throws JSONException if keyCode, title or createTime is
							// missing, and that abandons the whole page because the catch below
							// only prints the trace; logoUrl and htmlUrl are optional and stay
							// null when absent.
							bean.setKeyCode(objs.getString("keyCode"));
							bean.setTitle(objs.getString("title"));
							if (objs.has("logoUrl")) {
								bean.setLogo(objs.getString("logoUrl"));
							}
							bean.setTime(objs.getString("createTime"));
							if (objs.has("htmlUrl")) {
								bean.setWeb_url(objs.getString("htmlUrl"));
							}

							list.add(bean);

						}

						if (adpter == null) {
							adpter = new CarReportAdapter(context, list);
							bank_listView.setAdapter(adpter);
							// Load-more stays enabled while the pages fetched so far cover fewer
							// rows than totalCount: with totalCount 45, page 2 gives 40 < 45 so it
							// stays on, and page 3 gives 60, which turns it off.
							bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);

						} else {
							// Page 1 (a refresh) replaces the adapter's rows; a later page is
							// appended to a copy of the current rows, and the adapter is then told
							// to redraw.
							if (pageIndex == 1) {
								adpter.list = list;
								bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
							} else if (pageIndex < totalCount) {
								List<CarReportBean> pList = new ArrayList<CarReportBean>(adpter.list);
								pList.addAll(list);
								adpter.list = pList;
								bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
							}
							adpter.notifyDataSetChanged();
						}

						// The tips layout is shown only when no rows are shown, and the refresh
						// and load-more indicators are stopped.
						if (adpter.list.size() > 0) {
							titps_layout.setVisibility(View.GONE);
						} else
							titps_layout.setVisibility(View.VISIBLE);
						onLoad();
					} else
						Toast.makeText(context, rep.getString("info"), Toast.LENGTH_LONG).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		
		}
	};
	private String flag = "1";
	String type;
	/**
	 * Page requested by the next getCarNewsList call; it starts at 1 and is changed only by
	 * onRefresh and onLoadMore, just before they send the request.
	 */
	private int pageIndex = 1;

	public MyApplication app;
	private String serach_name = "";

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_car_friends_report);

		context = this;
		// Falls back to the Application object and initializes it when MyApplication has no
		// instance yet, since getParams reads app.sp.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		sp = new SpUtil(context);
		manager = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		initView();
	}

	/**
	 * Hides the soft keyboard only when the window's input mode is not already
	 * SOFT_INPUT_STATE_HIDDEN and some view holds focus, because the focused view supplies the
	 * window token.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Ends both the pull-refresh and the load-more animations and stamps the header with the
	 * current local time.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	/***
	 * 获取文章列表
	 *
	 */
	

	public void getCarNewsList() {
		// Posts a request for page pageIndex of the current type; the response goes through
		// dataHandler, and a network error only dismisses the progress dialog.
		String url = Const.PATH + "CarPhoneByData/carNewsList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message message = new Message();
				message.obj = response;
				dataHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (progress != null)
					progress.dismiss();

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {

					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token is the stored "phone" value, or null if none is saved; the paging
					// values travel as a JSON string in the jsonText parameter.
					params.put("token", app.sp.getString("phone", null));
					json.put("type", type);
					json.put("pageIndex", pageIndex);
					// Twenty rows per page; the pageIndex * 20 checks in dataHandler rely on this
					// size.
					json.put("pageSize", "20");
					params.put("jsonText", json.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// 设置请求的超时时间
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Reports a single article as read by its key code; both the response and any error are
	 * ignored.
	 */
	public void getCarReadNews(final String keyCode) {
		String url = Const.PATH + "CarPhoneByData/carReadNews";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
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

					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("keyCode", keyCode);

					params.put("jsonText", json.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// 设置请求的超时时间
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	private CarReportAdapter adpter;

	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);// 返回按钮

		bank_listView = (XListView) findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
		title = (TextView) findViewById(R.id.te_title);
		// Title and article type come from the launching intent; type is sent with every list
		// request.
		title.setText(getIntent().getStringExtra("titleName"));
		
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		backs.setOnClickListener(this);

		type = getIntent().getStringExtra("type");

		// Load-more starts disabled, and dataHandler enables it once the first response shows that
		// more rows remain.
		bank_listView.setPullLoadEnable(false);

		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		// Resets the indicators and sets the refresh time before the first request is sent.
		onLoad();
		showLonding();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;

		}
	}

	@Override
	public void onRefresh() {
		// A pull-down always restarts at page 1, so dataHandler replaces the rows rather than
		// appending.
		pageIndex = 1;
		getCarNewsList();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before requesting it; the response is appended to the existing rows.
		pageIndex++;
		getCarNewsList();
	}

	/**
	 * Total rows reported by the server; it is 0 until the first successful response.
	 */
	int totalCount = 0;

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Shows the shared progress dialog, creating it on first use, then requests the current page;
	 * dataHandler or the error listener dismisses it.
	 */
	public void showLonding() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getCarNewsList();
	}
}
