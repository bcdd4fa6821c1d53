/*
 * Shows a pageable list of new cars that can be sorted by price, year or displacement, or filtered
 * by criteria that arrive through a "search" broadcast. Sort header taps and refresh/load-more
 * call add(); the broadcast and filter-tag taps call newCarSearch(). Both POST to the server with
 * a last_id cursor and hand the raw response to dataHandler, which parses it and either replaces
 * or appends to the adapter's list depending on isLoad. isSearch records which request was last
 * sent, so that refresh and load-more repeat the same kind of request. The receiver is registered
 * in onCreateView and unregistered in onDestroy.
 */
package hk.m4s.healthRecords.channel.newCar;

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
import android.support.v4.app.Fragment;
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
 * Acts as its own click handler for the header views and as the pull-to-refresh/load-more listener
 * of the XListView.
 */
public class ChannelNewCarFragment extends Fragment implements View.OnClickListener ,XListView.IXListViewListener{
	// 导航
	private ImageView back;
	private LinearLayout click_price;//点击价格的布局
	private ImageView search_car;//搜索图标
	View view,contentView;
	PopupWindow popupWindow;
	// 中部标签
	private LinearLayout middle;
	private InnerGridView slectGrid;
	private TextView tips_text;
	//点击事件
	private LinearLayout click_year,click_disp;
	private ImageView price_iamge,year_image,disp_image;
	/**
	 * Per-header toggle state: "0" means the next tap sorts ascending, "1" means it sorts
	 * descending; tapping one header resets the other two to "0".
	 */
	String click_flag="0";
	String click_year_flag="0";
	String click_disp_flag="0";
	/**
	 * Paging cursor sent to the server; "0" asks for the first page, and the handler sets it to
	 * the newcar_id of the last row received.
	 */
	private String last_id = "0";
	
	private XListView listview1;
	private List<NewCar> list;
	private List<NewSearch> searchList;
	private ReceiveBroadCast receiveBroadCast;
	private Context context;
	private NewCarItemAdapter newAdapter;
	private SelectItemsAdapter selectAdapter;
	/**
	 * True when the next response should be appended to the list (load more), false when it should
	 * replace it.
	 */
	boolean isLoad=false;
	/**
	 * Set by newCarSearch() and cleared by add(), so that onRefresh and onLoadMore re-run the
	 * request that produced the current list.
	 */
	boolean isSearch=false;
	private MyApplication app;
	/**
	 * Total row count reported in page_info; load more is offered only while fewer rows than this
	 * are shown.
	 */
	int totalCount = 0;
	SpUtil sp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Sort field ("0" price, "1" year, "2" displacement) and direction ("0" ascending, "1"
	 * descending), sent only by add().
	 */
	String type = "0",order="0";
	/**
	 * Search filters filled from the broadcast; null means the filter is not sent.
	 */
	String years = null,car_type_id=null,car_body= null,car_disp = null;
	public ChannelNewCarFragment() {
		this.title="金融租赁";
	
	}
	
	
	public ChannelNewCarFragment(String title) {
		this.title = title;
	}

	private String title;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application object is initialised once per fragment instance, because app stays set
		// when the view is recreated.
		if(app==null){
			app = (MyApplication)getActivity().getApplication();
			app.init(getActivity());
		}
		view = inflater.inflate(R.layout.activity_new_car, container, false);
		context = getActivity();
		
		sp = new SpUtil(context);
		click_price = (LinearLayout) view.findViewById(R.id.show_price);
		click_year =(LinearLayout) view.findViewById(R.id.show_year);
		click_disp = (LinearLayout)view.findViewById(R.id.show_disp);
		
		middle = (LinearLayout) view.findViewById(R.id.middle);
		price_iamge = (ImageView)view.findViewById(R.id.new_car_price_image);
		year_image = (ImageView)view.findViewById(R.id.new_car_year_image);
		disp_image = (ImageView)view.findViewById(R.id.new_car_disp_image);
		back = (ImageView) view.findViewById(R.id.back);
		//去返回图片
		back.setVisibility(View.GONE);
		slectGrid = (InnerGridView) view.findViewById(R.id.show_tabs);
		tips_text = (TextView)view.findViewById(R.id.tips_text);
		search_car = (ImageView)view.findViewById(R.id.search_car);
		listview1 = (XListView) view.findViewById(R.id.listview);
		listview1.setOnItemClickListener(clickItem);
		slectGrid.setOnItemClickListener(searchclickItem);
		// Load more starts disabled and is turned on by the handler once it knows totalCount.
		listview1.setPullLoadEnable(false);
		listview1.setXListViewListener(this);
		// Resets the list's refresh and load-more indicators and stamps the refresh time before
		// the first request.
		onLoad();
		back.setOnClickListener(this);
		search_car.setOnClickListener(this);
		click_price.setOnClickListener(this);
		click_year.setOnClickListener(this);
		click_disp.setOnClickListener(this);
		// Marks the price header as already ascending to match the up arrow, so the first price
		// tap switches to descending (order "1").
		click_flag="1";
		price_iamge.setImageResource(R.drawable.new_car_up);
		// If the view is recreated, the earlier receiver is removed first, so only one receiver is
		// registered at a time.
		if (receiveBroadCast != null) {
			getActivity().unregisterReceiver(receiveBroadCast);
		}
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("search");
		//注册广播
		getActivity().registerReceiver(receiveBroadCast, filter, Const.BROADCAST_PERMISSION, null);	
		// Initial load: page one of the unfiltered list, sorted by price ascending.
		add();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from the first page and replaces the list.
		isLoad = false;
		last_id = "0";
		if (isSearch) {
			newCarSearch();
		} else {
			add();
		}
	}

	

	@Override
	public void onLoadMore() 
	{
		isLoad = true;
		if(newAdapter!=null){

			// Nothing is requested once every row is shown; for example, with totalCount 25 and 25
			// rows loaded, load more does nothing.
			if(newAdapter.list.size()<totalCount){
				if (isSearch) {
					newCarSearch();
				} else {
					add();
				}
			}
		}
	}

	/**
	 * Tapping a filter tag removes it and re-runs the search without that criterion.
	 */
	AdapterView.OnItemClickListener searchclickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			if (selectAdapter != null) {
				//点击标签移除查询条件
				NewSearch beens = selectAdapter.list.get(position);
				selectAdapter.list.remove(beens);
				selectAdapter.notifyDataSetChanged();
				// The tag title decides which filter field is cleared; both brand titles clear
				// car_type_id, and any other title clears nothing.
				if (beens.getTag_title().equals("年款:")) {
					years = null;
				}else if(beens.getTag_title().equals("品牌:")){
					car_type_id = null;
				}
				else if(beens.getTag_title().equals("车品牌:")){
					car_type_id = null;
				}
				else if(beens.getTag_title().equals("级别:")){
					car_body = null;
				}
				else if(beens.getTag_title().equals("排量:")){
					car_disp = null;
				}
				else if(beens.getTag_title().equals("价格:")){
					car_price = null;
				}
				
				// A changed filter set invalidates the cursor, so the search restarts at page one
				// and replaces the list.
				last_id = "0";
				isLoad = false;
				newCarSearch();
			}
		}
	};

	/**
	 * Stops both spinners and shows the current time as the last refresh time; called after every
	 * response or error.
	 */
	private void onLoad() {
		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime(new Date().toLocaleString());
	}

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id) {
			if (newAdapter != null) {
				//item的点击事件 
				NewCar beens = newAdapter.list.get(position-1);
				String url = beens.getUrl();
				String tel = beens.getTel();
				Intent carIntent = new Intent(getActivity(),FinalDetilActivity.class);
				carIntent.putExtra("tel", tel);
				carIntent.putExtra("url", url);
				carIntent.putExtra("tag_id", "-1");
				carIntent.putExtra("share_types", "2");
				carIntent.putExtra("id", beens.getNewcar_id());
				carIntent.putExtra("titleButton", "优惠价格");
				carIntent.putExtra("image_url", beens.getImg());
				carIntent.putExtra("title", beens.getCar_style());
				startActivity(carIntent);
			}
		}
	};

	/**
	 * Runs on the main thread, which the UI changes need; what 1 carries a search response and
	 * what 2 a list response, and both are parsed the same way.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message ends the wait, so the shared progress dialog is dismissed before
			// parsing.
			if(progress!=null){
				progress.dismiss();	
				}
			switch (msg.what) 
			{
			case 1:
				// 加载车型数据
			{
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try{
						// 解析车型数据
						System.out.println(response_str.toString());
						// Holds only the rows of this response; whether they replace or extend the
						// shown list is decided below.
						list = new ArrayList<NewCar>();

					
						JSONObject jo = new JSONObject(response_str);
						// Read before the code check, so a response without a data object throws
						// and only reaches the catch, which stops the spinners.
						JSONObject rep = jo.getJSONObject("data");
						// 当状态码请求成功！
						if(jo.get("code").equals("0")){
							JSONArray array = rep.getJSONArray("newcar_list");
							for (int i = 0; i < array.length(); i++) 
							{
								JSONObject obj = array.getJSONObject(i);
								NewCar beens = new NewCar();
								beens.setCar_style(obj.getString("car_style"));
								beens.setCar_type(obj.getString("car_type_id"));
								
								beens.setDisp(obj.getString("disp"));
								
								// The last row's id becomes the cursor for the next page request.
								if (i == array.length() - 1) {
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
							// The first successful response creates the adapter directly on this
							// page's rows.
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							if (newAdapter == null) {
								newAdapter = new NewCarItemAdapter(context,list);
								listview1.setAdapter(newAdapter);
							} else {
								if (list.size() > 0) {
									// A fresh load swaps in the new rows; a load more copies the
									// shown rows and appends the new ones, e.g. 10 shown plus 10
									// received gives 20.
									if (!isLoad) {
										newAdapter.list = list;
									} else
									{	listview1.setPullLoadEnable(true);
										List<NewCar> plist = new ArrayList<NewCar>(
												newAdapter.list);
										plist.addAll(list);
										newAdapter.list = plist;
									}
								} else {
									listview1.setPullLoadEnable(false);
								}
								newAdapter.notifyDataSetChanged();
							}				
							// 没有符合输入的数据
							if (list.size() > 0) {
								tips_text.setVisibility(View.GONE);
							} else if (!isLoad) {
								// An empty first page clears the shown rows and reveals the
								// no-results text; an empty load more leaves the existing rows.
								newAdapter.list.clear();
								tips_text.setVisibility(View.VISIBLE);
								newAdapter.notifyDataSetChanged();
							}
						}else if(jo.get("code").equals("1")){
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
						}
						
						
						// Final decision on load more, overriding the earlier settings: enabled
						// only while shown rows are below totalCount, e.g. 10 of 25 enables it, 25
						// of 25 disables it.
						listview1.setPullLoadEnable(newAdapter != null && newAdapter.list.size() < totalCount);
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
					}
				}
			}
				break;
			// List response from add(); same parsing as the search case, except that a missing
			// "disp" field is tolerated here.
			case 2:
			{
				// 加载车型数据
				String response_strs = (String) msg.obj;
				if (response_strs != null)
				{
					try 
					{
						// 解析车型数据
						System.out.println(response_strs.toString());
						list = new ArrayList<NewCar>();

					
						JSONObject jo = new JSONObject(response_strs);
						JSONObject rep = jo.getJSONObject("data");
						// 当状态码请求成功！
						if(jo.get("code").equals("0")){
							JSONArray array = rep.getJSONArray("newcar_list");
							for (int i = 0; i < array.length(); i++) 
							{
								JSONObject obj = array.getJSONObject(i);
								NewCar beens = new NewCar();
								beens.setCar_style(obj.getString("car_style"));
								beens.setCar_type(obj.getString("car_type_id"));
								if(obj.has("disp")){
									beens.setDisp(obj.getString("disp"));
								}
								if (i == array.length() - 1) {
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
							if (newAdapter == null) {
								newAdapter = new NewCarItemAdapter(context,list);
								listview1.setAdapter(newAdapter);
							} else {
								if (list.size() > 0) {
									if (!isLoad) {
										newAdapter.list = list;
									} else
									{	listview1.setPullLoadEnable(true);
										List<NewCar> plist = new ArrayList<NewCar>(
												newAdapter.list);
										plist.addAll(list);
										newAdapter.list = plist;
									}
								} else {
									listview1.setPullLoadEnable(false);
								}
								newAdapter.notifyDataSetChanged();
							}				
							// 没有符合输入的数据
							if (list.size() > 0) {
								tips_text.setVisibility(View.GONE);
							} else if (!isLoad) {
								newAdapter.list.clear();
								tips_text.setVisibility(View.VISIBLE);
								newAdapter.notifyDataSetChanged();
							}
						}else if(jo.get("code").equals("1")){
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
						}
						
						
						listview1.setPullLoadEnable(newAdapter != null && newAdapter.list.size() < totalCount);
						onLoad();
					} catch (JSONException e) 
					{
						e.printStackTrace();
						onLoad();
					}
				}
			}
				break;
			default:
				break;

			}
		}
	};
	
	/**
	 * Receives the filters chosen on the search screen, rebuilds the tag grid from them and starts
	 * a fresh search.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			middle.setVisibility(View.VISIBLE);
			searchList = new ArrayList<NewSearch>();
			// Every filter is overwritten by this intent, so a filter absent from the intent
			// becomes null and is dropped.
			years = intent.getStringExtra("year_date");
			car_type_id = intent.getStringExtra("car_type_id");
			car_body = intent.getStringExtra("car_body");
			car_disp = intent.getStringExtra("car_disp");
			car_price = intent.getStringExtra("car_disp_price");
			if (years != null) {
				NewSearch s = new NewSearch();
				s.setTag_id("");
				s.setTag_name(years);
				s.setTag_title("年款:");
				searchList.add(s);
			}
			if (car_type_id != null) {
				NewSearch s = new NewSearch();
				s.setTag_id(car_type_id );
				s.setTag_name(intent.getStringExtra("car_type_name"));
				s.setTag_title("车品牌:");
				searchList.add(s);
			}
			if (car_body != null) {
				NewSearch s = new NewSearch();
				s.setTag_id(car_body);
				s.setTag_name(intent.getStringExtra("car_body_name"));
				s.setTag_title("级别:");
				searchList.add(s);
			}
			
			if (car_disp != null) {
				NewSearch s = new NewSearch();
				s.setTag_id(car_disp);
				s.setTag_name(intent.getStringExtra("car_disp_name"));
				s.setTag_title("排量:");
				searchList.add(s);
			}
			if (car_price != null) {
				// Price arrives as two bounds joined by ";", e.g. "10;20" shows the tag "10万-20万";
				// with fewer than two parts no tag is shown, but the raw value is still sent.
				String[] prices = car_price.split(";");
				if (prices.length >= 2) {
					NewSearch s = new NewSearch();
					s.setTag_name(prices[0]+"万"+"-"+prices[1]+"万");
					s.setTag_id("6");
					s.setTag_title("价格:");
					searchList.add(s);
				}
			}
			// The grid adapter is created once and afterwards only has its list replaced.
			if (selectAdapter == null) {
				selectAdapter = new SelectItemsAdapter(context,searchList);
				slectGrid.setAdapter(selectAdapter);
			} else {
				selectAdapter.list = searchList;
				selectAdapter.notifyDataSetChanged();
			}
			// A new search starts at page one and empties the shown rows before the request goes
			// out.
			last_id = "0";
			isLoad = false;	
				if (newAdapter != null) {
					if (list != null) {
						list.clear();
					}
					newAdapter.list.clear();
				}
				newCarSearch();
			
		}
	}
	
	/**
	 * Raw price range from the broadcast, sent unchanged as "price" in search requests.
	 */
	String car_price;
	
	/**
	 * Posts the current filters to the search endpoint; the response arrives in dataHandler as
	 * what 1.
	 */
	public void newCarSearch()
	{
		isSearch = true;
		// One progress dialog is created and reused by both request methods.
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null,"请求中，请稍候...");
		} else {
			progress.show();
		}
		
		// POST请求
		// 2 创建StringRequest对象，重写getParams()	
		String url = "http://img.newcar.example:20008/server/B10003/newcar/search";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// response 为服务器返回数据
					Message msg = new Message();
					msg.obj = response;
					msg.what= 1;
					dataHandler.sendMessage(msg);	
				
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed search stops the spinners without a message, unlike a failed list
					// request.
					if (progress != null) {
						progress.dismiss();
					}
					onLoad();
				}
			})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					
					params.put("token", app.sp.getString("token", null));
					
					if(years!=null&&!years.equals("")){
						jsondata.put("year",years);
					}
					if(car_body!=null&& !car_body.equals("")){
						jsondata.put("car_body",car_body);
					}
					if(car_disp!=null&& !car_disp.equals("")){
						jsondata.put("disp",car_disp);
					}
					// The placeholder text for an unpicked car type is not sent as a filter.
					if(car_type_id!=null&& !car_type_id.equals("请选择车型")){
						jsondata.put("car_type_id",car_type_id);
					}
					if(car_price!=null)
						jsondata.put("price", car_price);

					// 接口扩展字段
					jsondata.put("type", "0");
					// Search requests always send type "0" and never the sort order.
					jsondata.put("last_id",last_id );
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText",jsondata.toString() );
					System.out.println(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				return params;
				}
			};	
		
	
		// Timeout and retry settings come from Const and are shared with add().
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
				Const.TIME_OUT,
				Const.ORDER,
				Const.ORDER_TIME);		
				postRequest.setRetryPolicy(retryPolicy);
				MyVolley.getRequestQueue().add(postRequest);		
		
		
		
	}
	
	/**
	 * Handles the search icon and the three sort headers; every branch also makes the next
	 * response replace the list.
	 */
	@Override
	public void onClick(View v) {
		isLoad = false;
		switch (v.getId()) {
		case R.id.search_car:
			Intent intent = new Intent(getActivity(),NewYearActivity.class);
			intent.putExtra("type", "0");
			startActivity(intent);
			break;
		
		case R.id.show_price:
			//设置类型，为价格 排序
			type="0";
			click_price.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_year.setBackgroundColor(Color.parseColor("#00000000"));
			click_disp.setBackgroundColor(Color.parseColor("#00000000"));
			price_iamge.setVisibility(View.VISIBLE);
			year_image.setVisibility(View.GONE);
			disp_image.setVisibility(View.GONE);
			//设置年款排量的点击事件为初始化并从新考虑
			click_year_flag = "0";
			click_disp_flag = "0";
			// Each tap on the same header flips the direction: ascending, then descending, then
			// ascending again.
			if(click_flag.equals("0")){
				//首次为升序排列
				price_iamge.setImageResource(R.drawable.new_car_up);
				click_flag = "1";
				order = "0";
			}else{
				price_iamge.setImageResource(R.drawable.new_car_down);
				click_flag = "0";
				order = "1";
			}
			last_id = "0";
			add();
			break;
		case R.id.show_year:
			type="1";
			click_year.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_price.setBackgroundColor(Color.parseColor("#00000000"));
			click_disp.setBackgroundColor(Color.parseColor("#00000000"));
			year_image.setVisibility(View.VISIBLE);
			price_iamge.setVisibility(View.GONE);
			disp_image.setVisibility(View.GONE);
			click_flag = "0";
			click_disp_flag = "0";
			if (click_year_flag.equals("0")) {
				// 首次为升序排列
				year_image.setImageResource(R.drawable.new_car_up);
				click_year_flag = "1";
				order = "0";
			}
			else{
				year_image.setImageResource(R.drawable.new_car_down);
				click_year_flag = "0";
				order = "1";
			}
			last_id = "0";
			add();
			break;
			
		// Same toggling as the other headers, with type "2" for displacement.
		case R.id.show_disp:
			type="2";
			click_disp.setBackgroundResource(R.drawable.selector_btnbg_blue);
			click_price.setBackgroundColor(Color.parseColor("#00000000"));
			click_year.setBackgroundColor(Color.parseColor("#00000000"));
			disp_image.setVisibility(View.VISIBLE);
			year_image.setVisibility(View.GONE);
			price_iamge.setVisibility(View.GONE);
			click_flag = "0";
			click_year_flag = "0";
			last_id = "0";
			if (click_disp_flag.equals("0")) {
				// 首次为升序排列
				disp_image.setImageResource(R.drawable.new_car_up);
				click_disp_flag = "1";
				order = "0";
			}
			else{
				disp_image.setImageResource(R.drawable.new_car_down);
				click_disp_flag = "0";
				order = "1";
			}
			add();
	
			break;
			
		default:
			break;
		}	
	}
	public ProgressDialog progress;
	/**
	 * Posts the sort field, direction and cursor to the list endpoint with no filters; the
	 * response arrives in dataHandler as what 2.
	 */
	public void add() {
		isSearch = false;
		if(progress==null){
			progress = ProgressDialog.show(getActivity(), null,"请求中，请稍候...");
		}else{
			progress.show();
		}
		
		// POST请求
		// 2 创建StringRequest对象，重写getParams()	
		String url = "http://img.newcar.example:20008/server/B10003/newcar/list";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response) {
					// response 为服务器返回数据
					Message msg = new Message();
					msg.obj = response;
					msg.what= 2;
					dataHandler.sendMessage(msg);	
				}
			},
			new Response.ErrorListener() 
			{
				@Override
				public void onErrorResponse(VolleyError error) {
					if (progress != null) {
						progress.dismiss();
					}
					onLoad();
					Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
				}
			})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					
					// The token comes from the application's preferences and is sent as a separate
					// parameter next to the JSON text.
					params.put("token", app.sp.getString("token", null));
					jsondata.put("order", order);
					jsondata.put("type", type);
					jsondata.put("last_id",last_id );

					// 接口扩展字段
					
					params.put("device_type", Const.DEVICE_TYPE);
					params.put("jsonText",jsondata.toString() );
					System.out.println(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				return params;
				}
			};	
		
	
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
				Const.TIME_OUT,
				Const.ORDER,
				Const.ORDER_TIME);		
				postRequest.setRetryPolicy(retryPolicy);
				MyVolley.getRequestQueue().add(postRequest);		
		
		
	}
	


	/**
	 * Shows the popup under the given view; the content view and the window are created once and
	 * reused on later calls.
	 */
	private void initPopWindow(View parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.activity_newyear, null);
		}
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(getActivity().findViewById(R.id.new_car_layout),
					windowManager.getDefaultDisplay().getWidth()-100,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		// Centres the popup horizontally; on a 1080-pixel screen the width is 980, so xPos = 540 -
		// 490 = 50.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, xPos, 10);
	}
	
	
	/**
	 * Removes the receiver registered in onCreateView and closes the dialog if it is still shown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiveBroadCast);
		if(progress!=null){
			progress.dismiss();	
		}
	}
	
}
