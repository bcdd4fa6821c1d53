/*
 * Shows a paged, searchable list of questions fetched from the server with Volley POST requests.
 * initView wires up the views and the filter popup, then showLonging opens a progress dialog and
 * asks for the first page. Each response body goes to dataHandler, which parses it into
 * TechnicalDetailBean rows and either builds the QuestionlAdapter or updates it, then sets whether
 * load-more is on. The fields pageIndex, serchText and type are shared state that getParams reads
 * when the request body is built. Search, refresh and the popup reset to page 1, load-more moves
 * to the next page, and tapping a row marks it read and opens the detail screen.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.ActionBar;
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
import android.widget.EditText;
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

public class QuestListActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	public MyApplication app;
	private List<TechnicalDetailBean> list;
	private XListView bank_listView;
	private ImageButton backs;
	private TextView title;
	private ImageView tv;
	private LinearLayout titps_layout;
	private Context context;
	private SpUtil sp;
	private String isTalk, subKey;
	private ProgressDialog progress;
	private EditText search_text;
	private QuestionlAdapter adpter;
	/**
	 * 1-based page to request. getParams reads it when the body is built, so it must be set before
	 * getLoreList is called.
	 */
	private int pageIndex = 1;
	/**
	 * Total item count the server reports for the current query. Load-more stays on while the
	 * number of shown rows is below it.
	 */
	int totalCount = 0;
	private InputMethodManager manager;
	/**
	 * Sent as "title". It changes only when the search icon is tapped, so text typed but not
	 * submitted is not used by refresh or load-more.
	 */
	private String serchText = "";
	/**
	 * Filter value sent as "type". The popup sets it to "0" or "1".
	 */
	private String type = "0";
	private ImageButton qu_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		context = this;
		sp = new SpUtil(context);
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}

	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		qu_select = (ImageButton) findViewById(R.id.qu_select);
		bank_listView = (XListView) findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		title = (TextView) findViewById(R.id.te_title);
		search_text = (EditText) findViewById(R.id.search_users);
		title.setText("问题列表");
		backs.setOnClickListener(this);
		tv = (ImageView) findViewById(R.id.tv_loaing);
		qu_select.setOnClickListener(this);
		tv.setOnClickListener(this);
		// Load-more starts off. Only the response handler turns it on, when a page arrives and
		// more remain.
		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		initPopWindow();
		// Stops any pull indicators and stamps the refresh time before the first request goes out.
		onLoad();
		showLonging();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.tv_loaing:
			hideKeyboard();
			// Reading the text and going back to page 1 makes the handler replace the list instead
			// of appending to it.
			serchText = search_text.getText().toString();
			pageIndex = 1;
			getLoreList();
			break;
		case R.id.qu_select:
			if (titlePopup != null) {
				titlePopup.show(v);
			}
			break;

		default:
			break;
		}
	}

	private void hideKeyboard() {
		// Returns early when the window's soft input mode is the hidden state. Otherwise it hides
		// the keyboard from the focused view's window, if a view has focus.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			return;
		}
		if (getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * One dialog is created on the first call and shown again on later calls. Each call also
	 * starts a request for the current pageIndex.
	 */
	public void showLonging() {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getLoreList();
	}

	public void getLoreList() {
		String url = Const.PATH + "CarPhoneByData/questionList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Passes the raw body to dataHandler as msg.obj, and all parsing happens
						// there.
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error dismisses the dialog, stops the pull indicators and steps
						// back an advanced page index. The list is left as it was.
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
					params.put("token", app.sp.getString("phone", null));

					jsondata.put("title", serchText);
					jsondata.put("type", type);
					jsondata.put("pageIndex", pageIndex);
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
	 * Sends the keyCode of a question to the read endpoint. Both callbacks are empty, so the
	 * result and any error are ignored.
	 */
	public void getNwsRead(final String keyCode) {
		String url = Const.PATH + "CarPhoneByData/questionRead";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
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
					JSONObject jsondata = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					jsondata.put("keyCode", keyCode);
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

	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			try {
				if (response_str != null) {
					if (progress != null || progress.isShowing()) {
						progress.dismiss();
					}

					// Holds only this response's page. Whether it is merged with earlier pages is
					// decided below.
					list = new ArrayList<TechnicalDetailBean>();
					JSONObject response = new JSONObject(response_str);
					System.out.println(response);
					// Matches only when code is the JSON string "0". A numeric code equals neither
					// "0" nor "1", so neither branch runs.
					if (response.get("code").equals("0")) {
						JSONObject responses = response.getJSONObject("data");

						JSONObject responsess = responses
								.getJSONObject("page");
						totalCount = responsess.getInt("totalCount");

						JSONArray showArray = responses
								.getJSONArray("data_items");
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj = showArray.getJSONObject(j);
							TechnicalDetailBean bean = new TechnicalDetailBean();
							// Optional fields are read only when present. carLogoUrl, lookNum,
							// replyNum, createTime and key_code use getString with no check, so a
							// missing one throws JSONException, and the catch just calls onLoad
							// and leaves the list unchanged.
							if (obj.has("introFilter")) {
								bean.setTech_title(obj.getString("introFilter"));
							}
							
							if(obj.has("carUserName")){
								bean.setTech_user(obj.getString("carUserName"));
							}
							
							if(obj.has("userKey")){
								bean.setUserKey(obj.getString("userKey"));
							}
							
							// An empty imgUrl leaves the bean's urls unset.
							if (obj.has("imgUrl")) {
								if (!obj.getString("imgUrl").equals("")) {
									bean.setUrls(obj.getString("imgUrl"));
								}
							}
							bean.setTech_logo(obj.getString("carLogoUrl"));
							if(obj.has("type")){
								bean.setTech_type(obj.getString("type"));
							}
							bean.setBrowse_num(obj.getString("lookNum"));
							bean.setReply_num(obj.getString("replyNum"));
							if (obj.has("workName")) {
								bean.setTech_work(obj.getString("workName"));
							}
							if (obj.has("brandName")) {
								bean.setTech_brand(obj.getString("brandName"));
							}
							
							bean.setTech_time(obj.getString("createTime"));
							bean.setTech_id(obj.getString("key_code"));
							if (obj.has("istop")) {
								bean.setIs_top(obj.getString("istop"));
							}

							list.add(bean);
						}
						// Example with totalCount 25 and pages of 10: page 1 gives 10 rows and
						// load-more is on; page 2 appends for 20 rows and it stays on; page 3
						// appends 5 for 25 rows and it turns off.
						if (adpter == null) {
							adpter = new QuestionlAdapter(context, list);
							bank_listView.setAdapter(adpter);
							bank_listView.setPullLoadEnable(list.size() < totalCount);
						} else {
							if (pageIndex == 1) {
								// Page 1 replaces the adapter's rows outright and drops any pages
								// loaded before.
								adpter.list = list;
								bank_listView.setPullLoadEnable(list.size() < totalCount);
							} else if (pageIndex < totalCount) {
								// Copies the current rows and appends the new page, then swaps the
								// whole list into the adapter in one assignment.
								List<TechnicalDetailBean> plist = new ArrayList<TechnicalDetailBean>(
										adpter.list);
								plist.addAll(list);
								adpter.list = plist;
								bank_listView.setPullLoadEnable(plist.size() < totalCount);
							}
							adpter.notifyDataSetChanged();
						}
						// Visibility follows the size of this response's page, not the combined
						// list.
						if (list.size() > 0) {
							titps_layout.setVisibility(View.GONE);
						} else {
							titps_layout.setVisibility(View.VISIBLE);
						}
						onLoad();
					} else if (response.get("code").equals("1")) {
						Toast.makeText(context, response.getString("info"),
								Toast.LENGTH_LONG).show();
						onLoad();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onLoad();
			}

		}
	};
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (adpter != null) {
				// positions are shifted by one for the list header
				TechnicalDetailBean bean = adpter.list.get(arg2 - 1);
				getNwsRead(bean.getTech_id());
				Intent in = new Intent(QuestListActivity.this,
						MyAnswerDetialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tech", bean);
				in.putExtra("tebean", bundle);
				startActivity(in);
			}

		}
	};

	/**
	 * Ends both pull animations and sets the header's refresh label to the current local time.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1 and keeps the current search text and type.
		pageIndex = 1;
		getLoreList();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before the request. The error listener steps it back if the
		// request fails.
		pageIndex++;
		getLoreList();
	}

	TitlePopup titlePopup;

	/**
	 * The order the entries are added fixes positions 0 and 1 as used in onitemClicks.
	 */
	private void initPopWindow() {
		titlePopup = new TitlePopup(this, ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(onitemClicks);
		titlePopup.addAction(new ActionItem(this, "全部问题"));
		titlePopup.addAction(new ActionItem(this, "我的问题"));
	}

	private TitlePopup.OnItemOnClickListener onitemClicks = new TitlePopup.OnItemOnClickListener() {

		@Override
		public void onItemClick(ActionItem item, int position) {
			switch (position) {
			case 0:
				// Refetches page 1 with the current search text.
				type = "0";
				pageIndex = 1;
				getLoreList();
				break;
			case 1:
				// Same as position 0, but with filter type "1".
				type = "1";
				pageIndex = 1;
				getLoreList();
				break;

			default:
				break;
			}
		}
	};
}
