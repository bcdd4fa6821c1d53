/*
 * Shows a paged list of used cars fetched with Volley POST requests, which can be sorted by three
 * header tabs or narrowed by filter values that arrive in a "search" broadcast. Every success
 * callback wraps the raw response in a Message for dataHandler: what 1 is a filtered search, what
 * 2 a sorted list and what 3 the parameter payload that is cached in preferences. Paging uses a
 * cursor: last_id holds the id of the last row received and is reset to "0" whenever a fresh first
 * page is wanted. isLoad tells the handler whether to append rows or replace them. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package hk.m4s.healthRecords.channel.usedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import hk.m4s.healthRecords.channel.InsuranceRentView.FinalDetilActivity;
import hk.m4s.healthRecords.channel.newCar.NewSearch;
import hk.m4s.healthRecords.channel.newCar.NewYearActivity;
import hk.m4s.healthRecords.channel.newCar.SelectItemsAdapter;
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

public class UsedCarActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	private TextView titleName;
	private ImageView sale_car;
	private ImageView back;
	private InnerGridView slectGrid;
	private LinearLayout click_price;
	private LinearLayout click_year;
	private LinearLayout click_disp;
	private LinearLayout middle;
	private ImageView price_iamge,year_image,disp_image;
	/**
	 * Per-tab sort toggles: "1" means the tab is currently ascending (order "0"), so its next tap
	 * switches to descending; selecting one tab resets the other two to "0".
	 */
	String click_flag = "0";
	String click_year_flag = "0";
	String click_disp_flag = "0";
	private XListView listview1;
	private List<UsedItemBeen> list;
	private Context context;
	private TextView tips_text;
	private UsedItemAdapter uAdapter;
	/**
	 * Paging cursor sent as last_id; "0" asks for the first page, and each successful response
	 * sets it to the usedcar_id of its last row.
	 */
	private String last_id  = "0";
	MyApplication app;
	private ImageView search_car;
	private List<NewSearch> searchList;
	private SelectItemsAdapter selectAdapter;
	private ReceiveBroadCast receiveBroadCast;
	View contentView;
	PopupWindow popupWindow;
	SpUtil sp;
	/**
	 * True only during a pull-to-load-more, which makes the handler append the new page instead of
	 * replacing the rows.
	 */
	boolean isLoad = false; 
	/**
	 * Taken from page_info.total_count; load-more sends a request only while the adapter holds
	 * fewer rows than this.
	 */
	int totalCount = 0;//总记录数
	/**
	 * Sort key sent by add(): "0" for the price tab, "1" for year, "2" for disp; order "0" or "1"
	 * matches the up or down arrow.
	 */
	String type = "0";//价格排序
	String order = "0";
	/**
	 * Filter values, where null means unset: the receiver sets them, and clearFilters or a tag tap
	 * clears them; years, car_km and car_price hold two bounds joined by ';'.
	 */
	String years = null;
	String car_type_id = null;
	String car_type_name = null;
	String car_body = null;
	String car_disp = null;
	String car_km = null;
	String car_price = null;
	String car_color = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the Application object and initialises it when no instance exists yet,
		// because every request reads the token from app.sp.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication)getApplication();
			app.init(this);
		}
		context = this;
		sp = new SpUtil(context);
		setContentView(R.layout.activity_used_car);
		click_price = (LinearLayout)findViewById(R.id.show_price);
		click_year = (LinearLayout)findViewById(R.id.show_year);
		click_disp = (LinearLayout)findViewById(R.id.show_disp);
		middle = (LinearLayout)findViewById(R.id.middle);
		slectGrid = (InnerGridView)findViewById(R.id.show_tabs);
		price_iamge = (ImageView)findViewById(R.id.new_car_price_image);
		year_image = (ImageView)findViewById(R.id.new_car_year_image);
		disp_image = (ImageView)findViewById(R.id.new_car_disp_image);
		sale_car = (ImageView)findViewById(R.id.sale_car);
		back = (ImageView)findViewById(R.id.back);
		tips_text = (TextView)findViewById(R.id.tips_text);
		titleName = (TextView)findViewById(R.id.title);
		if(getIntent().getStringExtra("title")!=null){
			titleName.setText(getIntent().getStringExtra("title"));
		}else{
			titleName.setText("二手车商城");
		}
		search_car = (ImageView)findViewById(R.id.search_car);
		listview1 = (XListView)findViewById(R.id.listview);
		listview1.setOnItemClickListener(clickItem);
		slectGrid.setOnItemClickListener(searchclickItem);
		// Load-more stays off until a response shows that the server has more rows than are
		// loaded.
		listview1.setPullLoadEnable(false);
		listview1.setXListViewListener(this);
		// This only stops the list indicators and stamps the refresh time; no data is requested
		// here.
		onLoad();
		sale_car.setOnClickListener(this);
		back.setOnClickListener(this);
		search_car.setOnClickListener(this);
		click_price.setOnClickListener(this);
		click_year.setOnClickListener(this);
		click_disp.setOnClickListener(this);
		// Matches the default sort of price ascending (type "0", order "0"), so the first tap on
		// the price tab switches to descending.
		click_flag = "1";
		price_iamge.setImageResource(R.drawable.new_car_up);
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter Filter = new IntentFilter();
		Filter.addAction("search");
		// Filter choices from another screen reach ReceiveBroadCast through the "search" action,
		// and only senders holding Const.BROADCAST_PERMISSION are accepted.
		registerReceiver(receiveBroadCast, Filter, Const.BROADCAST_PERMISSION, null);
		// Caches the filter parameters, then loads the first page with the default sort.
		getNewCar();
		add();
	}
	
	@Override
	public void onRefresh() {
		// A pull-down always starts again from the first page and replaces the rows; the endpoint
		// depends on whether any of the checked filter fields is set.
		isLoad = false;
		last_id = "0";
		if(car_type_name==null
				&&car_body==null
				&&car_disp==null
				&&car_km==null
				&&car_price==null
				&&car_color==null
				&&years==null){
			add();
		}else{
			newCarSearch();
		}
	}

	@Override
	public void onLoadMore() {
		// Appending is flagged before the request, so the handler merges the page into the
		// existing rows; nothing is sent before the first response or once all totalCount rows are
		// shown.
		isLoad = true;
		if(uAdapter!=null){
			if(uAdapter.list.size()<totalCount){
				if(car_type_name==null
						&&car_body==null
						&&car_disp==null
						&&car_km==null
						&&car_price==null
						&&car_color==null
						&&years==null){
					add();
				}else{
					newCarSearch();
				}
			}
		}
	}
	/**
	 * 获取参数
	 */
	public void getNewCar(){
		// The request body carries type "1", and the reply goes to handler case 3 with arg1 1, so
		// it is saved under "used_car_json"; errors are ignored.
		String url = "http://server.example:20008/server/B10003/newcar/params";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 3;
						msg.arg1 = 1;
						dataHandler.sendMessage(msg);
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
					params.put("token", app.sp.getString("token", null));
					jsondata.put("type", "1");
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		postRequest
		.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Called after every response and every error, so the list's refresh and load-more spinners
	 * always stop.
	 */
	private void onLoad() {
		
		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime(new Date().toLocaleString());
		
	}
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// Any click resets isLoad, so a new sort result replaces the rows instead of being
		// appended.
		isLoad = false;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sale_car:
			Intent carIntent = new Intent(this,SaleCarActivity.class);
			startActivity(carIntent);
			break;
		case R.id.search_car:
			Intent intent = new Intent(this,NewYearActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.show_price:
			// Choosing a sort tab drops every filter and hides the tag bar (middle), so the
			// request goes to the plain list endpoint.
			clearFilters();
			type = "0";
			middle.setVisibility(View.GONE);
			click_price.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_year.setBackgroundColor(Color.parseColor("#00000000"));
			click_disp.setBackgroundColor(Color.parseColor("#00000000"));
			price_iamge.setVisibility(View.VISIBLE);
			year_image.setVisibility(View.GONE);
			disp_image.setVisibility(View.GONE);
			click_year_flag = "0";
			click_disp_flag = "0";
			// Example: coming from another tab, click_flag is "0", so the first tap sends order
			// "0" with the up arrow and sets the flag to "1"; a second tap sends order "1" with
			// the down arrow.
			if(click_flag.equals("0")){
				price_iamge.setImageResource(R.drawable.new_car_up);
				click_flag = "1";
				order = "0";
			}else{
				price_iamge.setImageResource(R.drawable.new_car_down);
				click_flag = "0";
				order = "1";
			}
			// Resets the cursor so the new sort starts from the first page.
			last_id  = "0";
			add();
			break;
		case R.id.show_year:
			clearFilters();
			type = "1";
			middle.setVisibility(View.GONE);
			click_year.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_price.setBackgroundColor(Color.parseColor("#00000000"));
			click_disp.setBackgroundColor(Color.parseColor("#00000000"));
			year_image.setVisibility(View.VISIBLE);
			price_iamge.setVisibility(View.GONE);
			disp_image.setVisibility(View.GONE);
			click_flag = "0";
			click_disp_flag = "0";
			if(click_year_flag.equals("0")){
				year_image.setImageResource(R.drawable.new_car_up);
				click_year_flag = "1";
				order = "0";
			}else{
				year_image.setImageResource(R.drawable.new_car_down);
				click_year_flag = "0";
				order = "1";
			}
			last_id  = "0";
			add();
			break;
		case R.id.show_disp:
			clearFilters();
			type = "2";
			middle.setVisibility(View.GONE);
			click_disp.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_price.setBackgroundColor(Color.parseColor("#00000000"));
			click_year.setBackgroundColor(Color.parseColor("#00000000"));
			disp_image.setVisibility(View.VISIBLE);
			year_image.setVisibility(View.GONE);
			price_iamge.setVisibility(View.GONE);
			click_flag = "0";
			click_year_flag = "0";
			if(click_disp_flag.equals("0")){
				disp_image.setImageResource(R.drawable.new_car_up);
				click_disp_flag = "1";
				order = "0";
			}else{
				disp_image.setImageResource(R.drawable.new_car_down);
				click_disp_flag = "0";
				order = "1";
			}
			last_id  = "0";
			add();
			break;
		default:
			break;
		}
	}
	/**
	 * One dialog shared by add and newCarSearch: it is created on the first request, shown again
	 * for later ones, and dismissed by the handler or by the error listener.
	 */
	public ProgressDialog progress;
	/**
	 * 查询车商城数据
	 */
	public void add(){
		if(progress==null){
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		}else {
			progress.show();
		}
		// The success reply is handled as what 2 (sorted list); on failure the dialog and spinners
		// are stopped and a toast is shown.
		String url = "http://server.example:20008/server/B10003/usedcar/list";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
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
						if(progress!=null){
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
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// The sort field, direction and paging cursor are all read when Volley builds
					// the body, so they must be set before the request is queued.
					jsondata.put("order", order);
					jsondata.put("type", type);
					jsondata.put("last_id",last_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		postRequest
		.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * 筛选查询数据
	 */
	public void newCarSearch(){
		if(progress==null){
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");
		}else {
			progress.show();
		}
		// The filtered search posts to the newcar endpoint with type "1", and the reply is handled
		// as what 1.
		String url = "http://server.example:20008/server/B10003/newcar/search";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {								
						if(progress!=null){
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
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// Year, body and displacement are sent only when non-empty; the brand name is
					// left out while it still equals the "请选择车型" prompt; color, km and price are
					// sent whenever they are non-null.
					if(years!=null&&!years.equals("")){
						jsondata.put("year", years);
					}
					if(car_body!=null&&!car_body.equals("")){
						jsondata.put("car_body", car_body);
					}
					if(car_disp!=null&&!car_disp.equals("")){
						jsondata.put("disp", car_disp);
					}
					if(car_type_name!=null&&!car_type_name.equals("请选择车型")){
						jsondata.put("car_type_name", car_type_name);
					}
					if(car_color!=null){
						jsondata.put("color", car_color);	
					}
					if(car_km!=null){
						jsondata.put("km", car_km);
					}
					if(car_price!=null){
						jsondata.put("price", car_price);
					}
					jsondata.put("type", "1");
					jsondata.put("last_id",last_id);
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id){
			if(uAdapter!=null){
				// the list view has a header row, so positions start at 1
				UsedItemBeen beens = uAdapter.list.get(position-1);
				// Passes the row's link, phone, id, logo and description to the detail screen,
				// together with the fixed values tag_id "-2" and share_types "3".
				String url = beens.getWeb_url();
				String tel = beens.getTel();
				Intent carIntent = new Intent(UsedCarActivity.this,FinalDetilActivity.class);
				carIntent.putExtra("tel", tel);
				carIntent.putExtra("url", url);
				carIntent.putExtra("tag_id", "-2");
				carIntent.putExtra("share_types", "3");
				carIntent.putExtra("id", beens.getUsedcar_id());
				carIntent.putExtra("titleButton", "优惠价格");
				carIntent.putExtra("image_url", beens.getLogo());
				carIntent.putExtra("title", beens.getUsed_desc());
				startActivity(carIntent);
			}
		}
	};
	/**
	 * Tapping a filter tag removes that filter: the field is cleared according to the tag's title,
	 * the tag is dropped from the grid, and the search runs again from the first page.
	 */
	AdapterView.OnItemClickListener searchclickItem = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id){
			if(selectAdapter!=null){
				NewSearch beens = selectAdapter.list.get(position);
				if(beens.getTag_title().equals("年款:")){
					years = null;
				}else if(beens.getTag_title().equals("品牌:")){
					car_type_name = null;
				}else if(beens.getTag_title().equals("品牌:")){
					car_type_id = null;
				}else if(beens.getTag_title().equals("级别:")){
					car_body = null;
				}else if(beens.getTag_title().equals("排量:")){
					car_disp = null;
				}else if(beens.getTag_title().equals("公里数:")){
					car_km = null;
				}else if(beens.getTag_title().equals("价格:")){
					car_price = null;
				}else if(beens.getTag_title().equals("颜色:")){
					car_color = null;
				}
				// The tag is removed and the grid refreshed before the new search, so the bar
				// never shows a filter that the request no longer sends.
				selectAdapter.list.remove(beens);
				selectAdapter.notifyDataSetChanged();
				last_id = "0";
				newCarSearch();
			}
		}
	};
	/**
	 * Inflates the content view and creates the popup once, then reuses them on later calls.
	 */
	private void initPopWindow(View parent) {
		if (contentView == null){
			contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_newyear, null);
		}
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if(popupWindow==null){
		popupWindow = new PopupWindow(findViewById(R.id.new_car_layout), windowManager.getDefaultDisplay().getWidth()-100 , ViewGroup.LayoutParams.MATCH_PARENT);
		}
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		// Centres the popup horizontally: on a 1080-pixel-wide display the width is 980, so xPos =
		// 540 - 490 = 50.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, xPos, 10);
	}
	/**
	 * Runs on the thread that created the activity, so every JSON parse and adapter update below
	 * happens on the UI thread; the dialog is dismissed first for every message type.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(progress!=null){
				progress.dismiss();
			}
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if (result != null) {
					try {
						System.out.println(result.toString());
						// A new list is built for each response; whether it replaces or extends
						// the adapter's rows is decided below.
						list = new ArrayList<UsedItemBeen>();
						JSONObject jo = new JSONObject(result);
						JSONObject rep = jo.getJSONObject("data");
						// jo.get returns the raw JSON value, so only a code sent as the string "0"
						// counts as success and only the string "1" shows the server's info
						// message.
						if (jo.get("code").equals("0")) {
							JSONArray object = rep.getJSONArray("usedcar_list");
							for(int i=0;i<object.length();i++){
								JSONObject obj = object.getJSONObject(i);
								UsedItemBeen beens = new UsedItemBeen();
								beens.setUsed_names(obj.getString("car_style"));
								beens.setUsed_desc(obj.getString("car_type"));
								beens.setUsed_kilo(obj.getString("buy_time_km"));
								beens.setUsed_money(obj.getString("car_price"));
								beens.setTel(obj.getString("tel"));
								beens.setWeb_url(obj.getString("web_url"));
								beens.setDisp(obj.getString("disp"));
								beens.setUsed_time(obj.getString("buy_time"));
								if(obj.has("img")){
								  beens.setLogo(obj.getString("img"));
								}
								beens.setUsedcar_id(obj.getString("usedcar_id"));
								// When the page has rows, the last one's id becomes the cursor for
								// the next load-more; an empty page leaves the cursor unchanged.
								if(i==object.length()-1){
									last_id = obj.getString("usedcar_id");
								}
								list.add(beens);
							}
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							// The first successful response creates the adapter around this list;
							// later responses either swap in the new list or append a copy of it.
							if(uAdapter==null){
								uAdapter = new UsedItemAdapter(context,list);
								listview1.setAdapter(uAdapter);
							}else {
								if(list.size()>0){
									if(!isLoad){
										uAdapter.list=list;
									}else{
										listview1.setPullLoadEnable(true);
										// Appending builds a new list of old rows plus new rows
										// and assigns it to the adapter, so the previous list
										// object is not changed.
										List<UsedItemBeen> plist  = new ArrayList<UsedItemBeen>(uAdapter.list);
										plist.addAll(list);
										uAdapter.list = plist;
									}	
								}else {
									listview1.setPullLoadEnable(false);
								}
								uAdapter.notifyDataSetChanged();
							}
							// On a fresh search, an empty result clears the visible rows and shows
							// the empty tip; on load-more, an empty page leaves the loaded rows in
							// place.
							if(list.size()>0){
								tips_text.setVisibility(View.GONE);
							}else if(!isLoad){
								uAdapter.list.clear();
								uAdapter.notifyDataSetChanged();
								tips_text.setVisibility(View.VISIBLE);
							}
						}else if(jo.get("code").equals("1")){
							
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
						}
						// This overrides the earlier setPullLoadEnable calls: with total_count 45
						// and 20 rows loaded, load-more stays on; once 45 rows are loaded, it
						// turns off.
						listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				String results = (String) msg.obj;
				if (results != null) {
					try {
						System.out.println(results.toString());
						list = new ArrayList<UsedItemBeen>();
						JSONObject jo = new JSONObject(results);
						JSONObject rep = jo.getJSONObject("data");
						if (jo.get("code").equals("0")) {
							JSONArray object = rep.getJSONArray("usedcar_list");
							for(int i=0;i<object.length();i++){
								JSONObject obj = object.getJSONObject(i);
								UsedItemBeen beens = new UsedItemBeen();
								beens.setUsed_names(obj.getString("car_style"));
								beens.setUsed_desc(obj.getString("car_type"));
								beens.setUsed_kilo(obj.getString("buy_time_km"));
								beens.setUsed_money(obj.getString("car_price"));
								beens.setTel(obj.getString("tel"));
								beens.setWeb_url(obj.getString("web_url"));
								beens.setDisp(obj.getString("disp"));
								beens.setUsed_time(obj.getString("buy_time"));
								if(obj.has("img")){
									beens.setLogo(obj.getString("img"));
								}
								beens.setUsedcar_id(obj.getString("usedcar_id"));
								if(i==object.length()-1){
									last_id = obj.getString("usedcar_id");
								}
								list.add(beens);
							}
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							if(uAdapter==null){
								uAdapter = new UsedItemAdapter(context,list);
								listview1.setAdapter(uAdapter);
							}else {
								if(list.size()>0){
									if(!isLoad){
										uAdapter.list=list;
									}else{
										listview1.setPullLoadEnable(true);
										List<UsedItemBeen> plist  = new ArrayList<UsedItemBeen>(uAdapter.list);
										plist.addAll(list);
										uAdapter.list = plist;
									}	
								}else {
									listview1.setPullLoadEnable(false);
								}
								uAdapter.notifyDataSetChanged();
							}
							// Unlike the search case, an empty page here shows the tip even on
							// load-more, and a fresh empty result leaves the previous rows in the
							// adapter.
							if(list.size()>0){
								tips_text.setVisibility(View.GONE);
							}else{
								tips_text.setVisibility(View.VISIBLE);
							}
						}else if(jo.get("code").equals("1")){
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
						}
						listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
				case 3:
					String results2 = (String) msg.obj;
					if (results2 != null) {
						try {
							// arg1 picks the preference key: 0 would store the new-car parameters,
							// while getNewCar sends 1, so the used-car key is written.
							if(msg.arg1 == 0){
								sp.putVal("new_car_json", results2);
							}else{
								sp.putVal("used_car_json", results2);
							}
							sp.commit();
					}catch(Exception e){
						e.printStackTrace();
					}
					}
					break;
			default:
				break;
			}
		};
	};
	/**
	 * Returns the requested part of a ';'-split range or "" when it is missing; "2010;" splits to
	 * just ["2010"] because trailing empty strings are dropped, so index 1 gives "" and the label
	 * becomes "2010-".
	 */
	private static String rangePart(String[] parts, int index) {
		return index < parts.length ? parts[index] : "";
	}
	/**
	 * Resets every filter, car_type_id included, so onRefresh and onLoadMore switch back to the
	 * plain list request.
	 */
	private void clearFilters() {
		years = null;
		car_type_id = null;
		car_type_name = null;
		car_body = null;
		car_disp = null;
		car_km = null;
		car_price = null;
		car_color = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and the receiver unregistered when the activity is destroyed, so
		// neither outlives it.
		if(progress!=null){
			progress.dismiss();
		}
		if(receiveBroadCast!=null){
			unregisterReceiver(receiveBroadCast);
		}
	}
	public class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each missing extra comes back null and leaves that filter unset; km and price are
			// read from the "car_disp_km" and "car_disp_price" extras.
			car_type_id = intent.getStringExtra("car_type_id");
			car_type_name = intent.getStringExtra("car_type_name");
			car_body = intent.getStringExtra("car_body");
			car_disp = intent.getStringExtra("car_disp");
			car_km = intent.getStringExtra("car_disp_km");
			car_price = intent.getStringExtra("car_disp_price");
			car_color = intent.getStringExtra("car_color");
			middle.setVisibility(View.VISIBLE);
			// The tag list is rebuilt from scratch on each broadcast, so it mirrors exactly the
			// filters just received.
			searchList = new ArrayList<NewSearch>();
			years = intent.getStringExtra("year_date");
			if(years!=null){
				NewSearch search = new NewSearch();
				search.setTag_id("1");
				String[] year = years.split(";");
				// Example: a year_date of "2012;2016" becomes the tag "2012-2016".
				search.setTag_name(rangePart(year, 0)+"-"+rangePart(year, 1));
				search.setTag_title("年款:");
				searchList.add(search);
			}
			// The brand tag is added only when an id arrives, though the search request sends
			// car_type_name.
			if(car_type_id!=null){
				NewSearch search = new NewSearch();
				search.setTag_id(car_type_id);
				search.setTag_name(car_type_name);
				search.setTag_title("品牌:");
				searchList.add(search);
			}
			if(car_body!=null){
				NewSearch search = new NewSearch();
				search.setTag_id("3");
				search.setTag_name(intent.getStringExtra("car_body_name"));
				search.setTag_title("级别:");
				searchList.add(search);
			}
			if(car_disp!=null){
				NewSearch search = new NewSearch();
				search.setTag_id("4");
				search.setTag_name(intent.getStringExtra("car_disp_name"));
				search.setTag_title("排量:");
				searchList.add(search);
			}
			if(car_km!=null){
				NewSearch search = new NewSearch();
				String[] disp_km = car_km.split(";");
				// Example: "1;5" is shown as "1万公里-5万公里"; the price range "10;20" below becomes
				// "10万-20万".
				search.setTag_name(rangePart(disp_km, 0)+"万公里"+"-"+rangePart(disp_km, 1)+"万公里");
				search.setTag_id("5");
				search.setTag_title("公里数:");
				searchList.add(search);
			}
			if(car_price!=null){
				NewSearch search = new NewSearch();
				String[] prices = car_price.split(";");
				search.setTag_name(rangePart(prices, 0)+"万"+"-"+rangePart(prices, 1)+"万");
				search.setTag_id("6");
				search.setTag_title("价格:");
				searchList.add(search);
			}
			if(car_color!=null){
				NewSearch search = new NewSearch();
				// The color tag carries the raw color value instead of a name, so the adapter can
				// draw it.
				search.setTag_id("7");
				search.setColor(car_color);
				search.setTag_title("颜色:");
				searchList.add(search);
			}
			if(selectAdapter==null){
				selectAdapter = new SelectItemsAdapter(context, searchList);
				slectGrid.setAdapter(selectAdapter);
			}else{
				selectAdapter.list = searchList;
				selectAdapter.notifyDataSetChanged();
			}
			// A new filter always starts at the first page in replace mode; the rows are cleared
			// here, and the adapter is told only when the search response arrives.
			last_id = "0";
			isLoad = false;
			if(uAdapter!=null){
				if(list!=null){
					list.clear();
				}
				uAdapter.list.clear();
			}
			newCarSearch();
		}
	}
}
