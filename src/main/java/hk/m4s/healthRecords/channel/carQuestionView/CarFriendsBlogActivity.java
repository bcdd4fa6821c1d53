/*
 * Shows a paged, searchable list of questions from the carSubjectGoodList service, 20 per page,
 * with no club filter. initView shows the wait dialog and requests the first page.
 * Pull-to-refresh, load-more and the search button call getCarSubjectGoodList again with the
 * current pageIndex and stored search text. dataHandler parses each response into CarMeetBean rows
 * and builds, replaces or extends the adapter's list. Tapping a row opens the answer detail screen
 * for that bean.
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
public class CarFriendsBlogActivity extends Activity  implements View.OnClickListener, XListView.IXListViewListener{
	private CarMeetAdapter adpter;
	public MyApplication app;
	private ImageButton backs;
	private XListView bank_listView;

	private Context context;// 上下文
 
	private String isTalk;

 	/**
 	 * Rows from the latest response only; the adapter holds the combined list.
 	 */
 	private List<CarMeetBean> list;
	private InputMethodManager manager;
 	private ProgressDialog progress;
 	private EditText search_text;

 	private SpUtil sp;
	private String subKey;
	private TextView title;
	private LinearLayout titps_layout;
	private TextView te_select;
	private ImageView tv;
	String type;

	// 列表绑定点击事件
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 
			// The selected bean goes in a Bundle under "tech", inside the Intent extra "tebean".
			if (adpter.list != null) {
				// 列表头部占一行，取适配器中实际显示的数据
				CarMeetBean bean = adpter.list.get(position - 1);
 				Intent detailIntent = new Intent(CarFriendsBlogActivity.this,MyCarMeetAnswerDetialActivity.class);
				Bundle bundl = new Bundle();
				bundl.putSerializable("tech", bean);
				detailIntent.putExtra("tebean", bundl);
				startActivity(detailIntent);
			}

		}
	};

	/**
	 * 全部问答数据解析
	 */
	Handler dataHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
 			// Every message dismisses the wait dialog first, before the body is checked or parsed.
 			// msg.what is not read, since the success listener sends only this kind of message.
 			if (progress != null || progress.isShowing()) {
				progress.dismiss();
			}
			list = new ArrayList<CarMeetBean>();
			String reString = (String) msg.obj;
			try {
				// A null body is skipped without touching the list or the pull headers.
				if (reString != null) {
  					JSONObject response = new JSONObject(reString);
					if (response.get("code").equals("0")) {
						JSONObject obj = response.getJSONObject("data");
						JSONObject page = obj.getJSONObject("page");
 						// totalCount is the full row count on the server across pages.
 						totalCount = obj.getInt("totalCount");
						JSONArray arry = obj.getJSONArray("data_items");
						for (int i = 0; i < arry.length(); i++) {
							JSONObject objs = arry.getJSONObject(i);
							CarMeetBean meet = new CarMeetBean();
							meet.setTech_id(objs.getString("keyCode"));
							meet.setTech_user(objs.getString("userName"));
							meet.setTech_title(objs.getString("title"));
							meet.setTech_logo(objs.getString("carLogoUrl"));
							meet.setTech_time(objs.getString("createTime"));
							meet.setBrowse_num(objs.getString("goodNum"));
							meet.setReply_num(objs.getString("replyNum"));
							// isTop and isGood are read only when present, so beans lacking them
							// keep their defaults; unlike the club screen, no owner flag is set on
							// these rows.
							if (objs.has("isTop")) {
								meet.setIs_top(objs.getString("isTop"));
							}
							
							
							if (objs.has("isGood")) {
								meet.setIsGood(objs.getString("isGood"));
							}
							list.add(meet);

						}
						if (adpter == null) {
							adpter = new CarMeetAdapter(app,list);
							bank_listView.setAdapter(adpter);
							// With totalCount 30, page 1 gives 20 < 30 so load-more turns on;
							// after page 2, 40 < 30 is false and it turns off.
							bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
						} else {
							// Page 1 replaces the rows and turns load-more on while more pages remain. Later pages append
							// only while pageIndex < totalCount, and otherwise the adapter is left
							// as it was.
							if (pageIndex == 1) {// 下拉刷新
								adpter.list = list;
								bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
								adpter.notifyDataSetChanged();
							} else if (pageIndex < totalCount) {
								// Earlier rows are copied into a new list with this page added,
								// and that list then replaces the adapter's.
								List<CarMeetBean> adpsers = new ArrayList<CarMeetBean>(adpter.list);
								// 加载更多
								adpsers.addAll(list);
								adpter.list = adpsers;
								bank_listView.setPullLoadEnable(pageIndex * 20 < totalCount);
								adpter.notifyDataSetChanged();
							}
 
						}
						// onLoad runs for both empty and non-empty pages, stopping the
						// list's refresh and load-more headers.
						if (list.size() > 0) {
							titps_layout.setVisibility(View.GONE);
							onLoad();
						} else {
							titps_layout.setVisibility(View.VISIBLE);
							onLoad();
						}
  					} else {
						// A nonzero code shows the server's info text, and onLoad is not called on
						// this path.
						Toast.makeText(context,
								response.getString("info"),
								Toast.LENGTH_LONG).show();
  					}
				}  
			} catch (JSONException e) {
				// A parse error only closes the dialog and logs the trace.
				if (progress != null || progress.isShowing()) {
					progress.dismiss();
				}
				e.printStackTrace();
			}

		}
	};

	private String flag = "1";
	 
	/**
	 * Page sent with each request: reset to 1 by refresh and search, incremented by load-more.
	 */
	private int pageIndex = 1; 
	/**
	 * Search text kept for refresh and load-more.
	 */
	private String serach_name = "";
	int totalCount = 0;
 	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// The keyboard is closed only when the window's soft-input mode is not already hidden and
		// some view has focus.
		int flag = CarFriendsBlogActivity.this.getWindow().getAttributes().softInputMode;
		if (flag != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (CarFriendsBlogActivity.this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(CarFriendsBlogActivity.this
						.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Stops both pull headers and stamps the refresh label with the current local time.
	 */
	private void onLoad() {
		bank_listView.stopRefresh();
		bank_listView.stopLoadMore();
		bank_listView.setRefreshTime(new Date().toLocaleString());

	}

	/**
	 * 获取问答列表 参数： title 名称搜索 pageIndex 页 pageSize 条数
	 * */
	public void getCarSubjectGoodList(final String searchName) {

		// Unlike the club screen's request, the body carries no friendInfoKey, so results are not
		// tied to one club.
		String path = Const.PATH + "CarPhoneByData/carSubjectGoodList";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				path, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message message = new Message();
						message.obj = response;
 						// Only obj is set, since the handler does not check what.
 						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
 						// A network error closes the dialog and also stops the pull headers, so
 						// the list does not stay in its loading state.
 						if (progress != null) {
							progress.dismiss();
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
					params.put("token", app.sp.getString("phone", null));
 					// pageIndex is read when Volley builds the body, so it holds the value at send
 					// time.
 					json.put("pageIndex", pageIndex);
					json.put("title", searchName);
 					// Page size "20" matches the multiplier in the load-more test.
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
 		
		bank_listView = (XListView) findViewById(R.id.te_list);
		bank_listView.setOnItemClickListener(clickItem);
  		title = (TextView) findViewById(R.id.te_title);
 		
        search_text = (EditText) findViewById(R.id.search_users);
  		
        Intent intent=getIntent();
		// The title is only replaced when the "titleName" extra is present; otherwise the layout's
		// text stays.
		if (intent.getStringExtra("titleName") != null) {
			title.setText(intent.getStringExtra("titleName"));
		}
 		
 		
 		type = getIntent().getStringExtra("jselect");
 		
		titps_layout = (LinearLayout) findViewById(R.id.titps_layout);
 		backs.setOnClickListener(this);
        
 		// Load-more starts off until a page shows more rows remain.
 		bank_listView.setPullLoadEnable(false);
		bank_listView.setXListViewListener(this);
		bank_listView.setOnItemClickListener(clickItem);
		// The first page is requested here and not in onResume, so returning to this screen does
		// not reload it.
		showLonding(serach_name);
 		// Runs right after the request is queued and only sets the refresh label, since the
 		// response arrives later.
 		onLoad();
 		
 
	}

	@Override
	public void onClick(View v) {
		 

		switch (v.getId()) {
		case R.id.show_backs:
 			    finish();
             
			break;
		case R.id.tv_loaing:
			 
			  // The search text is stored so that refresh and load-more reuse it. pageIndex is
			  // reset to the first page here.
			  hideKeyboard();
			  pageIndex = 1;
              serach_name=search_text.getText().toString();
              getCarSubjectGoodList(serach_name); 
			 break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_friends_blog);
		context = CarFriendsBlogActivity.this;
		// 初始化数据
		app = MyApplication.getInstance();
		// When the shared instance is not yet set, the Application object is taken from the
		// activity and initialised with it.
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(CarFriendsBlogActivity.this);
		}
		sp = new SpUtil(context);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 初始化，只需要调用一次

 		initView();

	}

	@Override
	public void onLoadMore() {
		// Advances to the next page; the handler appends its rows.
		pageIndex++;
 		getCarSubjectGoodList(serach_name);
	}

	@Override
	public void onRefresh() {
		// Returns to the first page; the handler replaces the rows.
		pageIndex = 1;
 		getCarSubjectGoodList(serach_name);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
 		getCarSubjectGoodList(keyword);

	}

}
