/*
 * Shows a searchable list of users fetched from the server. initView binds the views and at once
 * shows the shared progress dialog and requests the list with an empty search name. Tapping the
 * search image stores the typed text in serach_name and requests again, and pull-to-refresh
 * repeats the request with that stored name. Volley's listener forwards the raw response string to
 * dataHandler, which parses the JSON, builds User rows, installs a new RankingListAdapter and
 * toggles the empty-result tip. The progress dialog field is shared by showLonding, the handler
 * and the error listener.
 */
package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.channel.carclub.RankingListAdapter;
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

public class ExpertListActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	private LinearLayout titps_layout;
	private SpUtil sp;
	private  Context context;
	String type;
	public MyApplication app;
	private ProgressDialog progress;
	private EditText search_text;
	private  ImageView tv;
	private String checked = "1";
	private ImageButton backs;
	private XListView shop_listView;
	private List<User> list; 
	private InputMethodManager manager;
	
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	};
	
	/**
	 * 隐藏键盘方法
	 */
	private void hideKeyboard() {
		// The hide request is made only when the window's soft-input mode is not already the
		// hidden state and some view has focus, because hideSoftInputFromWindow needs that view's
		// window token.
		if (ExpertListActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (ExpertListActivity.this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(ExpertListActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Ends both the pull-refresh and the load-more indicators and stamps the refresh label with
	 * the current time in locale form. It runs after a parsed response, after a network error, and
	 * once in initView before the first request.
	 */
	private void onLoad() {
		shop_listView.stopRefresh();
		shop_listView.stopLoadMore();
		shop_listView.setRefreshTime(new Date().toLocaleString());
	}
	/**
	 * Created with the no-argument Handler constructor while the activity's fields are
	 * initialised, so messages run on that thread's Looper and the view updates below happen
	 * there.
	 */
	Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String responser_tr = (String) msg.obj;
			if(progress !=null || progress.isShowing()){
				progress.dismiss();
			}
			// The list is replaced on every message, even when the response is null or the code is
			// not "0"; the adapter is only reset on success.
			list = new ArrayList<User>();
			if(responser_tr !=null){
				try {
					JSONObject rep = new JSONObject(responser_tr);
					// The comparison with the string "0" holds only when the server sends code as
					// a JSON string; a numeric 0 would come back as an Integer and take the else
					// branch.
					if(rep.get("code").equals("0")){
						JSONObject data = rep.getJSONObject("data");
						JSONArray arry = data.getJSONArray("data_items");
						JSONObject op = data.getJSONObject("page");
						// Stores the server's page.totalCount in the field.
						totalCount = op.getInt("totalCount");
						for (int i = 0; i < arry.length(); i++) {
							JSONObject objs = arry.getJSONObject(i);
							User user = new User();
							user.setRanking_id(objs.getString("keyCode"));
							user.setRanking_name(objs.getString("userName"));
							// The rank is the zero-based index within this response; for example,
							// the third item gets "2".
							user.setRanking_num(String.valueOf(i));
							user.setRanking_brand(objs.getString("subjectNum"));
							// logoUrl and carTypeName are optional. The other keys are read with
							// getString, so a missing one throws JSONException, which ends the
							// loop before the adapter and onLoad are reached.
							if(objs.has("logoUrl")){
								user.setRanking_logo(objs.getString("logoUrl"));
							}

							user.setRanking_address(objs.getString("address"));
							if(objs.has("carTypeName")){
								user.setRanking_type(objs.getString("carTypeName"));
							}
							list.add(user);
						}
						shop_listView.setAdapter(new RankingListAdapter(ExpertListActivity.this, list));
						// The empty-result tip shows only when the server returned zero items. The
						// list's refresh and load-more indicators are stopped in both cases.
						if(list.size() >0){
							titps_layout.setVisibility(View.GONE);
							onLoad();
						}else{
							titps_layout.setVisibility(View.VISIBLE);
							onLoad();
						}
					}else{
						// A non-zero code shows the server's info text; onLoad is not called on
						// this path.
						Toast.makeText(context, rep.getString("info"), Toast.LENGTH_LONG).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Posts the search. The token is the stored "phone" value, and searchName is sent inside the
	 * jsonText JSON under "searchUserName". A response is handed to dataHandler as msg.obj. On a
	 * network error, the dialog is dismissed, the list indicators are stopped and a toast is shown.
	 */
	public void getUserRackingList(final String searchName){
		String url = Const.PATH + "CarPhoneByData/carUserInfoFriendSubjectList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response){
						Message message = new Message();
						message.obj = response;
						dataHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(progress != null){
							progress.dismiss();
						}
						onLoad();
						Toast.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject json = new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("token", app.sp.getString("phone", null));
					json.put("searchUserName",searchName);
					params.put("jsonText", json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff all come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,	Const.ORDER,Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	public void initView(){
		backs = (ImageButton) findViewById(R.id.show_backs);
		shop_listView  = (XListView) findViewById(R.id.show_listView);
		search_text  = (EditText) findViewById(R.id.search_users);
		titps_layout  = (LinearLayout) findViewById(R.id.titps_layout);
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		shop_listView.setOnItemClickListener(clickItem);
		backs.setOnClickListener(this);
		tv = (ImageView) findViewById(R.id.tv_loaing);
		tv.setOnClickListener(this);
		// Pull-up loading is switched off here, so pull-down refresh is the list gesture that
		// drives a new request through onRefresh.
		shop_listView.setPullLoadEnable(false);
		shop_listView.setXListViewListener(this);
		shop_listView.setOnItemClickListener(clickItem);
		onLoad();
		// serach_name is declared further down, but field initialisers run before onCreate, so it
		// is "" here.
		showLonding(serach_name);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.show_backs:
			finish();
			break;
		case R.id.tv_loaing: //搜索
			hideKeyboard();
			// serach_name changes only on this tap, so later refreshes repeat the last submitted
			// search, not whatever is currently typed.
			serach_name = search_text.getText().toString();
			getUserRackingList(serach_name);
			break;
			

		default:
			break;
		}
	}
	
	@Override
	public void onLoadMore() {
		pageIndex++;
		getUserRackingList(serach_name);
	}
	
	private int pageIndex = 1;
	private String serach_name = "";
	@Override
	public void onRefresh() {
		// Refresh goes back to page 1 and reuses serach_name.
		pageIndex = 1;
		getUserRackingList(serach_name);
	}
	
	int totalCount =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		// context must be set before initView, because the handler and error listener use it for
		// toasts.
		context = this;
		app = MyApplication.getInstance();
		// If the application singleton is not yet available, falls back to the Application object
		// and initialises it with this activity.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(context);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	public void showLonding(String searchName){
		// One dialog instance is reused: the first call creates and shows it, later calls show it
		// again, and then the request is sent.
		if(progress ==null){
			progress = ProgressDialog.show(ExpertListActivity.this, null, "请求中，请稍候...");
		}else{
			progress.show();
		}
		getUserRackingList(searchName);
	}
}
