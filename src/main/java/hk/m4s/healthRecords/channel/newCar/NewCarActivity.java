/*
 * Shows a paged list of new cars fetched by HTTP POST through the shared Volley queue, with three
 * sort buttons, a row of removable filter chips, and pull-to-refresh and load-more on the list.
 * Every response is posted to dataHandler, which parses it on the activity's thread: what 2 is the
 * unfiltered sorted list from add(), what 1 is the filtered result from newCarSearch(), and what 3
 * caches the category parameters from getNewCar() in preferences. Filters arrive through a
 * "search" broadcast and are stored in five fields whose null state decides whether refresh and
 * load-more call newCarSearch() or add(). last_id, isLoad and totalCount are paging state shared
 * by all request paths.
 */
package hk.m4s.healthRecords.channel.newCar;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;
import com.view.util.XListView;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.InsuranceRentView.FinalDetilActivity;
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
 *@Description: 在线新车模块
 */
public class NewCarActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{

	/**
	 * Receiver for the "search" filter broadcast; it is registered in onCreate and must still be
	 * held here so onDestroy can unregister it.
	 */
	private ReceiveBroadCast receiveBroadCast;
	private LinearLayout click_price,click_year,click_disp,middle;
	//价格选择标记
	String click_flag = "0";
	/**
	 * The three sort flags each hold "0" or "1": on "0" the next tap on that button shows the up
	 * arrow, sends order "0" and sets the flag to "1"; on "1" it shows the down arrow, sends order
	 * "1" and sets the flag to "0". Each tap resets the other two flags to "0", so switching
	 * columns starts with the up arrow.
	 */
	String click_year_flag = "0";//年款标记
	String click_disp_flag = "0";//排量标记
	private ImageView disp_image,search_car;
	private ImageView back,price_iamge,year_image;
	private TextView tips_text,titleName;
	private XListView  listview1;
	MyApplication app;
	/**
	 * Paging cursor sent with every list and search request: "0" asks for the first page, and each
	 * non-empty page sets it to the newcar_id of its last row. Refresh, sort taps, chip removal
	 * and new filters reset it to "0".
	 */
	private String last_id = "0";
	/**
	 * True only for a load-more request; the handler then appends rows instead of replacing them,
	 * and an empty page leaves the shown rows in place.
	 */
	boolean isLoad = false;
	/**
	 * Total row count reported in page_info; load-more is enabled and performed only while the
	 * adapter holds fewer rows than this.
	 */
	int totalCount = 0;
	public ProgressDialog progress;
	SpUtil sp;
	/**
	 * Sort column sent by add(): "0" price, "1" year, "2" displacement, as set by the sort
	 * buttons; newCarSearch() sends "0" regardless.
	 */
	String type = "0";//排序类型
	String order = "0";//降序，升序标记
	/**
	 * These five filter values come from the search broadcast; when all are null, refresh and
	 * load-more use the unfiltered list request.
	 */
	String years = null;
	String car_type_name = null;//车型名称
	String car_type = null;
	String car_body = null;//级别
	String car_disp = null;//排量
	String car_price;
	private InnerGridView slectGrid;
	private List<NewCar> list;
	private Context context;
	private NewCarItemAdapter newAdapter;
	private List<NewSearch> searchList;
	private SelectItemsAdapter selectAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the Application object and initialises it when the singleton is not yet
		// set, so app.sp is available to the request parameter builders.
		app = MyApplication.getInstance();
        if (app == null) {
            app = ((MyApplication) this.getApplication());
            app.init(this);
        }
		context = this;
		sp = new SpUtil(context);
		setContentView(R.layout.activity_new_car);
		click_price = (LinearLayout) findViewById(R.id.show_price);
		click_year = (LinearLayout) findViewById(R.id.show_year);
		click_disp = (LinearLayout) findViewById(R.id.show_disp);
		middle = (LinearLayout) findViewById(R.id.middle);
		price_iamge = (ImageView) findViewById(R.id.new_car_price_image);
		year_image = (ImageView) findViewById(R.id.new_car_year_image);
		disp_image = (ImageView) findViewById(R.id.new_car_disp_image);
		back = (ImageView) findViewById(R.id.back);
		slectGrid = (InnerGridView) findViewById(R.id.show_tabs);	
		tips_text = (TextView) findViewById(R.id.tips_text);
		search_car = (ImageView) findViewById(R.id.search_car);
		listview1 = (XListView) findViewById(R.id.listview);
		titleName = (TextView) findViewById(R.id.title);
		// 动态设置标题栏名称
		if(getIntent().getStringExtra("title") != null) {
			titleName.setText(getIntent().getStringExtra("title"));
		} else {
			titleName.setText("新车在线");
		}
		listview1.setOnItemClickListener(clickItem);
		slectGrid.setOnItemClickListener(searchclickItem);
		// Load-more starts disabled; the handler enables it only after a response shows fewer rows
		// loaded than totalCount.
		listview1.setPullLoadEnable(false);
		listview1.setXListViewListener(this);
		// Here it only stamps the refresh time and resets the list indicators before the first
		// request.
		onLoad();
		back.setOnClickListener(this);
		search_car.setOnClickListener(this);
		click_price.setOnClickListener(this);
		click_year.setOnClickListener(this);
		click_disp.setOnClickListener(this);
		// Marks price as the current column with the up arrow, matching order "0" sent by the
		// first add(); the first tap on price therefore flips to the down arrow and order "1".
		click_flag = "1";
		price_iamge.setImageResource(R.drawable.new_car_up);
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("search");
		// Only broadcasts with action "search" from senders holding Const.BROADCAST_PERMISSION
		// reach the receiver.
		registerReceiver(receiveBroadCast,filter, Const.BROADCAST_PERMISSION, null);
		// Starts two independent requests: the first page of the price-sorted list, and the
		// category parameters that the handler stores in preferences.
		add();
		getNewCar(type);
	}

	@Override
	public void onRefresh() {
		isLoad = false;
		last_id = "0";
		// With no filter set, refresh reloads the plain sorted list from page one; otherwise it
		// reruns the search with the same filters.
		if(car_type_name == null && car_body == null && car_disp == null && car_price == null && years == null)
			add();
		else
			newCarSearch();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		if(newAdapter != null) {
			// When every reported row is already shown, no request is made.
			if(newAdapter.list.size() < totalCount) {
				if(car_type_name == null && car_body == null && car_disp == null && car_price == null && years == null)
					add();
				else
					newCarSearch();
			}
		}
	}
	
	/**
	 * Ends both the pull-to-refresh and load-more animations and shows the current time as the
	 * last refresh; called after responses and errors so the list leaves its loading state.
	 */
	private void onLoad() {
		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime(new Date().toLocaleString());
	}
	
	AdapterView.OnItemClickListener searchclickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(selectAdapter!=null){
				// Removes the tapped chip and clears the filter field matched by its title; the
				// remaining chips decide whether the search is rerun or the plain list is
				// reloaded, both from the first page.
				NewSearch beens = selectAdapter.list.get(position);
				selectAdapter.list.remove(beens);
				selectAdapter.notifyDataSetChanged();
				if(beens.getTag_title().equals("年款:")) {
					years = null;
				} else if(beens.getTag_title().equals("车品牌:")) {
					car_type_name = null;
				} else if(beens.getTag_title().equals("级别:")) {
					car_body = null;
				} else if(beens.getTag_title().equals("排量:")) {
					car_disp = null;
				} else if(beens.getTag_title().equals("价格:")) {
					car_price = null;
				}
				last_id = "0";
				isLoad = false;
				// Example: with year and price chips shown, removing price leaves one chip, so
				// newCarSearch() runs with only the year filter.
				if(selectAdapter.list.size() > 0) {
					newCarSearch();
				} else {
					add();
				}
			}
		}
	};

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(newAdapter!=null){
				// The tap position is shifted down by one before indexing the adapter list, so
				// position 1 opens the first car.
				NewCar beens = newAdapter.list.get(position-1);
				String url = beens.getUrl();//分享的url
				String tel = beens.getTel();
				// The detail screen gets the car's phone number, page URL, id, image and style as
				// extras, plus fixed tag_id, share_types and button label values.
				Intent carIntent = new Intent(NewCarActivity.this,FinalDetilActivity.class);
				carIntent.putExtra("tel", tel);
				carIntent.putExtra("url", url);
				carIntent.putExtra("tag_id","-1");
				carIntent.putExtra("share_types","2");
				carIntent.putExtra("id", beens.getNewcar_id());
				carIntent.putExtra("titleButton", "优惠价格");
				carIntent.putExtra("image_url", beens.getImg());
				carIntent.putExtra("title", beens.getCar_style());
				startActivity(carIntent);
			}
		}
	};
	
	
	/**
	 * Created on the activity's thread, so each message from the Volley listeners is processed
	 * there; the progress dialog is dismissed first for every message type.
	 */
	Handler dataHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(progress!=null){
				progress.dismiss();
	         }
			 switch (msg.what) {
	          case 1:
	        	//处理搜索结果
	        	 String  response_str=(String) msg.obj;
            	 // A null body is ignored, which also skips onLoad().
            	 if(response_str!=null){
            		 try {
            			 System.out.println(response_str.toString());
            			 list = new ArrayList<NewCar>();
            			 NewCar beens = null;
            			 JSONObject jo = new JSONObject(response_str);
            			 JSONObject rep = jo.getJSONObject("data");
            			 // Only code "0" is parsed as data and code "1" shows the server's info
            			 // text; any other code goes straight to the paging update below. The data
            			 // object is read before the code check, so a body without it lands in the
            			 // JSONException branch.
            			 if(jo.get("code").equals("0")) {
	            			 JSONArray array = rep.getJSONArray("newcar_list");
	            			 for(int i = 0;i < array.length();i ++) {
	            				 JSONObject obj = array.getJSONObject(i);
	            				 beens = new NewCar();
	            				 beens.setCar_style(obj.getString("car_style"));
	            				 beens.setCar_type(obj.getString("car_type_id"));
	            				 beens.setDisp(obj.getString("disp"));
	            				 //上次请求返回到的记录的值
	            				 if(i == (array.length() - 1)){
	            					// The last row's newcar_id becomes the cursor for the next
	            					// load-more request.
	            					last_id = obj.getString("newcar_id");
	            				}
	            				 beens.setUrl(obj.getString("url"));
	            				 beens.setTel(obj.getString("tel"));
	            				 beens.setImg(obj.getString("img"));
	            				 beens.setNewcar_id(obj.getString("newcar_id"));
	            				 beens.setNew_price(obj.getString("new_price"));
	            				 beens.setOld_price(obj.getString("old_price"));
	            				 beens.setSave_price(obj.getString("save_price"));
	            				 list.add(beens);
	            			 }
	            			 JSONObject reps = rep.getJSONObject("page_info");
	            			 totalCount = reps.getInt("total_count");
	         				// The first successful response creates the adapter; later ones
	         				// replace its rows on a fresh load or, on load-more, build a new
	         				// merged list, e.g. 10 shown plus 10 new gives a new 20-row list.
	         				if(newAdapter == null) {
	        					newAdapter = new NewCarItemAdapter(context, list);
	            				listview1.setAdapter(newAdapter);
	        				} else {
	        					if(list.size() > 0){
	        						//判断是否加载更多状态
	        						if(!isLoad){
	        							//非加载更多，点击搜索后重新分页
	        							newAdapter.list = list;
	        						}else{
	        							listview1.setPullLoadEnable(true);
	        							List<NewCar> plist = new ArrayList<NewCar>(newAdapter.list);
	        							plist.addAll(list);
	        							newAdapter.list = plist;
	        						}
	        					} else {
	        						listview1.setPullLoadEnable(false);
	        					}
	        					newAdapter.notifyDataSetChanged();
	        				}
	         				// An empty page on a fresh load clears the rows and shows tips_text;
	         				// an empty load-more page keeps the existing rows.
	         				if(list.size() > 0) {
	         					tips_text.setVisibility(View.GONE);
	         				} else if(!isLoad) {
	         					newAdapter.list.clear();
	         					tips_text.setVisibility(View.VISIBLE);
	         					newAdapter.notifyDataSetChanged();
	         				}
            			 } else if(jo.get("code").equals("1")) {
            				 Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
            			 }
            			//如果无数据下拉状态恢复
            			listview1.setPullLoadEnable(newAdapter != null && newAdapter.list.size() < totalCount);
            			//刷新完成
            			onLoad();
            		} catch (JSONException e) {
            			// A malformed body still ends the refresh and load-more indicators.
            			e.printStackTrace();
            			onLoad();
            		}
            	}
                 break;
	          // Same parsing and merging as case 1, for the unfiltered list.
	          case 2:
	        	//处理列表结果
	        	 String  response_strs=(String) msg.obj;
            	 if(response_strs!=null){
            		 try {
            			 System.out.println(response_strs.toString());
            			 list = new ArrayList<NewCar>();
            			 NewCar beens;
            			 JSONObject jo = new JSONObject(response_strs);
            			 JSONObject rep = jo.getJSONObject("data");
            			 if(jo.get("code").equals("0")) {
	            			 JSONArray array = rep.getJSONArray("newcar_list");
	            			 for(int i = 0;i < array.length();i ++) {
	            				 JSONObject obj = array.getJSONObject(i);
	            				 beens = new NewCar();
	            				 beens.setCar_style(obj.getString("car_style"));
	            				 beens.setCar_type(obj.getString("car_type_id"));
	            				 // Rows without disp are still added, just without that value,
	            				 // instead of failing the whole page.
	            				 if(obj.has("disp"))
	            					 beens.setDisp(obj.getString("disp"));
	            				 //上次请求返回到的记录的值
	            				 if(i == (array.length() - 1)){
	            					last_id = obj.getString("newcar_id");
	            				}
	            				 beens.setUrl(obj.getString("url"));
	            				 beens.setTel(obj.getString("tel"));
	            				 beens.setImg(obj.getString("img"));
	            				 beens.setNewcar_id(obj.getString("newcar_id"));
	            				 beens.setNew_price(obj.getString("new_price"));
	            				 beens.setOld_price(obj.getString("old_price"));
	            				 beens.setSave_price(obj.getString("save_price"));
	            				 list.add(beens);
	            			 }
	            			 JSONObject reps = rep.getJSONObject("page_info");
	            			 totalCount = reps.getInt("total_count");
	         				if(newAdapter == null) {
	        					newAdapter = new NewCarItemAdapter(context, list);
	            				listview1.setAdapter(newAdapter);
	        				} else {
	        					if(list.size() > 0){
	        						//判断是否加载更多状态
	        						if(!isLoad){
	        							//非加载更多，点击搜索后重新分页
	        							newAdapter.list = list;
	        						}else{
	        							listview1.setPullLoadEnable(true);
	        							List<NewCar> plist = new ArrayList<NewCar>(newAdapter.list);
	        							plist.addAll(list);
	        							newAdapter.list = plist;
	        						}
	        					} else {
	        						listview1.setPullLoadEnable(false);
	        					}
	        					newAdapter.notifyDataSetChanged();
	        				}
	         				if(list.size() > 0) {
	         					tips_text.setVisibility(View.GONE);
	         				} else if(!isLoad) {
	         					newAdapter.list.clear();
	         					tips_text.setVisibility(View.VISIBLE);
	         					newAdapter.notifyDataSetChanged();
	         				}
            			 } else if(jo.get("code").equals("1")) {
            				 Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
            			 }
            			//如果无数据下拉状态恢复
            			listview1.setPullLoadEnable(newAdapter != null && newAdapter.list.size() < totalCount);
            			//刷新完成
            			onLoad();
            		} catch (JSONException e) {
            			e.printStackTrace();
            			onLoad();
            		}
            	}
                 break;
	          case 3:
	        	//缓存新车分类参数
	          	 String  response_strss=(String) msg.obj;
	          	 if(response_strss!=null){
	          		 try{
	          			// arg1 picks the preferences key: 0 stores the raw body under
	          			// new_car_json, any other value under used_car_json; getNewCar() always
	          			// sends 0, and commit() persists it.
	          			if(msg.arg1 == 0) {
	          				sp.putVal("new_car_json", response_strss);
	          			} else {
	          				sp.putVal("used_car_json", response_strss);
	          			}
	          			sp.commit();
	          		 }catch(Exception e){
	          			 e.printStackTrace();
	          		 }
	          	 }
	               break;
			 }
		}
	};

	@Override
	public void onClick(View v) {
		// Every button clears the load-more state, so the sort requests below replace the rows
		// instead of appending.
		isLoad = false;
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// 跳到选择界面新车
			case R.id.search_car:
				// Opens the filter picker with type "0"; the chosen filters come back through the
				// "search" broadcast handled by ReceiveBroadCast.
				Intent intent = new Intent(this,NewYearActivity.class);
				intent.putExtra("type", "0");
				startActivity(intent);
				break;
			case R.id.show_price://按价格排序
				// Sorting drops all filters and hides the chip row, so the sorted list covers all
				// cars from page one. Example: with click_flag "1" a tap shows the down arrow,
				// sets order "1" and click_flag "0"; the next tap flips back to up and order "0".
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
				if(click_flag.equals("0")) {
					price_iamge.setImageResource(R.drawable.new_car_up);
					click_flag = "1";
					order = "0";
				} else {
					price_iamge.setImageResource(R.drawable.new_car_down);
					click_flag = "0";
					order = "1";
				}
				last_id = "0";
				add();
				break;
			case R.id.show_year://按年款排序
				// Same flow as price sorting, keyed on click_year_flag with type "1".
				clearFilters();
				middle.setVisibility(View.GONE);
				type = "1";
				click_year.setBackgroundResource(R.drawable.selector_btnbg_blue);
				click_price.setBackgroundColor(Color.parseColor("#00000000"));
				click_disp.setBackgroundColor(Color.parseColor("#00000000"));
				year_image.setVisibility(View.VISIBLE);
				price_iamge.setVisibility(View.GONE);
				disp_image.setVisibility(View.GONE);
				click_flag = "0";
				click_disp_flag = "0";
				if(click_year_flag.equals("0")) {
					year_image.setImageResource(R.drawable.new_car_up);
					click_year_flag = "1";
					order = "0";
				} else {
					year_image.setImageResource(R.drawable.new_car_down);
					click_year_flag = "0";
					order = "1";
				}
				last_id = "0";
				add();
				break;
			case R.id.show_disp://按排量排序
				// Same flow with type "2" and click_disp_flag; here last_id is reset before the
				// order toggle, with the same effect.
				clearFilters();
				middle.setVisibility(View.GONE);
				type = "2";
				click_disp.setBackgroundResource(R.drawable.selector_btnbg_blue);
				click_price.setBackgroundColor(Color.parseColor("#00000000"));
				click_year.setBackgroundColor(Color.parseColor("#00000000"));
				disp_image.setVisibility(View.VISIBLE);
				year_image.setVisibility(View.GONE);
				price_iamge.setVisibility(View.GONE);
				click_flag = "0";
				click_year_flag = "0";
				last_id = "0";
				if(click_disp_flag.equals("0")) {
					disp_image.setImageResource(R.drawable.new_car_up);
					click_disp_flag = "1";
					order = "0";
				} else {
					disp_image.setImageResource(R.drawable.new_car_down);
					click_disp_flag = "0";
					order = "1";
				}
				add();
				break;
		}
	}
	
	/**
	 * 加载列表数据
	 */
	public void add() {
		// One dialog is created and reshown for later requests; the handler or the error listener
		// dismisses it.
		if (progress == null) {
			progress = ProgressDialog.show(NewCarActivity.this, null, "请求中，请稍候...");
        } else {
            progress.show();
        }
		//通过volley方式提交数据
		 String url="http://api.carshop.example:20008/server/B10003/newcar/list";
		 StringRequest postRequest=new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
		        	// The raw body goes to dataHandler as what 2, the unfiltered-list case.
		        	Message msg=new Message();
        			msg.obj=response;
        			msg.what=2;
        			dataHandler.sendMessage(msg);
		        }
		    }, 
		        			
		    new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// On failure the dialog closes and the list indicators stop, leaving the shown
		        	// rows unchanged.
		        	if(progress!=null){
		        		progress.dismiss();
		        	}
		        	onLoad();
		        	
		        }
		    }) {		
		        @Override
		        protected Map<String, String> getParams() {
		        	 // Form fields are token, device_type and jsonText, a JSON string of order,
		        	 // type and last_id. Volley calls this when building the body, so the fields
		        	 // are read at send time, not when add() ran.
		        	 Map<String, String> params = new HashMap<String, String>();
		         	try{
			         	 JSONObject jsondata = new JSONObject();
			         	//获取用户请求登录token
			         	 params.put("token", app.sp.getString("token", null));
			         	//url正常路由用查询条件	
			            jsondata.put("order", order);
				        jsondata.put("type",type);
				        jsondata.put("last_id", last_id);
			            //增加请求参数
			            params.put("device_type", Const.DEVICE_TYPE);
			            params.put("jsonText", jsondata.toString());
			            System.out.println(jsondata);
		         	}catch(Exception e){
		         		e.printStackTrace();
		         	}

		          return params;
		        }
		    };
		    // The three Const values are Volley's initial timeout, retry count and backoff
		    // multiplier, shared by all three requests here.
		    postRequest.setRetryPolicy(new DefaultRetryPolicy(
		            Const.TIME_OUT,
		            Const.ORDER,
		            Const.ORDER_TIME));

		  MyVolley.getRequestQueue().add(postRequest);
	}
	
	/**
	 * 获取新车分类
	 * 
	 * @param type
	 */
	public void getNewCar(String type) {
		// Fetches the new-car category parameters; the body always carries type "0".
		String url = "http://api.carshop.example:20008/server/B10003/newcar/params";
		StringRequest postRequest = new StringRequest(
				com.android.volley.Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(
							String response) {
						Message msg = new Message();
						msg.obj = response;
						// what 3 with arg1 0 makes the handler store the body under new_car_json.
						msg.what = 3;
						msg.arg1 = 0;
						dataHandler.sendMessage(msg);
					}
				},
				new Response.ErrorListener() {
					// Errors are ignored, so any previously cached parameters stay as they were.
					@Override
					public void onErrorResponse(
							VolleyError error) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					// 获取用户请求登录token
					params.put("token", app.sp.getString("token", null));
					jsondata.put("type", "0");
					// 增加请求参数
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Const.TIME_OUT, Const.ORDER,
				Const.ORDER_TIME));

		MyVolley.getRequestQueue().add(
				postRequest);
	}
	
	/**
	 * 在线搜索
	 */
	public void newCarSearch() {
		// Shares the dialog and paging cursor with add(); the response is handled as what 1.
		if (progress == null) {
			progress = ProgressDialog.show(NewCarActivity.this, null, "请求中，请稍候...");
        } else {
            progress.show();
        }
		String url = "http://api.carshop.example:20008/server/B10003/newcar/search";
		 StringRequest postRequest = new StringRequest(
	                com.android.volley.Request.Method.POST, url,
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
		        			Message msg=new Message();
		        			msg.obj=response;
		        			msg.what=1;
		        			dataHandler.sendMessage(msg);
	                    }
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	if(progress!=null){
	                    		progress.dismiss();
	                    	}
	                    	onLoad();

	                    }
	                }) {
	            @Override
	            protected Map<String, String> getParams() {
	            	 Map<String, String> params = new HashMap<String, String>();
	             	try{
		             	 JSONObject jsondata = new JSONObject();
		             	//获取用户请求登录token
		             	 params.put("token", app.sp.getString("token", null));
		             	//url正常路由用查询条件	
		             	if(years != null && !years.equals("")) {
		             		 jsondata.put("year",years);
		             	}
		             	if(car_body != null && !car_body.equals("")) {
		             		 jsondata.put("car_body",car_body);
		             	}
		             	if(car_disp != null && !car_disp.equals("")) {
		             		 jsondata.put("disp",car_disp);
		             	}
		             	if(car_type_name != null && !(car_type_name.equals("请选择车型")))
		             		jsondata.put("car_type_name", car_type_name);
		             	if(car_price != null)
		             		jsondata.put("price", car_price);
		            	jsondata.put("type", "0");
		            	jsondata.put("last_id", last_id);
		                  //增加请求参数
		                 params.put("device_type", Const.DEVICE_TYPE);
		                 params.put("jsonText", jsondata.toString());
		                 System.out.println(jsondata);
	             	}catch(Exception e){
	             		e.printStackTrace();
	             	}

	              return params;
	            }
	        };
	        postRequest.setRetryPolicy(new DefaultRetryPolicy(
	                Const.TIME_OUT,
	                Const.ORDER,
	                Const.ORDER_TIME));

		  MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 接收搜索条件广播
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the chip row, rebuilds one chip per non-null extra, then restarts the search
			// from page one. All five filter fields are overwritten, so a filter absent from this
			// broadcast is dropped.
			middle.setVisibility(View.VISIBLE);
			searchList = new ArrayList<NewSearch>();
			years = intent.getStringExtra("year_date");
			String car_type_id = intent.getStringExtra("car_type_id");
			car_type_name = intent.getStringExtra("car_type_name");
			car_body = intent.getStringExtra("car_body");
			car_disp = intent.getStringExtra("car_disp");
			car_price = intent.getStringExtra("car_disp_price");
			if(years != null) {
				NewSearch s = new NewSearch();
				s.setTag_id("");
				s.setTag_name(years);
				s.setTag_title("年款:");
				searchList.add(s);
			}
			if(car_type_name != null) {
				NewSearch s = new NewSearch();
				s.setTag_id(car_type_id);
				s.setTag_name(car_type_name);
				s.setTag_title("车品牌:");
				searchList.add(s);
			}
			if(car_body != null) {
				NewSearch s = new NewSearch();
				s.setTag_id(car_body);
				s.setTag_name(intent.getStringExtra("car_body_name"));
				s.setTag_title("级别:");
				searchList.add(s);
			}
			if(car_disp != null) {
				NewSearch s = new NewSearch();
				s.setTag_id(car_disp);
				s.setTag_name(intent.getStringExtra("car_disp_name"));
				s.setTag_title("排量:");
				searchList.add(s);
			}
			if(car_price != null) {
				NewSearch s = new NewSearch();
				// The price extra is two numbers joined by a semicolon and shown in 万; e.g.
				// "10;20" becomes "10万-20万".
				String[] str = car_price.split(";");
				s.setTag_name(str[0] + "万" + "-" + str[1] + "万");
				s.setTag_id("6");
				s.setTag_title("价格:");
				searchList.add(s);
			}
			// The chip adapter is created on the first broadcast and reused afterwards with the
			// new list.
			if(selectAdapter == null) {
 				selectAdapter = new SelectItemsAdapter(context,searchList);
 				slectGrid.setAdapter(selectAdapter);
 			} else {
 				selectAdapter.list = searchList;
 				selectAdapter.notifyDataSetChanged();
 			}
			last_id = "0";
			isLoad = false;
			// Previously shown rows are cleared at once so old results do not stay visible while
			// the search runs.
			if(newAdapter != null) {
				if(list != null)
					list.clear();
				newAdapter.list.clear();
			}
			newCarSearch();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate and closes any dialog still showing.
		super.onDestroy();
		if(receiveBroadCast != null){
			unregisterReceiver(receiveBroadCast);
		}
		if(progress!=null){
			progress.dismiss();
         }
	}
	
	/**
	 * Nulls all five filters, so refresh and load-more fall back to add() afterwards; the chip
	 * adapter's list is not touched.
	 */
	private void clearFilters() {
		years = null;
		car_type_name = null;
		car_body = null;
		car_disp = null;
		car_price = null;
	}

	View contentView;
	PopupWindow popupWindow;
	private void initPopWindow(View v) {

		// The content view and popup are built once and reused. The popup is 100 pixels narrower
		// than the screen and offset to centre it: on a 1080-pixel screen it is 980 wide and xPos
		// is 540 - 490 = 50, applied from the anchor v, 10 pixels below it.
		if (contentView == null) {
			contentView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.activity_newyear, null);
		}

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(findViewById(R.id.new_car_layout),
					windowManager.getDefaultDisplay().getWidth() - 100,
					LayoutParams.MATCH_PARENT);

		}

		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);

		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;

		// A background drawable lets the focusable popup be dismissed by touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v, xPos, 10);
	}

}
