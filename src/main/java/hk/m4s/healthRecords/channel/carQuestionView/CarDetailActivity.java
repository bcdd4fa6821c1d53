/*
 * Shows one car club's question-and-answer subjects as a paged, searchable list, 20 per page. The
 * club key, title and owner flag come from the starting Intent. Every load goes through
 * getCarSubjectList with the current pageIndex and search text, whether it comes from resume,
 * pull-to-refresh, load-more or the search button. Volley's response reaches dataHandler as
 * message 1, which parses it into CarMeetBean rows and then creates the adapter or replaces or
 * extends its list. Tapping a row opens the answer detail screen with that bean.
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

/**
 * 车友问答列表
 */
public class CarDetailActivity extends Activity  implements View.OnClickListener, XListView.IXListViewListener{
	/**
	 * Created on the first successful page; later pages swap its public list and notify it.
	 */
	private CarMeetAdapter adpter;
	public MyApplication app;
	private ImageButton backs;
	private XListView bank_listView;

	private Context context;// 上下文

	private String isTalk;

	
	private RelativeLayout join_layout;

	private TextView jont_text;

	/**
	 * Club key read from the Intent, sent as friendInfoKey in every request.
	 */
	private String keyCode;

	private List<CarMeetBean> list;
	private InputMethodManager manager;
	private TextView member;
	private ProgressDialog pro;
	private ProgressDialog prog;
	private ProgressDialog progress;
	private TextView question;
	private EditText search_text;
	private RelativeLayout send_question;
	
	private ImageButton show_exit;
	private SpUtil sp;
	private String subKey;
	private TextView title;
	private LinearLayout titps_layout;
	private ImageView tv;
	String type;

	// 列表绑定点击事件
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The bean travels as a Serializable inside a Bundle under "tech", and that Bundle
			// goes in the Intent extra "tebean", so the detail screen must unwrap both keys.
			if (adpter.list != null) {
				// 列表头部占一行，取适配器中实际显示的数据
				CarMeetBean bean = adpter.list.get(position - 1);
 				Intent detailIntent = new Intent(CarDetailActivity.this,MyCarMeetAnswerDetialActivity.class);
				Bundle bundl = new Bundle();
				bundl.putSerializable("tech", bean);
				detailIntent.putExtra("tebean", bundl);
				startActivity(detailIntent);
			}

		}
	};

	/**
	 * 解析问答列表数据
	 */
	Handler dataHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled, which is the value set by getCarSubjectList's success
			// listener; a null body is ignored.
			switch (msg.what) {
 			case 1:
				String respo = (String) msg.obj;
				
				if (respo != null) {
					try {
						if (progress != null || progress.isShowing()) {
							progress.dismiss();
						}
						// Each response builds a fresh list holding only this page's rows; merging
						// with earlier pages happens below.
						list = new ArrayList<CarMeetBean>();
						JSONObject response = new JSONObject(respo);
						// A code other than "0" shows the server's info text as a toast, and
						// onLoad is not called on that path.
						if (response.get("code").equals("0")) {
							JSONObject obj = response.getJSONObject("data");
 							// totalCount is the server's row count across all pages, used below to
 							// decide whether load-more stays enabled.
 							totalCount = obj.getInt("totalCount");
							JSONArray arry = obj.getJSONArray("data_items");
							for (int i = 0; i < arry.length(); i++) {
								JSONObject item = arry.getJSONObject(i);
								CarMeetBean meet = new CarMeetBean();
								meet.setTech_id(item.getString("keyCode"));
								meet.setTech_user(item.getString("userName"));
								meet.setTech_title(item.getString("title"));
								meet.setTech_logo(item.getString("carLogoUrl"));
								meet.setTech_time(item.getString("createTime"));
								meet.setBrowse_num(item.getString("goodNum"));
								meet.setReply_num(item.getString("replyNum"));
								// Every row carries the isOwner flag taken from the Intent, not a
								// value from the response.
								meet.setTech_type(isOwner);
								// isTop and isGood are optional in the response; when absent the
								// bean keeps its default.
								if (item.has("isTop")) {
									meet.setIs_top(item.getString("isTop"));
								}
								
								
								if (item.has("isGood")) {
									meet.setIsGood(item.getString("isGood"));
								}
								list.add(meet);
							}
							if (adpter == null) {
								adpter = new CarMeetAdapter(app,list);
								bank_listView.setAdapter(adpter);
								// Load-more stays on while the rows requested so far fall short of
								// the total: with totalCount 45, page 2 gives 40 < 45 (on) and
								// page 3 gives 60 < 45 (off).
								bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
							} else {
								if (pageIndex == 1) {// 下拉刷新
									// A refresh replaces the adapter's rows outright.
									adpter.list = list;
									bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
								} else if (pageIndex < totalCount) {
									// Earlier rows are copied into a new list and this page is
									// added to it, so the adapter's list is replaced rather than
									// changed in place.
									List<CarMeetBean> adpsers = new ArrayList<CarMeetBean>(
											adpter.list);
									// 加载更多
									adpsers.addAll(list);
									adpter.list = adpsers;
									bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
								}
								adpter.notifyDataSetChanged();
							}
							// An empty page shows the tips layout, stops the list's refresh and
							// load-more headers, and returns.
							if (list.size() > 0) {
								titps_layout.setVisibility(View.GONE);
							} else {
								titps_layout.setVisibility(View.VISIBLE);
								onLoad();
								return;
							}

							
							onLoad();
						} else {
							Toast.makeText(context,
									response.getString("info"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// A parse error stops the pull headers and shows a generic failure toast.
						e.printStackTrace();
						onLoad();
						Toast.makeText(context, "数据解析失败",
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			default:
				break;
			}

		}
	};

	private String flag = "1";
	/**
	 * Default owner flag until initView reads "isOwner" from the Intent.
	 */
	private String isOwner = "0";
	/**
	 * Page number sent with each request; onRefresh resets it to 1 and onLoadMore advances it
	 * before requesting.
	 */
	private int pageIndex = 1;
	/**
	 * Last search text, reused by refresh, load-more and resume so paging keeps the same filter.
	 */
	private String serach_name = "";
	int totalCount = 0;
 	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// The window's soft-input mode is compared with the hidden state; only when it differs and
		// a view has focus is the keyboard closed through that view's window token.
		int flag = CarDetailActivity.this.getWindow().getAttributes().softInputMode;
		if (flag != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (CarDetailActivity.this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(CarDetailActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Stops both pull headers and stamps the refresh label with the current local time; called
	 * after every handled page and on parse errors.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());

	}

	/**
	 * 问答科目列表接口 参数： title 名称搜索 pageIndex 页 pageSize 条数 friendInfoKey 车友会 keyCode
	 * */
	public void getCarSubjectList(final String searchName) {

		String path = Const.PATH + "CarPhoneByData/carSubjectList";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				path, new Response.Listener<String>() {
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
 						// On a network error only the wait dialog is dismissed.
 						if (progress != null) {
							progress.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the request body, so keyCode and pageIndex
				// are read from the fields at that moment. The query goes as one JSON string under
				// "jsonText", and the device type and the token (the stored "phone" value) go as
				// plain form fields.
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("friendInfoKey", keyCode);
					json.put("pageIndex", pageIndex);
					json.put("title", searchName);
 					// pageSize is sent as the string "20", matching the 20 used in the load-more
 					// test.
 					json.put("pageSize", "20");
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		// 发起请求
		MyVolley.getRequestQueue().add(postRequest);

	}

	
	public void initView() {
		backs = (ImageButton) findViewById(R.id.show_backs);
		show_exit = (ImageButton) findViewById(R.id.show_exit);
 		search_text = (EditText) findViewById(R.id.search_users);
 		
		bank_listView = (XListView) findViewById(R.id.freind_ques_list_view);
		bank_listView.setOnItemClickListener(clickItem);
  		title = (TextView) findViewById(R.id.tv_titles);
 		
        tv=(ImageView) findViewById(R.id.tv_loaing);
 		title.setText(getIntent().getStringExtra("titlename"));
 		keyCode= getIntent().getStringExtra("keyCode");
 		// getStringExtra gives null when the extra is missing; the value is copied unchanged into
 		// each bean.
 		isOwner=getIntent().getStringExtra("isOwner");
 		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
 		backs.setOnClickListener(this);
        tv.setOnClickListener(this);
         
 		// Load-more starts off and is only turned on by dataHandler once a page shows more rows
 		// remain.
 		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);

 		// Called here only to set the initial refresh-time label; no request is running yet.
 		onLoad();
 		
 
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		 case R.id.show_backs:
				finish();
			break;
		case R.id.tv_loaing:
			 
			  // The typed text is stored so later refresh and load-more use the same filter, then
			  // a request is sent with it.
			  hideKeyboard();
              serach_name=search_text.getText().toString();
              getCarSubjectList(serach_name);
            
         
			 break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_detail);
		context = CarDetailActivity.this;
		// 初始化数据
		app = MyApplication.getInstance();
		// When the shared instance is not yet set, the Application object is taken from the
		// activity and initialised with it.
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(CarDetailActivity.this);
		}
		sp = new SpUtil(context);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initView();

	}

	@Override
	public void onLoadMore() {
		// Advances to the next page; the handler appends its rows.
		pageIndex++;
 		getCarSubjectList(serach_name);
	}

	@Override
	public void onRefresh() {
		// Returns to the first page; the handler replaces the rows.
		pageIndex = 1;
 		getCarSubjectList(serach_name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume, including the first after onCreate, shows the wait dialog and reloads with
		// the stored search text, so the list is fetched again after returning from a detail
		// screen.
		showLonding(serach_name);
	}

	/**
	 * 显示提示等待框
	 */
	public void showLonding(String keyword) {
		// One dialog is created on first use and shown again on later calls.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		} else {
			progress.show();
		}
 		getCarSubjectList(keyword);

	}

}
