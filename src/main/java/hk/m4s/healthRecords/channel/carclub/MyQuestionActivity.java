/*
 * Lists the user's questions from the loreList endpoint and lets the user filter them by a title
 * typed into a search box. On creation the activity shows a progress dialog and posts a request
 * carrying the device type, a token from the application's preferences and a JSON body holding the
 * current title. The Volley response string is handed to dataHandler, which parses the items into
 * AnswerBean objects, installs or updates the adapter, toggles the empty-list tips layout and ends
 * the list's pull indicators. Tapping the search icon hides the keyboard, copies the box text into
 * title and repeats the request. pageIndex, changed by the pull gestures, decides whether a
 * response replaces or extends the shown list.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class MyQuestionActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	private ImageButton backs;
	private XListView listView;
	MyQurstionAdapter adapter;
	private Context context;
	private ProgressDialog progress;
	public MyApplication app;
	private InputMethodManager manager;
	private LinearLayout titps_layout;
	private EditText search_text;
	private String state = "1";
	/**
	 * Filter sent as the title field of every loreList request; empty until the user searches, and
	 * kept for later requests even after the box is cleared.
	 */
	private String title = "";
	private ImageView add_search;
	private List<AnswerBean> anList;
	/**
	 * 1 means the next successful response replaces the adapter's list; larger values make
	 * dataHandler try to append to it.
	 */
	private int pageIndex = 1;
	private SpUtil sp;
	/**
	 * Taken from data.page.totalCount of the last successful response and compared with pageIndex
	 * to decide whether load-more stays enabled.
	 */
	int totalCount = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		context = this;
		sp = new SpUtil(context);
		// Initialises the application before initView issues the first request, whose params read
		// app.sp.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		initView();
	}

	public void initView() {
		manager = (InputMethodManager) MyQuestionActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		add_search = (ImageView) findViewById(R.id.tv_loaing);
		backs = (ImageButton) findViewById(R.id.show_backs);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		search_text = (EditText) findViewById(R.id.search_users);
		listView = (XListView) findViewById(R.id.an_list);
		add_search.setOnClickListener(this);
		backs.setOnClickListener(this);
		// Load-more starts disabled; only the append branch of dataHandler turns it back on.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		onLoad();
		showloding1();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.tv_loaing:
			hideKeyboard();
			// Snapshot the query now, because dataHandler clears the search box once a response
			// arrives.
			title=search_text.getText().toString();
			getLoreList();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the dialog made on the first call instead of building a new one, then starts the
	 * fetch.
	 */
	public void showloding1() {
		if (progress == null) {
			progress = ProgressDialog.show(MyQuestionActivity.this, null,
					"请求中，请稍候...");
		} else {
			progress.show();
		}
		getLoreList();
	}
	/**
	 * Posts to loreList without showing the dialog itself; the success path forwards the raw
	 * string to dataHandler in a Message, and the error path only dismisses the dialog.
	 */
	public void getLoreList() {
		String url = Const.PATH + "CarPhoneByData/loreList";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token field is filled from the "phone" entry of the application's
					// SpUtil.
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("title", title);
					params.put("jsonText", jsondata.toString());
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
	 * Expects a JSON string shaped as code, info and data holding data_items and page.totalCount;
	 * code "0" is success and any other code shows info in a toast.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String response_str = (String) msg.obj;
			try {
				if (response_str != null) {
					if (progress != null || progress.isShowing()) {
						progress.dismiss();
					}
					search_text.setText("");
					anList=new ArrayList<>();
					JSONObject response = new JSONObject(response_str);
					if(response.get("code").equals("0")){
						JSONObject responses=	response.getJSONObject("data");
						JSONArray showArray=responses.getJSONArray("data_items");
						JSONObject responsess = responses.getJSONObject("page");
						totalCount = responsess.getInt("totalCount");
						// Each item maps intro, createTime and key_code to the bean's title, time
						// and id; the id later becomes the keyCode the detail screen requests.
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject	obj=showArray.getJSONObject(j);
							AnswerBean bean=new AnswerBean();
							bean.setAn_title(obj.getString("intro"));
							bean.setAn_time(obj.getString("createTime"));
							bean.setAn_id(obj.getString("key_code"));
							anList.add(bean);
						}
						// The first successful response creates the adapter directly over anList;
						// later responses swap or extend adapter.list and then notify.
						if(adapter==null){
							adapter=new MyQurstionAdapter(context, anList);
							listView.setAdapter(adapter);
						}else{
							// Example: pageIndex 1 replaces the list; pageIndex 3 with totalCount
							// 5 copies the current items, appends the new page and keeps load-more
							// on; pageIndex 5 with totalCount 5 keeps the old list and disables
							// load-more.
							if (pageIndex == 1) {
								adapter.list = anList;
								listView.setPullLoadEnable(false);
							} else {
								if (pageIndex < totalCount) {
									List<AnswerBean> plist = new ArrayList<AnswerBean>(
											adapter.list);
									plist.addAll(anList);
									adapter.list = plist;
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}
							}
							adapter.notifyDataSetChanged();
						}
						// The tips layout reflects only the page just received: a nonempty page
						// hides it, an empty page shows it and disables load-more.
						if(anList.size()>0){
							titps_layout.setVisibility(View.GONE);
						}else{
							titps_layout.setVisibility(View.VISIBLE);
							listView.setPullLoadEnable(false);
						}
						onLoad();
					}else{
						Toast.makeText(context,
								response.getString("info"),
								Toast.LENGTH_LONG).show();
					}
				} 
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		};
	};
	/**
	 * Hides the soft keyboard from the focused view's window unless the window's soft-input mode
	 * is already the hidden state; nothing happens when no view has focus.
	 */
	private void hideKeyboard() {
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (MyQuestionActivity.this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(MyQuestionActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	/**
	 * Ends both pull indicators of the list and labels the last refresh with the current local
	 * time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new Date().toLocaleString());
	}
	@Override
	public void onRefresh() {
		pageIndex = 1;
	}

	@Override
	public void onLoadMore() {
		pageIndex ++;
	}
}
