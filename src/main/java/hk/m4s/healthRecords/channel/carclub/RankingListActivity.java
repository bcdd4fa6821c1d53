/*
 * Shows a ranked list of users fetched by POST from the server, filtered by brand, work type and a
 * province/city/district picked on three linked wheels. The brand and work-type lists and the
 * region tree come from JSON cached in SpUtil and are read once during initView. Filters live in
 * fields (brand_id, work_id, provinceKey, cityKey, areaKey). Each filter change calls
 * getUserRackingList, whose response passes through dataHandler, which parses the users, saves
 * them through UserDao and then replaces or appends to the adapter list depending on pageIndex. A
 * "search" broadcast can also set the brand and work filters and trigger a reload.
 */
package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import hk.m4s.healthRecords.channel.carbusiness.User;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;
import hk.m4s.healthRecords.util.MyVolley;
import hk.m4s.healthRecords.util.SpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, wheel-change and pull-to-refresh listener, so all UI events arrive in
 * onClick, onChanged, onRefresh and onLoadMore.
 */
public class RankingListActivity extends Activity implements View.OnClickListener,OnWheelChangedListener,XListView.IXListViewListener {
	
	private XListView shop_listView;
	private LinearLayout lin_qu,lin_shai,show_select;
	private ImageView qu_img,shai_img;
	private RankingListAdapter adpter;
	private ImageButton backs;
	public MyApplication app;
	private ProgressDialog progress;
	private Button btn_confirm,btn_canle,btn_confirm1,btn_canle1;
	private Button buy_btn;
	private RelativeLayout select_pro,click_pronce,click_brand,click_work,select_brank;
	private WheelView mViewProvince,mViewCity,mViewDistrict;
	private BrandAdapter brandAdapter;
	private WorkAdapter workAdapter;
	private ListView listView1,listView2;
	private List<User> list;
	private List<WorkBean> workList;
	private List<BrandBean> brandList;
	private List<DistrictModel> disList;
	private List<ProvinceModel> proList;
	private List<CityModel> cityList;
	private TextView show_pronce,show_brand,show_work;
	private LinearLayout select_qu,select_shai;
	private Context context;
	private SpUtil sp;
	private ReceiveBroadCast receiveBroadCast;
	WorkBean bodys;
	BrandBean disps;
	String type;
	private String checked="1";
	protected String[] mProvinceIds;
	protected String[] mProvinceDatas;
	/**
	 * Cities are keyed by province name and districts by city name, so a later city with the same
	 * name replaces the earlier entry's district arrays.
	 */
	protected Map<String, String[]> mCitisIdsMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasIdMap = new HashMap<String, String[]>();
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	/**
	 * These track the wheels' current choice; they reach the request only when btn_confirm copies
	 * them into provinceKey, cityKey and areaKey.
	 */
	protected String mCurrentDistrictName ="";
	protected String mProvinceId = "";
	protected String mCurrentCityID = "";
	protected String mCurrentDistrictID ="";
	/**
	 * A null label means the matching filter chip is hidden on confirm.
	 */
	String pronvce=null,brandName=null,workName=null;
	/**
	 * Start as empty strings; removing a chip sets them to null, and getParams sends both cases as
	 * "".
	 */
	private String work_id="",brand_id="";
	/**
	 * 1 means the first page: dataHandler replaces the list on 1 and appends for higher values.
	 */
	private int pageIndex=1;
	/**
	 * Taken from data.page.totalCount of the last response and compared with pageIndex to decide
	 * whether to append.
	 */
	int totalCount=0;
	private String serach_name="";
	/**
	 * Null until the region is confirmed, and set back to null when the region chip is tapped;
	 * getParams sends null as "".
	 */
	private String provinceKey,cityKey,areaKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		context=this;
		// Falls back to the Application object and initialises it when the singleton is not yet
		// set, since later code reads app.sp and app's GPS fields.
		app = MyApplication.getInstance();
		if(app ==null){
			app = (MyApplication)getApplication();
			app.init(this);
		}
		sp=new SpUtil(context);
		// Views are bound before the receiver is registered, so a broadcast never finds null
		// views.
		initView();
		receiveBroadCast= new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("search");
		// Only senders holding Const.BROADCAST_PERMISSION can deliver the "search" action.
		registerReceiver(receiveBroadCast, filter, Const.BROADCAST_PERMISSION, null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(receiveBroadCast);
	}
	public void initView(){
		backs=(ImageButton) findViewById(R.id.show_backs);
		qu_img=(ImageView) findViewById(R.id.qu_img);
		shai_img=(ImageView) findViewById(R.id.shai_img);
		shop_listView=(XListView) findViewById(R.id.list);
		
		select_qu=(LinearLayout) findViewById(R.id.check_qu);
		select_shai=(LinearLayout) findViewById(R.id.check_shai);
		lin_qu=(LinearLayout) findViewById(R.id.qu_layout);
		lin_shai=(LinearLayout) findViewById(R.id.shai_layout);
		select_pro=(RelativeLayout) findViewById(R.id.select_pro);
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
		btn_canle=(Button) findViewById(R.id.btn_canle);
		btn_confirm1=(Button) findViewById(R.id.btn_confirm1);
		btn_canle1=(Button) findViewById(R.id.btn_canle1);
		show_pronce=(TextView) findViewById(R.id.select_pronce);
		show_brand=(TextView) findViewById(R.id.select_brand);
		show_work=(TextView) findViewById(R.id.select_work);
		click_pronce=(RelativeLayout) findViewById(R.id.show_proivnce);
		click_brand=(RelativeLayout) findViewById(R.id.show_brand);
		click_work=(RelativeLayout) findViewById(R.id.show_work);
		show_select=(LinearLayout) findViewById(R.id.show_select);
		select_brank=(RelativeLayout) findViewById(R.id.select_brank);
		listView1=(ListView) findViewById(R.id.listview);
		listView2=(ListView) findViewById(R.id.listview1);
		listView1.setOnItemClickListener(clickItems);
		listView2.setOnItemClickListener(clickItemss);
		shop_listView.setOnItemClickListener(clickItem);
		backs.setOnClickListener(this);
		click_pronce.setOnClickListener(this);
		click_brand.setOnClickListener(this);
		click_work.setOnClickListener(this);
		select_qu.setOnClickListener(this);
		select_shai.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_canle.setOnClickListener(this);
		btn_confirm1.setOnClickListener(this);
		btn_canle1.setOnClickListener(this);
		// Load-more stays off until a later page shows that more data exists.
		shop_listView.setPullLoadEnable(false);
		shop_listView.setXListViewListener(this);
		// Brand and work lists are read synchronously from the cache before the first request.
		getBrandList();
		getWorkList();
		onLoad();
		// Wheels must get their adapters and data before any region can be confirmed.
		setUpViews();
		// The first request runs with brand_id and work_id still "", which means no brand or work
		// filter.
		showLonding(brand_id,work_id,serach_name);
	}

	// Parses the ranking list response and fills or pages the list adapter
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj holds the raw response string set in onResponse.
			String response_str = (String) msg.obj;
			try {
				if (response_str != null) {
					if(progress!=null||progress.isShowing()){
						progress.dismiss();
					}
					// Each response builds a fresh list, which replaces or extends the adapter
					// list below.
					list=new ArrayList<User>();
					JSONObject response = new JSONObject(response_str);
					// Success is recognised only when "code" holds the string "0".
					if (response.get("code").equals("0")) {
						JSONObject responses=response.getJSONObject("data");
						JSONArray showArray=responses.getJSONArray("data_items");
						JSONObject responsess=responses.getJSONObject("page");
						totalCount=responsess.getInt("totalCount");
						for (int j = 0; j < showArray.length(); j++) {
							JSONObject obj = showArray.getJSONObject(j);
							User bean = new User();
							bean.setRanking_id(obj.getString("keyCode"));
							bean.setRanking_name(obj.getString("name"));
							bean.setRanking_type(obj.getString("type"));
							bean.setRanking_lv(obj.getString("levelName"));
							// Province and city names are joined with no separator, e.g. "A" and
							// "B" give "AB".
							bean.setRanking_address(obj.getString("provinceName")+obj.getString("cityName"));
							// The ranking number is the index within this response, so every page
							// restarts at 0.
							bean.setRanking_num(String.valueOf(j));
							bean.setRanking_brand(obj.getString("brandName"));
							bean.setRanking_job(obj.getString("workTypeName"));
							bean.setRanking_logo(obj.getString("logoUrl"));
							// The same key, name and logo are also written to username, nick and
							// avatar, which dao.saveContactList receives below.
							bean.setUsername(obj.getString("keyCode"));
							bean.setNick(obj.getString("name"));
							bean.setAvatar(obj.getString("logoUrl"));
							bean.setRanking_km(obj.getString("distance"));
							list.add(bean);
						}
						
						// Every successful page, including appended ones, is passed to the DAO.
						UserDao dao=new UserDao(context);
						dao.saveContactList(list);
						// The first response only creates the adapter, whatever pageIndex is.
						if(adpter==null){
							adpter = new RankingListAdapter(RankingListActivity.this, list);
							shop_listView.setAdapter(adpter);
						}else{
							// Example with totalCount 5: pageIndex 2 appends and enables
							// load-more; pageIndex 5 falls to the else branch, so the new items
							// are not added and load-more turns off.
							if(pageIndex==1){
								adpter.list=list;
								shop_listView.setPullLoadEnable(false);
							}else if(pageIndex<totalCount){
								List<User> plist=new ArrayList<User>(adpter.list);
								plist.addAll(list);
								adpter.list=plist;
								shop_listView.setPullLoadEnable(true);
							}else{
								shop_listView.setPullLoadEnable(false);
							}
							adpter.notifyDataSetChanged();
						}

						// Both branches stop the refresh header; an empty page also turns
						// load-more off.
						if(list.size()>0){
							onLoad();
						}else{
							onLoad();
							shop_listView.setPullLoadEnable(false);
						}
					}else{
						// Any code other than "0" shows the server's info text.
						Toast.makeText(context, response.getString("info"),Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	


	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (adpter.list != null) {
				// position is shifted by one for the list header
				User bean = adpter.list.get(position-1);
				// Opens the detail screen with the user's type and keyCode.
				Intent in = new Intent(RankingListActivity.this,
						TehnicalInfoActivity.class);
				in.putExtra("type", bean.getRanking_type());
				in.putExtra("keyCode", bean.getRanking_id());
				startActivity(in);
			}

		}
	};
	
	/**
	 * Picks a brand in the filter panel; the filter fields change now, but no request is sent
	 * until btn_confirm1.
	 */
	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (brandList != null) {
				disps = brandList.get(position);
				// The chosen position goes into the adapter's flags before it is redrawn.
				brandAdapter.flags=position;
				brandAdapter.notifyDataSetChanged();
				show_brand.setText(disps.getName());
				brand_id=disps.getKeycode();
				brandName=disps.getName();
			}
		}
	};

	/**
	 * Same as the brand list but for work types; the request again waits for btn_confirm1.
	 */
	AdapterView.OnItemClickListener clickItemss = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (workList != null) {
				bodys = workList.get(position);
				show_work.setText(bodys.getName());
				work_id=bodys.getKeycode();
				workName=bodys.getName();
				workAdapter.flags=position;
				workAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_backs:
			RankingListActivity.this.finish();
			break;
		case R.id.btn_canle:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			break;
		// Confirms the region panel.
		case R.id.btn_confirm:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			show_select.setVisibility(View.VISIBLE);
			// Builds the chip label as "province city".
			pronvce=mCurrentProviceName+" "+mCurrentCityName;
			if (pronvce != null) {
				click_pronce.setVisibility(View.VISIBLE);
				show_pronce.setText(pronvce);
			} else {
				click_pronce.setVisibility(View.GONE);
			}
			// The wheel IDs become filter keys only here, so scrolling the wheels alone never
			// changes the request.
			provinceKey=mProvinceId;
			cityKey=mCurrentCityID;
			areaKey=mCurrentDistrictID;
			getUserRackingList(brand_id, work_id,serach_name);
			break;
		case R.id.btn_canle1:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			break;
		// Confirms the brand/work panel, shows a chip for each non-null name and reloads with the
		// chosen keys.
		case R.id.btn_confirm1:
			select_pro.setVisibility(View.GONE);
			select_brank.setVisibility(View.GONE);
			show_select.setVisibility(View.VISIBLE);
			if (brandName != null) {
				show_select.setVisibility(View.VISIBLE);
				click_brand.setVisibility(View.VISIBLE);
				show_brand.setText(brandName);
			} else {
				click_brand.setVisibility(View.GONE);
			}
			if (workName != null) {
				show_select.setVisibility(View.VISIBLE);
				click_work.setVisibility(View.VISIBLE);
				show_work.setText(workName);
			} else {
				click_work.setVisibility(View.GONE);
			}
			getUserRackingList(brand_id, work_id,serach_name);
			break;
		// Opens the region panel, closes the brand panel and swaps the arrow icons and tab
		// colours.
		case R.id.check_qu:
			qu_img.setImageResource(R.drawable.ti_down);
			shai_img.setImageResource(R.drawable.ti_up);
			lin_qu.setBackgroundColor(Color.parseColor("#55B5D0"));
			lin_shai.setBackgroundColor(Color.parseColor("#ffffff"));
			select_pro.setVisibility(View.VISIBLE);
			select_brank.setVisibility(View.GONE);
			break;
		// Mirror of check_qu for the brand/work panel.
		case R.id.check_shai:
			qu_img.setImageResource(R.drawable.ti_up);
			shai_img.setImageResource(R.drawable.ti_down);
			lin_qu.setBackgroundColor(Color.parseColor("#ffffff"));
			lin_shai.setBackgroundColor(Color.parseColor("#55B5D0"));
			select_brank.setVisibility(View.VISIBLE);
			select_pro.setVisibility(View.GONE);
			break;
		// Tapping the region chip clears all three region keys and reloads.
		case R.id.show_proivnce:
			provinceKey=null;
			cityKey=null;
			areaKey=null;
			click_pronce.setVisibility(View.GONE);
			getUserRackingList(brand_id, work_id, serach_name);
			break;
		// Tapping the brand chip drops the brand filter; null is sent as "" by getParams.
		case R.id.show_brand:
			brand_id=null;
			click_brand.setVisibility(View.GONE);
			getUserRackingList(brand_id, work_id, serach_name);
			break;
		case R.id.show_work:
			click_work.setVisibility(View.GONE);
			work_id=null;
			getUserRackingList(brand_id, work_id,serach_name);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Creates the progress dialog once and reuses it, then sends the request.
	 */
	public void showLonding(String brandKey,String workTypeKey,String serach_name) {
		if (progress == null) {
			progress = ProgressDialog
					.show(this, null, "请求中，请稍候...");
		} else {

			progress.show();
		}
		getUserRackingList(brandKey,workTypeKey,serach_name);
	}

	/**
	 * Posts the filters to CarPhoneByData/userRackingList; the reply is wrapped in a Message for
	 * dataHandler, so parsing runs on the handler's thread.
	 */
	public void getUserRackingList(final String brandKey, final String workTypeKey,final String serach_name) {
		String url=Const.PATH+"CarPhoneByData/userRackingList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.obj = response;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the dialog is closed; the list and refresh header keep
				// their state.
				if (progress != null) {
					progress.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata=new JSONObject();
					params.put("device_type", Const.DEVICE_TYPE);
					// The token is the value stored under "phone" in app.sp.
					params.put("token", app.sp.getString("phone",null));
					if(brandKey!=null){
						jsondata.put("brandKey",brandKey);
					}else{
						jsondata.put("brandKey","");
					}
					if(workTypeKey!=null){
						jsondata.put("workTypeKey", workTypeKey);
					}else{
						jsondata.put("workTypeKey", "");
					}
					if(provinceKey!=null){
						jsondata.put("provinceKey", provinceKey);
					}else{
						jsondata.put("provinceKey", "");
					}
					jsondata.put("searchName", serach_name);
					if(cityKey!=null){
						jsondata.put("cityKey", cityKey);
					}else{
						jsondata.put("cityKey", "");
					}
					if(areaKey!=null){
						jsondata.put("areaKey", areaKey);
					}else{
						jsondata.put("areaKey", "");
					}
					// GPS is sent as "longitude;latitude".
					String gps=app.longitude+";"+app.latitude;
					jsondata.put("dynamicGps", gps);
					params.put("jsonText",jsondata.toString());
				}catch (Exception e){
					e.printStackTrace();
				}
				return params;
			}

		};
		// Timeout and retry values come from Const.
		postRequest
				.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
						Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}


	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change runs updateCities, which in turn runs updateAreas, so the city and
		// district wheels stay in step.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// District name and ID are looked up with the current city name at the new index.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentDistrictID=mDistrictDatasIdMap.get(mCurrentCityName)[newValue];
		}
	}
    private void setUpViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
		setUpListener();
		setUpData();
	}

	/**
	 * getPro fills the arrays; if the cache is missing or fails to parse, empty arrays keep the
	 * index checks in updateCities from failing.
	 */
	private void setUpData() {
		getPro();
		if (mProvinceDatas == null) {
			mProvinceDatas = new String[0];
			mProvinceIds = new String[0];
		}
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
					mProvinceDatas));
		// Each wheel shows seven rows.
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();
	}
	
	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);

	}

	private void updateAreas() {
		// Bounds checks give "" when the province has no cities, e.g. index 3 with only 2 city
		// names.
		int pCurrent = mViewCity.getCurrentItem();
		String[] cityNames = mCitisDatasMap.get(mCurrentProviceName);
		String[] cityIds = mCitisIdsMap.get(mCurrentProviceName);
		mCurrentCityName = (cityNames != null && pCurrent < cityNames.length) ? cityNames[pCurrent] : "";
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		mCurrentCityID = (cityIds != null && pCurrent < cityIds.length) ? cityIds[pCurrent] : "";
		// the district wheel is reset to its first item below
		String[] areaIds = mDistrictDatasIdMap.get(mCurrentCityName);
		mCurrentDistrictID = (areaIds != null && areaIds.length > 0) ? areaIds[0] : "";
		// A single "" entry keeps the district wheel from being empty.
		if (areas == null || areas.length == 0) {
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas[0];
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	private void updateCities() {
		// Out-of-range indexes give an empty name and ID instead of an exception.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = pCurrent < mProvinceDatas.length ? mProvinceDatas[pCurrent] : "";
		mProvinceId = pCurrent < mProvinceIds.length ? mProvinceIds[pCurrent] : "";
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null || cities.length == 0) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Resetting to 0 before updateAreas keeps the city index valid, e.g. a previous index of 4
		// with a new province of only 2 cities.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	// Builds the province/city/district tables from the cached province JSON
	public void getPro(){
		cityList=new ArrayList<CityModel>();
		proList=new ArrayList<ProvinceModel>();
		disList=new ArrayList<DistrictModel>();
		String result=sp.getString("provinceJson");
		try{
			if(result!=null&&!"".equals(result)) {
				JSONObject jsonObject=new JSONObject(result);
				try {
					JSONObject rep = jsonObject.getJSONObject("data");
					if (jsonObject.get("code").equals("0")) {
						JSONArray array = rep.getJSONArray("province_list");
						mProvinceDatas=new String[array.length()];
						mProvinceIds=new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							mProvinceDatas[i]=obj.getString("name");
							ProvinceModel bean = new ProvinceModel();
							bean.setName(obj.getString("name"));
							if(obj.has("key")){
								mProvinceIds[i]=obj.getString("key");
								bean.setPro_key(obj.getString("key"));
							}
							JSONArray ary=obj.getJSONArray("city_List");
							String[] cityNames=new String[ary.length()];
							String[] cityIds=new String[ary.length()];
							for(int j=0;j<ary.length();j++){
								JSONObject cbj=ary.getJSONObject(j);
								JSONArray arys=cbj.getJSONArray("area_List");
								cityNames[j]=cbj.getString("name");
								cityIds[j]=cbj.getString("key");
								CityModel cb=new CityModel();
								cb.setName(cbj.getString("name"));
								cb.setCity_id(cbj.getString("key"));
								cityList.add(cb);
								String[] disNames=new String[arys.length()];
								String[] disIds=new String[arys.length()];
								for(int k=0;k<arys.length();k++){
									JSONObject abj=arys.getJSONObject(k);
									disNames[k]=abj.getString("name");
									disIds[k]=abj.getString("key");
									DistrictModel model = new DistrictModel();
									model.setName(abj.getString("name"));
									model.setZipcode(abj.getString("key"));
									disList.add(model);
								}
								mDistrictDatasMap.put(cbj.getString("name"), disNames);
								mDistrictDatasIdMap.put(cbj.getString("name"), disIds);

							}
							mCitisDatasMap.put(obj.getString("name"), cityNames);
							mCitisIdsMap.put(obj.getString("name"), cityIds);
							bean.setCityList(cityList);
							proList.add(bean);
								
						}
						// On a successful parse the province wheel is rebuilt and cities refreshed
						// here, before setUpData repeats both.
						mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
						mViewProvince.setVisibleItems(7);
						mViewCity.setVisibleItems(7);
						updateCities();
					}
				} catch (Exception e) {
				}
			}
		}
		catch (Exception e) {
		}
	}

	private void onLoad() {
		// Stops both header and footer animations and stamps the refresh time.
		shop_listView.stopRefresh();
		shop_listView.stopLoadMore();
		shop_listView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		pageIndex=1;
		getUserRackingList(brand_id, work_id,serach_name);
	}

	@Override
	public void onLoadMore() {
		pageIndex=pageIndex+1;
		getUserRackingList(brand_id, work_id,serach_name);
	}

	/**
	 * Reads the cached "workList" JSON and uses each item's "keyCode" as the work-type key.
	 */
	public void getWorkList(){
		JSONObject response;
		try {
			// A missing or malformed cache ends in the empty catch, leaving workList unset.
			response = new JSONObject(sp.getString("workList").toString());
			if (response != null) {
				JSONObject rep = response.getJSONObject("data");
				workList=new ArrayList<WorkBean>();
				if (response.get("code").equals("0")) {
					JSONArray arrays = rep.getJSONArray("data_items");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject obj = arrays.getJSONObject(i);
						WorkBean beens = new WorkBean();
						beens.setName(obj.getString("name"));
						beens.setKeycode(obj.getString("keyCode"));
						workList.add(beens);
					}
					if(workAdapter==null){
						workAdapter = new WorkAdapter(context, workList);
						listView2.setAdapter(workAdapter);
					}else{
						workAdapter.list=workList;
						workAdapter.notifyDataSetChanged();
					}
				}else{
					// Only code "1" shows a message; other non-zero codes are silent.
					if (response.get("code").equals("1")) {
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e){
				
		}
	}
	/**
	 * Same as getWorkList but reads "brandList" and takes the key from "id".
	 */
	public void getBrandList(){
		JSONObject response;
		try {
			response = new JSONObject(sp.getString("brandList").toString());
			if (response != null) {
				JSONObject rep = response.getJSONObject("data");
				brandList=new ArrayList<BrandBean>();
				if (response.get("code").equals("0")) {
					JSONArray arrays = rep.getJSONArray("data_items");	
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject obj = arrays.getJSONObject(i);
						BrandBean beens = new BrandBean();
						beens.setName(obj.getString("name"));
						beens.setKeycode(obj.getString("id"));
						brandList.add(beens);
					}
					if(brandAdapter==null){
						brandAdapter = new BrandAdapter(context, brandList);
						listView1.setAdapter(brandAdapter);
					}else{
						brandAdapter.list=brandList;
						brandAdapter.notifyDataSetChanged();
					}
				}else{
					if (response.get("code").equals("1")) {
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e){
		}
	}
	/**
	 * Sets brand and work filters from the broadcast extras and reloads; a missing extra becomes
	 * null, which hides that chip and is sent as "".
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			workName=intent.getStringExtra("work_name");
			brandName=intent.getStringExtra("brand_name");
			work_id=intent.getStringExtra("work_id");
			brand_id=intent.getStringExtra("brand_id");
			if(brandName!=null){
				show_select.setVisibility(View.VISIBLE);
				click_brand.setVisibility(View.VISIBLE);
				show_brand.setText(brandName);
			}else{
				click_brand.setVisibility(View.GONE);
			}
			if(workName!=null){
				show_select.setVisibility(View.VISIBLE);
				click_work.setVisibility(View.VISIBLE);
				show_work.setText(workName);
			}else{
				click_work.setVisibility(View.GONE);
			}
			getUserRackingList(brand_id,work_id,serach_name);
		}
	}
}
