/*
 * Shows a paged, searchable list of the current user's own posts or replies, chosen by the
 * "selectIn" extra, and opens a detail screen for a tapped row. Every load goes through
 * getCarSubjectList, which posts the page number, search text and a page size of 20 through
 * Volley. The response string is passed to dataHandler on the main thread, which parses rows into
 * CarMeetBean objects and either replaces the adapter's list or appends to it. pageIndex,
 * serach_name, totalCount and the adapter are shared by the resume, refresh, load-more and search
 * paths. onCreate must set type before initView or any request runs, since both read it.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.annotation.SuppressLint;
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
import org.json.JSONObject;

public class MyCarBloglActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageButton backs;
	private ImageButton show_exit;
	private TextView title;
	private CarMeetAdapter adpter;
	private XListView bank_listView;
	private List<CarMeetBean> list;
	public MyApplication app;
	private Context context;
	private TextView jont_text;
	private String keyCode;
	private TextView question;
	private LinearLayout titps_layout;
	private SpUtil sp;
	private String isTalk;
	private ImageView tv;
	private TextView member;
	private EditText search_text;
	private InputMethodManager manager;// 隐藏键盘的对象
	private ProgressDialog pro, prog;
	String type;

	/**
	 * The tapped position is shifted down by one before it indexes the adapter list, so list view
	 * position 1 maps to the first bean.
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adpter.list != null) {
				CarMeetBean bean = adpter.list.get(position - 1);
				Intent intent = new Intent(MyCarBloglActivity.this,
						MyCarMeetAnswerDetialActivity.class);
				Bundle bundle = new Bundle();
				// The bean goes inside a bundle stored under "tebean", keyed "tech", and the
				// detail screen must read it with those same keys.
				bundle.putSerializable("tech", bean);
				intent.putExtra("tebean", bundle);
				startActivity(intent);
			}
		}

	};

	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 carries a list response from getCarSubjectList. Codes 2 and 3 dismiss pro or
			// prog, show the server's info text and close the screen when code is "0".
			switch (msg.what) {
			case 1:
				// A fresh list is built for each response so the parsed page can either be swapped
				// in whole or appended to a copy of the shown rows.
				list = new ArrayList<CarMeetBean>();
				String response_str = (String) msg.obj;
				if (progress != null || progress.isShowing()) {
					progress.dismiss();
				}
				if (null != response_str) {
					try {
						JSONObject rep = new JSONObject(response_str);
						// The comparison with the string "0" only matches when the server sends
						// code as a JSON string; any other code shows the info text instead.
						if (rep.get("code").equals("0")) {
							JSONObject reps = rep.getJSONObject("data");
							JSONObject localJSONObject = reps.getJSONObject("page");
							// totalCount is the server's total row count and decides whether
							// load-more stays enabled.
							totalCount = localJSONObject.getInt("totalCount");
							JSONArray arry = reps.getJSONArray("data_items");
							for (int i = 0; i < arry.length(); i++) {
								JSONObject obj = arry.getJSONObject(i);
								CarMeetBean meetBean = new CarMeetBean();
								meetBean.setTech_id(obj.getString("keyCode"));
								meetBean.setTech_user(obj.getString("userName"));
								meetBean.setTech_title(obj.getString("title"));
								meetBean.setTech_logo(obj.getString("carLogoUrl"));
								meetBean.setTech_time(obj.getString("createTime"));
								meetBean.setBrowse_num(obj.getString("goodNum"));
								meetBean.setReply_num(obj.getString("replyNum"));
								// Only isTop, carUserInfoKey and istalk are optional. A missing
								// required key throws, and the empty catch then drops the whole
								// response, leaving the adapter unchanged.
								if (obj.has("isTop")) {
									meetBean.setIs_top(obj.getString("isTop"));
								}
								if (obj.has("carUserInfoKey")) {
									meetBean.setCarUserInfoKey(obj
											.getString("carUserInfoKey"));
								}
								if (obj.has("istalk")) {
									meetBean.setIstalk(obj.getString("istalk"));
								}
								list.add(meetBean);
							}
							if (adpter == null) {
								adpter = new CarMeetAdapter(app, list);
								bank_listView.setAdapter(adpter);
								// For example, 20 rows with a totalCount of 45 enables load-more,
								// while 45 of 45 turns it off.
								bank_listView.setPullLoadEnable(list.size() < totalCount);
							} else {
								// Page 1 replaces the whole list; load-more is on while more rows
								// remain than are shown.
								if (pageIndex == 1) {
									adpter.list = list;
									bank_listView.setPullLoadEnable(list.size() < totalCount);
								} else {
									// 没到最大页数
									if (pageIndex < totalCount) {
										// The shown rows are copied into a new list before the
										// page is added. For example, 20 shown plus 20 new gives
										// 40, and load-more stays on while 40 is below 45.
										List<CarMeetBean> pList = new ArrayList<CarMeetBean>(
												adpter.list);
										pList.addAll(list);
										adpter.list = pList;
										bank_listView.setPullLoadEnable(pList.size() < totalCount);
									}
								}
								adpter.notifyDataSetChanged();
							}
							// Visibility follows only the page just parsed, so the pull indicators
							// are stopped here only when that page has rows.
							if (list.size() > 0) {
								titps_layout.setVisibility(View.GONE);
								onLoad();
							} else {
								titps_layout.setVisibility(View.VISIBLE);
							}
						} else {
							// A non-zero code leaves the list as it was and shows the server's
							// info text.
							Toast.makeText(context, rep.getString("info"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
					}
				}
				break;
			case 2:
				if (pro != null || pro.isShowing()) {
					pro.dismiss();
				}
				String res = (String) msg.obj;
				if (res != null) {
					try {
						JSONObject obj = new JSONObject(res);
						if (obj.get("code").equals("0")) {
							Toast.makeText(context, obj.getString("info"),
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(context, obj.getString("info"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						if (pro != null || pro.isShowing()) {
							pro.dismiss();
						}
					}
				}
				break;
			case 3:
				String reps = (String) msg.obj;
				if (reps != null) {
					try {
						if (prog != null || prog.isShowing()) {
							prog.dismiss();
						}
						JSONObject reobj = new JSONObject(reps);
						if (reobj.get("code").equals("0")) {
							Toast.makeText(context, reobj.getString("info"),
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(context, reobj.getString("info"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						if (prog != null) {
							prog.dismiss();
						}
					}
				}
				break;
			default:
				break;
			}
		}

	};

	// 隐藏键盘
	private void hideKeyboard() {
		// The keyboard is hidden only when the window's soft input mode is not already
		// STATE_HIDDEN and some view has focus, because the window token comes from the focused
		// view.
		if (MyCarBloglActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (MyCarBloglActivity.this.getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(MyCarBloglActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private ProgressDialog progress;
	private String flag = "1";
	private int pageIndex = 1;
	int totalCount = 0;

	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		// The refresh label shows the current time in the device's locale format.
		bank_listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_my_blog);
		context = this;
		// When the application singleton is not set, the Application object is cast and
		// initialised with this activity instead.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(context);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A "selectIn" of "1" selects posts and any other value selects replies. The extra must be
		// present, since initView and every request call equals on it.
		type = getIntent().getStringExtra("selectIn");
		initView();
	}

	public void getCarSubjectList(final String keyword) {
		String url= "";
		// The endpoint follows type, while the request body is the same for both lists.
		if (type.equals("1")) {
			url = Const.PATH + "CarPhoneByData/carMySubjectList";
		}else {
			url = Const.PATH + "CarPhoneByData/carMySubjectReplyList";
		}
		StringRequest postRequest = new StringRequest(
				com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.obj = response;
						message.what = 1;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the dialog is closed, the pull indicators stop and an advanced
						// pageIndex steps back. The list and load-more state stay unchanged.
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
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token is read from the application's preferences under "phone".
					params.put("token", app.sp.getString("phone", null));
					// pageIndex is read when Volley builds the body, not when getCarSubjectList is
					// called, so it reflects any change made before the request is sent.
					json.put("pageIndex", pageIndex);
					json.put("title", keyword);
					json.put("pageSize", "20");
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry counts come from Const, so this list fails over the same way as other
		// requests that use those constants.
		postRequest
				.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
						Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	@SuppressLint("ResourceAsColor")
	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		show_exit = (ImageButton) findViewById(R.id.show_exit);
		bank_listView = (XListView) findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
		title = (TextView) findViewById(R.id.te_title);
		search_text = (EditText) findViewById(R.id.search_users);
		if (type.equals("1")) {
			title.setText("我的发帖");
		}else {
			title.setText("我的回复");
		}
		keyCode = getIntent().getStringExtra("keyCode");
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
		tv = (ImageView) findViewById(R.id.tv_loaing);
		tv.setOnClickListener(this);
		backs.setOnClickListener(this);
		// Load-more stays off until a page arrives with more rows to come.
		bank_listView.setPullLoadEnable(false);
		// 设置监听器
		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		// Stopping the indicators here stamps a refresh time before the first load in onResume.
		onLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the activity returns to the foreground, such as back from the detail
		// screen, from the first page with the last search text.
		pageIndex = 1;
		showLonding(serach_name);
	}

	public void showLonding(final String keyword) {
		if (progress == null) {
			// The dialog is created once and shown again on later loads.
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
		getCarSubjectList(keyword);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.tv_loaing:
			hideKeyboard();
			// Search starts again at the first page and shows no progress dialog.
			serach_name = search_text.getText().toString();
			pageIndex = 1;
			getCarSubjectList(serach_name);
			break;
		}
	}

	/**
	 * serach_name starts empty, so the first load from onResume sends an empty title.
	 */
	private String serach_name = "";

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the handler replace the list rather than append to it.
		pageIndex = 1;
		getCarSubjectList(serach_name);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, and onErrorResponse steps it back if the load
		// fails.
		pageIndex++;
		getCarSubjectList(serach_name);
	}

}
